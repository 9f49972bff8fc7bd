package gub.board.rtracker;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceSelectInfo;

import java.io.Serializable;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.map.hex.HexMap;

/**
 * Follows the distance in cells between two pieces, named by their IDs. It is saved with the
 * game, inside range alarms and in the board's range tracker list.
 */
public class RangeTracker implements Serializable {
	private static final long serialVersionUID = 1L;

	GamePieceSelectInfo from;
	GamePieceSelectInfo to;

	public RangeTracker(String fromId, String toId) {
		// The ID serves as the label until updateLabel sets the piece's label.
		from = new GamePieceSelectInfo(fromId, fromId);
		to = new GamePieceSelectInfo(toId, toId);
	}

	public GamePieceSelectInfo getFrom() {
		return from;
	}

	public GamePieceSelectInfo getTo() {
		return to;
	}

	/** True if the piece with this ID is one of the two tracked. */
	public boolean isUsed(String id) {
		// A null ID never matches.
		return id != null && (id.equals(from.getId()) || id.equals(to.getId()));
	}

	/**
	 * The range between the two pieces: hexes on a hex map, otherwise the larger of the column and
	 * row distances. -1 when a piece is gone or off the board.
	 */
	public int getRange(GameController gc) {
		GamePiece a = gc.getGamePiece(from.getId());
		GamePiece b = gc.getGamePiece(to.getId());
		if (a == null || b == null) {
			return -1;
		}
		BoardLocation la = a.getBoardLocation();
		BoardLocation lb = b.getBoardLocation();
		// A negative x counts as off the board, just like a null location.
		if (la == null || lb == null || la.x < 0 || lb.x < 0) {
			return -1;
		}
		Map map = gc.getGameBoard().getMap();
		if (map instanceof HexMap) {
			return ((HexMap)map).range(la, lb);
		}
		// For example, from (2,3) to (5,4) the range is max(3,1) = 3.
		return Math.max(Math.abs(la.x - lb.x), Math.abs(la.y - lb.y));
	}

	public String toString() {
		return "Range from " + from.getLabel() + " to " + to.getLabel();
	}

	/**
	 * Names the pieces by their current labels and adds the current range.
	 */
	public String toString(GameController gc) {
		// Labels are refreshed first so a renamed piece shows its new name; a removed piece keeps
		// its last label.
		updateLabel(gc, from);
		updateLabel(gc, to);
		int range = getRange(gc);
		return toString() + (range < 0 ? " (not on the board)" : " is " + range);
	}

	static void updateLabel(GameController gc, GamePieceSelectInfo info) {
		GamePiece gp = gc.getGamePiece(info.getId());
		if (gp != null) {
			info.setLabel(gp.getLabel());
		}
	}
}
