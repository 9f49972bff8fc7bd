package pd.pfranz.map;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * A board map of cells: it turns board locations into pixels and back, and draws the grid, cell
 * labels and an optional MapOverlay. Cells run from cornerLocation to mapSize, both inclusive.
 */
public abstract class Map implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Maps a flat board point (x, y at height z) to a screen point.
	 */
	public interface Projection extends Serializable {
		Point convert(int x, int y, int z);
	}

	protected int					cellSize			= 20;
	/**
	 * True when odd columns sit half a cell higher than even ones.
	 */
	protected boolean				oddTop				= true;
	/**
	 * With these defaults and inclusive bounds the board holds columns and rows 1 to 10.
	 */
	protected BoardLocation	cornerLocation	= new BoardLocation(1, 1);
	protected BoardLocation	mapSize				= new BoardLocation(10, 10);
	protected Projection		projection		= null;
	protected Color					line					= Color.black;
	protected List					boardLocationGroups	= null;

	private Color			textColor		= Color.black;
	private boolean		drawLabels	= true;
	private boolean		drawLines		= true;
	private MapOverlay	mapOverlay	= null;

	public Map() {
	}

	public Map(int cellSize) {
		this.cellSize = cellSize;
	}

	public abstract Map cloneMap();
	public abstract Point[] getCellPoints(double size);
	public abstract BoardLocation getLocation(Point pt);
	public abstract Point getCenterOfBoardLocation(BoardLocation loc);
	public abstract Point getImagePosition(BoardLocation loc);
	public abstract Point getImageSize();
	/**
	 * The size of the whole map in pixels.
	 */
	public abstract Point getBoardSize();
	public abstract Rectangle getBoundedRect(BoardLocation loc);
	public abstract void draw(Graphics gr, Rectangle rect, ImageObserver imageObs);
	public abstract void fillCell(Graphics gr, BoardLocation loc, Color color);
	/**
	 * Draws the chosen sides of a cell: bits 0 to 5 are edges, bits 6 to 11 lines from the center
	 * to the middle of each edge.
	 */
	public abstract void drawCell(Graphics gr, BoardLocation loc, short sides);
	public abstract void drawCellGroup(Graphics gr, BoardLocation group[], Color color, int lineWidth);
	public abstract void drawCellLabel(Graphics gr, BoardLocation loc);

	/**
	 * References are copied, so both maps share the same locations, projection, groups and
	 * overlay; changing a shared BoardLocation's fields changes both maps.
	 */
	public void copyDataInto(Map map) {
		map.cellSize = cellSize;
		map.oddTop = oddTop;
		map.cornerLocation = cornerLocation;
		map.mapSize = mapSize;
		map.projection = projection;
		map.line = line;
		map.boardLocationGroups = boardLocationGroups;
		map.textColor = textColor;
		map.drawLabels = drawLabels;
		map.drawLines = drawLines;
		map.mapOverlay = mapOverlay;
	}

	public int getCellSize() {
		return cellSize;
	}
	public void setCellSize(int size) {
		cellSize = size;
	}
	public boolean getOddTop() {
		return oddTop;
	}
	public BoardLocation getMapSize() {
		return mapSize;
	}
	public void setMapSize(BoardLocation size) {
		mapSize = size;
	}
	public void setLineColor(Color color) {
		line = color;
	}
	public Color getTextColor() {
		return textColor;
	}
	public void setTextColor(Color color) {
		textColor = color;
	}
	public boolean getDrawLabels() {
		return drawLabels;
	}
	public void setDrawLabels(boolean draw) {
		drawLabels = draw;
	}
	public boolean isDrawLines() {
		return drawLines;
	}
	public MapOverlay getMapOverlay() {
		return mapOverlay;
	}
	public void setMapOverlay(MapOverlay overlay) {
		mapOverlay = overlay;
	}
	public boolean isOverlayEnabled() {
		return mapOverlay != null;
	}

	/**
	 * Label font size: a four-digit label fits across the top of a cell.
	 */
	public int getTextSize() {
		// With the default cellSize of 20 this gives 8.
		return cellSize * 2 / 5;
	}

	/**
	 * Column then row, each at least two digits: (3,12) gives "0312".
	 */
	public String formatBoardLocation(BoardLocation loc) {
		// A value of 100 or more gives more than two digits for that part.
		return String.format("%02d%02d", loc.x, loc.y);
	}

	/**
	 * Reads formatBoardLocation's text: the first half of the digits is the column, the rest the
	 * row. Blank text gives null; anything else that is not digits throws NumberFormatException.
	 */
	public BoardLocation convertStringToBoardLocation(String str) {
		// str must not be null.
		str = str.trim();
		if (str.length() == 0)
			return null;
		// The split relies on column and row having the same digit count, as with "0312" into "03"
		// and "12"; with odd length the row takes the extra digit, so "123" gives (1,23).
		int half = str.length() / 2;
		return new BoardLocation(Integer.parseInt(str.substring(0, half)), Integer.parseInt(str.substring(half)));
	}

	protected void drawLine(Graphics gr, int fromX, int fromY, int toX, int toY) {
		// Without a projection, board pixels are screen pixels; lines lie flat, so z is 0.
		if (projection != null) {
			Point from = projection.convert(fromX, fromY, 0);
			Point to = projection.convert(toX, toY, 0);
			gr.drawLine(from.x, from.y, to.x, to.y);
		} else {
			gr.drawLine(fromX, fromY, toX, toY);
		}
	}

	/**
	 * Draws the overlay's cells that touch rect: the fill, then the marked sides, then the text
	 * centered on the cell.
	 */
	public void drawOverlay(Graphics gr, Rectangle rect, ImageObserver imageObs) {
		// The color is restored at the end because overlay text sets its own color.
		Color current = gr.getColor();
		// mapOverlay must be set, or this throws NullPointerException.
		for (Iterator it = mapOverlay.cells.values().iterator(); it.hasNext();) {
			MapOverlay.CellOverlay cell = (MapOverlay.CellOverlay) it.next();
			// Cells outside rect are skipped, so a partial repaint draws only the cells it needs.
			if (!getBoundedRect(cell.location).intersects(rect))
				continue;
			if (cell.color != null)
				fillCell(gr, cell.location, cell.color);
			drawCell(gr, cell.location, (short) cell.sides);
			if (cell.text != null && cell.text.length() > 0) {
				Point center = getCenterOfBoardLocation(cell.location);
				FontMetrics fm = gr.getFontMetrics();
				// A cell's symbol color takes precedence over the map's text color.
				gr.setColor(cell.getSymbolColor() != null ? cell.getSymbolColor() : textColor);
				// Half the text width left of center centers it across; a baseline half the ascent
				// below center roughly centers it down, so ascent 10 puts the baseline 5 pixels
				// below.
				gr.drawString(cell.text, center.x - fm.stringWidth(cell.text) / 2, center.y + fm.getAscent() / 2);
			}
		}
		gr.setColor(current);
	}
}
