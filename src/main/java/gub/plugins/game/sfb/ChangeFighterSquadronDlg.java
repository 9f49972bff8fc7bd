package gub.plugins.game.sfb;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pd.pfranz.ui.UIUtil;

/**
 * Modal dialog, shown by its constructor, to move fighters to another squadron and to change the
 * damage they have taken. OK applies the changed values to the pieces.
 */
public class ChangeFighterSquadronDlg extends JDialog implements ActionListener
{
	static final String[] columns = { "Fighter", "Squadron", "Damage Taken" };

	/**
	 * Parallel lists: index i of squadrons and damages holds the editable text for the fighter at
	 * index i, and edits stay here until OK.
	 */
	List fighters = new ArrayList();
	List squadrons = new ArrayList();
	List damages = new ArrayList();
	JTable table;

	/**
	 * @param ids ids of the fighters; ids of pieces gone or not fighters are left out
	 */
	public ChangeFighterSquadronDlg(Frame frame, GameController gc, List ids)
	{
		super(frame, "Change Squadron/Damage", true);
		for (int i = 0; i < ids.size(); i++)
		{
			GamePiece gp = gc.getGamePiece((String)ids.get(i));
			if (!(gp instanceof SFBShuttleGamePiece))
				continue;
			SFBShuttleGamePiece fighter = (SFBShuttleGamePiece)gp;
			fighters.add(fighter);
			squadrons.add(fighter.getSquadronName());
			// Damage is held as text so any entry can be typed; apply parses it.
			damages.add("" + fighter.getDamageTaken());
		}
		table = new JTable(new FighterModel());
		// Sized for at least three rows, so an empty or short list still gets a usable table.
		table.setPreferredScrollableViewportSize(new java.awt.Dimension(400, Math.max(3, fighters.size()) * table.getRowHeight()));
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(frame);
		// Modal, so this blocks until the dialog is disposed.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if ("OK".equals(e.getActionCommand()))
		{
			// A cell still being edited is committed first, or its typed value would not reach
			// apply.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			apply();
		}
		dispose();
	}

	/** Sets the squadrons and damages that differ from the pieces'; a damage that is not a whole number is left. */
	void apply()
	{
		for (int i = 0; i < fighters.size(); i++)
		{
			SFBShuttleGamePiece fighter = (SFBShuttleGamePiece)fighters.get(i);
			// A blank entry is set as an empty squadron name if that differs from the piece's.
			String squadron = ((String)squadrons.get(i)).trim();
			if (!squadron.equals(fighter.getSquadronName()))
				fighter.setSquadronName(squadron);
			try
			{
				int damage = Integer.parseInt(((String)damages.get(i)).trim());
				if (damage != fighter.getDamageTaken())
					fighter.setDamageTaken(damage);
			}
			catch (NumberFormatException ex)
			{
			}
		}
	}

	class FighterModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return fighters.size();
		}

		public int getColumnCount()
		{
			return columns.length;
		}

		public String getColumnName(int col)
		{
			return columns[col];
		}

		public Object getValueAt(int row, int col)
		{
			if (col == 0)
				return ((SFBShuttleGamePiece)fighters.get(row)).getLabel();
			return col == 1 ? squadrons.get(row) : damages.get(row);
		}

		public boolean isCellEditable(int row, int col)
		{
			return col > 0;
		}

		public void setValueAt(Object value, int row, int col)
		{
			(col == 1 ? squadrons : damages).set(row, value == null ? "" : value.toString());
		}
	}
}
