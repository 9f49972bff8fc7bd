package gub.gp;

/**
 * A link from one piece to another, such as a tractor beam or a weapon and its target. The
 * target may be null. Two links are equal when they join the same pieces in the same direction.
 */
public class GamePieceLink
{
	GamePiece from;
	GamePiece to;

	public GamePieceLink(GamePiece from, GamePiece to)
	{
		this.from = from;
		this.to = to;
	}

	public GamePiece getFrom()
	{
		return from;
	}

	public GamePiece getTo()
	{
		return to;
	}

	/**
	 * A null piece has a null id, so two links without a target can still be equal.
	 */
	static String id(GamePiece gp)
	{
		return gp == null ? null : gp.getID();
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof GamePieceLink))
			return false;
		GamePieceLink link = (GamePieceLink) obj;
		return same(id(from), id(link.from)) && same(id(to), id(link.to));
	}

	static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * This hashes the same ids that equals compares, so equal links hash alike. For example, ids a
	 * and b give a.hashCode() * 31 + b.hashCode().
	 */
	public int hashCode()
	{
		String a = id(from);
		String b = id(to);
		return (a == null ? 0 : a.hashCode()) * 31 + (b == null ? 0 : b.hashCode());
	}

	public String toString()
	{
		return (from == null ? "" : from.getLabel()) + " -> " + (to == null ? "" : to.getLabel());
	}
}
