/*
 * Edits a campaign board's visibility rules in three text tabs and runs a visibility report in a
 * fourth. load turns the board's ship type rules, each unit's own ranges and the hex modifiers
 * into CSV text. It also sets the range choices to 0 to n-1 and lists the sides. apply parses the
 * number of ranges and all three tabs before writing anything to the board or the units. Apply
 * then calls load, so the tabs show the stored form. The report uses the current Race/player
 * choice, side and range number to ask the board which enemy units are seen.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import pd.pfranz.util.StringSplitter;

/**
 * Edits the visibility rules of a campaign board as CSV lines (ship types "race,type,r0,r1..",
 * ships "name,r0,r1.." with an empty field where the ship type decides, hexes
 * "location,modifier") and reports the enemy units a side sees at a range number.
 */
public class VisibilityDlg extends JDialog implements ActionListener
{
	SFBCampaignGameBoard board;
	GameController gc;
	JTextField numOfRanges = new JTextField(4);
	JTextArea shipTypes = new JTextArea(15, 40);
	JTextArea ships = new JTextArea(15, 40);
	JTextArea hexes = new JTextArea(15, 40);
	/**
	 * The item "Race" makes sides races; any other item makes them unit owners.
	 */
	JComboBox basedOn = new JComboBox(ConflictReportPanel.basedOn);
	JComboBox side = new JComboBox();
	JComboBox rangeNum = new JComboBox();
	JTextArea report = new JTextArea(15, 40);

	public VisibilityDlg(Frame owner, SFBCampaignGameBoard board)
	{
		// The dialog is modal, so showing it from the board menu blocks until Close or the window
		// is closed.
		super(owner, "Visibility", true);
		this.board = board;
		gc = board.getGameController();
		JPanel top = new JPanel();
		top.add(new JLabel("Number of ranges:"));
		top.add(numOfRanges);

		JPanel reportPanel = new JPanel(new BorderLayout());
		JPanel choices = new JPanel();
		choices.add(basedOn);
		choices.add(side);
		choices.add(new JLabel("Range:"));
		choices.add(rangeNum);
		choices.add(createButton("Run", "RUN"));
		reportPanel.add(choices, BorderLayout.NORTH);
		reportPanel.add(new JScrollPane(report), BorderLayout.CENTER);
		report.setEditable(false);
		basedOn.setActionCommand("BASED_ON");
		// Changing the basis refills the side list at once.
		basedOn.addActionListener(this);

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Ship Types", new JScrollPane(shipTypes));
		tabs.addTab("Ships", new JScrollPane(ships));
		tabs.addTab("Hex Modifiers", new JScrollPane(hexes));
		tabs.addTab("Report", reportPanel);

		JPanel buttons = new JPanel();
		buttons.add(createButton("Apply", "APPLY"));
		buttons.add(createButton("Close", "CLOSE"));

		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// load runs before pack, so the text areas and combo boxes are sized with their content.
		load();
		pack();
		setLocationRelativeTo(owner);
	}

	JButton createButton(String text, String cmd)
	{
		JButton btn = new JButton(text);
		btn.setActionCommand(cmd);
		btn.addActionListener(this);
		return btn;
	}

	/** Fills the fields from the board's rules. */
	void load()
	{
		// One count drives both the CSV fields and the range choices. For example, 2 gives range
		// numbers 0 and 1.
		int num = board.getNumOfRanges();
		numOfRanges.setText("" + num);
		List list = board.getShipTypeVisibility();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
			buf.append(((ShipTypeVisibility) list.get(i)).getCSVString()).append('\n');
		shipTypes.setText(buf.toString());
		// The ships tab is built from ShipVisibility.getShipList on the controller, not from the
		// board's shared attributes.
		list = ShipVisibility.getShipList(gc);
		buf = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
			buf.append(((ShipVisibility) list.get(i)).getCSVString()).append('\n');
		ships.setText(buf.toString());
		list = board.getHexModifiers();
		buf = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
			buf.append(((HexVisbilityModifer) list.get(i)).getCSVString(board.getMap())).append('\n');
		hexes.setText(buf.toString());
		Vector nums = new Vector();
		for (int i = 0; i < num; i++)
			nums.addElement(new Integer(i));
		rangeNum.setModel(new DefaultComboBoxModel(nums));
		fillSides();
	}

