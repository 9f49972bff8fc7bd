package pd.pfranz.map;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Colors, marked sides and text laid over the cells of a map, with a legend of named colors.
 * <p>
 * The .map text format has one entry a line; blank lines and lines starting with # are skipped:
 * <pre>
 * size 42 30                 map size (optional)
 * border 3                   width of marked cell sides (optional)
 * legend 00ff00 Clear        RRGGBB color, then the name
 * cell 3 12 ff0000 5 +2      column, row, RRGGBB color or -, sides bits, then the text (optional)
 * </pre>
 */
public class MapOverlay implements Serializable {
	private static final long serialVersionUID = 1L;

	private BoardLocation	mapSize					= null;
	private int						borderThickness	= 3;
	private Vector				legend					= new Vector();
	/**
	 * CellOverlay by BoardLocation, in the order they were added.
	 */
	LinkedHashMap					cells						= new LinkedHashMap();

	/**
	 * One cell's fill color (or null), text (or null) and sides, with the bits of Map.drawCell.
	 */
	public static class CellOverlay implements Serializable {
		private static final long serialVersionUID = 1L;

		BoardLocation	location;
		Color					color;
		String				text;
		int						sides;

		CellOverlay(BoardLocation location, Color color, String text, int sides) {
			this.location = location;
			this.color = color;
			this.text = text;
			this.sides = sides;
		}

		/**
		 * The color for lines and text drawn over the fill: black on a light fill, white on a dark
		 * one, null with no fill.
		 */
		public Color getSymbolColor() {
			if (color == null)
				return null;
			// The weights add up to 1000, so brightness stays in 0 to 255. Pure red (255,0,0)
			// gives 255 * 299 / 1000 = 76, which is below 128, so its symbols are white.
			int brightness = (color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114) / 1000;
			return brightness < 128 ? Color.white : Color.black;
		}

		public Color getColor() {
			return color;
		}

		public String getText() {
			return text;
		}

		public int getSides() {
			return sides;
		}
	}

	public static class LegendEntry implements Serializable {
		private static final long serialVersionUID = 1L;

		String	name;
		Color		color;

		LegendEntry(String name, Color color) {
			this.name = name;
			this.color = color;
		}

		public String getName() {
			return name;
		}

		public Color getColor() {
			return color;
		}
	}

	public MapOverlay() {
	}

	/**
	 * Null when the overlay does not name a map size.
	 */
	public BoardLocation getMapSize() {
		return mapSize;
	}

	public void setMapSize(BoardLocation size) {
		mapSize = size;
	}

	public int getBorderThickness() {
		return borderThickness;
	}

	/**
	 * Sets the overlay of a cell, replacing any it had.
	 */
	public void addCellOverlay(BoardLocation loc, Color color, String text, int sides) {
		// The key is a new object, so later changes to the caller's loc do not move the stored
		// entry. Replacing an existing cell keeps its first place in save order.
		BoardLocation key = new BoardLocation(loc.x, loc.y);
		cells.put(key, new CellOverlay(key, color, text, sides));
	}

	public CellOverlay findCellOverlay(BoardLocation loc) {
		return (CellOverlay) cells.get(loc);
	}

	public void removeCellOverlay(BoardLocation loc) {
		cells.remove(loc);
	}

	/**
	 * The LegendEntry objects in legend order.
	 */
	public Vector getLegend() {
		// This is the field itself, so changes made through the returned Vector change the
		// overlay.
		return legend;
	}

	/**
	 * Adds a legend entry at position index, or at the end when index is -1.
	 */
	public void addLegendEntry(String name, Color color, int index) {
		LegendEntry entry = new LegendEntry(name, color);
		// A negative index appends. An index past the end makes Vector.add throw.
		if (index < 0)
			legend.add(entry);
		else
			legend.add(index, entry);
	}

	public void loadMapOverlay(String path) throws IOException {
		loadMapOverlay(Files.readAllBytes(Paths.get(path)));
	}

	/**
	 * Reads the .map text format (UTF-8) into this overlay.
	 */
	public void loadMapOverlay(byte[] bytes) throws IOException {
		BufferedReader in = new BufferedReader(new StringReader(new String(bytes, StandardCharsets.UTF_8)));
		int lineNo = 0;
		String line;
		while ((line = in.readLine()) != null) {
			lineNo++;
			// Trimming first lets indented comments be skipped and keeps the first split field
			// non-empty.
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			// The limit of six keeps everything after the sides as one field, spaces included:
			// "cell 3 12 ff0000 5 big hill" gives the text "big hill".
			String[] f = line.split("\\s+", 6);
			try {
				if (f[0].equals("size") && f.length == 3) {
					mapSize = new BoardLocation(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
				} else if (f[0].equals("border") && f.length == 2) {
					borderThickness = Integer.parseInt(f[1]);
				} else if (f[0].equals("legend") && f.length >= 3) {
					// This splits again with limit three, so the legend name keeps its inner
					// spaces.
					String[] g = line.split("\\s+", 3);
					addLegendEntry(g[2], parseColor(g[1]), -1);
				} else if (f[0].equals("cell") && f.length >= 5) {
					BoardLocation loc = new BoardLocation(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
					// A five-field cell line gets null text. Saving drops empty text too, so null
					// and "" both load back as null.
					addCellOverlay(loc, parseColor(f[3]), f.length == 6 ? f[5] : null, Integer.parseInt(f[4]));
				} else {
					// Lines read before a failing line stay applied to this overlay.
					throw new IOException("Bad map overlay line " + lineNo + ": " + line);
				}
			} catch (NumberFormatException e) {
				// A bad hex value from parseColor also lands here, so the message names its line
				// as well.
				throw new IOException("Bad number in map overlay line " + lineNo + ": " + line);
			}
		}
	}

	/**
	 * Writes the overlay in the .map text format (UTF-8).
	 */
	public void saveMapOverlay(String path) throws IOException {
		PrintWriter out = new PrintWriter(Files.newBufferedWriter(Paths.get(path), StandardCharsets.UTF_8));
		if (mapSize != null)
			out.println("size " + mapSize.x + " " + mapSize.y);
		out.println("border " + borderThickness);
		for (int i = 0; i < legend.size(); i++) {
			LegendEntry entry = (LegendEntry) legend.get(i);
			out.println("legend " + formatColor(entry.color) + " " + entry.name);
		}
		for (Iterator it = cells.values().iterator(); it.hasNext();) {
			CellOverlay cell = (CellOverlay) it.next();
			out.println("cell " + cell.location.x + " " + cell.location.y + " " + formatColor(cell.color) + " " + cell.sides
					+ (cell.text != null && cell.text.length() > 0 ? " " + cell.text : ""));
		}
		out.close();
		// PrintWriter keeps write errors to itself. checkError after close reports any of them,
		// including ones from the final flush.
		if (out.checkError())
			throw new IOException("Could not write " + path);
	}

	private static Color parseColor(String str) {
		// "-" means no fill. Color(int) is always opaque, so only the six low hex digits matter.
		return str.equals("-") ? null : new Color(Integer.parseInt(str, 16));
	}

	private static String formatColor(Color color) {
		// The mask drops the alpha byte of getRGB, and %06x pads with zeros, so green becomes
		// "00ff00" rather than "ff00ff00".
		return color == null ? "-" : String.format("%06x", color.getRGB() & 0xffffff);
	}
}
