/*
 * Checks PanelEnergyTableModel without an SSD, using one four-panel group at level 6 with 11 start
 * energy and 4 degradation. Its add-to amount is clamped to what still fits. Its end energy is
 * start plus add-to.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PanelEnergyTableModelTest
{
	@Test
	public void aGroupHoldsTheLevelOnEachOfItsPanels()
	{
		PaPanelUtil.PanelGroup group = new PaPanelUtil.PanelGroup("All", 4);
		group.setStartPanel(1);
		PanelEnergyTableModel model = new PanelEnergyTableModel(new PaPanelUtil.PanelGroup[] { group });
		model.setPanelLevel(6);
		model.setStartEnergy(0, 11);
		model.setDegradation(0, 4);

		assertEquals("clearing the add-to leaves it at 0", 0, model.setAddTo(0, 0));
		assertEquals(0, model.getAddTo(0));
		// The return value is the 3 that did not fit.
		assertEquals("4 panels at 6 less 4 degradation hold 20: 9 more fit", 3, model.setAddTo(0, 12));
		assertEquals(9, model.getAddTo(0));
		model.setValueAt("10", 0, 3);
		assertEquals("too much is refused", 9, model.getAddTo(0));
		model.setValueAt("5", 0, 3);
		// Column 4 is 11 start + 5 added = 16.
		assertEquals("16", model.getValueAt(0, 4));
	}
}
