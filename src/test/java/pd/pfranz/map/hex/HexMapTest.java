/*
 * Checks HexMap drawing and coordinates and the hex arithmetic in HexMapUtil. The tests capture
 * the positions printed by main, probe pixels of a board drawn onto a white image, and check that
 * getLocation and the string form invert getCellPosition for every cell. They also check that each
 * of the six facings moves one hex in its screen direction and that rings at range r hold 6r
 * distinct cells.
 */
package pd.pfranz.map.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.util.HexMapUtil;

public class HexMapTest {
	/**
	 * Opaque white as getRGB returns it from an ARGB image.
	 */
	private static final int WHITE = 0xffffffff;

	@Test
	public void mainPrintsCellPositions() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Standard output is swapped to capture what main prints and is restored in finally even
		// if main throws.
		System.setOut(new PrintStream(out));
		try {
			HexMap.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().contains("Point #1 : (50,87)"));
		assertTrue(out.toString().contains("in = (2,1), out = (250,187)"));
	}

	@Test
	public void drawsGridLabelsAndCellGroup() {
		HexMap map = new HexMap(30);
		map.setMapSize(new BoardLocation(6, 5));
		map.setTextColor(Color.blue);
		MapOverlay overlay = new MapOverlay();
		overlay.addCellOverlay(new BoardLocation(2, 2), Color.green, null, 0);
		map.setMapOverlay(overlay);
		Point size = map.getBoardSize();
		BufferedImage img = whiteImage(size);
		Graphics2D g = img.createGraphics();
		map.draw(g, new Rectangle(0, 0, size.x, size.y), null);
		// The bottom edge of cell (3,3) is a grid line; its label "0303" is blue under the top edge.
		Point c = map.getCellPosition(new BoardLocation(3, 3));
		// At cell size 30, the point 26 px below the centre of (3,3) lies on its bottom edge,
		// which is drawn black.
		assertEquals(0xff000000, img.getRGB(c.x, c.y + 26));
		// The search covers a 30x14 strip under the top edge for any blue pixel, so the exact
		// glyph placement does not matter.
		assertTrue(hasColor(img, new Rectangle(c.x - 15, c.y - 26, 30, 14), 0xff0000ff));
		assertEquals(WHITE, img.getRGB(c.x, c.y + 5));
		Point green = map.getCellPosition(new BoardLocation(2, 2));
		// The green fill from the overlay shows inside cell (2,2) and nowhere else is probed for
		// it.
		assertEquals(0xff00ff00, img.getRGB(green.x, green.y + 5));

		// A two-cell group is outlined around the outside, not on the edge the cells share.
		img = whiteImage(size);
		g = img.createGraphics();
		// Drawn on a fresh image. (3,4) lies directly below (3,3), so their shared edge is the
		// bottom edge of (3,3), which must stay white.
		map.drawCellGroup(g, new BoardLocation[] { new BoardLocation(3, 3), new BoardLocation(3, 4) }, Color.black, 3);
		assertTrue(img.getRGB(c.x, c.y - 26) != WHITE);
		assertEquals(WHITE, img.getRGB(c.x, c.y + 26));
		Point below = map.getCellPosition(new BoardLocation(3, 4));
		assertTrue(img.getRGB(below.x, below.y + 26) != WHITE);
	}

	@Test
	public void getLocationInvertsGetCellPosition() {
		HexMap map = new HexMap(20);
		map.setMapSize(new BoardLocation(8, 7));
		for (int x = 1; x <= 8; x++) {
			for (int y = 1; y <= 7; y++) {
				BoardLocation loc = new BoardLocation(x, y);
				Point p = map.getCellPosition(loc);
				assertEquals(loc, map.getLocation(p));
				// A point 12 px right and 12 px up from the centre still falls inside the same
				// cell at size 20.
				assertEquals(loc, map.getLocation(new Point(p.x + 12, p.y - 12)));
				assertEquals(loc, map.convertStringToBoardLocation(map.formatBoardLocation(loc)));
			}
		}
	}

	@Test
	public void rangeAndMoveOneAgreeWithTheLayout() {
		HexMap map = new HexMap(100);
		map.setMapSize(new BoardLocation(12, 12));
		for (int x = 3; x <= 8; x++) {
			for (int y = 3; y <= 8; y++) {
				BoardLocation loc = new BoardLocation(x, y);
				Point from = map.getCellPosition(loc);
				for (int facing = 0; facing < 6; facing++) {
					BoardLocation next = HexMapUtil.moveOne(loc, facing);
					assertEquals(1, HexMapUtil.range(loc, next));
					assertEquals(1, map.range(loc, next));
					// facing + 3 runs from 3 to 8 and is the opposite direction, so moveOne is
					// given facings above 5 here.
					assertEquals(loc, HexMapUtil.moveOne(next, facing + 3));
					// Facing 0 points straight up and each step turns 60 degrees clockwise.
					Point to = map.getCellPosition(next);
					// With screen y growing downward, atan2(dx, -dy) measures clockwise from
					// straight up, so a neighbour directly above gives 0 and a negative angle is
					// shifted by 360.
					double angle = Math.toDegrees(Math.atan2(to.x - from.x, from.y - to.y));
					assertEquals(facing * 60, angle < 0 ? angle + 360 : angle, 1.0);
				}
				for (int r = 1; r <= 3; r++) {
					List ring = HexMapUtil.getHexesAtRange(loc, r);
					// The HashSet counts distinct cells, so a ring with repeated cells fails, as
					// does one of the wrong size. At range 3 the ring must hold 18 cells.
					assertEquals(6 * r, new HashSet(ring).size());
					for (int i = 0; i < ring.size(); i++)
						assertEquals(r, HexMapUtil.range(loc, (BoardLocation) ring.get(i)));
				}
			}
		}
		BoardLocation a = new BoardLocation(3, 3);
		BoardLocation b = a;
		for (int i = 0; i < 4; i++)
			b = HexMapUtil.moveOne(b, 2);
		b = HexMapUtil.moveOne(b, 3);
		// Four steps in facing 2 and then one step in facing 3 are 60 degrees apart, so the
		// distances add up to 5.
		assertEquals(5, HexMapUtil.range(a, b));
		// Which columns sit higher decides whether (2,2) touches (1,1).
		assertEquals(2, HexMapUtil.range(new BoardLocation(1, 1), new BoardLocation(2, 2), true));
		assertEquals(1, HexMapUtil.range(new BoardLocation(1, 1), new BoardLocation(2, 2), false));
	}

	private static BufferedImage whiteImage(Point size) {
		// ARGB makes getRGB return an alpha of ff, which matches the constants compared above.
		BufferedImage img = new BufferedImage(size.x, size.y, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, size.x, size.y);
		return img;
	}

	private static boolean hasColor(BufferedImage img, Rectangle r, int rgb) {
		// Scans every pixel of r and stops at the first exact match.
		for (int x = r.x; x < r.x + r.width; x++)
			for (int y = r.y; y < r.y + r.height; y++)
				if (img.getRGB(x, y) == rgb)
					return true;
		return false;
	}
}
