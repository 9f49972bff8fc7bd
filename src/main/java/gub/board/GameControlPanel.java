package gub.board;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GameController;
import gub.GamePanel;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

import pd.pfranz.map.BoardLocation;

/**
 * The piece list of a game with the buttons that act on the selected pieces, above a copy of the
 * room's chat with a line to type into it. Selecting rows selects the pieces on the board and the
 * other way round. Plugins add buttons by overriding createSideButtonPanel and calling
 * insertButton.
 */
public class GameControlPanel extends JPanel implements ActionListener, PieceListener, BoardListener,
		ChatPanel.TextListener {
	public static final String ACTION_ADD_PIECE = "ACTION_ADD_PIECE";
	public static final String ACTION_REMOVE_UNIT = "ACTION_REMOVE_UNIT";
	public static final String ACTION_CENTER = "ACTION_CENTER_ON_PIECE";
	public static final String ACTION_TAKE_BACK = "ACTION_TAKE_BACK";
	static final String ACTION_CHAT_LINE = "ACTION_CHAT_LINE";

	protected GameController gc;
	protected ChatFrame container;
	/** Holds the piece list; also the parent of this panel's messages. */
	protected JTabbedPane tab;
	protected JTable pieceTable;
	PieceTableModel model;
	Vector actionButtons = new Vector();
	/**
	 * Set while one side is updating the other. It stops row selection and board selection from
	 * feeding each other in a loop.
	 */
	boolean syncingSelection;
	JTextPane chat = new JTextPane();
	JTextField chatLine = new JTextField();
	GamePanel chatSource;

	public GameControlPanel(GameController gc, ChatFrame container) {
		super(new BorderLayout());
		this.gc = gc;
		this.container = container;

		model = new PieceTableModel();
		pieceTable = new JTable(model);
		pieceTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		pieceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Acts only once the mouse drag ends, so a drag sets the board selection once, not
				// for every row.
				if (!e.getValueIsAdjusting()) {
					selectOnBoard();
				}
			}
		});
		tab = new JTabbedPane();
		tab.addTab("Pieces", new JScrollPane(pieceTable));
		JPanel top = new JPanel(new BorderLayout());
		top.add(tab, BorderLayout.CENTER);
		JPanel east = new JPanel(new BorderLayout());
		// This runs from the constructor, so an override runs before the subclass's own fields are
		// initialised.
		east.add(createSideButtonPanel(), BorderLayout.NORTH);
		top.add(east, BorderLayout.EAST);

		chat.setEditable(false);
		chatLine.setActionCommand(ACTION_CHAT_LINE);
		chatLine.addActionListener(this);
		JPanel chatPanel = new JPanel(new BorderLayout());
		chatPanel.add(new JScrollPane(chat), BorderLayout.CENTER);
		chatPanel.add(chatLine, BorderLayout.SOUTH);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, chatPanel);
		split.setResizeWeight(0.7);
		add(split, BorderLayout.CENTER);
		initChatBuffer();

		gc.addPieceListener(this);
		gc.addBoardListener(this);
		// Runs last, because it needs the table, the buttons and the listeners in place.
		refresh();
	}

	/**
	 * The buttons beside the list: Add, Remove, Center and Take Back, at indexes 0 to 3.
	 */
	protected JPanel createSideButtonPanel() {
		JPanel panel = new JPanel(new GridLayout(0, 1, 2, 2));
		insertButton(panel, 0, "Add", 'A', ACTION_ADD_PIECE);
		insertButton(panel, 1, "Remove", 'R', ACTION_REMOVE_UNIT);
		insertButton(panel, 2, "Center", 'C', ACTION_CENTER);
		insertButton(panel, 3, "Take Back", 'B', ACTION_TAKE_BACK);
		return panel;
	}

	/**
	 * Adds an action button at index in panel; it is disabled with the others for observers.
	 */
	protected JButton insertButton(JPanel panel, int index, String label, char mnemonic, String cmd) {
		JButton btn = new JButton(label);
		btn.setMnemonic(mnemonic);
		btn.setActionCommand(cmd);
		btn.addActionListener(this);
		btn.setFocusable(false);
		// index must lie between 0 and the panel's current component count, or Container.add
		// throws. Inserting at 2 moves Center and Take Back down.
		panel.add(btn, index);
		actionButtons.addElement(btn);
		return btn;
	}

	public void setEnabledActionButtons(boolean enable) {
		for (int i = 0; i < actionButtons.size(); i++) {
			((JButton)actionButtons.elementAt(i)).setEnabled(enable);
		}
	}

	public GameController getGameController() {
		return gc;
	}

	/**
	 * The attributes of the pieces selected on the board.
	 */
	public List<GamePieceAttributes> getSelectedPieces() {
		return gc.getGameBoard().getSelected();
	}

	/**
	 * Reloads the piece list from the game.
	 */
	public void refresh() {
		try {
			syncingSelection = true;
			// reload fires a structure change that clears the row selection. The flag keeps that
			// clear from emptying the board selection; selectFromBoard then restores the rows.
			model.reload();
		} finally {
			syncingSelection = false;
		}
		selectFromBoard();
	}

	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		GameBoard board = gc.getGameBoard();
		if (ACTION_CHAT_LINE.equals(cmd)) {
			// An empty line is not sent, but the field is cleared either way.
			if (chatSource != null && chatLine.getText().length() > 0) {
				chatSource.processText(chatLine.getText());
			}
			chatLine.setText("");
		} else if (ACTION_ADD_PIECE.equals(cmd)) {
			board.addPiece();
		} else if (ACTION_REMOVE_UNIT.equals(cmd)) {
			board.deleteSelection();
		} else if (ACTION_CENTER.equals(cmd)) {
			GamePiece gp = board.getCurrentGamePiece();
			// Prefers the current piece and falls back to the first selected one.
			if (gp == null && board.getNumOfSelectedGamePieces() > 0) {
				gp = board.getSelectedGamePieces().get(0);
			}
			if (gp != null) {
				// Centres on the middle of the piece, e.g. x 40 and width 30 give 55.
				board.centerBoard(gp.getX() + gp.getWidth() / 2, gp.getY() + gp.getHeight() / 2);
			}
		} else if (ACTION_TAKE_BACK.equals(cmd)) {
			List list = board.getSelectedGamePieces();
			for (int i = 0; i < list.size(); i++) {
				((GamePiece)list.get(i)).takeBackMove();
			}
		}
	}

	/**
	 * Empties the chat copy and follows the chat of the game's panel, e.g. after the game moved to
	 * another room.
	 */
	public void initChatBuffer() {
		if (chatSource != null) {
			// Detaching from the old panel stops text from the previous room arriving twice or in
			// the wrong place.
			chatSource.removeTextListener(this);
		}
		chatSource = gc.getGamePanel();
		// The copy shares the source's style context, so nick and message styles resolve by name.
		chat.setDocument(chatSource == null ? new DefaultStyledDocument() : new DefaultStyledDocument(chatSource.getStyleContext()));
		if (chatSource != null) {
			chatSource.addTextListener(this);
		}
	}

	/** Shows the chat copy in the chat's current styles. */
	public void updateChatStyles() {
		chat.repaint();
	}

	public void appendNetworkText(ChatPanel.TextEvent e) {
		appendChat(e, false);
	}

	public void appendLocalText(ChatPanel.TextEvent e) {
		appendChat(e, true);
	}

	/**
	 * Adds a chat line as the chat shows it: "<nick> : text" in the nick's style, other text in
	 * its own style. Local plain text gets a line end; other text carries its own.
	 */
	void appendChat(ChatPanel.TextEvent e, boolean local) {
		StyledDocument doc = chat.getStyledDocument();
		String text;
		String styleName;
		if (e.getNick() != null) {
			text = "<" + e.getNick() + "> : " + e.getMessage();
			styleName = e.getNick();
		} else {
			text = local ? e.getMessage() + "\n" : e.getMessage();
			styleName = e.getStyle();
		}
		// Tries the nick's style or the message's own style first, then DEFAULT_STYLE. The style
		// stays null when there is no source.
		Style style = chatSource == null || styleName == null ? null : chatSource.getStyleContext().getStyle(styleName);
		if (style == null && chatSource != null) {
			style = chatSource.getStyleContext().getStyle(ChatPanel.DEFAULT_STYLE);
		}
		try {
			doc.insertString(doc.getLength(), text, style);
			// Moving the caret to the end keeps the newest line in view.
			chat.setCaretPosition(doc.getLength());
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
	}

	public void pieceEvent(PieceEvent pe) {
		if (PieceEvent.PIECE_ADD.equals(pe.getType()) || PieceEvent.PIECE_REMOVE.equals(pe.getType())) {
			refresh();
		} else {
			// Attribute changes repaint rows without reloading. With no rows, the range is 0 to 0
			// rather than 0 to -1.
			model.fireTableRowsUpdated(0, Math.max(0, model.getRowCount() - 1));
		}
	}

	public void boardEvent(BoardEvent e) {
		String type = e.getType();
		if ("MsgBoardPcAdded".equals(type) || "MsgBoardPcRemoved".equals(type) || "MsgBoardLoaded".equals(type)) {
			refresh();
		} else if (type != null && type.indexOf("PiecSelect") >= 0) {
			selectFromBoard();
		}
	}

	/** Selects on the board the pieces of the selected rows. */
	void selectOnBoard() {
		if (syncingSelection) {
			return;
		}
		int[] rows = pieceTable.getSelectedRows();
		ArrayList ids = new ArrayList();
		for (int i = 0; i < rows.length; i++) {
			ids.add(model.getPiece(rows[i]).getID());
		}
		try {
			syncingSelection = true;
			gc.getGameBoard().setSelectedGamePieceIds(ids);
		} finally {
			syncingSelection = false;
		}
	}

	/** Selects the rows of the pieces selected on the board. */
	void selectFromBoard() {
		// The board can be null before a game board exists.
		if (syncingSelection || gc.getGameBoard() == null) {
			return;
		}
		try {
			syncingSelection = true;
			pieceTable.clearSelection();
			List selected = gc.getGameBoard().getSelectedGamePieces();
			for (int i = 0; i < selected.size(); i++) {
				// Pieces are matched by ID. Selected pieces missing from the list are skipped.
				int row = model.indexOf((GamePiece)selected.get(i));
				if (row >= 0) {
					pieceTable.addRowSelectionInterval(row, row);
				}
			}
		} finally {
			syncingSelection = false;
		}
	}

	/**
	 * One row per game piece, one column per default column of the plugin.
	 */
	class PieceTableModel extends AbstractTableModel {
		Vector pieces = new Vector();
		List columns = new ArrayList();

		void reload() {
			GamePlugin plugin = gc.getGamePlugin();
			// With no plugin, the table has no columns.
			columns = plugin == null ? new ArrayList() : plugin.getDefaultColumns();
			Vector vec = gc.getGamePieces(false);
			// Copies the game's list, so the rows change only on reload.
			pieces = vec == null ? new Vector() : new Vector(vec);
			// A structure change, because the plugin's columns may differ from the last load.
			fireTableStructureChanged();
		}

		GamePiece getPiece(int row) {
			return (GamePiece)pieces.elementAt(row);
		}

		int indexOf(GamePiece gp) {
			for (int i = 0; i < pieces.size(); i++) {
				if (getPiece(i).getID().equals(gp.getID())) {
					return i;
				}
			}
			return -1;
		}

		public int getRowCount() {
			return pieces.size();
		}

		public int getColumnCount() {
			return columns.size();
		}

		public String getColumnName(int col) {
			return ((GamePlugin.ColumnDescription)columns.get(col)).getHeading();
		}

		public Object getValueAt(int row, int col) {
			String name = ((GamePlugin.ColumnDescription)columns.get(col)).getAttributeName();
			Object value = getPiece(row).getAttributeObject().getAttribute(name);
			if (value instanceof BoardLocation && gc.getGameBoard() != null) {
				BoardLocation loc = (BoardLocation)value;
				// A location with negative x shows as an empty cell. Without a board, the raw
				// value is shown.
				return loc.x < 0 ? "" : gc.getGameBoard().formatBoardLocation(loc);
			}
			return value;
		}
	}
}
