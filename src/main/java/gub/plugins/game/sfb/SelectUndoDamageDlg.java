/*
 * Asks, in a modal dialog shown by the constructor, how much recorded damage to undo, so
 * construction returns only after the dialog closes. Callers then check wasCancelled and read
 * getUndoDamage. The spinner and the checkbox both report through actionPerformed, which either
 * toggles the spinner or ends the dialog.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog, shown by its constructor, asking how much of a ship's recorded damage to undo:
 * the newest box changes of this ship, or all damage of every unit attached to it.
 */
public class SelectUndoDamageDlg extends JDialog implements ActionListener {
	JSpinner count;
	JCheckBox all;
	/**
	 * Starts true so closing the window without OK counts as cancelled.
	 */
	boolean cancelled = true;
	int undoDamage;

	public SelectUndoDamageDlg(Frame frame, String title, SFBShipGamePiece ship, GameController gc) {
		super(frame, title, true);
		int records = ship.getUndoDamageCount();
		// With 0 records the minimum, start value and maximum are all 0; with 5 records the range
		// is 1 to 5, starting at 1.
		count = new JSpinner(new SpinnerNumberModel(Math.min(1, records), Math.min(1, records), records, 1));

		StringBuffer units = new StringBuffer();
		Vector priority = ship.getAttachedPriority();
		// Lists the attached units in priority order, e.g. "A, B"; ids with no matching piece are
		// skipped, and a null vector leaves the list empty.
		for (int i = 0; priority != null && i < priority.size(); i++) {
			GamePiece gp = gc.getGamePiece((String)priority.elementAt(i));
			if (gp != null)
				units.append(units.length() > 0 ? ", " : "").append(gp.getLabel());
		}
		all = new JCheckBox("Undo all damage of " + units);
		// The checkbox shares the buttons' handler so it can toggle the spinner.
		all.addActionListener(this);

		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Box changes to undo (of " + records + "):"));
		fields.add(count);
		JPanel center = new JPanel(new BorderLayout());
		center.add(fields, BorderLayout.CENTER);
		center.add(all, BorderLayout.SOUTH);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton ok = new JButton("OK");
		ok.setActionCommand("OK");
		ok.addActionListener(this);
		buttons.add(ok);
		JButton cancel = new JButton("Cancel");
		cancel.setActionCommand("CANCEL");
		cancel.addActionListener(this);
		buttons.add(cancel);
		// Pressing Enter triggers OK.
		getRootPane().setDefaultButton(ok);

		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(frame);
		setVisible(true);
	}

	public boolean wasCancelled() {
		return cancelled;
	}

	/** The number of newest records to undo, or -1 for all damage of every attached unit. */
	public int getUndoDamage() {
		return undoDamage;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == all) {
			// Toggling the checkbox only enables or disables the spinner and keeps the dialog
			// open.
			count.setEnabled(!all.isSelected());
			return;
		}
		if ("OK".equals(e.getActionCommand())) {
			// -1 stands for undoing all damage of every attached unit, and the spinner's count is
			// then ignored.
			undoDamage = all.isSelected() ? -1 : ((Number)count.getValue()).intValue();
			cancelled = false;
		}
		dispose();
	}
}
