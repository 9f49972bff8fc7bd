package gub.gp.filter;

import gub.GameController;
import gub.gp.GamePiece;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

public class PieceIDFilter extends Filter {

	/**
	 * Version UID.  Update after ANY change in serialized variables (i.e. constructor or data)
	 */
	private static final long serialVersionUID = -1625198684120625613L;

	public static Filter createTopPieceIDFilter(String[] pieceIDs, GameController gc) {
		// get the top pieces from the array of piece ids
		HashSet topIDSet = new HashSet();
		for (int i=0; i<pieceIDs.length; i++) {
			topIDSet.add(gc.getGamePiece(pieceIDs[i]).getAttributeObject().getTopOfStack());
		}
		String[] topIDs = new String[topIDSet.size()];
		topIDs = (String[])topIDSet.toArray(topIDs);
		return new PieceIDFilter(topIDs);
	}
	
	public static GamePiece[] createPiecesFromIDs(String[] pieceIDs, GameController gc) {
		Vector v = new Vector(pieceIDs.length);
		for (int i=0; i<pieceIDs.length; i++) {
			GamePiece gp = null;
			// IDs with no matching piece are skipped, so the result can be shorter than the input.
			if ((gp = gc.getGamePiece(pieceIDs[i])) != null) v.add(gp);
		}
		GamePiece[] pieces = (GamePiece[])v.toArray(new GamePiece[0]);
		return pieces;
	}
	
	Vector pieceIDs = new Vector();
	
	/** Constructs a PieceIDFilter for the given piece IDs.
	 * @param pieceIDs the pieceIDs themselves to filter.
	 */
	public PieceIDFilter(String[] pieceIDs) {
		super(false);
		this.pieceIDs.addAll(Arrays.asList(pieceIDs));
	}

	/**
	 * Checks whether the piece's ID is one of the filtered piece IDs.
	 */
	public boolean isSelected(GamePiece gp) {
		// A linear search over the stored IDs, matched with equals.
		return pieceIDs.contains(gp.getID());
	}
}
