package pd.pfranz.map;

import java.io.Serializable;

/**
 * A cell on a map: x is the column and y the row.
 */
public class BoardLocation implements Serializable, Comparable {
	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public BoardLocation() {
	}

	public BoardLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public boolean equals(Object o) {
		if (!(o instanceof BoardLocation))
			return false;
		BoardLocation loc = (BoardLocation) o;
		return x == loc.x && y == loc.y;
	}

	public int hashCode() {
		// Equal locations give equal hashes, as equals needs: (2,3) gives 65.
		return x * 31 + y;
	}

	/** Orders by column, then row. */
	public int compareTo(Object o) {
		BoardLocation loc = (BoardLocation) o;
		// Integer.compare cannot overflow, as subtracting far-apart values could; a
		// non-BoardLocation argument throws ClassCastException.
		return x != loc.x ? Integer.compare(x, loc.x) : Integer.compare(y, loc.y);
	}

	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
