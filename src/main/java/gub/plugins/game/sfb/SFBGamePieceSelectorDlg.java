/*
 * A dialog that gathers the plug-in's piece definitions and library entries of the plug-in's races
 * into three vectors, offers the race names sorted in a combo box with "All Races" first, and
 * shows in each tab only the entries of the chosen race. A double click, Add or Add Multiple all
 * go through addSelectedPiece. It first turns the position text into the board's add location,
 * then makes a piece from the entry selected in the shown tab, disposes the dialog and hands the
 * piece, or a numbered batch of clones, to the controller.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.GamePieceList;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.SelectorDlg;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * The "Add Piece" dialog of SFB: the ship definitions, the other piece definitions and the ships
 * of the library, each in a tab and filtered by race, added one at a time or as a numbered batch
 * at the position given (or off the board). Close only hides the dialog.
 */
public class SFBGamePieceSelectorDlg extends SelectorDlg implements ActionListener, ItemListener
{
	static final String ACTION_ADD = "ACTION_ADD";
	static final String ACTION_ADD_MULTIPLE = "ACTION_ADD_MULTIPLE";
	static final String ACTION_CLOSE = "ACTION_CLOSE";
	static final String ALL_RACES = "All Races";
	/** Board property keeping the race chosen last. */
	static final String RACE_PROPERTY = "SFB:filterPieceList";
	/**
	 * A definition whose class name equals this goes to the Ships tab; every other definition of a
	 * listed race goes to Other.
	 */
	static final String SHIP_CLASS = "gub.plugins.game.sfb.gp.SFBShipGamePiece";

	GameController gc;
	GamePieceList shipList = new GamePieceList();
	GamePieceList otherList = new GamePieceList();
	GamePieceList libraryList = new GamePieceList();
	/**
	 * The full, unfiltered entries; the three lists only ever show filtered copies of them.
	 */
	Vector ships = new Vector();
	Vector others = new Vector();
	Vector library = new Vector();
	JTabbedPane tabs = new JTabbedPane();
	JComboBox races;
	JTextField position = new JTextField(6);
	JCheckBox offBoard = new JCheckBox();

