package gub.plugins.game.sfb;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.pfranz.ui.UIUtil;

/**
 * Modal dialog, shown by its constructor, for a unit's speed change during the turn: a new speed
 * from a later impulse to the end of the turn, replacing the rest of the speed plot. Speeding up
 * over the speed the plot had there costs the movement cost per point of speed, taken from
 * reserve power; a unit moving with impulse power has its first point of speed paid by it.
 */
public class ChangeSpeedPlotDlg extends JDialog implements ActionListener, ChangeListener {
	SpeedPlot plot;
	double movementCost;
	boolean useImpulse;
	JSpinner speed;
	JSpinner startImpulse;
	JLabel cost = new JLabel();
	String newPlot;
	double changeCost;

	/**
	 * @param currentImpulse the impulse now, 0-based; the change can start on the next impulse
	 */
	public ChangeSpeedPlotDlg(Frame frame, String title, String speedPlot, int currentImpulse, double movementCost, boolean useImpulse) {
		super(frame, title, true);
		plot = new SpeedPlot(speedPlot);
		this.movementCost = movementCost;
		this.useImpulse = useImpulse;

		// currentImpulse is 0-based, so +1 is the current impulse in the plot's numbering and +2
		// the next; capped so the spinner's minimum never exceeds its maximum.
		int first = Math.min(currentImpulse + 2, SpeedPlot.NUM_OF_IMPULSES);
		int now = plot.getSpeed(currentImpulse + 1);
		// No speed at the current impulse comes back as Integer.MIN_VALUE and starts the spinner
		// at 0.
		speed = new JSpinner(new SpinnerNumberModel(Math.max(now, 0), 0, 99, 1));
		startImpulse = new JSpinner(new SpinnerNumberModel(first, first, SpeedPlot.NUM_OF_IMPULSES, 1));
		speed.addChangeListener(this);
		startImpulse.addChangeListener(this);

		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Speed plot:"));
		fields.add(new JLabel(speedPlot == null ? "" : speedPlot));
		fields.add(new JLabel("Speed on impulse " + (currentImpulse + 1) + ":"));
		fields.add(new JLabel(now == Integer.MIN_VALUE ? "-" : "" + now));
		fields.add(new JLabel("New speed:"));
		fields.add(speed);
		fields.add(new JLabel("From impulse:"));
		fields.add(startImpulse);
		fields.add(new JLabel("Reserve power cost:"));
		fields.add(cost);

		JPanel buttons = UIUtil.getOkCancelButtons(this, this);

		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Fills the cost label once before any spinner changes.
		stateChanged(null);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(frame);
		setVisible(true);
	}

	/** The new plot, or null when cancelled. */
	public String getSpeedPlot() {
		return newPlot;
	}

	/** Reserve power the change costs; 0 when cancelled. */
	public double getChangeCost() {
		return changeCost;
	}

	int getNewSpeed() {
		return ((Number)speed.getValue()).intValue();
	}

	int getStartImpulse() {
		return ((Number)startImpulse.getValue()).intValue();
	}

	/** The plot's breaks before the start impulse, then the new speed from it on. */
	static String createPlot(SpeedPlot plot, int newSpeed, int start) {
		StringBuffer buf = new StringBuffer();
		List<SpeedPlot.SpeedImpulse> breaks = plot.getSpeedBreaks();
		for (int i = 0; i < breaks.size(); i++) {
			SpeedPlot.SpeedImpulse si = breaks.get(i);
			// Breaks at or after the start are dropped: breaks 8 from 1 and 12 from 20, with 16
			// from 10, give "8@1,16@10".
			if (si.startingImpulse >= start)
				break;
			buf.append(si.speed).append('@').append(si.startingImpulse).append(',');
		}
		buf.append(newSpeed).append('@').append(start);
		return buf.toString();
	}

	/** Movement cost times the points of speed gained over the plotted speed. */
	static double calcCost(SpeedPlot plot, int newSpeed, int start, double movementCost, boolean useImpulse) {
		int old = plot.getSpeed(start);
		if (old == Integer.MIN_VALUE)
			old = 0;
		int free = useImpulse ? 1 : 0;
		// With impulse power the first point is free: 0 to 3 gains 2, 4 to 6 gains 2, and slowing
		// down costs 0.
		int gain = Math.max(newSpeed - free, 0) - Math.max(old - free, 0);
		return (gain > 0) ? gain * movementCost : 0;
	}

	public void stateChanged(ChangeEvent e) {
		cost.setText("" + Util.round(calcCost(plot, getNewSpeed(), getStartImpulse(), movementCost, useImpulse), 2));
	}

	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			// Set only on OK, so a cancelled dialog leaves newPlot null and changeCost 0.
			newPlot = createPlot(plot, getNewSpeed(), getStartImpulse());
			changeCost = calcCost(plot, getNewSpeed(), getStartImpulse(), movementCost, useImpulse);
		}
		dispose();
	}
}
