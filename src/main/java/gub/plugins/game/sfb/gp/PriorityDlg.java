package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Modal dialog to put a ship and the units attached to it in the order they take damage. It lists
 * the units by label and returns from the constructor when closed.
 */
public class PriorityDlg extends JDialog implements ActionListener
{
	static final String ACTION_UP = "ACTION_UP";
	static final String ACTION_DOWN = "ACTION_DOWN";

	/**
	 * Kept index-aligned with model: entry i of model is the label of ids[i], and move swaps both
	 * together.
	 */
	Vector ids;
	DefaultListModel model = new DefaultListModel();
	JList list = new JList(model);
	/**
	 * Starts true, so only the OK button clears it. Closing the dialog any other way counts as
	 * cancelled.
	 */
	boolean cancelled = true;

	/**
	 * @param priority the ids of the units, first to take damage first
	 */
	public PriorityDlg(Frame frame, String title, GameController gc, Vector priority)
	{
		super(frame, title, true);
		// A copy, so the caller's vector is never reordered. After Cancel this copy may still hold
		// moves made before it.
		ids = new Vector(priority);
		for (int i = 0; i < ids.size(); i++)
		{
			GamePiece gp = gc.getGamePiece((String)ids.elementAt(i));
			// A unit with no game piece shows its id instead of a label.
			model.addElement(gp == null ? ids.elementAt(i) : gp.getLabel());
		}
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel moves = new JPanel(new GridLayout(2, 1));
		moves.add(createButton("Up", ACTION_UP));
		moves.add(createButton("Down", ACTION_DOWN));
		JPanel east = new JPanel(new BorderLayout());
		east.add(moves, BorderLayout.NORTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(east, BorderLayout.EAST);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		UIUtils.centerDialog(this);
		// The dialog is modal, so this call blocks and the constructor returns only once the
		// dialog is closed.
		setVisible(true);
	}

	JButton createButton(String label, String cmd)
	{
		JButton btn = new JButton(label);
		btn.setActionCommand(cmd);
		btn.addActionListener(this);
		return btn;
	}

	public boolean wasCancelled()
	{
		return cancelled;
	}

	/** The ids in the chosen order. */
	public Vector getPriority()
	{
		return ids;
	}

	/** Swaps the selected unit with the one above (by -1) or below (by 1). */
	void move(int by)
	{
		// -1 when nothing is selected. For [a, b, c] with b selected, move(-1) gives [b, a, c] and
		// the selection follows b to index 0.
		int index = list.getSelectedIndex();
		int other = index + by;
		// No selection does nothing, and neither does moving the top entry up or the bottom entry
		// down.
		if (index < 0 || other < 0 || other >= ids.size())
			return;
		Object id = ids.elementAt(index);
		ids.setElementAt(ids.elementAt(other), index);
		ids.setElementAt(id, other);
		Object label = model.getElementAt(index);
		model.setElementAt(model.getElementAt(other), index);
		model.setElementAt(label, other);
		list.setSelectedIndex(other);
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (ACTION_UP.equals(cmd))
			move(-1);
		else if (ACTION_DOWN.equals(cmd))
			move(1);
		else if ("OK".equals(cmd))
		{
			cancelled = false;
			dispose();
		}
		else if ("CANCEL".equals(cmd))
			dispose();
	}
}