	public SFBGamePieceSelectorDlg(Frame frame, GameController gc, boolean modal)
	{
		super(frame, "Add Piece", modal);
		this.gc = gc;

		// the plug-in's races (a demo user gets no library races); only their pieces are offered
		Vector raceList = new Vector(((SFBPlugin)gc.getGamePlugin()).getRaceList());
		GamePlugin.GamePieceDefinition[] defs = gc.getGamePieceDefs();
		// A null definition array leaves both the ships and others vectors empty.
		for (int i = 0; defs != null && i < defs.length; i++)
		{
			// The first breakdown of a definition serves as its race, for both this check and
			// filterDefs.
			if (raceList.contains(defs[i].getFirstBreakdown()))
				(SHIP_CLASS.equals(defs[i].getClassName()) ? ships : others).addElement(defs[i]);
		}
		SFBPlugin.LibraryGamePiece[] entries = ((SFBPlugin)gc.getGamePlugin()).getLibraryGamePieces();
		// In demo mode the Library tab stays empty even when the plug-in has entries.
		if (entries != null && !gc.getGamePlugin().isDemoMode())
		{
			for (int i = 0; i < entries.length; i++)
			{
				if (raceList.contains(entries[i].getRace()))
					library.addElement(entries[i]);
			}
		}
		// Sorting comes before the insert at index 0, so "All Races" stays first.
		SortUtil.bubbleSort(raceList, SortUtil.stringCompare);
		raceList.insertElementAt(ALL_RACES, 0);
		races = new JComboBox(raceList);
		// A race kept from an earlier use is selected again; JComboBox leaves the selection
		// unchanged if that name is not in this list.
		String race = (String)gc.getGameBoard().getProperty(RACE_PROPERTY);
		if (race != null)
			races.setSelectedItem(race);
		// The lists are filled here explicitly, because the listener is added only afterwards and
		// the earlier selection fired no filter.
		filter((String)races.getSelectedItem());
		races.addItemListener(this);

		MouseAdapter doubleClick = new MouseAdapter() {
			public void mouseClicked(MouseEvent me)
			{
				// A click count of 2 or more counts as a double click and adds one piece, exactly
				// like the Add button.
				if (me.getClickCount() > 1)
					addSelectedPiece(false);
			}
		};
		shipList.addMouseListener(doubleClick);
		otherList.addMouseListener(doubleClick);
		libraryList.addMouseListener(doubleClick);
		tabs.addTab("Ships", shipList.getUserInterface());
		tabs.addTab("Other", otherList.getUserInterface());
		tabs.addTab("Library", libraryList.getUserInterface());

		JPanel racePanel = new JPanel();
		racePanel.setLayout(new BoxLayout(racePanel, BoxLayout.X_AXIS));
		racePanel.add(new JLabel("Race: "));
		racePanel.add(races);
		JPanel posPanel = new JPanel();
		posPanel.setLayout(new BoxLayout(posPanel, BoxLayout.X_AXIS));
		posPanel.add(UIUtil.addField("Position: ", position));
		posPanel.add(UIUtil.addField("Add Off Board? ", offBoard));
		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		buttons.add(Box.createHorizontalGlue());
		// Add is the default button, so Enter in the position field adds a single piece.
		getRootPane().setDefaultButton(addButton(buttons, "Add", ACTION_ADD));
		addButton(buttons, "Add Multiple", ACTION_ADD_MULTIPLE);
		addButton(buttons, "Close", ACTION_CLOSE);
		JPanel south = new JPanel();
		south.setLayout(new BoxLayout(south, BoxLayout.Y_AXIS));
		south.add(racePanel);
		south.add(posPanel);
		south.add(buttons);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		// The field starts with the board's current add location in its text form.
		position.setText(gc.getGameBoard().formatBoardLocation(gc.getGameBoard().getAddPieceLocation()));

		setSize(320, 420);
		UIUtils.centerDialog(this);
		// a modal dialog returns from here only once it is hidden
		setVisible(true);
	}

	JButton addButton(JPanel panel, String label, String cmd)
	{
		JButton btn = new JButton(label);
		btn.setActionCommand(cmd);
		btn.addActionListener(this);
		panel.add(btn);
		panel.add(Box.createHorizontalGlue());
		return btn;
	}

	/** Shows only the pieces of the race; the choice is kept on the board for the next time. */
	void filter(String race)
	{
		shipList.setListData(filterDefs(ships, race));
		otherList.setListData(filterDefs(others, race));
		Vector vec = new Vector();
		for (int i = 0; i < library.size(); i++)
		{
			SFBPlugin.LibraryGamePiece lgp = (SFBPlugin.LibraryGamePiece)library.elementAt(i);
			// The same test as filterDefs, applied to library entries by their race.
			if (ALL_RACES.equals(race) || race.equals(lgp.getRace()))
				vec.addElement(lgp);
		}
		libraryList.setListData(vec);
		gc.getGameBoard().setProperty(RACE_PROPERTY, race);
	}

	static Vector filterDefs(Vector defs, String race)
	{
		Vector vec = new Vector();
		for (int i = 0; i < defs.size(); i++)
		{
			GamePlugin.GamePieceDefinition def = (GamePlugin.GamePieceDefinition)defs.elementAt(i);
			if (ALL_RACES.equals(race) || race.equals(def.getFirstBreakdown()))
				vec.addElement(def);
		}
		return vec;
	}

	public void itemStateChanged(ItemEvent e)
	{
		if (e.getStateChange() == ItemEvent.SELECTED)
			filter((String)races.getSelectedItem());
	}

	/** A new piece of the entry selected in the shown tab, or null if none is selected. */
	GamePiece createSelectedPiece()
	{
		int tab = tabs.getSelectedIndex();
		// Tab 0 is Ships, tab 1 is Other, and any other index reads the Library list.
		Object selected = (tab == 0 ? shipList : tab == 1 ? otherList : libraryList).getSelectedValue();
		if (selected instanceof GamePlugin.GamePieceDefinition)
			return ((GamePlugin.GamePieceDefinition)selected).createGamePiece();
		if (selected instanceof SFBPlugin.LibraryGamePiece)
			return ((SFBPlugin.LibraryGamePiece)selected).createGamePiece();
		return null;
	}

