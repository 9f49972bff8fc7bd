/*
 * Exports SSDs loaded from the sample ship files with Util.exportString and reads them into
 * another SSD with SSD.importString. loadData reuses ShieldReinforcementModelTest's static setup
 * for the box tables.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gub.Util;
import gub.exceptions.LoadFailedException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SSD window imports an exported .ssd only into a ship of the same kind.
 */
public class SSDImportTest
{
	@BeforeClass
	public static void loadData()
	{
		ShieldReinforcementModelTest.loadData();
	}

	static SSD ssd(String file)
	{
		return new ShipDefinition(file, "data/sfbol/ships", true).getSSD();
	}

	@Test
	public void importRestoresTheExportedBoxesOfTheSameShip() throws LoadFailedException
	{
		SSD dn = ssd("Federation_DN.def");
		String exported = Util.exportString(dn);
		SSD other = ssd("Federation_DN.def");
		// With boxes cleared, an equal length afterwards shows that the import builds the whole
		// box array rather than only setting states.
		other.boxes = null;
		SSD.importString(other, exported);
		assertEquals(dn.boxes.length, other.boxes.length);
	}

	@Test
	public void importKeepsTheDamageAndLaterDamageCanBeUndone() throws LoadFailedException
	{
		SSD ca = ssd("Federation_CA.def");
		SSD.Box hit = ca.getBoxes()[1];
		hit.markDestroyed();
		SSD other = ssd("Federation_CA.def");
		SSD.importString(other, Util.exportString(ca));
		SSD.Box box = other.getBoxes()[1];
		assertEquals(hit.getMaxNumOfBoxes(), box.getMaxNumOfBoxes());
		assertEquals(hit.getNumOfBoxes(), box.getNumOfBoxes());
		other.setChangeBuffer(new StringBuffer());
		box.markDestroyed();
		// The undo stops at the imported damage, so imported boxes log their changes like loaded
		// ones.
		other.restoreDamage(other.getChangeBuffer().toString());
		assertEquals(hit.getNumOfBoxes(), box.getNumOfBoxes());
		// applyRefit on an imported SSD only needs to finish without throwing.
		other.applyRefit(0);
	}

	@Test
	public void anotherShipsExportIsRefused()
	{
		SSD ca = ssd("Federation_CA.def");
		int boxes = ca.boxes.length;
		try {
			SSD.importString(ca, Util.exportString(ssd("Federation_DN.def")));
			fail("a DN's SSD was imported into a CA");
		} catch (LoadFailedException e) {
			// The refused import must leave the CA's boxes untouched, so the check comes before
			// any change.
			assertEquals(boxes, ca.boxes.length);
		}
	}
}
