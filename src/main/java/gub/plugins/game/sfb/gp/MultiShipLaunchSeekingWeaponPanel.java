/*
 * Collects every local moving unit whose kinds of expendables include the kind for the box type
 * and adds its launchers as rows of one table, auto-selecting before the table is built. The
 * naming fields work as in LaunchSeekingWeaponDlg and share its board keys and editors.
 * validateTargeting checks the rows and saves the naming settings only when they pass;
 * launchExpendables takes the loads and places counters for each unit in the map it gets, such as
 * the one from getTargetSelection.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.board.GameBoard;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.table.ButtonEditor;

/**
 * Launches seeking weapons of one box type from all the player's units that have them: one row
 * per launcher, with the unit, what it launches, where to, direction and target. Names are a
 * prefix and a running number kept on the board.
 */
public class MultiShipLaunchSeekingWeaponPanel extends JPanel implements ActionListener, DocumentListener, ButtonEditor.Action
{
	GameController gc;
	int boxType;
	MultiShipTargetSelectionTableModel model;
	JTable table;
	JTextField prefix = new JTextField(6);
	JTextField starting = new JTextField(4);
	JCheckBox includeDesignator = new JCheckBox("Include Launcher");
	JCheckBox includeShipName = new JCheckBox("Include Unit Name");
	String key;

	/** The counters launched for a box type: "Drone", "Missile" or "Plasma". */
	public static String getCounterType(int boxType)
	{
		// Mass drivers (15) fall to the default, so their counters are "Drone" and their default
		// prefix is "D".
		if (boxType == 4)
			return "Missile";
		if (boxType == 2 || boxType == 13 || boxType == 16)
			return "Plasma";
		return "Drone";
	}

	/** The name SFBMovingGamePiece.getKindOfExpendables gives the box type. */
	static String getKindName(int boxType)
	{
		// A unit is taken only when its getKindOfExpendables array holds this exact string, e.g.
		// "Plasma Rack" for type 13.
		switch (boxType)
		{
			case 2: case 16: return "Plasma";
			case 13: return "Plasma Rack";
			case 4: return "Missile";
			case 15: return "Mass Driver";
			default: return "Drone";
		}
	}

	public MultiShipLaunchSeekingWeaponPanel(SFBPlugin plugin, int boxType)
	{
		gc = plugin.getGameController();
		this.boxType = boxType;
		key = "SFB.Launch." + getCounterType(boxType) + ".";
		model = (boxType == 15) ? new MultiShipMassDriverTableModel(gc) : new LauncherModel(gc, boxType);
		Vector pieces = gc.getMyGamePieces(false);
		for (int i = 0; i < pieces.size(); i++)
		{
			if (pieces.elementAt(i) instanceof SFBMovingGamePiece)
			{
				SFBMovingGamePiece gp = (SFBMovingGamePiece)pieces.elementAt(i);
				if (Arrays.asList(gp.getKindOfExpendables()).contains(getKindName(boxType)))
					model.addGamePiece(gp);
			}
		}
		// Runs once, after every unit is added and before the table exists.
		model.autoSelect();
		table = new JTable(model);
		// Each edit lists an empty entry and then what that row's launcher can launch, asked of
		// the model again.
		table.getColumnModel().getColumn(model.getTypeColumnNo()).setCellEditor(new DynamicListCellEditor(new DynamicListCellEditor.ListChooser() {
			public Object[] getList(int row, int col)
			{
				Vector vec = new Vector();
				vec.addElement(MultiShipTargetSelectionTableModel.empty);
				if (model.getExpendableTypeDefs(row) != null)
					vec.addAll(model.getExpendableTypeDefs(row));
				return vec.toArray();
			}
		}));
		LaunchSeekingWeaponDlg.setEditors(table, model.getFacingColumnNo(), model.getTargetColumnNo(), model.getInstructionsColumnNo(), this, plugin);
		// Wider than the single-unit dialog, and at least four rows tall.
		table.setPreferredScrollableViewportSize(new java.awt.Dimension(700, Math.max(4, model.getRowCount()) * table.getRowHeight()));

		GameBoard board = gc.getGameBoard();
		prefix.setText((String)board.getProperty(key + "prefix", getCounterType(boxType).substring(0, 1)));
		starting.setText((String)board.getProperty(key + "startingWith", "1"));
		includeDesignator.setSelected("1".equals(board.getProperty(key + "includeDesignator", "0")));
		// Unlike the single-unit dialog, the unit name is included by default here; both write the
		// same key, so whichever saved last wins.
		includeShipName.setSelected("1".equals(board.getProperty(key + "includeShipName", "1")));
		setLayout(new BorderLayout());
		add(LaunchSeekingWeaponDlg.createNamePanel(prefix, starting, includeDesignator, includeShipName, this), BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		rename();
	}

	void rename()
	{
		model.rename(prefix.getText(), LaunchSeekingWeaponDlg.getNumber(starting), "", includeDesignator.isSelected(), includeShipName.isSelected());
	}

	/** Unit id to the unit's launching rows (MultiShipTargetSelection[]) in launch order. */
	public Map getTargetSelection()
	{
		return model.getTargetSelection();
	}

	/** Takes the loads out of each unit's launchers and puts the launched counters on the board. */
	public void launchExpendables(Map map)
	{
		if (map == null)
			return;
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext())
		{
			String id = (String)iter.next();
			SFBMovingGamePiece gp = (SFBMovingGamePiece)gc.getGamePiece(id);
			ShipTargetSelection[] select = (ShipTargetSelection[])map.get(id);
			// A unit no longer in the game is skipped along with its selections.
			if (gp == null)
				continue;
			// For each unit the loads leave its launchers before its counters are placed; the unit
			// gets the counter type, e.g. "Plasma" for box type 13.
			LaunchSeekingWeaponDlg.takeLoads(gp, boxType, select);
			gp.launchExpendables(select, getCounterType(boxType), boxType);
		}
	}

