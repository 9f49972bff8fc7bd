/*
 * Reports the size a flow layout needs once its visible components are wrapped into lines that fit
 * the container's current width, or into columns that fit its current height when vertical is set.
 * Both size queries return the plain FlowLayout size until the container has a nonzero extent on
 * the wrapping axis. After that, calcWantedSize picks the horizontal or vertical pass, while
 * placing the components is still left to FlowLayout.
 */
package pd.pfranz.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A FlowLayout that calculates its preferred and minimum sizes by wrapping the
 * components to the current width of the container (or to its height when laying
 * out in the vertical direction), so the reported size covers all wrapped lines.
 */
@SuppressWarnings("rawtypes")
public class FlowWidthLayout extends FlowLayout {

	/**
	 * True if we should layout in the vertical (y) direction.
	 */
	boolean vertical;
	
	public FlowWidthLayout() {
		super();
	}
	
	public FlowWidthLayout(int align) {
		super(align);
	}

	public FlowWidthLayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
	}

	public FlowWidthLayout(int align, int hgap, int vgap, boolean vertical) {
		super(align, hgap, vgap);
		this.vertical = vertical;
	}

	/**
	 * Before the first layout the bounds are zero, so there is no extent to wrap against and the
	 * single-line FlowLayout size is returned instead.
	 */
	public Dimension preferredLayoutSize(Container target) {
		Dimension dim = super.preferredLayoutSize(target);
		if (vertical == false && target.getBounds().width == 0) {
			return dim;
		}
		if ((vertical == true && target.getBounds().height == 0)) {
			return dim;
		}
		return calcWantedSize(target);		
	}

	/**
	 * Once the container has bounds, this returns the same wrapped size as the preferred size.
	 */
	public Dimension minimumLayoutSize(Container target) {
		Dimension dim = super.minimumLayoutSize(target);
		if (vertical == false && target.getBounds().width == 0) {
			return dim;
		}
		if ((vertical == true && target.getBounds().height == 0)) {
			return dim;
		}
		return calcWantedSize(target);
	}
	
	public Dimension calcWantedSize(Container target) {
		if (vertical) {
			return calcWantedSizeVertical(target);
		} else {
			return calcWantedSizeHorizontal(target);
		}
	}
	
	/**
	 * Fills lines greedily: a component stays on the current line unless it plus the gap would
	 * pass the width, and the first component of a line always stays, so one wider than the
	 * container gets a line to itself. Example with width 100, three 40x20 components, gaps of 5
	 * and no insets: the lines are 85 and 40 wide, which gives 85x45, and adding twice each gap
	 * makes 95x55.
	 */
	public Dimension calcWantedSizeHorizontal(Container target) {
		synchronized (target.getTreeLock()) {
			Dimension  dim = new Dimension(0, 0);
			int nmembers = target.getComponentCount();
			int maxWidth = target.getBounds().width;

			int lineWidth = 0;
			int lineHeight = 0;
			boolean firstOnLine = true;
			
			for (int i = 0; i < nmembers; i++) {
				Component member = target.getComponent(i);
				
				if (member.isVisible()) {
					Dimension size = member.getPreferredSize();
					int inc;
					if (firstOnLine) {
						inc = 0;
					} else inc = getHgap();
					if (lineWidth + size.width + inc > maxWidth && !firstOnLine) {
						dim.height += lineHeight + getVgap();
						dim.width = Math.max(lineWidth, dim.width);
						lineHeight = size.height;
						lineWidth = size.width;
						firstOnLine = false;
					} else {
						lineHeight = Math.max(lineHeight, size.height);
						lineWidth += size.width + inc;
						firstOnLine = false;
					}
				}
			}
			// The last line is never closed inside the loop, so its height and width are added
			// here; with no visible components only the insets and doubled gaps remain.
			dim.height += lineHeight;
			dim.width = Math.max(lineWidth, dim.width);
			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right + getHgap()*2;
			dim.height += insets.top + insets.bottom + getVgap()*2;
			return dim;
		}
	}

	public Dimension calcWantedSizeVertical(Container target) {
		synchronized (target.getTreeLock()) {
			Dimension  dim = new Dimension(0, 0);
			int nmembers = target.getComponentCount();
			int maxHeight = target.getBounds().height;

			int lineWidth = 0;
			int lineHeight = 0;
			boolean firstOnLine = true;
			
			for (int i = 0; i < nmembers; i++) {
				Component member = target.getComponent(i);
				
				if (member.isVisible()) {
					Dimension size = member.getPreferredSize();
					int inc;
					if (firstOnLine) {
						inc = 0;
					} else inc = getVgap();
					// Mirrors the horizontal pass: columns fill downward until the height would be
					// passed, each new column moves right by its width plus the horizontal gap,
					// and the height is that of the tallest column.
					if (lineHeight + size.height + inc> maxHeight && !firstOnLine) {
						dim.width += lineWidth + getHgap();
						dim.height = Math.max(lineHeight, dim.height);
						lineWidth = size.width;
						lineHeight = size.height;
						firstOnLine = false;
					} else {
						lineWidth = Math.max(lineWidth, size.width);
						lineHeight += size.height + inc;
						firstOnLine = false;
					}
				}
			}
			dim.width += lineWidth;
			dim.height = Math.max(lineHeight, dim.height);
			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right + getHgap()*2;
			dim.height += insets.top + insets.bottom + getVgap()*2;
			return dim;
		}
	}

}
