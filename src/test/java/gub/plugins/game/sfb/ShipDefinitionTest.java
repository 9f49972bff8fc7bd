/*
 * Loads, edits, saves and reloads ship definition files from data/sfbol/ships and a temporary
 * folder. It checks that properties, the Eaf definition, the embedded image, the SSD and its
 * refits survive the round trip. It also checks that the SSD kind travels in the file, and that
 * malformed or missing files end in LoadFailedException.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gub.exceptions.LoadFailedException;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pd.pfranz.util.StreamUtil;

public class ShipDefinitionTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void threePartCrewFieldFillsCrewDeckCrewsAndReplacements()
	{
		// crew_units=40+2+1
		ShipDefinition def = new ShipDefinition("Federation_CA.def", "data/sfbol/ships", true);
		SFBShipGamePieceAttributes ship = new SFBShipGamePieceAttributes();
		// Copying the properties into the game piece splits the crew field 40+2+1 into crew units,
		// deck crews and replacement crew units, in that order.
		def.transferPropsToAttrs(ship, null, new SFBShipGamePieceAttributes.ShipAttrConvertor());
		assertEquals(40, ship.getCrewUnits());
		assertEquals(2, ship.getDeckCrews());
		assertEquals(1, ship.getReplacementCrewUnits());
	}

	@Test
	public void saveAndLoadBack() throws Exception
	{
		// The ABBREV kind given here makes the loaded SSD an AbbrevSSD.
		ShipDefinition def = new ShipDefinition(true, ShipDefinition.ABBREV);
		def.loadDefinition("Federation_CA.def", "data/sfbol/ships", true);
		assertTrue(def.getSSD() instanceof AbbrevSSD);
		assertEquals("CA", def.getProperty("ship_type"));
		// the file's own keys are not ship properties
		assertEquals(null, def.getProperty("eaf_type"));
		assertEquals(null, def.getProperty("ssd_image"));
		assertEquals(2, def.getEafDefinition().getWeaponLines().size());
		assertEquals(1, def.getSSD().listOfRefits().length);

		// These edits come before saving so that the reload can show each one was written.
		def.setProperty("ship_type", "CA+");
		def.getEafDefinition().setEafType(4);
		def.getEafDefinition().removeNonWeaponLine("Labs");
		def.saveDefinition("copy.def", tmp.getRoot().getPath());

		// read as a game does: the kind comes from the file
		ShipDefinition read = new ShipDefinition("copy.def", tmp.getRoot().getPath(), false);
		assertEquals(ShipDefinition.ABBREV, read.getKind());
		assertTrue(read.getSSD() instanceof AbbrevSSD);
		// Property maps must match, including the edited ship_type.
		assertEquals(def.getProperties(), read.getProperties());
		assertEquals(def.getEafDefinition().getWeaponLines(), read.getEafDefinition().getWeaponLines());
		// The reloaded Eaf definition has no non-weapon lines left after Labs was removed, yet the
		// Eaf still finds LWarp.
		assertEquals(0, read.getEafDefinition().getNonWeaponLines().size());
		assertTrue(read.getEaf().getLineNo("LWarp") >= 0);
		// The image is compared byte for byte.
		assertArrayEquals(def.getEncodedImage().getBytes(), read.getEncodedImage().getBytes());
		assertEquals(def.getSSD().getBoxes().length, read.getSSD().getBoxes().length);
		assertEquals(def.getSSD().getRefit(0).getName(), read.getSSD().getRefit(0).getName());

		// the library cache hands over the whole file
		ShipDefinition cached = new ShipDefinition(Files.readAllBytes(new File(tmp.getRoot(), "copy.def").toPath()));
		assertEquals("CA+", cached.getProperty("ship_type"));
		assertTrue(cached.getSSD() instanceof AbbrevSSD);
		assertEquals("and its image from there", "SFB", cached.getImageFileDefinition(false).getPluginId());
	}

	@Test
	public void textKindIsKeptInTheFile() throws Exception
	{
		// The TEXT kind gives a TextSSD that addSummaryBox can be called on.
		ShipDefinition def = new ShipDefinition(true, ShipDefinition.TEXT);
		def.setProperty("ship_type", "FF");
		// the tool's designator list "A,B" must not split the comma-separated box line
		((TextSSD)def.getSSD()).addSummaryBox(20, "A,B", SSD.convertStringToFiringArc("FA"), 2, new int[] { 5 }, -1);
		def.saveDefinition("text.def", tmp.getRoot().getPath());
		ShipDefinition read = new ShipDefinition("text.def", tmp.getRoot().getPath(), false);
		assertTrue(read.getSSD() instanceof TextSSD);
		assertEquals("FF", read.getProperty("ship_type"));
		// The comma in the designator list is stored as "A/B", and that is what reads back.
		assertEquals("A/B", read.getSSD().getBoxes()[0].getDesignation());
		assertEquals("FA", SSD.getFiringArcString(read.getSSD().getBoxes()[0].getFiringArc()));
	}

	@Test
	public void malformedDefinitionIsReported() throws Exception
	{
		String good = new String(StreamUtil.getResourceStream("data/sfbol/ships/Federation_CA.def").readAllBytes(),
			StandardCharsets.UTF_8);
		// Text in a box coordinate or in eaf_type must come out as LoadFailedException, unlike
		// SSD's own constructor, which throws an unchecked exception.
		assertLoadFails(good.replace("box:10,50,6,", "box:10,x,6,"));
		assertLoadFails(good.replace("eaf_type=0", "eaf_type=zero"));
		try {
			// A file that does not exist is reported the same way.
			new ShipDefinition(true, ShipDefinition.ABBREV).loadDefinition("missing.def", tmp.getRoot().getPath(), false);
			fail("missing file loaded");
		} catch (LoadFailedException expected) {
		}
	}

	/**
	 * Writes the text to bad.def in the temporary folder and fails unless loading it throws
	 * LoadFailedException.
	 */
	void assertLoadFails(String text) throws Exception
	{
		Files.write(new File(tmp.getRoot(), "bad.def").toPath(), text.getBytes(StandardCharsets.UTF_8));
		try {
			new ShipDefinition(true, ShipDefinition.ABBREV).loadDefinition("bad.def", tmp.getRoot().getPath(), false);
			fail("malformed definition loaded");
		} catch (LoadFailedException expected) {
		}
	}
}
