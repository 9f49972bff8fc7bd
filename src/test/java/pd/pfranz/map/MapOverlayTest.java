/*
 * Exercises MapOverlay's line-based text format. The first test saves an overlay with legend
 * entries and cells, loads it, saves it again, and requires both files to match exactly. The
 * second test parses size, border, comment and blank lines, and a cell written with "-". It then
 * expects a non-numeric cell coordinate to raise an IOException that names the line number and
 * quotes the line.
 */
package pd.pfranz.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class MapOverlayTest {
	@Test
	public void saveAndLoadRoundTrip() throws IOException {
		MapOverlay overlay = new MapOverlay();
		overlay.addLegendEntry("Light Woods", new Color(0, 160, 0), -1);
		// Index 0 inserts Clear at the front, ahead of Light Woods, and the file's second line
		// shows it.
		overlay.addLegendEntry("Clear", Color.white, 0);
		// The side flags 1 | 64 give 65, which is read back below.
		overlay.addCellOverlay(new BoardLocation(3, 12), new Color(0, 160, 0), "+2", 1 | 64);
		// A cell with no colour and no text is still saved, so it loads as a cell with a null
		// colour, while the unlisted (1,4) gives null.
		overlay.addCellOverlay(new BoardLocation(4, 1), null, null, 0);
		File first = File.createTempFile("overlay", ".map");
		File second = File.createTempFile("overlay", ".map");
		try {
			overlay.saveMapOverlay(first.getPath());
			MapOverlay loaded = new MapOverlay();
			loaded.loadMapOverlay(first.getPath());
			assertEquals("+2", loaded.findCellOverlay(new BoardLocation(3, 12)).text);
			assertEquals(65, loaded.findCellOverlay(new BoardLocation(3, 12)).sides);
			assertEquals(Color.white, loaded.findCellOverlay(new BoardLocation(3, 12)).getSymbolColor());
			assertNull(loaded.findCellOverlay(new BoardLocation(4, 1)).color);
			assertNull(loaded.findCellOverlay(new BoardLocation(1, 4)));
			loaded.saveMapOverlay(second.getPath());
			String text = new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8);
			// A save, load and second save give identical text, so loading loses nothing that
			// saving writes.
			assertEquals(text, new String(Files.readAllBytes(second.toPath()), StandardCharsets.UTF_8));
			// Index 0 put Clear before the entry added first.
			assertEquals("legend ffffff Clear", Files.readAllLines(first.toPath()).get(1));
		} finally {
			first.delete();
			second.delete();
		}
	}

	@Test
	public void readsSizeAndRejectsBadLines() throws IOException {
		MapOverlay overlay = new MapOverlay();
		overlay.loadMapOverlay("# sample\nsize 42 30\nborder 5\n\ncell 2 2 - 3\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(new BoardLocation(42, 30), overlay.getMapSize());
		assertEquals(5, overlay.getBorderThickness());
		assertEquals(3, overlay.findCellOverlay(new BoardLocation(2, 2)).sides);
		try {
			// Lines are counted from 1, and the bad "x" in the y position gives the message
			// checked below.
			overlay.loadMapOverlay("cell 2 x - 0\n".getBytes(StandardCharsets.UTF_8));
			fail();
		} catch (IOException e) {
			assertEquals("Bad number in map overlay line 1: cell 2 x - 0", e.getMessage());
		}
	}
}
