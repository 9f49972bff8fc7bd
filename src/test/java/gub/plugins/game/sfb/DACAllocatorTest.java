package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A volley rolled on data/sfbol/ship_dac.table (2 dice; the row of roll 7 is hull x2, warp x1,
 * battery x1, impulse, warp) marks the boxes of a ship's SSD.
 */
public class DACAllocatorTest
{
	/**
	 * The last field is the number of boxes: two hull hits, then one each for warp and impulse.
	 */
	static final String SHIP =
		"box:10,10,30, ,0,2\n" +      // hull (hit 9), two systems
		"box:30,10,6, ,0,1\n" +       // warp (hit 2)
		"box:50,10,16, ,0,1\n";       // impulse (hit 3)

	/**
	 * Loaded once before any SSD is built, so box kinds resolve to hit types such as hull (hit 9).
	 */
	@BeforeClass
	public static void loadData()
	{
		SSD.loadKindNames("data/sfbol/boxtypes.names");
		SSD.loadDefaultHitTypes("data/sfbol/default.hittypes");
		SSD.loadBoxDefinitions("data/sfbol/boxtype.defs");
	}

	/**
	 * Ships are named "Ship 0", "Ship 1" and so on, in the order given, keyed by the SSD itself.
	 */
	static DACAllocator allocator(String table, SSD... ssds)
	{
		Vector vec = new Vector();
		Hashtable names = new Hashtable();
		for (int i = 0; i < ssds.length; i++)
		{
			vec.add(ssds[i]);
			names.put(ssds[i], "Ship " + i);
		}
		return new DACAllocator("data/sfbol/" + table, vec, names);
	}

	@Test
	public void rollsWalkTheTableRowAndMarkBoxes()
	{
		SSD ssd = new SSD(SHIP.getBytes());
		DACAllocator dac = allocator("ship_dac.table", ssd);
		assertEquals(2, dac.getNumOfDice());

		// Each call takes the next entry of roll 7's row; the first two are both hull.
		assertTrue(dac.allocateHit(7));
		assertTrue(dac.allocateHit(7));
		assertEquals("both hull hits of the row", 0, ssd.findBoxByExactLocation(10, 10).getNumOfBoxes());

		assertTrue(dac.allocateHit(7));
		assertEquals("the third goes on to warp", 0, ssd.findBoxByExactLocation(30, 10).getNumOfBoxes());

		// no battery on this ship, so the next box of the row (impulse) takes it
		assertTrue(dac.allocateHit(7));
		assertEquals(0, ssd.findBoxByExactLocation(50, 10).getNumOfBoxes());

		// Returns false once no box is left that the row can reach.
		assertFalse("nothing left for the row: the ship is destroyed", dac.allocateHit(7));
	}

	@Test
	public void resetStartsTheRowsAgainForTheNextVolley()
	{
		// A second two-box hull at 10,30 checks that reset returns to the start of the row.
		SSD ssd = new SSD((SHIP + "box:10,30,30, ,0,2\n").getBytes());
		DACAllocator dac = allocator("ship_dac.table", ssd);

		// Three hits use up the hull at 10,10 and the warp.
		dac.allocateHit(7);
		dac.allocateHit(7);
		dac.allocateHit(7);
		assertEquals(0, ssd.findBoxByExactLocation(30, 10).getNumOfBoxes());

		// resetDAC rewinds the rows. The next roll 7 hits hull again, and since 10,10 is gone,
		// 10,30 drops from 2 to 1.
		dac.resetDAC();
		assertTrue(dac.allocateHit(7));
		assertEquals("a new volley hits hull first again", 1, ssd.findBoxByExactLocation(10, 30).getNumOfBoxes());
	}

	@Test
	public void pfTableKeepsDamageOnTheFirstUnit()
	{
		// two PFs with warp boxes of different kinds: offered together they would need the player
		// to choose, but the PF table takes the first PF's until it has none left
		SSD first = new SSD("box:10,10,6, ,0,1\n".getBytes());
		SSD second = new SSD("box:10,10,17, ,0,1\n".getBytes());
		// The names table is empty; names are not needed for these hits.
		DACAllocator dac = new PFDacAllocator("data/sfbol/pf_dac.table", new Vector(java.util.Arrays.asList(first, second)), new Hashtable());

		// roll 4: impulse, hull, then warp without limit
		assertTrue(dac.allocateHit(4));
		assertEquals(0, first.findBoxByExactLocation(10, 10).getNumOfBoxes());
		assertEquals(1, second.findBoxByExactLocation(10, 10).getNumOfBoxes());

		assertTrue(dac.allocateHit(4));
		assertEquals(0, second.findBoxByExactLocation(10, 10).getNumOfBoxes());
		assertFalse(dac.allocateHit(4));
	}
}
