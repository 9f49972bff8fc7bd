package pd.pfranz.util;

import java.util.ArrayList;
import java.util.List;

import pd.pfranz.map.BoardLocation;

/**
 * Hex-grid maths for maps with flat-topped hexes in columns, where every other column sits half a
 * hex lower. Facings run clockwise from 0 (straight up): 1 up-right, 2 down-right, 3 down,
 * 4 down-left, 5 up-left.
 */
public class HexMapUtil {
	/**
	 * The column shift of pd.pfranz.map.Map unless a map says otherwise: odd columns on top.
	 */
	private static final boolean ODD_TOP = true;

	public static int range(BoardLocation from, BoardLocation to) {
		return range(from, to, ODD_TOP);
	}

	/**
	 * The number of steps between two cells. With oddTop, odd columns sit half a hex higher than
	 * even ones, as in HexMap.getCellPosition.
	 */
	public static int range(BoardLocation from, BoardLocation to, boolean oddTop) {
		int dx = Math.abs(from.x - to.x);
		int dy = Math.abs(halfRow(from, oddTop) - halfRow(to, oddTop));
		return dx + Math.max(0, (dy - dx) / 2);
	}

	/**
	 * The row counted in half hexes, so a lower column's cell is one more than its upper neighbour.
	 */
	private static int halfRow(BoardLocation loc, boolean oddTop) {
		return loc.y * 2 + (oddTop == (loc.x % 2 == 0) ? 1 : 0);
	}

	/**
	 * The neighbouring cell in direction facing.
	 */
	public static BoardLocation moveOne(BoardLocation loc, int facing) {
		boolean lower = ODD_TOP == (loc.x % 2 == 0);
		switch ((facing % 6 + 6) % 6) {
			case 0:
				return new BoardLocation(loc.x, loc.y - 1);
			case 1:
				return new BoardLocation(loc.x + 1, lower ? loc.y : loc.y - 1);
			case 2:
				return new BoardLocation(loc.x + 1, lower ? loc.y + 1 : loc.y);
			case 3:
				return new BoardLocation(loc.x, loc.y + 1);
			case 4:
				return new BoardLocation(loc.x - 1, lower ? loc.y + 1 : loc.y);
			default:
				return new BoardLocation(loc.x - 1, lower ? loc.y : loc.y - 1);
		}
	}

	/**
	 * The ring of cells exactly range steps from center, going clockwise from the down-left
	 * corner. Range 0 gives the center alone.
	 */
	public static List getHexesAtRange(BoardLocation center, int range) {
		List list = new ArrayList();
		if (range == 0) {
			list.add(center);
			return list;
		}
		BoardLocation loc = center;
		for (int i = 0; i < range; i++)
			loc = moveOne(loc, 4);
		for (int facing = 0; facing < 6; facing++) {
			for (int i = 0; i < range; i++) {
				list.add(loc);
				loc = moveOne(loc, facing);
			}
		}
		return list;
	}
}
