/*
 * Fills a MultiShipShuttleLaunchTableModel with this one ship's bay assignments of the given type.
 * It adds editors for speed, facing, target and instructions, and restores the naming fields from
 * board properties. As a DocumentListener, and for any action command it does not recognise, it
 * calls rename, with the current turn and impulse as the postfix. OK commits any open cell edit,
 * rejects names already in use and rows without a facing, then saves the naming settings back to
 * the board. The constructor blocks until the dialog closes; the caller then reads wasCancelled
 * and getTargetSelection.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.FighterLoadPanel;
import gub.plugins.game.sfb.FighterSSD;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pd.pfranz.ui.ListCellEditor;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.ui.table.ButtonEditor;
import pd.sgbeal.ui.UIUtils;

/**
 * Modal dialog, shown by its constructor, to launch shuttles or fighters from the bays of one
 * ship: the same table as the launch from several ships, for this ship's bays of the type. A
 * fighter is launched with the weapons of its kind; "Fighter Load..." sets what its racks carry.
 */
public class ShuttleLaunchDlg extends JDialog implements ActionListener, DocumentListener, ButtonEditor.Action
{
	SFBShipGamePiece ship;
	GameController gc;
	/**
	 * The bay type to launch; when it equals SFBShipGamePiece.FIGHTER, the load button is added.
	 */
	String type;
	MultiShipShuttleLaunchTableModel model;
	JTable table;
	JTextField prefix = new JTextField(6);
	JTextField starting = new JTextField(4);
	JCheckBox includeShipName = new JCheckBox("Include Unit Name");
	/**
	 * Fixed when the dialog opens and passed to every rename as the postfix.
	 */
	String turnImpulse;
	boolean cancelled = true;

