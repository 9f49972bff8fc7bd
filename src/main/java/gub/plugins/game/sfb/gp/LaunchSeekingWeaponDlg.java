/*
 * Builds one launch table for a unit and box type, a mass driver model for type 15 and a launcher
 * model otherwise, and wires its type, direction, target and orders editors. Naming settings come
 * from board properties under a key per counter type, and every change to them renames all rows.
 * OK commits any open cell edit, checks the rows, saves the naming settings with the number moved
 * past this launch, and takes the loads through takeLoads, which the multi-ship panel reuses.
 */
package gub.plugins.game.sfb.gp;

import gub.Util;
import gub.board.GameBoard;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableBox;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.ui.table.ButtonEditor;
import pd.pfranz.ui.table.ButtonRenderer;
import pd.sgbeal.ui.UIUtils;

/**
 * Modal dialog, shown by its constructor, to launch seeking weapons (drones, plasma, missiles,
 * mass driver loads) from the launchers of one unit: tick the launchers, choose what each launches,
 * its direction and target. The names are the prefix and a running number, kept on the board from
 * one launch to the next. OK takes what is launched out of the launchers.
 */
public class LaunchSeekingWeaponDlg extends JDialog implements ActionListener, DocumentListener, ButtonEditor.Action
{
	/**
	 * A blank first entry, so a row can be left without a direction.
	 */
	static final String[] FACINGS = { " ", "A", "B", "C", "D", "E", "F" };

	SFBMovingGamePiece unit;
	int boxType;
	TargetSelectionTableModel model;
	JTable table;
	JTextField prefix = new JTextField(6);
	JTextField starting = new JTextField(4);
	JCheckBox includeDesignator = new JCheckBox("Include Launcher");
	JCheckBox includeShipName = new JCheckBox("Include Unit Name");
	/**
	 * Shared by all box types with the same counter type and by the multi-ship panel, e.g. box
	 * types 2, 13 and 16 all use "SFB.Launch.Plasma.".
	 */
	String key;
	/**
	 * Stays true unless OK passes the checks and the loads are taken.
	 */
	boolean cancelled = true;

	public LaunchSeekingWeaponDlg(Frame frame, String title, SFBMovingGamePiece unit, Vector launchers, int boxType)
	{
		super(frame, title, true);
		this.unit = unit;
		this.boxType = boxType;
		key = "SFB.Launch." + MultiShipLaunchSeekingWeaponPanel.getCounterType(boxType) + ".";
		model = (boxType == 15) ? (TargetSelectionTableModel)new MassDriverTableModel(launchers, unit) : new LauncherTableModel(launchers, boxType, unit);
		table = new JTable(model);
		// Each edit asks the unit again for what the row's launcher can launch, after an empty
		// first entry.
		table.getColumnModel().getColumn(model.getTypeColumnNo()).setCellEditor(new DynamicListCellEditor(new DynamicListCellEditor.ListChooser() {
			public Object[] getList(int row, int col)
			{
				Vector vec = new Vector();
				vec.addElement(TargetSelectionTableModel.empty);
				Vector defs = LaunchSeekingWeaponDlg.this.unit.getExpendableTypeDef(LaunchSeekingWeaponDlg.this.boxType, model.getTargetSelection(row).getDesignator());
				if (defs != null)
					vec.addAll(defs);
				return vec.toArray();
			}
		}));
		setEditors(table, model.getFacingColumnNo(), model.getTargetColumnNo(), model.getInstructionsColumnNo(), this, (SFBPlugin)unit.getGamePlugin());
		table.setPreferredScrollableViewportSize(new java.awt.Dimension(600, Math.max(4, model.getRowCount()) * table.getRowHeight()));

		GameBoard board = unit.getGameBoard();
		// Without a stored prefix the first letter of the counter type is used, e.g. "D" for
		// drones or "P" for plasma.
		prefix.setText((String)board.getProperty(key + "prefix", MultiShipLaunchSeekingWeaponPanel.getCounterType(boxType).substring(0, 1)));
		starting.setText((String)board.getProperty(key + "startingWith", "1"));
		includeDesignator.setSelected("1".equals(board.getProperty(key + "includeDesignator", "0")));
		includeShipName.setSelected("1".equals(board.getProperty(key + "includeShipName", "0")));
		JPanel names = createNamePanel(prefix, starting, includeDesignator, includeShipName, this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(names, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(UIUtil.getVerticalOkCancelButtons(this, this), BorderLayout.NORTH);
		getContentPane().add(panel, BorderLayout.EAST);
		rename();
		pack();
		UIUtils.centerDialog(this);
		setVisible(true);
	}

	/** The direction, target and orders editors of a launch table. */
	static void setEditors(JTable table, int facingCol, int targetCol, int instructionsCol, ButtonEditor.Action action, SFBPlugin plugin)
	{
		table.getColumnModel().getColumn(facingCol).setCellEditor(new ListCellEditor(FACINGS));
		// The target list is taken once, when the editors are set, with an empty entry first;
		// pieces that become targets later are not offered until a new table is built.
		Vector targets = GamePieceSelectInfo.createGamePieceSelectInfo(plugin.getTargets(false));
		targets.insertElementAt(GamePieceSelectInfo.EMPTY, 0);
		table.getColumnModel().getColumn(targetCol).setCellEditor(new ListCellEditor(targets));
		// A click on the orders cell calls the action's execute, which edits the selected row's
		// note.
		table.getColumnModel().getColumn(instructionsCol).setCellEditor(new ButtonEditor(action));
		table.getColumnModel().getColumn(instructionsCol).setCellRenderer(new ButtonRenderer());
	}

	static JPanel createNamePanel(JTextField prefix, JTextField starting, JCheckBox includeDesignator, JCheckBox includeShipName, Object listener)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel("Prefix: "));
		panel.add(prefix);
		panel.add(new JLabel(" Starting Number: "));
		panel.add(starting);
		panel.add(includeDesignator);
		panel.add(includeShipName);
		// The listener must be both a DocumentListener and an ActionListener, or these casts throw
		// ClassCastException.
		prefix.getDocument().addDocumentListener((DocumentListener)listener);
		starting.getDocument().addDocumentListener((DocumentListener)listener);
		includeDesignator.addActionListener((ActionListener)listener);
		includeShipName.addActionListener((ActionListener)listener);
		return panel;
	}

