package gub.gp;

import java.util.Vector;

/**
 * A game piece as an entry of a combo box or list: shows the piece's label and compares by id.
 */
public class GamePieceListInfo
{
	/** The entry for no piece; isEmpty is true and it shows as "". */
	public static final GamePieceListInfo EMPTY = new GamePieceListInfo(null);

	GamePiece gp;

	/** One entry per piece of pcs (GamePiece objects); null gives null. */
	public static Vector createGamePieceListInfo(Vector pcs)
	{
		if (pcs == null)
			return null;
		Vector vec = new Vector();
		// Every element must be a GamePiece, or the cast throws.
		for (int i = 0; i < pcs.size(); i++)
			vec.addElement(new GamePieceListInfo((GamePiece) pcs.elementAt(i)));
		return vec;
	}

	public GamePieceListInfo(GamePiece gp)
	{
		this.gp = gp;
	}

	public GamePiece getGamePiece()
	{
		return gp;
	}

	public boolean isEmpty()
	{
		return gp == null;
	}

	public String getID()
	{
		return gp == null ? null : gp.getID();
	}

	public String getLabel()
	{
		return gp == null ? "" : gp.getLabel();
	}

	public String toString()
	{
		return getLabel();
	}

	/**
	 * Equality goes by id only, so EMPTY equals any entry whose piece has a null id. Two entries
	 * for different objects with one id are equal.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof GamePieceListInfo))
			return false;
		String id = getID();
		String other = ((GamePieceListInfo) obj).getID();
		return id == null ? other == null : id.equals(other);
	}

	/**
	 * This matches equals, and a null id hashes to 0.
	 */
	public int hashCode()
	{
		return getID() == null ? 0 : getID().hashCode();
	}
}
