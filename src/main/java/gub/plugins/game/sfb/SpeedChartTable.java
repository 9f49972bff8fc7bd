package gub.plugins.game.sfb;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * A chart with one column per speed. Speeds of interest are marked by selecting their columns.
 */
public class SpeedChartTable extends JTable
{
	public SpeedChartTable(TableModel dm)
	{
		super(dm);

		// Column selection lets a click mark a whole speed. Multiple intervals allow speeds that
		// are not next to each other.
		setColumnSelectionAllowed(true);
		getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	/**
	 * Unmarks every speed.
	 */
	public void clearSpeeds()
	{
		getColumnModel().getSelectionModel().clearSelection();
	}
}
