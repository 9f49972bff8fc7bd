package pd.pfranz.map;

import java.util.ArrayList;

/**
 * A set of cells drawn as one outlined area, such as a province or a multi-cell terrain piece.
 */
public class BoardLocationGroup extends ArrayList {
	private static final long serialVersionUID = 1L;

	/**
	 * Cells are added in array order, and a repeated cell is kept twice.
	 */
	public BoardLocationGroup(BoardLocation[] locs) {
		for (int i = 0; i < locs.length; i++)
			add(locs[i]);
	}

	public BoardLocation[] toBoardLocationArray() {
		// The array is sized to fit, so toArray fills it rather than allocating another.
		return (BoardLocation[]) toArray(new BoardLocation[size()]);
	}

	/**
	 * The outline width used when the group is drawn.
	 */
	public int getBorderSize() {
		return 3;
	}

	public int minCol() {
		// For an empty group minCol and minRow give Integer.MAX_VALUE and maxCol and maxRow
		// Integer.MIN_VALUE, so max below min means no cells.
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < size(); i++)
			min = Math.min(min, ((BoardLocation) get(i)).x);
		return min;
	}

	public int maxCol() {
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < size(); i++)
			max = Math.max(max, ((BoardLocation) get(i)).x);
		return max;
	}

	public int minRow() {
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < size(); i++)
			min = Math.min(min, ((BoardLocation) get(i)).y);
		return min;
	}

	public int maxRow() {
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < size(); i++)
			max = Math.max(max, ((BoardLocation) get(i)).y);
		return max;
	}
}
