package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import pd.pfranz.ui.UIUtil;

/**
 * Lets the player pick which system takes a damage hit when the allocator cannot choose: one line
 * per system still intact, named by ship and label.
 */
public class HitSelectDialog extends JDialog implements ActionListener {
	JList list;
	/**
	 * Only intact systems are listed, so a list position is not a box offset; each Choice keeps
	 * both indexes.
	 */
	Vector choices = new Vector();
	HitResult result = new HitResult();

	/**
	 * Shows the choice modally.
	 * @param shipNames ship label by SSD; may be null
	 * @param internalNum the number of this internal in the volley, for the title
	 * @return the chosen box index and system offset, or a cancelled result
	 */
	public static HitResult showHitSelection(Frame frame, SSD.Box[] boxes, Hashtable shipNames, int hitType, int internalNum) {
		// The dialog is modal, so setVisible returns only after it is disposed and result is
		// final.
		HitSelectDialog dlg = new HitSelectDialog(frame, boxes, shipNames, hitType, internalNum);
		dlg.setVisible(true);
		return dlg.result;
	}

	HitSelectDialog(Frame frame, SSD.Box[] boxes, Hashtable shipNames, int hitType, int internalNum) {
		super(frame, "Internal #" + internalNum + ": " + SSD.getHitTypeName(hitType) + " Hit", true);

		for (int i = 0; i < boxes.length; i++) {
			for (int j = 0; j < boxes[i].getMaxNumOfBoxes(); j++) {
				if (boxes[i].getState(j) == 2)
					continue;
				// Without a name map or a name for this SSD, the line shows only the system label.
				String ship = (shipNames == null) ? null : (String)shipNames.get(boxes[i].getSSD());
				// i indexes the boxes passed in and j the system within that box; these come back
				// in the result.
				choices.addElement(new Choice(i, j, ((ship == null) ? "" : ship + ": ") + boxes[i].getLabel(j)));
			}
		}

		list = new JList(choices);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The first line is preselected so OK works at once; with no lines, OK keeps the cancelled
		// result.
		if (choices.size() > 0)
			list.setSelectedIndex(0);
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click acts like OK.
				if (e.getClickCount() == 2)
					select();
			}
		});

		JPanel buttons = UIUtil.getOkCancelButtons(this, this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel("Select the system that takes the hit:"), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Closing the window leaves the cancelled default in result.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(frame);
	}

	void select() {
		Choice choice = (Choice)list.getSelectedValue();
		// With nothing selected the dialog stays open.
		if (choice == null)
			return;
		result = new HitResult(choice.box, choice.offset);
		dispose();
	}

	public void actionPerformed(ActionEvent e) {
		// Any other command, Cancel included, closes with the cancelled result.
		if ("OK".equals(e.getActionCommand()))
			select();
		else
			dispose();
	}

	static class Choice {
		int box;
		int offset;
		String label;

		Choice(int box, int offset, String label) {
			this.box = box;
			this.offset = offset;
			this.label = label;
		}

		public String toString() {
			return label;
		}
	}

	/**
	 * The chosen box (an index into the boxes offered) and system offset; the no-argument form is
	 * a cancelled (or undecided) result.
	 */
	public static class HitResult {
		/**
		 * -1 means no choice; check isCancelled before using these.
		 */
		int hitBox = -1;
		int hitOffset = -1;
		boolean cancelled = true;

		public HitResult() {
		}

		public HitResult(int hitBox, int hitOffset) {
			this.hitBox = hitBox;
			this.hitOffset = hitOffset;
			cancelled = false;
		}

		public int getHitBox() {
			return hitBox;
		}

		public int getHitOffset() {
			return hitOffset;
		}

		public boolean isCancelled() {
			return cancelled;
		}
	}
}
