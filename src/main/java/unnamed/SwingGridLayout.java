package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;

/**
 * A flow layout that also places its row vertically. The codes are ComponentFactory's: LEFT,
 * RIGHT or CENTER across, and TOP, BOTTOM or MIDDLE down; other codes across are FlowLayout's own.
 */
public class SwingGridLayout extends FlowLayout implements GridLayoutManager
{
	public static final int LEFT = 20;
	public static final int RIGHT = 21;
	public static final int CENTER = 22;
	public static final int TOP = 30;
	public static final int BOTTOM = 31;
	public static final int MIDDLE = 32;
	private final int vertical;

	public SwingGridLayout(int horizontal, int vertical)
	{
		super(horizontal == LEFT ? FlowLayout.LEFT : horizontal == RIGHT ? FlowLayout.RIGHT : horizontal == CENTER ? FlowLayout.CENTER : horizontal);
		this.vertical = vertical;
	}

	public void layoutContainer(Container target)
	{
		super.layoutContainer(target);
		// TOP, and any other code, keeps FlowLayout's placement from the top edge.
		if(vertical != BOTTOM && vertical != MIDDLE)
			return;
		Component components[] = target.getComponents();
		int bottom = 0;
		for(int i = 0; i < components.length; i++)
			if(components[i].isVisible())
				bottom = Math.max(bottom, components[i].getY() + components[i].getHeight());
		// Example: height 200, bottom inset 0, vgap 5 and the lowest edge at 120 give space 75.
		// BOTTOM then shifts every component by 75, MIDDLE by 37.
		int space = target.getHeight() - target.getInsets().bottom - getVgap() - bottom;
		int shift = vertical == BOTTOM ? space : space / 2;
		// When the rows already reach or pass the bottom, nothing moves; components are never
		// shifted up.
		if(shift > 0)
			for(int i = 0; i < components.length; i++)
				components[i].setLocation(components[i].getX(), components[i].getY() + shift);
	}
}
