/*
 * Loads the turn mode chart and looks modes up by name, with surrounding spaces ignored; an
 * unknown name or a missing file gives null rather than an exception.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TurnModeChartTest
{
	@Test
	public void modeLookup()
	{
		TurnModeChart chart = TurnModeChart.loadChart("data/sfbol/turnmode.chart");

		assertEquals(32, chart.getMode("B").getMode().length);
		assertEquals(2, chart.getMode(" C ").getMode()[3]);
		assertNull(chart.getMode("ZZ"));
		assertNull(TurnModeChart.loadChart("data/sfbol/no_such.chart"));
	}
}
