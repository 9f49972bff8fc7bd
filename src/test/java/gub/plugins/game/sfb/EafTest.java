/*
 * Exercises Eaf directly. Values are stored per turn only after startTurn. Derived lines such as
 * TPA, TPU and RPA are computed from entered lines and refuse edits. Past turns stay readable by
 * index. The form type set on EafDefinition changes which lines exist.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EafTest
{
	/**
	 * Adds one weapon line and one non-weapon line to the default definition.
	 */
	static Eaf standardEaf()
	{
		EafDefinition def = new EafDefinition();
		def.addWeaponLine("Beam-1 (A)");
		def.addNonWeaponLine("Lab");
		return new Eaf(def);
	}

	@Test
	public void valuesPerTurn()
	{
		Eaf eaf = standardEaf();
		// Before the first startTurn there is no current turn (-1), so setValue is dropped and
		// getValue gives null.
		assertEquals(-1, eaf.getCurrentTurn());
		eaf.setValue("Warp", "10");
		assertNull(eaf.getValue("Warp"));

		eaf.startTurn();
		eaf.setValue("Warp", "20");
		eaf.setValue("Impulse", "4");
		eaf.setValue("APR", "4(2)");
		eaf.setValue("Btty", "3.0");
		eaf.setValue("Movement", "5.5i");
		eaf.setValue(eaf.getLineNo("Weapon1"), "2");
		eaf.setValue("EndingSpeedPlot", "12");
		assertEquals("Beam-1 (A)", eaf.getLine(eaf.getLineNo("Weapon1")).getName());
		// 31 is warp 20 + impulse 4 + APR 4 + battery 3; only the 4 of "4(2)" counts.
		assertEquals("31", eaf.getValue("TPA"));
		// 7.5 is movement 5.5 plus the 2 on the first weapon line.
		assertEquals("7.5", eaf.getValue("TPU"));
		// the engines cover all power used, so the batteries stay full
		assertEquals("3", eaf.getValue("RPA"));
		assertEquals("12", eaf.getValue("EndingSpeedPlot"));

		eaf.setValue("TPA", "99");
		assertEquals("31", eaf.getValue("TPA"));
		assertFalse(eaf.getLine(eaf.getLineNo("TPA")).isEditable());

		eaf.setDuringTurn(true);
		// A new turn clears the during-turn flag and starts an empty column, while the old turn
		// stays readable through an explicit turn index.
		eaf.startTurn();
		assertFalse(eaf.getDuringTurn());
		assertEquals(2, eaf.getNumberOfTurns());
		assertNull(eaf.getValue("Warp"));
		assertEquals("20", eaf.getValue("Warp", eaf.getCurrentTurn() - 1));
		assertEquals("0", eaf.getValue("TPU"));
		// An index past the last turn gives null rather than failing.
		assertNull(eaf.getValue("Warp", 5));

		// reset drops every turn and puts the offset back to -1.
		eaf.reset();
		assertEquals(0, eaf.getNumberOfTurns());
		assertEquals(-1, eaf.getTurnOffset());
	}

	@Test
	public void reservePowerWhenBatteriesAreSpent()
	{
		Eaf eaf = standardEaf();
		eaf.startTurn();
		eaf.setValue("Warp", "10");
		eaf.setValue("Btty", "4");
		eaf.setValue("LifeSup", "1");
		eaf.setValue("Movement", "11");
		eaf.setValue("RPAdd", "2");
		eaf.setValue("RPU", "1");
		// 2 of the 4 battery points pay for the allocation, then +2 added, -1 used
		assertEquals("3", eaf.getValue("RPA"));
	}

	@Test
	public void formTypesChangeTheLines()
	{
		EafDefinition def = new EafDefinition();
		// Type 5 swaps Warp for CWarp, type 2 has no ActivateShields line, and type 10 has only
		// two lines, with the weapon line first.
		def.setEafType(5);
		Eaf orion = new Eaf(def);
		assertTrue(orion.getLineNo("CWarp") >= 0);
		assertEquals(-1, orion.getLineNo("Warp"));

		def.setEafType(2);
		assertEquals(-1, new Eaf(def).getLineNo("ActivateShields"));

		def.setEafType(10);
		def.addWeaponLine("Drone Rack");
		Eaf pallet = new Eaf(def);
		assertEquals(2, pallet.getNumberOfLines());
		assertEquals("Weapon1", pallet.getLine(0).getRefName());
	}
}
