package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

/**
 * Base model of a chart laid out by impulses and speeds.
 */
public abstract class SpeedChartTableModel extends AbstractTableModel
{
	protected int numOfImpulses = SpeedPlot.NUM_OF_IMPULSES;

	public SpeedChartTableModel()
	{
	}

	public SpeedChartTableModel(int numOfImpulses)
	{
		this.numOfImpulses = numOfImpulses;
	}

	public void setNumberOfImpulses(int num)
	{
		numOfImpulses = num;

		// A structure change makes tables rebuild their columns, since the chart's layout depends
		// on the impulse count.
		fireTableStructureChanged();
	}
}
