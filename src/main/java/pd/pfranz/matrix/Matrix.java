package pd.pfranz.matrix;

/**
 * A fixed-size grid of objects addressed by column, then row.
 */
public class Matrix {
	Object[][] cells;

	public Matrix(int width, int height) {
		cells = new Object[width][height];
	}

	public Object get(int col, int row) {
		return cells[col][row];
	}

	public void set(int col, int row, Object obj) {
		cells[col][row] = obj;
	}

	public int getWidth() {
		return cells.length;
	}

	public int getHeight() {
		// A matrix with no columns has no column to read a height from, so its height is reported
		// as 0.
		return cells.length == 0 ? 0 : cells[0].length;
	}
}
