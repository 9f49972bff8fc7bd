package gub.plugins.game.sfb;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The turn mode chart: for each turn mode name, the hexes a unit must move straight before it may
 * turn, one value per speed starting at speed 1. The chart file has one line per mode,
 * "name,v1,v2,...", with "#" comment lines.
 */
public class TurnModeChart
{
	Hashtable<String, TurnMode> modes = new Hashtable<String, TurnMode>();

	/**
	 * Reads the chart from a file or, when no such file exists, from the class path. Returns null
	 * when it cannot be read.
	 */
	public static TurnModeChart loadChart(String path)
	{
		TurnModeChart chart = new TurnModeChart();

		try
		{
			for(Vector<String> row : SSD.readDataFile(path))
			{
				// The first field is the mode name and the rest its values. A later line with the
				// same name replaces an earlier one.
				chart.modes.put(row.elementAt(0), new TurnMode(SSD.toInts(row, 1)));
			}
		}
		catch(IOException | RuntimeException e)
		{
			// One bad line, such as a non-number failing in toInts, loses the whole chart rather
			// than that line.
			e.printStackTrace();

			return null;
		}

		return chart;
	}

	/**
	 * @return the named mode, or null when the chart has none by that name
	 */
	public TurnMode getMode(String name)
	{
		if(name == null)
			return null;

		// The name is trimmed here but the chart keys are not, so a key read with spaces never
		// matches.
		return modes.get(name.trim());
	}

	public static class TurnMode
	{
		int[] mode;

		public TurnMode(int[] mode)
		{
			this.mode = mode;
		}

		/**
		 * Entry i is the turn mode at speed i + 1.
		 */
		public int[] getMode()
		{
			return mode;
		}
	}
}
