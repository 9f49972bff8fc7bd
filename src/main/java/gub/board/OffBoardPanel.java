package gub.board;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListManager;
import gub.gp.GamePieceTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The list of pieces that are in the game but not on the board, shown beside the board.
 */
public class OffBoardPanel extends JPanel implements GamePieceListManager {
	GamePieceTable table;

	/**
	 * @param pieces the board's off-board piece vector; the list shows and changes it
	 */
	public OffBoardPanel(Vector pieces, GameController gc) {
		super(new BorderLayout());
		table = GamePieceTable.createTable(gc, pieces, "Off Board");
		JScrollPane scroller = new JScrollPane(table);
		// Keeps the list narrow beside the board; in CENTER the scroller still grows with the
		// panel.
		scroller.setPreferredSize(new Dimension(90, 100));
		add(scroller, BorderLayout.CENTER);
	}

	public void addPiece(GamePiece gp) {
		table.addPiece(gp);
	}

	public void removePiece(GamePiece gp) {
		table.removePiece(gp);
	}

	public GamePieceTable getTable() {
		return table;
	}
}
