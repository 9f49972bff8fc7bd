package unnamed;

import java.awt.FlowLayout;

/**
 * A flow layout with FlowLayout's alignment codes.
 */
public class AwtGridLayout extends FlowLayout implements GridLayoutManager
{
	public AwtGridLayout(int align)
	{
		// Takes one alignment code; ComponentFactory folds its two codes into it.
		super(align);
	}
}
