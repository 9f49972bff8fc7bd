/*
 * Sets three states on the first of two panel boxes. PaPanelDamageModel and the group-based
 * PanelEnergyTableModel then run over the same ship to check how energy fills panels, is capped by
 * level and is released.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;

import gub.plugins.game.sfb.ui.PanelEnergyTableModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PA panels (hit type 31): panel 1 has 1 degraded box and 2 boxes of energy, panel 2 is empty.
 */
public class PanelDamageTest
{
	static final String SHIP =
		"box:10,10,52,1,0,6\n" +
		"box:10,30,52,2,0,6\n";

	@BeforeClass
	public static void loadData()
	{
		SSD.loadKindNames("data/sfbol/boxtypes.names");
		SSD.loadDefaultHitTypes("data/sfbol/default.hittypes");
		SSD.loadBoxDefinitions("data/sfbol/boxtype.defs");
	}

	/**
	 * The totals below read these three states as 2 energy and 1 degradation.
	 */
	static SSD ship()
	{
		SSD ssd = new SSD(SHIP.getBytes());
		SSD.Box panel1 = ssd.findBoxByExactLocation(10, 10);
		panel1.setState(0, 2);
		panel1.setState(1, 3);
		panel1.setState(2, 3);
		return ssd;
	}

	@Test
	public void energyFillsEmptyPanelsFirstUpToTheLevel()
	{
		PaPanelDamageModel model = new PaPanelDamageModel(ship(), 1, 2);
		model.setCurrentLevel(6);
		assertEquals(2, model.getTotalEnergy());
		assertEquals(1, model.getTotalDegradation());

		// Empty panel 2 takes its full 6 first; panel 1 holds 2 with 1 degraded, so 3 more bring
		// it to 5; the last 1 of 10 is returned.
		assertEquals("panel 2 takes 6, panel 1 3 more: 1 left over", 1, model.allocateEnergy(10));
		assertEquals(6, model.getPanelAllocation()[1].getEnergy());
		assertEquals(5, model.getPanelAllocation()[0].getEnergy());

		// reset goes back to the energy read from the SSD.
		model.reset();
		assertEquals(2, model.getTotalEnergy());
	}

	@Test
	public void groupEnergyFollowsThePanelLevel()
	{
		PaPanelUtil.PanelGroup group = new PaPanelUtil.PanelGroup("Left", 2);
		group.setStartPanel(1);
		PanelEnergyTableModel model = new PanelEnergyTableModel(ship(), new PaPanelUtil.PanelGroup[] { group });
		model.setEnergy(0, 11);

		assertEquals("2 panels at level 6 less 1 degradation hold 11", 0, model.changeLevel(0, 6));
		assertEquals("level 3 holds 5: 6 released", 6, model.changeLevel(0, 3));
		assertEquals(5, model.getGroup(0).getEndEnergy());
		// Returns the 4 actually added, taking end energy from 5 to 9.
		assertEquals(4, model.addEnergy(0, 10, 4));
		assertEquals(9, model.getGroup(0).getEndEnergy());

		// Column 5 is the group's on/off switch.
		model.setValueAt(Boolean.FALSE, 0, 5);
		assertEquals("a group switched off takes nothing", 0, model.addEnergy(0, 10, 4));
	}
}
