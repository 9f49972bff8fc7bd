/*
 * Builds the impulse chart as a grid with one row per impulse and one column per speed, highest
 * speed first. Each cell holds which move of that speed falls on that impulse, with 0 meaning no
 * move. Setting the impulse count rebuilds and refills the grid from
 * SFBPlugin.doesSpeedMoveThisImpulse.
 */
package gub.plugins.game.sfb;

public class ImpulseChartTableModel extends SpeedChartTableModel {

	protected int[][] cells;
	/**
	 * Adds one extra column that calculateCells never fills, so it always shows "-" and is named
	 * "0".
	 */
	protected boolean includeZero;

	public ImpulseChartTableModel() {
	}
	
	public ImpulseChartTableModel(int numOfImpulses) {
		this(numOfImpulses, false);
	}

	public ImpulseChartTableModel(int numOfImpulses, boolean includeZero) {
		super(numOfImpulses);
		
		createCells(includeZero);
		calculateCells(includeZero);
	}

	public void setNumberOfImpulses(int num) {
		super.setNumberOfImpulses(num);
		this.createCells(this.includeZero);
		this.calculateCells(this.includeZero);
	}
	
	protected void createCells(boolean includeZero) {
		this.includeZero = includeZero;
		// Dimensions are [impulse][speed column].
		cells = new int[this.numOfImpulses][this.numOfImpulses + (includeZero ? 1 : 0)];
	}
	
	protected void calculateCells(boolean includeZero) {
		// Column j is speed numOfImpulses - j, so with 32 impulses column 0 is speed 32 and column
		// 31 is speed 1. If a speed moves on impulses 4 and 8, rows 3 and 7 get 1 and 2.
		for (int j = 0; j < this.numOfImpulses; j++) {
			int speed = this.numOfImpulses - j;
			int moveNumber = 0;
			for (int impulse = 1; impulse <= this.numOfImpulses; impulse++) {
				if (SFBPlugin.doesSpeedMoveThisImpulse(speed, impulse, this.numOfImpulses)) {
					moveNumber++;
					cells[impulse - 1][j] = moveNumber;
				} else
					cells[impulse - 1][j] = 0;
			}
		}
	}
	
	public String getColumnName(int column) {
		return "" + (this.numOfImpulses - column);
	}
	
	public int getColumnCount() {
		// cells stays null after the no-argument constructor, so the table is empty until the
		// count is set.
		if (cells == null)
			return 0;
		return this.numOfImpulses + (includeZero ? 1 : 0);
	}
	
	public int getRowCount() {
		if (cells == null)
			return 0;
		return this.numOfImpulses;
	}

	public Object getValueAt(int row, int col) {
		// Zero cells show as "-", which ImpulseChartTable paints light gray.
		if (cells[row][col] == 0)
			return "-";

		return "" + cells[row][col];
	}
}
