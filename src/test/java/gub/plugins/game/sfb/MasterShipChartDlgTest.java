/*
 * Loads the master ship chart singleton and checks its races, entry counts and a value. Then, only
 * when a display exists, it builds MasterShipChartDlg on the event thread and checks that picking
 * a race in raceList filters the table.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MasterShipChartDlgTest
{
	@Test
	public void listsRacesAndShips() throws Exception
	{
		MasterShipChart.loadMasterShipChart("master_ship.chart", "data/sfbol", true);
		MasterShipChart msc = MasterShipChart.getMasterShipChart();
		assertEquals(Arrays.asList("Federation", "Klingon", "Orion"), msc.getRaces());
		assertEquals(2, msc.getEntriesForRace("Klingon").size());
		assertEquals("121", msc.getEntry("Klingon", "D7").getValue("bpv"));

		// Everything after this needs a display; headless runs skip it instead of failing.
		assumeFalse(GraphicsEnvironment.isHeadless());
		final MasterShipChartDlg[] dlg = new MasterShipChartDlg[1];
		// The one-element array carries the dialog out of the lambda, and invokeAndWait keeps all
		// Swing work on the event thread.
		SwingUtilities.invokeAndWait(() -> dlg[0] = new MasterShipChartDlg(null, false));
		try {
			// Before a race is picked the table has 3 rows; picking Orion leaves 1.
			assertEquals(3, dlg[0].table.getRowCount());
			SwingUtilities.invokeAndWait(() -> dlg[0].raceList.setSelectedItem("Orion"));
			JTable table = dlg[0].table;
			assertEquals(1, table.getRowCount());
			assertEquals("CR", table.getValueAt(0, 0));
		} finally {
			SwingUtilities.invokeAndWait(() -> dlg[0].dispose());
		}
	}
}