	/** Text that is not a number counts as 0. */
	static int getNumber(JTextField field)
	{
		try
		{
			// Surrounding spaces are ignored: " 7 " gives 7, while "7a" or an empty field gives 0.
			return Integer.parseInt(field.getText().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	void rename()
	{
		// Renames every row from the current fields; it runs on each keystroke and each checkbox
		// toggle, so the names follow the fields.
		model.rename(prefix.getText(), getNumber(starting), "", includeDesignator.isSelected(), includeShipName.isSelected());
	}

	public boolean wasCancelled()
	{
		return cancelled;
	}

	public ShipTargetSelection[] getTargetSelection()
	{
		return model.getTargetSelection();
	}

	/** The special orders of the selected launcher. */
	public void execute()
	{
		if (table.getSelectedRow() < 0)
			return;
		ShipTargetSelection sel = model.getTargetSelection(table.getSelectedRow());
		// The orders dialog is modal, so the note changes only after it closes, and only on OK.
		EditOrders dlg = new EditOrders(Util.getFirstFrame(this), "Edit Special Instructions", sel.getNote());
		if (dlg.getOrders() != null)
			sel.setNote(dlg.getOrders());
	}

	/** The error of the launch as set, null when it can go. */
	String check()
	{
		// The checks run in this order and only the first failure is reported.
		if (!model.checkNotTypeSelected())
			return "One or more launchers have nothing selected to launch.";
		if (!model.checkDupNames(unit.getGameController()))
			return "One or more names already in use. Please use a different prefix or starting number.";
		if (!model.checkFacing())
			return "One or more launches have no direction.";
		return null;
	}

	/**
	 * Commands other than OK and CANCEL come from the two checkboxes and only rename.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if ("OK".equals(e.getActionCommand()))
		{
			// A cell still being edited is committed first, so the checks and the launch see its
			// value.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			String error = check();
			if (error != null)
			{
				JOptionPane.showMessageDialog(this, error, getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			GameBoard board = unit.getGameBoard();
			board.setProperty(key + "prefix", prefix.getText());
			// The next launch starts past this one, e.g. starting number 5 with three launches
			// stores "8".
			board.setProperty(key + "startingWith", "" + (getNumber(starting) + model.getLaunchCount()));
			board.setProperty(key + "includeDesignator", includeDesignator.isSelected() ? "1" : "0");
			board.setProperty(key + "includeShipName", includeShipName.isSelected() ? "1" : "0");
			takeLoads(unit, boxType, getTargetSelection());
			cancelled = false;
			dispose();
		}
		else if ("CANCEL".equals(e.getActionCommand()))
			dispose();
		else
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

	/** The launchers of the unit that launch for the box type. */
	static Vector getLaunchers(SFBMovingGamePiece unit, int boxType)
	{
		// Box types 2 and 16 launch from plasma launchers, 13 from plasma racks, and every other
		// type, mass drivers and missiles included, from drone racks.
		if (boxType == 2 || boxType == 16)
			return unit.getPlasmaLaunchers();
		if (boxType == 13)
			return unit.getPlasmaRacks();
		return unit.getDroneRacks();
	}

	/**
	 * Takes what each selection launches out of its launcher, marks the launcher used and tells
	 * the game the launchers changed.
	 */
	static void takeLoads(SFBMovingGamePiece unit, int boxType, ShipTargetSelection[] select)
	{
		Vector launchers = getLaunchers(unit, boxType);
		// With no launchers or nothing selected, nothing is taken and no setter is called.
		if (launchers == null || select.length == 0)
			return;
		for (int i = 0; i < select.length; i++)
		{
			for (int j = 0; j < launchers.size(); j++)
			{
				ExpendableBox box = (ExpendableBox)launchers.elementAt(j);
				// Only the first launcher whose designator equals the selection's is used; a
				// selection matching none is skipped.
				if (box.getDesignator().equals(select[i].getDesignator()))
				{
					box.launch(select[i].getExpendableTypeDef());
					unit.markFired(box, select[i].getExpendableTypeDef());
					break;
				}
			}
		}
		// The vector goes back through the setter that matches getLaunchers, which is how the unit
		// is told its launchers changed.
		if (boxType == 2 || boxType == 16)
			unit.setPlasmaLaunchers(launchers);
		else if (boxType == 13)
			unit.setPlasmaRacks(launchers);
		else
			unit.setDroneRacks(launchers);
	}
}
