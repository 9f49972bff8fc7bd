/*
 * Checks how SpeedPlotPanel edits a plot of speed@impulse entries and computes movement energy,
 * and how ChangeSpeedPlotPanel prices a speed change made partway through a turn.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpeedPlotPanelTest
{
	@Test
	public void speedSetOnAnImpulseRunsToTheEndOfTheTurn()
	{
		SpeedPlotPanel panel = new SpeedPlotPanel("10", 8, 1.0, false);
		// A speed set on an impulse holds until the end of the turn, so 20 from impulse 9 replaces
		// the 4 set from impulse 25.
		panel.setSpeed(25, 4);
		panel.setSpeed(9, 20);
		assertEquals("a later speed is replaced", "10@1,20@9", panel.getSpeedPlot());
		panel.setSpeed(5, 0);
		assertEquals("impulses up to 8 are fixed", "10@1,20@9", panel.getSpeedPlot());

		// Spaces are dropped, and an entry without @ starts on impulse 1.
		panel.setSpeedPlot("10, 20@9, 4@25");
		assertEquals("10@1,20@9,4@25", panel.getSpeedPlot());
		panel.setSpeedPlot("x@y");
		assertEquals("an unreadable plot is ignored", "10@1,20@9,4@25", panel.getSpeedPlot());
		assertEquals("", new SpeedPlotPanel("", 0, 1.0, false).getSpeedPlot());
	}

	@Test
	public void movementEnergy()
	{
		// 16 moves at 0.5: the first paid with 1 when moving with impulse power
		assertEquals(8.5, SpeedPlotPanel.getMovementEnergy("16", 0.5, true), 0.001);
		// Without impulse power, 16 moves at 0.5 cost 16 × 0.5 = 8.
		assertEquals(8.0, SpeedPlotPanel.getMovementEnergy("16", 0.5, false), 0.001);
		assertEquals(0.0, SpeedPlotPanel.getMovementEnergy("0", 0.5, true), 0.001);

		ChangeSpeedPlotPanel change = new ChangeSpeedPlotPanel("16", 10, 0.5, false);
		change.setInitialSpeedPlot("16");
		change.setSpeed(17, 32);
		assertEquals("16@1,32@17", change.getSpeedPlot());
		// At 32 a ship moves on every impulse, 16 moves over impulses 17–32, against 8 at speed
		// 16. The 8 extra moves at 0.5 cost 4.
		assertEquals("8 moves more at 0.5", 4.0, change.getChangeCost(), 0.001);
		change.setSpeed(12, 0);
		assertEquals("slowing down costs nothing", 0.0, change.getChangeCost(), 0.001);
		change.setSpeed(11, 32);
		// With 10 impulses fixed, impulse 11 can no longer change, so the plot stays as it was.
		assertEquals("impulse 11 (0-based 10) is under way", "16@1,0@12", change.getSpeedPlot());
	}
}
