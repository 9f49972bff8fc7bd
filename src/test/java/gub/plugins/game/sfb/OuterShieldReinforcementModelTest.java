/*
 * Builds a ship with eight shield lines. OuterShieldReinforcementModel lists only shields 1 to 6
 * and takes damage, reinforcement and VRF as table edits. It sums what gets through into forward
 * and rear damage.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class OuterShieldReinforcementModelTest
{
	@BeforeClass
	public static void loadData()
	{
		// Reuses the static data loading of ShieldReinforcementModelTest.
		ShieldReinforcementModelTest.loadData();
	}

	@Test
	public void outerShieldsPassDamageToTheInnerShields()
	{
		StringBuffer ship = new StringBuffer();
		for (int i = 1; i <= 8; i++)
			ship.append("box:10," + (i * 20) + ",26," + i + ",0,5\n");
		Vector ssds = new Vector();
		ssds.add(new SSD(ship.toString().getBytes()));
		OuterShieldReinforcementModel model = new OuterShieldReinforcementModel(ssds);
		assertEquals("shields 1 to 6 only", 6, model.getRowCount());
		assertEquals(1, model.getStartingShield());
		assertEquals("VRF", model.getColumnName(6));

		model.setValueAt("9", 0, 4);          // shield 1: 9 damage on 5 boxes
		model.setValueAt("2", 0, 6);          // VRF 2 absorbs 2 of it
		model.setValueAt("8", 5, 4);          // shield 6
		model.setValueAt("12", 3, 4);         // shield 4
		model.setValueAt("3", 3, 3);          // reinforcement 3
		model.setValueAt("-1", 3, 6);         // refused
		// Forward: shield 1 passes 9 − 5 − VRF 2 = 2 and shield 6 passes 8 − 5 = 3. Rear: shield 4
		// passes 12 − 3 reinforcement − 5 = 4, its VRF refused.
		assertEquals(2 + 3, model.getForwardDamage());
		assertEquals(4, model.getRearDamage());
		OuterShieldReinforcementModel.OuterShield shield = (OuterShieldReinforcementModel.OuterShield)model.getShieldAllocation()[0];
		assertEquals(2, shield.getVRF());
		assertEquals(5, shield.getShieldDamage());
		// A refused VRF (-1) reads back as 0.
		assertEquals(0, ((OuterShieldReinforcementModel.OuterShield)model.getShieldAllocation()[3]).getVRF());
	}
}
