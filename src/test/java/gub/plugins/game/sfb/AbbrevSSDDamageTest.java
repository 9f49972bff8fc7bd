/*
 * Builds an AbbrevSSD from a two-line text definition and uses its boxes through both the SSD.Box
 * interface and the AbbrevSSD.Box subtype. Damage written to a change buffer is replayed by
 * restoreDamage. Selection and copying return AbbrevSSD.Box arrays. Guard lines parse one entry at
 * a time.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AbbrevSSDDamageTest
{
	/**
	 * The first two numbers of each box line are the x,y that findBoxByExactLocation matches; the
	 * second box carries the named states A and B read by getState.
	 */
	static final String DEFINITION =
		"box:10,20,26,1,0+0,4,12,12\n" +
		"box:40,20,20,A/B,3591+1,2,24,12\n";

	@Test
	public void boxesOfSeveralSystemsTakeAndRestoreDamage()
	{
		AbbrevSSD ssd = new AbbrevSSD(DEFINITION.getBytes());
		SSD.Box shield = ssd.findBoxByExactLocation(10, 20);
		SSD.Box beams = ssd.findBoxByExactLocation(40, 20);

		// The buffer is installed before any damage so the two markDestroyed calls and the state
		// change are captured for restoreDamage.
		ssd.setChangeBuffer(new StringBuffer());
		shield.markDestroyed();
		shield.markDestroyed();
		((AbbrevSSD.Box)beams).setState("B", 2);

		assertEquals(2, shield.getNumOfBoxes());
		assertEquals(1, beams.getState("A"));
		assertEquals(2, beams.getState("B"));

		// Replaying takes the shield from 2 boxes back to 4 and state B from 2 back to 1, so
		// restoreDamage undoes the recorded changes.
		ssd.restoreDamage(ssd.getChangeBuffer().toString());

		assertEquals(4, shield.getNumOfBoxes());
		assertEquals(1, beams.getState("B"));
	}

	@Test
	public void selectionKeepsTheBoxType()
	{
		AbbrevSSD ssd = new AbbrevSSD(DEFINITION.getBytes());

		ssd.selectAll(false);

		// These casts hold only because both arrays are built as AbbrevSSD.Box, not as the base
		// type.
		AbbrevSSD.Box[] selected = (AbbrevSSD.Box[])ssd.getSelectedBoxes();
		AbbrevSSD.Box[] copies = (AbbrevSSD.Box[])ssd.copySelection();

		assertEquals(2, selected.length);
		assertEquals(24, copies[1].getWidth());

		ssd.removeSelectedBoxes();
		assertEquals(0, ssd.getBoxes().length);
	}

	@Test
	public void eachGuardLineKeepsItsOwnWidthAndMarks()
	{
		AbbrevSSD ssd = new AbbrevSSD(DEFINITION.getBytes());
		// Each |-separated entry is read on its own; the expected positions 0, 3 and 1 are the
		// index of the 1 among the values after y.
		List<SSD.GuardPosition> positions = ssd.createGuardPositions(new StringBuffer("10,50,1|10,60,0,0,0,1|10,70,0,1"));
		List<String> found = new ArrayList<String>();
		for (SSD.GuardPosition pos : positions)
			found.add(pos.getY() + ":" + pos.getPosition());
		assertEquals(Arrays.asList("50:0", "60:3", "70:1"), found);
	}
}
