/*
 * Parses speed@impulse entries, written in any order, into a SpeedPlot and reads the speed for
 * each impulse of a 32-impulse turn and the moves over that turn.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpeedPlotTest
{
	@Test
	public void speedOfEachImpulse()
	{
		// Entries are sorted by starting impulse, and the bare 10 starts on impulse 1.
		SpeedPlot plot = new SpeedPlot("4@25, 10, 20@9");

		assertEquals(10, plot.getSpeed(1));
		assertEquals(10, plot.getSpeed(8));
		assertEquals(20, plot.getSpeed(9));
		assertEquals(4, plot.getSpeed(32));
		// Impulse 33 is past the end of the turn, and an empty plot has no speed, so both give
		// Integer.MIN_VALUE.
		assertEquals(Integer.MIN_VALUE, plot.getSpeed(33));
		assertEquals(Integer.MIN_VALUE, new SpeedPlot("").getSpeed(1));
		assertEquals(3, plot.getSpeedBreaks().size());
		assertEquals(9, plot.getSpeedBreaks().get(1).startingImpulse);
	}

	@Test
	public void movesOverTheTurn()
	{
		assertEquals(16, new SpeedPlot("16").numOfMoves());
		assertEquals(40, new SpeedPlot("40").numOfMoves());
		assertEquals(0, new SpeedPlot("0").numOfMoves());
		// speed 32 on impulses 1-16 and 0 afterwards
		assertEquals(16, new SpeedPlot("32,0@17").numOfMoves());
	}
}
