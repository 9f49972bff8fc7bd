package unnamed;

/**
 * A check box.
 */
public interface CheckBoxView
{
}
