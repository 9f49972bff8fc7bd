/*
 * Loads a fighter definition from the data directory and queries its FighterSSD for boxes by kind,
 * location and type. It then swaps the off-image boxes and saves the definition compressed into a
 * temporary folder. A second FighterDefinition reads that file back for comparison. A box line
 * with a non-numeric field must make loadDefinition throw LoadFailedException.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gub.exceptions.LoadFailedException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FighterDefinitionTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void defineAndRewriteCompressed() throws Exception
	{
		// Box definitions go into static SSD state before the fighter is read.
		SSD.loadBoxDefinitions("data/sfbol/boxtype.defs");
		FighterDefinition def = new FighterDefinition(true, false);
		def.loadDefinition("Admin.fighter_def", "data/sfbol/shuttles", true);
		FighterSSD ssd = def.getSSD();
		assertEquals("Admin", def.getProperty("shuttle_type"));
		assertEquals(1, ssd.findOffImageBoxes().length);
		assertEquals(2, ssd.findBoxByKind(20, false).length);
		assertEquals("2", ssd.findBoxByLocation(30, 25).getDesignation());
		// A location with no box gives null rather than a nearest box.
		assertNull(ssd.findBoxByLocation(5, 5));
		// kind 40 is a drone rack (box type 3), kind 20 a direct fire weapon
		assertTrue(ssd.isBoxTypeAvailable(3));
		assertNull(ssd.findBoxByType((short)2, true));

		// the fighter tool's batch mode: read plain, write compressed
		ssd.removeOffImageBoxes();
		// One kind-40 box is added with 4 as its last argument; the reread file reports weapon
		// number 4 on its only off-image box.
		ssd.addBox(-1, 0, 0, (short)40, (short)4);
		// Both the encoded image and the definition are switched to compressed before saving.
		def.getEncodedImage().setCompressedEncoding(true);
		def.setCompressed(true);
		def.saveDefinition("Admin.fighter_def", tmp.getRoot().getPath());

		FighterDefinition read = new FighterDefinition("Admin.fighter_def", tmp.getRoot().getPath(), false);
		assertEquals(4, read.getSSD().findOffImageBoxes()[0].getWeaponNum());
		assertEquals(3, read.getSSD().findBoxByKind(20, true).length + read.getSSD().findOffImageBoxes().length);
		assertEquals(13, read.getSSD().getBoxSizeX());
		// The reread image bytes must equal the saved ones, so the compressed encoding round-trips
		// without loss.
		assertArrayEquals(def.getEncodedImage().getBytes(), read.getEncodedImage().getBytes());
		String text = new String(Files.readAllBytes(new File(tmp.getRoot(), "Admin.fighter_def").toPath()), StandardCharsets.UTF_8);
		// zlib data starts with 0x78, "eN" in base64
		assertTrue(text.contains("ssd_image=eN"));
	}

	@Test(expected = LoadFailedException.class)
	public void badBoxLineIsReported() throws Exception
	{
		// "twenty" stands where a number is expected.
		Files.write(new File(tmp.getRoot(), "bad.fighter_def").toPath(), "box:10,20,twenty,0,1\n".getBytes(StandardCharsets.UTF_8));
		new FighterDefinition(true, false).loadDefinition("bad.fighter_def", tmp.getRoot().getPath(), false);
	}
}
