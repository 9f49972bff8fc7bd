/*
 * Checks that LaunchSeekingWeaponDlg.takeLoads removes the launched load from the matching
 * launcher of a unit, and how MultiShipLaunchSeekingWeaponPanel names counters by launcher kind.
 */
package gub.plugins.game.sfb.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class LaunchLoadTest
{
	static ShipTargetSelection launch(String designator, ExpendableTypeDef def)
	{
		ShipTargetSelection sel = new ShipTargetSelection(designator);
		sel.setExpendableTypeDef(def);
		return sel;
	}

	@Test
	public void launchTakesTheLoadOutOfItsOwnLauncher()
	{
		ExpendableTypeDef drone = new ExpendableTypeDef("Type-I", "Medium", new Vector(Arrays.asList(new String[] { "Standard" })));
		ExpendableTypeDef torpedo = new ExpendableTypeDef("Plasma-G", "32", new Vector(Arrays.asList(new String[] { "Standard" })));
		ExpendableBox rack = new ExpendableBox(40, "A");
		rack.addExpendable(drone);
		rack.addExpendable(drone);
		// The rack and the tube share designator A, so takeLoads must pick the launcher by the
		// selected load as well as by the designator.
		PlasmaLauncher tube = new PlasmaLauncher(45, "A", 1, 1);
		tube.setLoadedWith(torpedo);
		SFBMovingGamePiece unit = new SFBMovingGamePiece();
		unit.setDroneRacks(new Vector(Arrays.asList(new Object[] { rack })));
		unit.setPlasmaLaunchers(new Vector(Arrays.asList(new Object[] { tube })));

		LaunchSeekingWeaponDlg.takeLoads(unit, 3, new ShipTargetSelection[] { launch("A", drone) });
		// Launching one drone takes one of the two out of the rack.
		assertEquals("one of the two drones is gone", 1, rack.getNumOfExpendables());

		LaunchSeekingWeaponDlg.takeLoads(unit, 2, new ShipTargetSelection[] { launch("A", torpedo) });
		// The torpedo launch empties the tube and leaves its loaded definition null.
		assertNull(tube.getLoadedWith());
		assertEquals("the drone rack of the same designator is left alone", 1, rack.getNumOfExpendables());

		assertEquals("mass drivers launch drones", "Drone", MultiShipLaunchSeekingWeaponPanel.getCounterType(15));
		// Launcher kind 13 gives a Plasma counter.
		assertEquals("Plasma", MultiShipLaunchSeekingWeaponPanel.getCounterType(13));
	}
}
