/*
 * Lets the user choose one impulse segment from a named list shown as a tree. Because the dialog
 * is modal and the constructor shows it, construction returns only after it closes, and the result
 * is then read from getActivitySegment.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import pd.pfranz.ui.UIUtil;

/**
 * Modal picker of one impulse segment from a loaded segment list, shown by the constructor.
 */
public class SelectImpulseSegmentDlg extends JDialog implements ActionListener {
	ImpulseSegmentTree tree;
	String segment;

	public SelectImpulseSegmentDlg(Frame frame, String title, String listName) {
		super(frame, title, true);

		// The tree's nodes come from the named segment list.
		tree = new ImpulseSegmentTree(ImpulseSegment.createTreeNodes(listName), true);
		JPanel buttons = UIUtil.getOkCancelButtons(this, this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(400, 400);
		setLocationRelativeTo(frame);
		setVisible(true);
	}

	/** The chosen segment key; null when cancelled or nothing was chosen. */
	public String getActivitySegment() {
		return segment;
	}

	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			TreePath path = tree.getSelectionPath();
			// Every selected node must carry an ImpulseSegment as its user object, since its key
			// is read through that cast.
			if (path != null)
				segment = ((ImpulseSegment)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject()).getKey();
		}
		// Both OK and Cancel close the dialog; only OK with a selection sets the segment.
		dispose();
	}
}
