/*
 * Checks the static helpers of ChangeSpeedPlotDlg: createPlot cuts a SpeedPlot at an impulse and
 * appends the new speed there, and calcCost charges only for speeding up.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChangeSpeedPlotDlgTest
{
	@Test
	public void newSpeedReplacesTheRestOfThePlot()
	{
		SpeedPlot plot = new SpeedPlot("10,20@9,4@25");
		// Cut at impulse 12, 10 and 20@9 stay and 4@25 is replaced by 16@12; at impulse 1 nothing
		// of the old plot remains.
		assertEquals("10@1,20@9,16@12", ChangeSpeedPlotDlg.createPlot(plot, 16, 12));
		assertEquals("24@1", ChangeSpeedPlotDlg.createPlot(plot, 24, 1));
	}

	@Test
	public void onlySpeedingUpCosts()
	{
		SpeedPlot plot = new SpeedPlot("10,20@9");
		// At impulse 5 the speed is 10, so 15 costs 5 × 1.0; at impulse 12 it is already 20.
		assertEquals(5.0, ChangeSpeedPlotDlg.calcCost(plot, 15, 5, 1.0, false), 0.001);
		assertEquals(0.0, ChangeSpeedPlotDlg.calcCost(plot, 15, 12, 1.0, false), 0.001);
		assertEquals("impulse power pays the first point", 0.5, ChangeSpeedPlotDlg.calcCost(new SpeedPlot("0"), 2, 3, 0.5, true), 0.001);
	}
}
