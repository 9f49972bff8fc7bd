/*
 * Builds one row per drone of the pack's load and lets the user edit each drone's name, direction,
 * target and special orders in a table. Each row is already marked to launch, with its load
 * position as its index. The rows vector is shared by the table model, the OK check and the
 * result, so edits in the table go straight into the selections returned. The constructor blocks
 * until the dialog closes; the caller then reads wasCancelled and getTargetSelection.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.DroneTypeWrapper;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pd.pfranz.ui.UIUtil;
import pd.pfranz.ui.table.ButtonEditor;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Modal dialog, shown by its constructor, to blossom a scatter pack: every drone of its load is
 * released, each named after the pack ("SP1-1", "SP1-2", ...) with its own direction and target.
 * A pack without drones says so and counts as cancelled.
 */
public class ScatterPackBlossomDlg extends JDialog implements ActionListener
{
	/**
	 * getValueAt, setValueAt and the editor columns given to setEditors in the constructor all
	 * rely on this column order.
	 */
	static final String[] columns = { "Drone", "Name", "Direction", "Target", "Special" };

	GameController gc;
	Vector rows = new Vector();
	JTable table;
	/**
	 * Stays true unless OK passes check, so Cancel, closing the window and an empty load all read
	 * as cancelled.
	 */
	boolean cancelled = true;

	public ScatterPackBlossomDlg(Frame frame, String label, GameController gc, Vector droneLoad)
	{
		super(frame, "Blossom Scatter Pack - " + label, true);
		this.gc = gc;
		// A null load is handled like an empty one. Index i runs 0, 1, 2..., so sorting by index
		// keeps load order, while designator and name count from 1: the third drone of "SP1" gets
		// designator "3" and name "SP1-3".
		for (int i = 0; droneLoad != null && i < droneLoad.size(); i++)
		{
			ScatterPackTargetSelection sel = new ScatterPackTargetSelection(i + 1, (ExpendableTypeDef)droneLoad.elementAt(i));
			sel.setName(label + "-" + (i + 1));
			sel.setLaunch(true);
			sel.setIndex(i);
			rows.addElement(sel);
		}
		// With no rows the dialog is disposed before it is shown and the table is never built;
		// wasCancelled stays true and getTargetSelection returns an empty array.
		if (rows.size() == 0)
		{
			JOptionPane.showMessageDialog(frame, "The scatter pack " + label + " carries no drones.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			dispose();
			return;
		}
		table = new JTable(new DroneModel());
		LaunchSeekingWeaponDlg.setEditors(table, 2, 3, 4, new ButtonEditor.Action() {
			public void execute()
			{
				editOrders();
			}
		}, (SFBPlugin)gc.getGamePlugin());
		// The view is at least four rows high, so a load of two drones still gets room for four
		// rows.
		table.setPreferredScrollableViewportSize(new java.awt.Dimension(500, Math.max(4, rows.size()) * table.getRowHeight()));
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel east = new JPanel(new BorderLayout());
		east.add(UIUtil.getVerticalOkCancelButtons(this, this), BorderLayout.NORTH);
		getContentPane().add(east, BorderLayout.EAST);
		pack();
		UIUtils.centerDialog(this);
		// Modal: returns only after actionPerformed disposes the dialog.
		setVisible(true);
	}

	ScatterPackTargetSelection getRow(int row)
	{
		return (ScatterPackTargetSelection)rows.elementAt(row);
	}

	public boolean wasCancelled()
	{
		return cancelled;
	}

	/** Every drone of the load, in load order. */
	public ScatterPackTargetSelection[] getTargetSelection()
	{
		Vector vec = new Vector(rows);
		SortUtil.bubbleSort(vec, ShipTargetSelection.getSortCompare());
		ScatterPackTargetSelection[] result = new ScatterPackTargetSelection[vec.size()];
		vec.copyInto(result);
		return result;
	}

	void editOrders()
	{
		// With no row selected the button does nothing.
		if (table.getSelectedRow() < 0)
			return;
		ScatterPackTargetSelection sel = getRow(table.getSelectedRow());
		EditOrders dlg = new EditOrders(UIUtil.getFirstFrame(this), "Edit Special Instructions", sel.getNote());
		// A null result leaves the note as it was.
		if (dlg.getOrders() != null)
			sel.setNote(dlg.getOrders());
	}

	/** The error of the blossom as set, null when it can go. */
	String check()
	{
		// The first failing row decides the message, and its name is checked before its direction.
		// A name fails when it is blank or already the "Label" of a piece in the game.
		for (int i = 0; i < rows.size(); i++)
		{
			if (getRow(i).getName().trim().length() == 0 || gc.gamePieceExistsByAttribute("Label", getRow(i).getName()))
				return "The name " + getRow(i).getName() + " is empty or already in use.";
			if (getRow(i).getFacing() == null || getRow(i).getFacing().trim().length() == 0)
				return "Drone " + getRow(i).getName() + " has no direction.";
		}
		return null;
	}

	public void actionPerformed(ActionEvent e)
	{
		if ("OK".equals(e.getActionCommand()))
		{
			// Commits a cell that is still being typed in, so check sees its value.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			String error = check();
			if (error != null)
			{
				JOptionPane.showMessageDialog(this, error, getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// This is the only place cancelled becomes false; every other command closes the
			// dialog as a cancel.
			cancelled = false;
		}
		dispose();
	}

	class DroneModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return rows.size();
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
			ScatterPackTargetSelection sel = getRow(row);
			switch (col)
			{
				// Read-only, because isCellEditable refuses column 0.
				case 0: return new DroneTypeWrapper(sel.getExpendableTypeDef());
				case 1: return sel.getName();
				case 2: return sel.getFacing();
				case 3: return sel.getTarget() == null ? "" : sel.getTarget().toString();
				// The Special column only shows a button label; the note is changed through
				// editOrders, and setValueAt ignores this column.
				default: return "Orders";
			}
		}

		public boolean isCellEditable(int row, int col)
		{
			return col > 0;
		}

		/** A direction or target set on the first drone goes to every drone still as it started. */
		public void setValueAt(Object value, int row, int col)
		{
			ScatterPackTargetSelection sel = getRow(row);
			if (col == 1)
				sel.setName(value == null ? "" : value.toString().trim());
			else if (col == 2 || col == 3)
			{
				// An edit spreads only when it is on the first row and every other row still has
				// the default facing "D" or a null target. With three drones, setting row 0 to "B"
				// sets all three to "B"; setting row 0 to "C" afterwards changes only row 0,
				// because rows 1 and 2 are no longer "D".
				boolean spread = row == 0;
				for (int i = 1; spread && i < rows.size(); i++)
					spread = col == 2 ? "D".equals(getRow(i).getFacing()) : getRow(i).getTarget() == null;
				// Runs over every row when spreading, otherwise over the edited row alone. An
				// empty target selection is stored as null.
				for (int i = spread ? 0 : row; i < (spread ? rows.size() : row + 1); i++)
				{
					if (col == 2)
						getRow(i).setFacing((String)value);
					else
						getRow(i).setTarget(((GamePieceSelectInfo)value).isEmpty() ? null : (GamePieceSelectInfo)value);
				}
			}
			// The whole table is refreshed because a spread can change several rows.
			fireTableDataChanged();
		}
	}
}
