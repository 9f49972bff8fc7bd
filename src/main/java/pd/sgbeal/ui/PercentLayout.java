/*
 * Places a container's children side by side, each at the full inner height. Children added with a
 * Number constraint keep that percentage here. layoutContainer sums these percentages, splits the
 * remaining width equally among the other children, then walks left to right. The preferred size
 * ignores the percentages and adds up the children's preferred widths instead.
 */
package pd.sgbeal.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

/**
 * Lays components out left to right at full height. A component added with a Number constraint
 * gets that percentage of the width; the others share what is left equally.
 */
public class PercentLayout implements LayoutManager2
{
	/**
	 * Maps a component to its Number percentage; components missing from it are the ones that
	 * share the leftover width.
	 */
	Hashtable percents = new Hashtable();

	public void addLayoutComponent(Component comp, Object constraints)
	{
		if (constraints instanceof Number)
			percents.put(comp, constraints);
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
		percents.remove(comp);
	}

	public void layoutContainer(Container parent)
	{
		Insets in = parent.getInsets();
		int width = parent.getWidth() - in.left - in.right;
		int height = parent.getHeight() - in.top - in.bottom;
		int count = parent.getComponentCount();
		double fixed = 0;
		int free = 0;
		for (int i = 0; i < count; i++)
		{
			Number p = (Number)percents.get(parent.getComponent(i));
			if (p == null)
				free++;
			else
				fixed += p.doubleValue();
		}
		// For example, percentages of 30 and 20 with three free children give each (100-50)/3,
		// about 16.67; when the fixed total reaches 100 or more, the free children get 0.
		double share = free == 0 ? 0 : Math.max(0, 100 - fixed) / free;
		double x = 0;
		for (int i = 0; i < count; i++)
		{
			Component c = parent.getComponent(i);
			Number p = (Number)percents.get(c);
			double w = width * (p == null ? share : p.doubleValue()) / 100;
			// Each width is the gap between rounded running edges rather than a width rounded on
			// its own, so rounding losses never add up. With width 100 and three shares of 33.33,
			// the edges 0, 33, 66 and 100 give widths 33, 33 and 34.
			c.setBounds(in.left + (int)x, in.top, (int)(x + w) - (int)x, height);
			x += w;
		}
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		Insets in = parent.getInsets();
		Dimension d = new Dimension(0, 0);
		for (int i = 0; i < parent.getComponentCount(); i++)
		{
			Dimension p = parent.getComponent(i).getPreferredSize();
			d.width += p.width;
			d.height = Math.max(d.height, p.height);
		}
		d.width += in.left + in.right;
		d.height += in.top + in.bottom;
		return d;
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		Insets in = parent.getInsets();
		return new Dimension(in.left + in.right, in.top + in.bottom);
	}

	public Dimension maximumLayoutSize(Container target)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target)
	{
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target)
	{
		return 0.5f;
	}

	public void invalidateLayout(Container target)
	{
	}
}
