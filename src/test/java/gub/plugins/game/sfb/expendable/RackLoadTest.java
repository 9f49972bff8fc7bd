/*
 * Loads the expendable types and box definitions that ExpendableBox and ExpendableTableModel need.
 * It then checks a drone rack's space and count limits and how DroneDefDlg reports conflicting
 * packages.
 */
package gub.plugins.game.sfb.expendable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class RackLoadTest
{
	@BeforeClass
	public static void loadData()
	{
		ExpendableType.loadTypes("data/sfbol/expendable.types", "data/sfbol", true);
		ExpendableBoxDef.loadExpendable("data/sfbol/expendable.box_def");
	}

	static ExpendableTypeDef drone(String frame)
	{
		return new ExpendableTypeDef(frame, "Medium", new Vector(Arrays.asList(new String[] { "Standard" })));
	}

	/** Rack kind 40 holds 4 spaces in at most 4 drones. */
	@Test
	public void loadOverTheRackSizeIsRefused()
	{
		Vector racks = new Vector();
		racks.add(new ExpendableBox(40, "A"));
		ExpendableTableModel model = new ExpendableTableModel(null, racks);
		ExpendableBox rack = model.getExpendableBox(0);

		assertTrue(model.isRoomForDrone(0, drone("Type-IV")));
		rack.addExpendable(drone("Type-IV"));
		rack.addExpendable(drone("Type-I"));
		assertTrue(model.isRoomForDrone(0, drone("Type-I")));
		rack.addExpendable(drone("Type-I"));
		// Type-IV takes 2 spaces and each Type-I takes 1, so 2 + 1 + 1 = 4 fills the rack.
		assertEquals(4.0, rack.getTotalSizeUsed(), 0.001);
		// A full rack refuses any further drone.
		assertFalse("no space left", model.isRoomForDrone(0, drone("Type-VI")));

		// Both removals take index 0, the Type-IV and then one Type-I, leaving one Type-I.
		rack.removeExpendable(0);
		rack.removeExpendable(0);
		rack.addExpendable(drone("Type-VI"));
		rack.addExpendable(drone("Type-VI"));
		rack.addExpendable(drone("Type-VI"));
		// One Type-I plus three Type-VI make four drones, so a fifth is refused on count.
		assertFalse("four drones at most", model.isRoomForDrone(0, drone("Type-VI")));
		// A null definition is never room-checked as fitting.
		assertFalse(model.isRoomForDrone(0, null));
	}

	@Test
	public void conflictingPackagesAreFound()
	{
		ExpendableType type = ExpendableType.getType("AlphaDrones");
		// The first conflicting pair in list order is named as "X and Y"; with no conflict the
		// result is null.
		assertEquals("ECM and Sensor", DroneDefDlg.findConflict(Arrays.asList(new Object[] {
			type.getPackageType("Standard"), type.getPackageType("ECM"), type.getPackageType("Sensor") })));
		assertNull(DroneDefDlg.findConflict(Arrays.asList(new Object[] { type.getPackageType("ECM"), type.getPackageType("Armor") })));
	}
}