	/** False, after telling the player why, when the launch cannot go as set. */
	public boolean validateTargeting()
	{
		// Commits an open cell edit so the checks see it.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		String error = null;
		// Same checks and order as the dialog: the first failure is shown and the board settings
		// stay unchanged.
		if (!model.checkNotTypeSelected())
			error = "One or more launchers have nothing selected to launch.";
		else if (!model.checkDupNames(gc))
			error = "One or more names already in use. Please use a different prefix or starting number.";
		else if (!model.checkFacing())
			error = "One or more launches have no direction.";
		if (error != null)
		{
			JOptionPane.showMessageDialog(table, error, "Launch", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		GameBoard board = gc.getGameBoard();
		board.setProperty(key + "prefix", prefix.getText());
		// The stored start moves past this launch, e.g. 1 with four launches becomes "5";
		// launchExpendables does not change it.
		board.setProperty(key + "startingWith", "" + (LaunchSeekingWeaponDlg.getNumber(starting) + model.getLaunchCount()));
		board.setProperty(key + "includeDesignator", includeDesignator.isSelected() ? "1" : "0");
		board.setProperty(key + "includeShipName", includeShipName.isSelected() ? "1" : "0");
		return true;
	}

	/** The special orders of the selected launcher. */
	public void execute()
	{
		if (table.getSelectedRow() < 0)
			return;
		ShipTargetSelection sel = model.getTargetSelection(table.getSelectedRow());
		// Modal, so the row's note changes only after the dialog closes on OK.
		EditOrders dlg = new EditOrders(Util.getFirstFrame(this), "Edit Special Instructions", sel.getNote());
		if (dlg.getOrders() != null)
			sel.setNote(dlg.getOrders());
	}

	public void actionPerformed(ActionEvent e)
	{
		// Only the checkboxes send actions here, so every action renames.
		rename();
	}

	public void insertUpdate(DocumentEvent e)
	{
		rename();
	}

	public void removeUpdate(DocumentEvent e)
	{
		rename();
	}

	public void changedUpdate(DocumentEvent e)
	{
		rename();
	}

	/**
	 * The mass driver table for the other launchers: the launchers of the box type, what each can
	 * launch, and the launcher's name in the designator column.
	 */
	static class LauncherModel extends MultiShipMassDriverTableModel
	{
		int boxType;

		LauncherModel(GameController gc, int boxType)
		{
			super(gc);
			this.boxType = boxType;
		}

		public void addGamePiece(SFBMovingGamePiece gp)
		{
			// Rows come from the same launcher vector that takeLoads later changes, chosen by
			// LaunchSeekingWeaponDlg.getLaunchers.
			addGamePiece(LaunchSeekingWeaponDlg.getLaunchers(gp, boxType), gp);
		}

		public Vector getExpendableTypeDefs(int row)
		{
			MultiShipTargetSelection sel = getTargetSelection(row);
			// Asks the row's unit, found through the controller, by the row's designator on each
			// call.
			return sel.getGamePiece(gc).getExpendableTypeDef(boxType, sel.getDesignator());
		}

		public String getColumnName(int column)
		{
			// Box type 3 heads the column "Rack", every other type "Launcher".
			if (column == DESIGNATOR_COLUMN)
				return boxType == 3 ? "Rack" : "Launcher";
			return super.getColumnName(column);
		}
	}
}
