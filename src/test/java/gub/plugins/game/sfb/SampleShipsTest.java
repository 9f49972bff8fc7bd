/*
 * Reads sample ship files and counts the rows that the panel, outer and inner shield, and
 * directional armour models derive from them. Each model takes a Vector of SSDs, which ssds fills
 * with a single ship.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sample ships in data/sfbol/ships give the panel, outer shield and armour dialogs their rows.
 */
public class SampleShipsTest
{
	@BeforeClass
	public static void loadData()
	{
		ShieldReinforcementModelTest.loadData();
	}

	static Vector ssds(String file)
	{
		Vector ssds = new Vector();
		ssds.add(new ShipDefinition(file, "data/sfbol/ships", true).getSSD());
		return ssds;
	}

	@Test
	public void andromedanHasFourPanelsOfTenBoxes()
	{
		PaPanelUtil.Panel[] panels = PaPanelUtil.getPanels((SSD)ssds("Andromedan_CR.def").get(0), 1, -1);
		assertEquals(4, panels.length);
		assertEquals(10, panels[3].getMaxDegradation());
	}

	@Test
	public void lmcHasSixOuterAndTwoInnerShields()
	{
		Vector ssds = ssds("LMC_CA.def");
		assertEquals(6, new OuterShieldReinforcementModel(ssds).getRowCount());
		InnerShieldModel inner = new InnerShieldModel(ssds);
		assertEquals(2, inner.getRowCount());
		// The table models hand back text, so the second inner shield's column 2 is the string
		// "6".
		assertEquals("6", inner.getValueAt(1, 2));
	}

	@Test
	public void dreadnoughtHasForwardAndRearArmour()
	{
		DirArmorTableModel armor = new DirArmorTableModel(ssds("Federation_DN.def"));
		assertEquals(2, armor.getRowCount());
		// In the same way, the forward armour row shows "4" in column 1.
		assertEquals("4", armor.getValueAt(0, 1));
	}
}
