/*
 * Exercises the box model built from a small text definition. It covers damage marking with a
 * change log that can be replayed to undo it, state cycling, parsing and re-saving of box lines,
 * refits, Java serialization, guard positions taken from a selection string, and firing arc names.
 * Each test builds a fresh SSD through ship(). The box kind names, default hit types and box
 * definitions are loaded by static calls once for the whole class, before any test runs, because
 * kind lookups such as default hits read them.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.BeforeClass;
import org.junit.Test;

public class SSDDamageTest
{
	/**
	 * Four box lines plus one refit with one refit box. The fourth line carries two extra fields:
	 * the test finds the 9 in that box's own hit list and the $2 as section 2. Its blank
	 * designation reads back as an empty string.
	 */
	static final String DEFINITION =
		"# ship\n" +
		"name=Test Cruiser\n" +
		"ssd_box_size:10,10\n" +
		"box:10,10,26,1,0,1\n" +
		"box:20,10,26,1,0,1\n" +
		"box:30,10,20,A,3591,1\n" +
		"box:40,10,30, ,0,1,9,$2\n" +
		"refit:Extra Beam,B,5,0.25,1\n" +
		"refit_box:50,10,20,B,3591,1\n";

	@BeforeClass
	public static void loadData()
	{
		// These three static loads must precede any SSD construction in the class, because parsing
		// and hit lookups rely on them.
		SSD.loadKindNames("data/sfbol/boxtypes.names");
		SSD.loadDefaultHitTypes("data/sfbol/default.hittypes");
		SSD.loadBoxDefinitions("data/sfbol/boxtype.defs");
	}

	static SSD ship()
	{
		return new SSD(DEFINITION.getBytes());
	}

	@Test
	public void damageIsRecordedAndRestored()
	{
		SSD ssd = ship();
		SSD.Box shield = ssd.findBoxByExactLocation(10, 10);
		SSD.Box beam = ssd.findBoxByExactLocation(30, 10);

		// A change buffer turns on logging. Each entry is x,y and the value before the change,
		// ended by '|'; for example, the shield going from 1 box to 0 logs "10,10,1".
		ssd.setChangeBuffer(new StringBuffer());
		shield.markDestroyed();
		beam.markDestroyed();
		// The beam is already destroyed, so this call changes nothing and adds no log entry, as
		// the next assertions show.
		beam.markDestroyed(0);

		assertEquals(0, shield.getNumOfBoxes());
		assertEquals(2, beam.getState(0));
		assertEquals("only real changes are logged", "10,10,1|30,10,1|", ssd.getChangeBuffer().toString());
		// Only one box answers hit 29 while the beam is destroyed; after the restore there are two
		// again.
		assertEquals(1, ssd.findBoxByHit(29, true).length);

		// Replaying the log writes back each logged prior value: the shield to 1 box and the beam
		// to state 1.
		ssd.restoreDamage(ssd.getChangeBuffer().toString());

		assertEquals(1, shield.getNumOfBoxes());
		assertEquals(1, beam.getState(0));
		assertEquals(2, ssd.findBoxByHit(29, true).length);
	}

	@Test
	public void restoreEndsInEarliestRecordedState()
	{
		SSD ssd = ship();
		SSD.Box beam = ssd.findBoxByExactLocation(30, 10);

		ssd.setChangeBuffer(new StringBuffer());
		// These two changes log 1 and then 3. Ending at 1 shows that the earliest entry for a box
		// wins over later ones; a plain forward replay would leave 3.
		beam.setState(0, 3);
		beam.setState(0, 2);
		ssd.restoreDamage(ssd.getChangeBuffer().toString());

		assertEquals(1, beam.getState(0));
	}

	@Test
	public void incrementStateCyclesBackToIntact()
	{
		SSD.Box beam = ship().findBoxByExactLocation(30, 10);

		// From intact, one increment leaves the beam in a state that cannot be destroyed; a second
		// increment wraps back to a destroyable state.
		beam.incrementState();
		assertFalse(beam.canBeDestroyed());
		beam.incrementState();
		assertTrue(beam.canBeDestroyed());
	}

	@Test
	public void definitionLinesAndDefaultHits()
	{
		SSD ssd = ship();
		SSD.Box hull = ssd.findBoxByExactLocation(40, 10);

		// Only the four box lines count here; the refit box stays with its refit, as
		// copy.getRefit(0).getBoxes() shows below.
		assertEquals(4, ssd.getBoxes().length);
		assertEquals("", hull.getDesignation());
		assertEquals(2, hull.getSection());
		assertTrue("own hit list", hull.isPossibleHit(9));
		// The 30,10 line lists no hits of its own, so hit 23 must come from the default hit types
		// loaded for its kind.
		assertTrue("default hits of the kind", ssd.findBoxByExactLocation(30, 10).isPossibleHit(23));
		assertEquals(1, ssd.getWeaponBoxes(true).length);
		// No box in DEFINITION has kind 45, and the lookup gives null rather than an empty result.
		assertNull(ssd.findBoxByKind(45, false));

		StringWriter out = new StringWriter();

		ssd.saveSSD(new PrintWriter(out, true));
		// The saved text may contain no '=' so that it can sit in a definition file beside
		// key=value properties; as a result the name= line is not written back.
		assertFalse("SSD lines must not look like properties", out.toString().contains("="));

		// Parsing the saved text must give back the four boxes and refit B with its one box.
		SSD copy = new SSD(out.toString().getBytes());

		assertEquals(4, copy.getBoxes().length);
		assertEquals("B", copy.getRefit(0).getDesignator());
		assertEquals(1, copy.getRefit(0).getBoxes().length);
	}

	@Test(expected = RuntimeException.class)
	public void malformedBoxLineFails()
	{
		// "ten" in a coordinate field makes the constructor throw an unchecked exception, not a
		// checked one.
		new SSD("box:10,ten,26,1,0,1\n".getBytes());
	}

	@Test
	public void refitReplacesBoxAtSamePlaceAndUnfittedRefitIsDestroyed()
	{
		// Adds a refit box at 10,10 whose count is 2 instead of 1.
		SSD fitted = new SSD((DEFINITION + "refit_box:10,10,26,1,0,2\n").getBytes());

		// Applying refit 0 puts the two-box version in place of the box at 10,10 and adds the box
		// at 50,10, giving five boxes.
		fitted.applyRefit(0);
		fitted.markExtraRefitBoxesAsDestroyed();
		assertEquals(5, fitted.getBoxes().length);
		assertEquals(2, fitted.findBoxByExactLocation(10, 10).getNumOfBoxes());

		// Here the B box at 50,10 is an ordinary box line and no refit is applied, so
		// markExtraRefitBoxesAsDestroyed destroys it.
		SSD unfitted = new SSD((DEFINITION + "box:50,10,20,B,3591,1\n").getBytes());

		unfitted.markExtraRefitBoxesAsDestroyed();
		assertFalse(unfitted.findBoxByExactLocation(50, 10).canBeDestroyed());
	}

	@Test
	public void damagedShipSurvivesSaving() throws Exception
	{
		SSD ssd = ship();

		ssd.findBoxByExactLocation(10, 10).markDestroyed();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		// After a round trip through serialization, the copy keeps the damage, and each box's
		// getSSD points at the copy.
		new ObjectOutputStream(bytes).writeObject(ssd);

		SSD copy = (SSD)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		SSD.Box box = copy.findBoxByExactLocation(10, 10);

		assertEquals(0, box.getNumOfBoxes());
		assertSame(copy, box.getSSD());
	}

	@Test
	public void guardPositionsFromSelectedBoxString()
	{
		SSD ssd = ship();

		// The entry ending in 0 is dropped from the stored selection; the entry "30,10,1" becomes
		// GuardPosition(30, 10, 0).
		ssd.setSelectedBoxString(new StringBuffer("30,10,1|10,10,0"));

		assertEquals("30,10,1", ssd.getSelectedBoxString().toString());
		assertEquals(new SSD.GuardPosition(30, 10, 0), ssd.createGuardPositions(ssd.getSelectedBoxString()).get(0));
	}

	@Test
	public void firingArcs()
	{
		int forwardHalf = SSD.convertStringToFiringArc("FH");

		// FH converts to the same arc value that the beam lines in DEFINITION carry.
		assertEquals(3591, forwardHalf);
		assertEquals("FH", SSD.getFiringArcString(forwardHalf));
		// the names the box dialogs offer ("FA+R, FX, RX")
		assertEquals("FA+R", SSD.getFiringArcString(SSD.convertStringToFiringArc("FA+R")));
		// FA+L+R comes back under the shorter name FX.
		assertEquals("FX", SSD.getFiringArcString(SSD.convertStringToFiringArc("FA+L+R")));
		assertTrue(SSD.getFiringArcList(SSD.convertStringToFiringArc("RX")).isInArc(0, Math.toRadians(-100)));
		// Input is read regardless of case, and the parts come back in a fixed order, F before A.
		assertEquals("F+A", SSD.getFiringArcString(SSD.convertStringToFiringArc("a+f")));
		assertTrue(SSD.getFiringArcList(forwardHalf).isInArc(0, Math.toRadians(85)));
		// A bearing exactly on the 90-degree sector line counts as in arc; 120 degrees does not.
		assertTrue("on the sector line", SSD.getFiringArcList(forwardHalf).isInArc(0, Math.toRadians(90)));
		assertFalse(SSD.getFiringArcList(forwardHalf).isInArc(0, Math.toRadians(120)));
	}
}
