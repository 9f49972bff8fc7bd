/*
 * Lists every other ship piece as a GamePieceSelectInfo and lets the player pick several. The
 * constructor preselects the given ones, then blocks in setVisible until OK or Cancel disposes the
 * dialog; afterwards the caller reads wasCancelled and getAttached.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceSelectInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Modal dialog to choose the pods and pallets (other ships) attached to a ship. The units attached
 * now are selected at the start; it returns from the constructor when closed.
 */
public class AttachToDlg extends JDialog implements ActionListener
{
	JList list;
	Vector candidates = new Vector();
	Vector attached;
	/**
	 * Stays true unless OK is pressed, so closing the window counts as cancelled.
	 */
	boolean cancelled = true;

	/**
	 * @param attached the units attached now (GamePieceSelectInfo), may be null
	 */
	public AttachToDlg(Frame frame, String title, GameController gc, Vector attached, SFBShipGamePiece ship)
	{
		super(frame, title, true);
		// The ship itself is left out, so it cannot be attached to itself.
		Vector pieces = gc.getGamePieces(false);
		for (int i = 0; i < pieces.size(); i++)
		{
			GamePiece gp = (GamePiece)pieces.elementAt(i);
			if (gp instanceof SFBShipGamePiece && !gp.getID().equals(ship.getID()))
				candidates.addElement(new GamePieceSelectInfo(gp.getID(), gp.getLabel()));
		}
		list = new JList(candidates);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		for (int i = 0; attached != null && i < attached.size(); i++)
		{
			// Matched by equals through indexOf; an attached unit no longer among the candidates
			// is not selected.
			int index = candidates.indexOf(attached.elementAt(i));
			if (index >= 0)
				list.addSelectionInterval(index, index);
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel("Units attached to " + ship.getLabel() + ":"), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		UIUtils.centerDialog(this);
		setVisible(true);
	}

	public boolean wasCancelled()
	{
		return cancelled;
	}

	/** The units chosen (GamePieceSelectInfo). */
	public Vector getAttached()
	{
		// Null unless OK was pressed; after OK it holds the chosen candidates, possibly none.
		return attached;
	}

	public void actionPerformed(ActionEvent e)
	{
		if ("OK".equals(e.getActionCommand()))
		{
			// A new vector on each OK, filled from the selected indices in ascending order.
			attached = new Vector();
			int[] selected = list.getSelectedIndices();
			for (int i = 0; i < selected.length; i++)
				attached.addElement(candidates.elementAt(selected[i]));
			cancelled = false;
			dispose();
		}
		else if ("CANCEL".equals(e.getActionCommand()))
			dispose();
	}
}