	/**
	 * Adds the selected piece, or for multiple a batch labelled prefix + number. False leaves the
	 * dialog open (nothing selected, a bad position, or the batch was cancelled).
	 */
	protected boolean addSelectedPiece(boolean multiple)
	{
		String str = position.getText();
		// A blank position leaves the board's add location as it was.
		if (str != null && str.trim().length() > 0)
		{
			try
			{
				BoardLocation loc = gc.getGameBoard().getMap().convertStringToBoardLocation(str.trim());
				// A parse that returns null also leaves the add location unchanged; only a thrown
				// error is reported to the user.
				if (loc != null)
					gc.getGameBoard().setAddPieceLocation(loc);
			}
			catch (Throwable t)
			{
				JOptionPane.showMessageDialog(this, "The format for the position is bad.", "Position Format Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		GamePiece gp = createSelectedPiece();
		if (gp == null)
			return false;
		// The parent is fetched once and used as the owner of every prompt the controller shows
		// while adding.
		java.awt.Component parent = getParent();
		if (!multiple)
		{
			// The dialog is disposed before the add, so the controller's prompts are not shown
			// over it.
			dispose();
			gc.addPieceWithPrompt(parent, gp, offBoard.isSelected());
			return true;
		}
		JTextField prefix = new JTextField(gp.getPieceName());
		JTextField start = new JTextField("1");
		JTextField count = new JTextField("2");
		JPanel panel = new JPanel(new GridLayout(3, 2));
		panel.add(new JLabel("Label prefix: "));
		panel.add(prefix);
		panel.add(new JLabel("Starting number: "));
		panel.add(start);
		panel.add(new JLabel("Number of pieces: "));
		panel.add(count);
		// Cancel returns false and keeps the dialog open with its selection.
		if (JOptionPane.showConfirmDialog(this, panel, "Add Multiple Pieces", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return false;
		int first;
		int num;
		try
		{
			// Non-numeric text in either field reports an error and returns false before anything
			// is added.
			first = Integer.parseInt(start.getText().trim());
			num = Integer.parseInt(count.getText().trim());
		}
		catch (NumberFormatException nfe)
		{
			JOptionPane.showMessageDialog(this, "The starting number and the number of pieces must be numbers.", "Add Multiple Pieces", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		dispose();
		// Start 1 and count 2 give the labels prefix+"1" and prefix+"2"; a count of 0 or less adds
		// nothing, yet the dialog is already disposed and true is returned.
		for (int i = first; i < first + num; i++)
		{
			if (i != first)
			{
				// Each later piece is a clone of the previous one with its id reset, so the pieces
				// in a batch do not share an id.
				gp = gp.getClone();
				gp.resetId();
			}
			gp.setLabel(prefix.getText() + i);
			gc.addPieceWithPrompt(parent, gp, offBoard.isSelected());
		}
		return true;
	}

	/** A board click fills in the position field while the dialog is open. */
	public void selectAddPosition(BoardLocation loc)
	{
		// The location is written in the board's own format, the same text the position field is
		// parsed from on the next add.
		position.setText(gc.getGameBoard().formatBoardLocation(loc));
	}

	public void actionPerformed(ActionEvent e)
	{
		// The three action commands are the ones set by addButton; the result of addSelectedPiece
		// is not needed here, because it disposes the dialog itself on success.
		if (ACTION_ADD.equals(e.getActionCommand()))
			addSelectedPiece(false);
		else if (ACTION_ADD_MULTIPLE.equals(e.getActionCommand()))
			addSelectedPiece(true);
		else if (ACTION_CLOSE.equals(e.getActionCommand()))
		{
			// a later add does not reuse the position
			gc.getGameBoard().setAddPieceLocation(null);
			setVisible(false);
		}
	}
}
