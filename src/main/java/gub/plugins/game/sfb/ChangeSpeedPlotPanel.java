package gub.plugins.game.sfb;

/**
 * A speed plot panel for a change during the turn: the impulses up to and including the current
 * one (impulse is 0-based) cannot change, and the plot the turn started with is shown under the
 * new one with the extra energy the change costs.
 */
public class ChangeSpeedPlotPanel extends SpeedPlotPanel
{
	boolean initialUseImpulse;

	public ChangeSpeedPlotPanel(String speedPlot, int impulse, double movementCost, boolean useImpulse)
	{
		// The panel is given the first impulse that may change, one past the current one.
		super(speedPlot, impulse + 1, movementCost, useImpulse);
		initialPlot = "";
	}

	public void setInitialSpeedPlot(String plot)
	{
		// Null is stored as an empty plot.
		initialPlot = plot == null ? "" : plot;
		updateDisplay();
	}

	public void setInitialUseImpulse(boolean b)
	{
		initialUseImpulse = b;
		updateDisplay();
	}

	/** The energy the new plot costs over the initial one, never below 0. */
	public double getChangeCost()
	{
		// A negative movement cost means no charge, and updateDisplay then leaves the cost out.
		if (movementCost < 0)
			return 0;
		double cost = getMovementEnergy(getSpeedPlot(), movementCost, useImpulseForMovement())
				- getMovementEnergy(initialPlot, movementCost, initialUseImpulse);
		return Math.max(cost, 0);
	}

	protected void updateDisplay()
	{
		super.updateDisplay();
		if (initialPlot != null && movementCost >= 0)
			energy.setText(energy.getText() + "  Change Cost: " + gub.Util.round(getChangeCost(), 3) + " ");
	}
}
