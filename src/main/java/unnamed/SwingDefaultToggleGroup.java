/*
 * Toggle group that starts exclusive, so its text wraps at word boundaries.
 */
package unnamed;

public class SwingDefaultToggleGroup extends SwingToggleGroup
{
	public SwingDefaultToggleGroup()
	{
		setExclusive(true);
	}
}
