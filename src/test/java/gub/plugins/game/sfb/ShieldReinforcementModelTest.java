/*
 * Builds shield tables from one-ship SSDs given as box lines. Damage typed into the table is split
 * between reinforcement, shield boxes and internals. loadData is also the static setup that other
 * test classes call.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShieldReinforcementModelTest
{
	@BeforeClass
	public static void loadData()
	{
		SSD.loadKindNames("data/sfbol/boxtypes.names");
		SSD.loadDefaultHitTypes("data/sfbol/default.hittypes");
		SSD.loadBoxDefinitions("data/sfbol/boxtype.defs");
	}

	static ShieldReinforcementModel model(String ship)
	{
		Vector ssds = new Vector();
		ssds.add(new SSD(ship.getBytes()));
		return new ShieldReinforcementModel(ssds);
	}

	@Test
	public void reinforcementAbsorbsDamageBeforeTheShield()
	{
		// Shield 1 is a single box of 10. Shield 2 is two box lines of 4 and 2 that merge into one
		// row, so there are two rows.
		ShieldReinforcementModel model = model(
			"box:10,10,26,1,0,10\n" +
			"box:10,30,26,2,0,4\n" +
			"box:10,50,26,2,0,2\n");
		assertEquals(2, model.getRowCount());
		assertEquals(1, model.getStartingShield());

		// Column 3 takes reinforcement and column 4 takes damage. For 15 damage, 3 goes to
		// reinforcement, 10 empties the shield and 2 reach the internals.
		model.setValueAt("3", 0, 3);
		model.setValueAt("15", 0, 4);
		ShieldReinforcementModel.Shield shield = model.getShieldAllocation()[0];
		assertEquals(10, shield.getShieldDamage());
		assertEquals(0, shield.getRemainingShield());
		assertEquals("15 - 3 reinforcement - 10 shield", 2, shield.getInternals());

		// 7 damage on shield 2 stops 6 on its merged boxes and lets 1 through, so total internals
		// are 2 + 1 = 3.
		model.setValueAt("7", 1, 4);
		assertEquals("shield 2 is both of its boxes, 6", 6, model.getShieldAllocation()[1].getShieldDamage());
		assertEquals(3, model.getTotalInternals());
		assertEquals(1, model.getDamage(1));
	}

	@Test
	public void inactiveShieldLetsEverythingThrough()
	{
		ShieldReinforcementModel model = model("box:10,10,26,1,0,10\n");
		model.setValueAt("8", 0, 4);
		// Setting column 0 to Off makes the shield stop nothing, so all 8 damage becomes
		// internals.
		model.setValueAt("Off", 0, 0);
		assertEquals(8, model.getTotalInternals());
		assertEquals(0, model.getShieldAllocation()[0].getShieldDamage());

		model.setValueAt("x", 0, 4);
		assertEquals("text that is no number is ignored", "8", model.getValueAt(0, 4));
	}

	@Test
	public void shipWithoutShieldsHasNoRows()
	{
		ShieldReinforcementModel model = model("box:10,10,30, ,0,2\n");
		assertEquals(0, model.getRowCount());
		// With no shield rows, the allocation is null rather than an empty array.
		assertNull(model.getShieldAllocation());
	}
}
