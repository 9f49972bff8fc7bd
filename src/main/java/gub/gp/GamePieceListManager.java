package gub.gp;

/**
 * A component that lists pieces, such as the board's list of pieces off the board.
 */
public interface GamePieceListManager
{
	/**
	 * The owning component decides what happens with duplicates or unknown pieces.
	 */
	public void addPiece(GamePiece gp);

	public void removePiece(GamePiece gp);
}
