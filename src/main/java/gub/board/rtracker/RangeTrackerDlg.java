/*
 * Builds a non-modal dialog that pairs two pieces chosen from combo boxes into a RangeTracker and
 * shows every tracker in the board's list under TRACKER_KIND in a table. TrackerTableModel reads
 * that list afresh on each call. The table therefore needs only fireTableDataChanged after adds,
 * removes, window activation and piece moves or removals, and ranges are recomputed from the
 * pieces' current locations. The dialog listens for piece events from construction on and is
 * hidden, not disposed, when closed.
 */
package gub.board.rtracker;

import gub.GameController;
import gub.board.GameBoard;
import gub.board.RestoreSavePosition;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePieceSelectInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Lists range trackers between pairs of pieces with their current ranges, which follow the pieces
 * as they move. The list is kept in the board, so it is saved with the game.
 */
public class RangeTrackerDlg extends JDialog implements ActionListener, PieceListener, RestoreSavePosition {
	/**
	 * Key under which this dialog's tracker list is kept in the board.
	 */
	public static final String TRACKER_KIND = "RangeTrackerDlg";

	GameController gc;
	JComboBox from = new JComboBox();
	JComboBox to = new JComboBox();
	TrackerTableModel model = new TrackerTableModel();
	JTable table = new JTable(model);

	public RangeTrackerDlg(JFrame owner, String title, GameController gc) {
		super(owner, title, false);
		this.gc = gc;
		JPanel top = new JPanel();
		top.add(new JLabel("From:"));
		top.add(from);
		top.add(new JLabel("To:"));
		top.add(to);
		top.add(makeButton("Add", "ADD"));
		JPanel bottom = new JPanel();
		bottom.add(makeButton("Remove", "REMOVE"));
		bottom.add(makeButton("Close", "CLOSE"));
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		// Each activation reloads the piece choices, since pieces may have come or gone while the
		// dialog was hidden, and recomputes all ranges.
		addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				loadPieces();
				model.fireTableDataChanged();
			}
		});
		gc.addPieceListener(this);
		loadPieces();
		// Hiding keeps the dialog and its piece listener for reuse.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
	}

	JButton makeButton(String label, String cmd) {
		JButton btn = new JButton(label);
		btn.setActionCommand(cmd);
		btn.addActionListener(this);
		return btn;
	}

	public String getWindowName() {
		return "RangeTrackerDlg";
	}

	/** The board's trackers of this window, created empty on first use. */
	public Vector getTrackers() {
		GameBoard board = gc.getGameBoard();
		Vector vec = board.getRangeTrackers(TRACKER_KIND);
		if (vec == null) {
			vec = new Vector();
			board.setRangeTrackers(TRACKER_KIND, vec);
		}
		return vec;
	}

	/** Fills both piece choices with the pieces now in the game. */
	void loadPieces() {
		Vector infos = GamePieceSelectInfo.createGamePieceSelectInfo(gc.getGamePieces(true));
		from.removeAllItems();
		to.removeAllItems();
		// A null piece list leaves both choices empty.
		for (int i = 0; infos != null && i < infos.size(); i++) {
			from.addItem(infos.elementAt(i));
			to.addItem(infos.elementAt(i));
		}
	}

	public void actionPerformed(ActionEvent e) {
		if ("ADD".equals(e.getActionCommand())) {
			GamePieceSelectInfo a = (GamePieceSelectInfo)from.getSelectedItem();
			GamePieceSelectInfo b = (GamePieceSelectInfo)to.getSelectedItem();
			// Nothing is added when a choice is empty or when both name the same piece.
			if (a != null && b != null && !a.equals(b)) {
				getTrackers().addElement(new RangeTracker(a.getId(), b.getId()));
				model.fireTableDataChanged();
			}
		} else if ("REMOVE".equals(e.getActionCommand())) {
			int[] rows = table.getSelectedRows();
			Vector trackers = getTrackers();
			// Rows are removed from the last selected to the first so earlier removals do not
			// shift later indexes: with rows 1 and 3 selected, 3 goes first, then 1.
			for (int i = rows.length - 1; i >= 0; i--) {
				trackers.removeElementAt(rows[i]);
			}
			model.fireTableDataChanged();
		} else if ("CLOSE".equals(e.getActionCommand())) {
			setVisible(false);
		}
	}

	public void pieceEvent(PieceEvent pe) {
		// Only a location change or a removal can change a range, so other piece events are
		// ignored.
		if ("boardLocation".equals(pe.getAttribute()) || PieceEvent.PIECE_REMOVE.equals(pe.getType())) {
			model.fireTableDataChanged();
		}
	}

	class TrackerTableModel extends AbstractTableModel {
		final String[] columns = { "From", "To", "Range" };

		public int getRowCount() {
			// With no board there is no list to read, so the table is empty.
			return gc.getGameBoard() == null ? 0 : getTrackers().size();
		}

		public int getColumnCount() {
			return columns.length;
		}

		public String getColumnName(int col) {
			return columns[col];
		}

		public Object getValueAt(int row, int col) {
			RangeTracker tracker = (RangeTracker)getTrackers().elementAt(row);
			if (col == 2) {
				int range = tracker.getRange(gc);
				// A negative range, for a piece that is missing or off the board, shows as a dash.
				return range < 0 ? "-" : "" + range;
			}
			// The returned text is discarded; the call is made only so the labels read next follow
			// renamed pieces.
			tracker.toString(gc); // refreshes the labels
			return col == 0 ? tracker.getFrom().getLabel() : tracker.getTo().getLabel();
		}
	}
}