	public ShuttleLaunchDlg(SFBShipGamePiece ship, Frame frame, String title, GameController gc, Vector shuttleBoxAssignments, String type, String shipLabel)
	{
		super(frame, title, true);
		this.ship = ship;
		this.gc = gc;
		this.type = type;
		// The model can hold several ships; only this one is added, so its selection map holds at
		// most this ship's ID.
		model = new MultiShipShuttleLaunchTableModel(type);
		model.addGamePiece(ship, shuttleBoxAssignments);
		turnImpulse = "." + ((SFBGameBoard)gc.getGameBoard()).getCurrentTurnImpulse().toUserString();
		table = new JTable(model);
		Vector speeds = new Vector();
		// Speeds 0 through 32 inclusive, 33 choices, offered as strings.
		for (int i = 0; i <= 32; i++)
			speeds.addElement("" + i);
		table.getColumnModel().getColumn(MultiShipShuttleLaunchTableModel.SPEED_COLUMN).setCellEditor(new ListCellEditor(speeds));
		LaunchSeekingWeaponDlg.setEditors(table, MultiShipShuttleLaunchTableModel.FACING_COLUMN, MultiShipShuttleLaunchTableModel.TARGET_COLUMN,
				MultiShipShuttleLaunchTableModel.INSTRUCTIONS_COLUMN, this, (SFBPlugin)gc.getGamePlugin());
		table.setPreferredScrollableViewportSize(new java.awt.Dimension(700, Math.max(4, model.getRowCount()) * table.getRowHeight()));

		// The defaults "S", "1" and "0" apply when the board has no saved value; OK writes these
		// properties back.
		prefix.setText((String)gc.getGameBoard().getProperty("SFB.ShuttleLaunch.prefix", "S"));
		starting.setText((String)gc.getGameBoard().getProperty("SFB.ShuttleLaunch.startingWith", "1"));
		includeShipName.setSelected("1".equals(gc.getGameBoard().getProperty("SFB.ShuttleLaunch.includeShipName", "0")));
		// A new check box fills the designator slot that createNamePanel expects.
		JPanel names = LaunchSeekingWeaponDlg.createNamePanel(prefix, starting, new JCheckBox(), includeShipName, this);
		names.remove(4); // the launcher is the bay, not part of a shuttle's name

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(names, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel east = new JPanel(new BorderLayout());
		east.add(UIUtil.getVerticalOkCancelButtons(this, this), BorderLayout.NORTH);
		getContentPane().add(east, BorderLayout.EAST);
		// Only a fighter launch gets the load button, and its "LOAD" command goes to
		// actionPerformed.
		if (SFBShipGamePiece.FIGHTER.equals(type))
		{
			JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JButton load = new JButton("Fighter Load...");
			load.setActionCommand("LOAD");
			load.addActionListener(this);
			south.add(load);
			getContentPane().add(south, BorderLayout.SOUTH);
		}
		// Names the rows before the first display.
		rename();
		pack();
		UIUtils.centerDialog(this);
		setVisible(true);
	}

	void rename()
	{
		model.rename(prefix.getText(), LaunchSeekingWeaponDlg.getNumber(starting), turnImpulse, includeShipName.isSelected());
	}

	public boolean wasCancelled()
	{
		return cancelled;
	}

	/** The launching bays in launch order, a fighter with the load of its racks. */
	public ShuttleTargetSelection[] getTargetSelection()
	{
		// The model's selection is a map keyed by ship ID; with no entry nothing launches from
		// this ship, and the result is an empty array.
		ShuttleTargetSelection[] select = (ShuttleTargetSelection[])model.getTargetSelection().get(ship.getID());
		if (select == null)
			return new ShuttleTargetSelection[0];
		for (int i = 0; i < select.length; i++)
		{
			// For each launching bay, the row with the same bay number supplies the load. A
			// fighter row whose load was never set gets an empty load of its kind first, so its
			// three vectors are non-null.
			for (int row = 0; row < model.getRowCount(); row++)
			{
				ShuttleTargetSelection sel = model.getTargetSelection(row);
				if (sel.getBayNum() == select[i].getBayNum())
				{
					if (SFBShipGamePiece.FIGHTER.equals(sel.getBoxType()) && sel.getDroneRacks() == null)
						setEmptyLoad(sel);
					select[i].setDroneRacks(sel.getDroneRacks());
					select[i].setPlasmaRacks(sel.getPlasmaRacks());
					select[i].setPlasma(sel.getPlasma());
				}
			}
		}
		return select;
	}

	/** The systems of a fighter of the kind, found as the launch finds its counter; null when none is found. */
	FighterSSD getFighterSSD(String kind)
	{
		// The lookup order is the library fighter first, then related counters by suffix: for kind
		// "Admin" that is " Admin Fighter", then " Admin", then " Fighter".
		GamePiece pc = ship.createLibraryFighter(kind);
		if (pc == null)
			pc = ship.createRelatedCounter(" " + kind + " " + SFBShipGamePiece.FIGHTER);
		if (pc == null)
			pc = ship.createRelatedCounter(" " + kind);
		if (pc == null)
			pc = ship.createRelatedCounter(" " + SFBShipGamePiece.FIGHTER);
		// A piece found that is not an SFBShuttleGamePiece gives null, the same as no piece.
		return (pc instanceof SFBShuttleGamePiece) ? ((SFBShuttleGamePiece)pc).getFighterSSD() : null;
	}

	/** Empty racks and launchers for the weapons of the fighter's kind, named by weapon number. */
	void setEmptyLoad(ShuttleTargetSelection sel)
	{
		// When ssd is null the loop is skipped and all three vectors stay empty but non-null. The
		// row then counts as loaded, so editLoad will not create a load for it again.
		FighterSSD ssd = getFighterSSD(sel.getType());
		Vector drones = new Vector();
		Vector racks = new Vector();
		Vector plasma = new Vector();
		// Boxes of the first type go to drones, those of the second to racks, and those of the
		// remaining two to plasma launchers.
		short[] types = { 3, 13, 2, 16 };
		for (int t = 0; ssd != null && t < types.length; t++)
		{
			FighterSSD.Box[] boxes = ssd.findBoxByType(types[t], false);
			for (int i = 0; boxes != null && i < boxes.length; i++)
			{
				// Each box is named by its weapon number, so weapon 4 becomes "4".
				String desig = "" + boxes[i].getWeaponNum();
				if (t == 0)
					drones.addElement(new ExpendableBox(boxes[i].getKind(), desig));
				else if (t == 1)
					racks.addElement(new ExpendableBox(boxes[i].getKind(), desig));
				else
					plasma.addElement(new PlasmaLauncher(boxes[i].getKind(), desig, 0, 0));
			}
		}
		sel.setDroneRacks(drones);
		sel.setPlasmaRacks(racks);
		sel.setPlasma(plasma);
	}

	/** Shows the selected fighter's systems with the load of its racks to change. */
	void editLoad()
	{
		if (table.getSelectedRow() < 0)
			return;
		ShuttleTargetSelection sel = model.getTargetSelection(table.getSelectedRow());
		FighterSSD ssd = getFighterSSD(sel.getType());
		// For an unknown kind the row's load is left untouched.
		if (ssd == null)
		{
			JOptionPane.showMessageDialog(this, "No fighter of the kind \"" + sel.getType() + "\" is known.", getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The first open creates an empty load, so the panel has vectors to show.
		if (sel.getDroneRacks() == null)
			setEmptyLoad(sel);
		JDialog dlg = new JDialog(this, "Load of " + sel.getType() + " (bay " + sel.getBayNum() + ")", true);
		// The panel gets the selection's own three vectors, the plugin directory, and whether
		// files are loaded other than as resources.
		dlg.getContentPane().add(new FighterLoadPanel((SFBPlugin)gc.getGamePlugin(), ship.getGamePlugin().getPluginDir(), !GUB.loadFilesAsResource(),
				ssd, sel.getDroneRacks(), sel.getPlasmaRacks(), sel.getPlasma()), BorderLayout.CENTER);
		// Close only disposes the dialog; nothing is read back from the panel afterwards.
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				dlg.dispose();
			}
		});
		dlg.getContentPane().add(close, BorderLayout.SOUTH);
		dlg.pack();
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	/** The special instructions of the selected bay. */
	public void execute()
	{
		// Called by the button editor of the instructions column; with no row selected it does
		// nothing.
		if (table.getSelectedRow() < 0)
			return;
		ShuttleTargetSelection sel = model.getTargetSelection(table.getSelectedRow());
		EditOrders dlg = new EditOrders(Util.getFirstFrame(this), "Edit Special Instructions", sel.getSpecialInstructions());
		// A null result keeps the old instructions.
		if (dlg.getOrders() != null)
			sel.setSpecialInstructions(dlg.getOrders());
	}

	public void actionPerformed(ActionEvent e)
	{
		if ("OK".equals(e.getActionCommand()))
		{
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			String error = null;
			// Duplicate names are checked before facings, so only one message shows at a time.
			if (!model.checkDupNames(gc))
				error = "One or more names already in use. Please use a different prefix or starting number.";
			else if (!model.checkFacing())
				error = "One or more shuttle(s)/fighter(s) have no direction.";
			if (error != null)
			{
				JOptionPane.showMessageDialog(this, error, getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			gc.getGameBoard().setProperty("SFB.ShuttleLaunch.prefix", prefix.getText());
			// The saved start skips the numbers just used: starting at 1 with three launches saves
			// "4" for the next dialog.
			gc.getGameBoard().setProperty("SFB.ShuttleLaunch.startingWith", "" + (LaunchSeekingWeaponDlg.getNumber(starting) + model.getLaunchCount()));
			gc.getGameBoard().setProperty("SFB.ShuttleLaunch.includeShipName", includeShipName.isSelected() ? "1" : "0");
			cancelled = false;
			// This is the only place cancelled becomes false.
			dispose();
		}
		else if ("CANCEL".equals(e.getActionCommand()))
			dispose();
		else if ("LOAD".equals(e.getActionCommand()))
			editLoad();
		else
			rename();
	}

	/**
	 * Each text change renames the rows at once, so names follow the typing.
	 */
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
}
