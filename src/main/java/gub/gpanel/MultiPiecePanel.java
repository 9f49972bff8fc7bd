package gub.gpanel;

import gub.gp.GamePieceAttributes;

/**
 * A panel that shows several pieces at once (ship cards, SSDs, ...), one entry per piece.
 */
public interface MultiPiecePanel
{
	/**
	 * How many pieces the panel shows; each piece has exactly one entry.
	 */
	public int getNumOfPieces();

	public void addPiece(GamePieceAttributes attribs);

	/**
	 * Marks the entry of this piece as the selected one.
	 */
	public void selectPiece(GamePieceAttributes attribs);

	/**
	 * @return true if the piece was not shown yet and has been added
	 */
	public boolean updatePiece(GamePieceAttributes attribs);

	public void renamePiece(String fromName, String toName);

	public void removePiece(GamePieceAttributes attribs);
}
