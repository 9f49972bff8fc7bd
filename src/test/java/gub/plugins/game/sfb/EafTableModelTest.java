/*
 * Drives an EafTableModel over an Eaf with one weapon line. Column 0 holds line names, and each
 * startTurn adds a turn column. Only the newest turn is editable, and only until
 * setDuringTurn(true). A second test checks that EafTable carries its column widths over when a
 * turn is added.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EafTableModelTest
{
	/**
	 * Each call builds a fresh Eaf, so the tests share no turn state.
	 */
	static EafTableModel model()
	{
		EafDefinition def = new EafDefinition();
		def.addWeaponLine("Beam-1 (A)");
		return new EafTableModel(new Eaf(def));
	}

	@Test
	public void onlyTheCurrentTurnIsWrittenUntilSubmitted()
	{
		EafTableModel model = model();
		Eaf eaf = model.getEaf();
		int warp = eaf.getLineNo("Warp");
		int tpa = eaf.getLineNo("TPA");
		// Offset 3 makes the first started turn show as Turn 3 and the next as Turn 4.
		eaf.setTurnOffset(3);
		model.startTurn();
		assertEquals(2, model.getColumnCount());
		assertEquals("Turn 3", model.getColumnName(1));
		assertEquals("Warp Engine Power", model.getValueAt(warp, 0));

		model.setValueAt("20", warp, 1);
		model.setValueAt("4", eaf.getLineNo("Impulse"), 1);
		// TPA is derived as 20 warp plus 4 impulse = 24, so writing 99 into it is ignored.
		assertEquals("24", model.getValueAt(tpa, 1));
		assertFalse("totals are worked out", model.isCellEditable(tpa, 1));
		model.setValueAt("99", tpa, 1);
		assertEquals("24", model.getValueAt(tpa, 1));
		// A single space, not just an empty string, counts as blank and clears the value to null.
		model.setValueAt(" ", eaf.getLineNo("Impulse"), 1);
		assertNull("a blank value clears the line", eaf.getValue("Impulse"));

		// Once the turn is submitted, writes to the current column are dropped, and the earlier 20
		// stays.
		model.setDuringTurn(true);
		assertFalse("a submitted allocation is fixed", model.isCellEditable(warp, 1));
		model.setValueAt("5", warp, 1);
		assertEquals("20", model.getValueAt(warp, 1));

		model.startTurn();
		assertEquals("Turn 4", model.getColumnName(2));
		assertFalse(model.isCellEditable(warp, 1));
		assertTrue(model.isCellEditable(warp, 2));
		assertEquals("", model.getValueAt(warp, 2));
		assertEquals("20", model.getValueAt(warp, 1));
	}

	@Test
	public void tableKeepsItsWidthsWhenATurnIsAdded()
	{
		EafTableModel model = model();
		model.startTurn();
		EafTable table = new EafTable(model, new int[] { 150, 40 });
		model.startTurn();
		// Widths given to the constructor are kept; a new turn column copies the last one (40),
		// and after saveWidths the edited 60 survives the next turn.
		assertArrayEquals("the new turn takes the width of the last one", new int[] { 150, 40, 40 }, table.getColumnWidths());

		table.getColumnModel().getColumn(1).setPreferredWidth(60);
		table.saveWidths();
		model.startTurn();
		assertArrayEquals(new int[] { 150, 60, 40, 40 }, table.getColumnWidths());
	}
}