	/** The races or the players of the units on the board. */
	void fillSides()
	{
		boolean byRace = "Race".equals(basedOn.getSelectedItem());
		// The TreeSet sorts the sides and keeps each one once, even when several units share it.
		TreeSet sides = new TreeSet();
		Vector units = board.getUnits();
		for (int i = 0; i < units.size(); i++)
			sides.add(SFBCampaignGameBoard.getSide((UnitGamePiece) units.elementAt(i), byRace));
		side.setModel(new DefaultComboBoxModel(sides.toArray()));
	}

	/** Stores the fields as the board's rules; nothing is stored when a line is wrong. */
	void apply()
	{
		// Parsed first because it sizes every entry parsed below. A non-number throws
		// NumberFormatException, which actionPerformed shows as a message.
		int num = Integer.parseInt(numOfRanges.getText().trim());
		String[] lines = getLines(shipTypes);
		List types = new ArrayList();
		for (int i = 0; i < lines.length; i++) {
			ShipTypeVisibility vis = new ShipTypeVisibility(num);
			vis.processCSVString(lines[i]);
			types.add(vis);
		}
		lines = getLines(ships);
		List shipList = new ArrayList();
		for (int i = 0; i < lines.length; i++) {
			ShipVisibility vis = new ShipVisibility(num);
			vis.processCSVString(lines[i], gc);
			shipList.add(vis);
		}
		lines = getLines(hexes);
		List mods = new ArrayList();
		for (int i = 0; i < lines.length; i++) {
			HexVisbilityModifer mod = new HexVisbilityModifer();
			mod.processCSVString(board.getMap(), lines[i]);
			mods.add(mod);
		}

		// The number of ranges is written only when it changed. The ship types and hex modifiers
		// are written on every Apply.
		if (num != board.getNumOfRanges())
			board.setNumOfRanges(num);
		board.setShipTypeVisibility(types);
		for (int i = 0; i < shipList.size(); i++) {
			ShipVisibility vis = (ShipVisibility) shipList.get(i);
			UnitGamePiece unit = (UnitGamePiece) gc.getGamePiece(vis.getId());
			// A unit with no ranges of its own is compared against the default ranges of a fresh
			// ShipVisibility. setVisibility is called only for units whose ranges differ.
			int[] old = unit.getVisibility();
			if (old == null)
				old = new ShipVisibility(num).getRanges();
			if (!Arrays.equals(old, vis.getRanges()))
				unit.setVisibility(vis.getRanges());
		}
		board.setHexModifiers(mods);
	}

	/**
	 * Blank and whitespace-only lines are dropped, the same as the board's own getLines.
	 */
	static String[] getLines(JTextArea area)
	{
		Vector parts = StringSplitter.splitString(area.getText(), "\n");
		List lines = new ArrayList();
		for (int i = 0; i < parts.size(); i++) {
			if (((String) parts.elementAt(i)).trim().length() > 0)
				lines.add(parts.elementAt(i));
		}
		return (String[]) lines.toArray(new String[lines.size()]);
	}

	void runReport()
	{
		// With no units on the board, or no range number, there is nothing to report.
		if (side.getSelectedItem() == null || rangeNum.getSelectedItem() == null)
			return;
		String sideName = (String) side.getSelectedItem();
		int num = ((Integer) rangeNum.getSelectedItem()).intValue();
		// Side type is decided by the same "Race" test as fillSides, so it matches the side list.
		Vector seen = board.getVisibleEnemyUnits("Race".equals(basedOn.getSelectedItem()), sideName, num);
		StringBuffer buf = new StringBuffer(sideName + " sees at range " + num + ":\n");
		for (int i = 0; i < seen.size(); i++) {
			UnitGamePiece unit = (UnitGamePiece) seen.elementAt(i);
			buf.append(unit.getLabel() + " (" + unit.getRace() + " " + unit.getUnitType() + ", "
					+ unit.getOwner() + ") at " + board.getMap().formatBoardLocation(unit.getBoardLocation()) + "\n");
		}
		if (seen.size() == 0)
			buf.append("No enemy units.\n");
		report.setText(buf.toString());
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if ("BASED_ON".equals(cmd)) {
			fillSides();
		} else if ("RUN".equals(cmd)) {
			runReport();
		} else if ("APPLY".equals(cmd)) {
			try {
				apply();
				// Reloading shows the rules as the board now stores them and rebuilds the range
				// choices for a new count.
				load();
			} catch (RuntimeException ex) {
				// On error the dialog stays open with the text as typed, so the user can correct
				// it.
				JOptionPane.showMessageDialog(this, "Not applied: " + ex.getMessage(), "Visibility",
						JOptionPane.ERROR_MESSAGE);
			}
		} else if ("CLOSE".equals(cmd)) {
			dispose();
		}
	}
}
