/*
 * A JTree over ImpulseSegment nodes that highlights the node whose key was last given to
 * setLastSegment. getCellRenderer wraps the tree's renderer once and caches the wrapper. For the
 * highlighted node, the wrapper copies the icon and text onto its own opaque label and colors it
 * red. Every other node gets the wrapped renderer's component unchanged.
 */
package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

public class ImpulseSegmentTree extends JTree {
	public ImpulseSegmentTree(TreeNode node, boolean root) {
		super(node, root);
	}

	/**
	 * Compared with ImpulseSegment keys; changing it does not repaint the tree.
	 */
	String highlightedSegment;
	public void setLastSegment(String segment) {
		this.highlightedSegment = segment;
	}

	SegHighlightCellRenderrer highlighter;
	public TreeCellRenderer getCellRenderer() {
		TreeCellRenderer wrap = super.getCellRenderer();
		if (wrap == null)
			return null;
			
		// Built on the first call, so a renderer set later is never wrapped.
		if (highlighter == null)
			this.highlighter = new SegHighlightCellRenderrer(wrap);

		return highlighter;
	}

	
	public class SegHighlightCellRenderrer extends JLabel implements TreeCellRenderer {
		TreeCellRenderer wrapped;
		
		public SegHighlightCellRenderrer(TreeCellRenderer wrapped) {
			this.wrapped = wrapped;
			setOpaque(true);
		}
		
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			Component comp = wrapped.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			ImpulseSegment seg = (ImpulseSegment)node.getUserObject();
			// Each node must be a DefaultMutableTreeNode holding an ImpulseSegment, and the
			// wrapped component must be a JLabel. Without focus the label is red with text in the
			// tree's background color; with focus the colors swap.
			if (highlightedSegment != null && highlightedSegment.equals(seg.getKey())) {
				setIcon(((JLabel)comp).getIcon());
				setText(value.toString());
				comp = this;
				comp.setFont(tree.getFont());
				if (!hasFocus) {
					comp.setForeground(tree.getBackground());
					comp.setBackground(Color.RED);
				} else {
					comp.setForeground(Color.RED);
					comp.setBackground(tree.getBackground());
				}
			} 
			
			return comp;
		}
	}
}
