package gub.plugins.game.sfb;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

/**
 * Edits a unit's speed plot: the plot as text ("10,20@9") and as a row with the speed of every
 * impulse, with the moves it makes and the energy those moves cost. The impulses up to
 * fixedImpulses cannot be changed (33 or more: nothing can). Typing a speed on an impulse sets it
 * from that impulse to the end of the turn.
 */
public class SpeedPlotPanel extends JPanel implements ActionListener
{
	/**
	 * Entry i is the speed on impulse i + 1. Integer.MIN_VALUE marks an impulse without a speed,
	 * which the table shows as an empty cell.
	 */
	protected int[] speeds = new int[SpeedPlot.NUM_OF_IMPULSES];
	protected int fixedImpulses;
	protected double movementCost;
	/** A plot shown above the edited one (the plot before a change), null for none. */
	protected String initialPlot;
	JTextField plotText = new JTextField(20);
	JCheckBox useImpulse = new JCheckBox("Use impulse power for movement");
	JLabel energy = new JLabel();
	JTable table;
	PlotModel model = new PlotModel();
	EventListenerList changeListeners = new EventListenerList();

	public SpeedPlotPanel(String speedPlot, int fixedImpulses, double movementCost, boolean useImpulse)
	{
		super(new BorderLayout());
		this.fixedImpulses = fixedImpulses;
		this.movementCost = movementCost;
		// A unit with all 32 impulses fixed gets a text field and check box that cannot be edited;
		// the table's own cell check locks the rest.
		boolean readonly = fixedImpulses >= SpeedPlot.NUM_OF_IMPULSES;

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
		top.add(new JLabel("Speed Plot: "));
		top.add(plotText);
		plotText.setEditable(!readonly);
		plotText.addActionListener(this);
		plotText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)
			{
				readPlotText();
			}
		});
		table = new JTable(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getColumnModel().getColumn(0).setPreferredWidth(60);
		// Column n shows impulse n; column 0 holds the row labels.
		for (int i = 1; i <= SpeedPlot.NUM_OF_IMPULSES; i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(28);
		// Tall enough for three rows, the most the model ever has.
		table.setPreferredScrollableViewportSize(new java.awt.Dimension(720, table.getRowHeight() * 3));

		JPanel bottom = new JPanel();
		bottom.setLayout(new BoxLayout(bottom, BoxLayout.X_AXIS));
		this.useImpulse.setSelected(useImpulse);
		this.useImpulse.setEnabled(!readonly);
		this.useImpulse.addActionListener(this);
		bottom.add(this.useImpulse);
		bottom.add(javax.swing.Box.createHorizontalGlue());
		bottom.add(energy);

		add(top, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);
		// Called last because it fills the text field and energy label, which must exist by then.
		setSpeedPlot(speedPlot);
	}

	public void addChangeListener(ChangeListener l)
	{
		changeListeners.add(ChangeListener.class, l);
	}

	protected void fireChange()
	{
		updateDisplay();
		Object[] list = changeListeners.getListenerList();
		// The list holds class and listener pairs, so the odd indexes are the listeners. Walking
		// from the end calls the listener added last first.
		for (int i = list.length - 1; i >= 0; i -= 2)
			((ChangeListener)list[i]).stateChanged(new ChangeEvent(this));
	}

	/** The plot in its text form, "" when no impulse has a speed. */
	public String getSpeedPlot()
	{
		StringBuffer buf = new StringBuffer();
		// Starting below any real speed skips leading impulses without a speed, and each run of
		// equal speeds adds one entry. For example, 10 on impulses 1 to 8 and 20 on 9 to 32 give
		// "10,20@9" as "10@1,20@9".
		int previous = Integer.MIN_VALUE;
		for (int i = 0; i < speeds.length; i++) {
			if (speeds[i] == previous)
				continue;
			previous = speeds[i];
			buf.append(buf.length() > 0 ? "," : "").append(speeds[i]).append('@').append(i + 1);
		}
		return buf.toString();
	}

	/** An unreadable plot leaves the plot as it was. */
	public void setSpeedPlot(String plot)
	{
		try {
			SpeedPlot sp = new SpeedPlot(plot);
			for (int i = 0; i < speeds.length; i++)
				speeds[i] = sp.getSpeed(i + 1);
		} catch (NumberFormatException e) {
			// Listeners are not told, and the red text shows the entry was refused.
			plotText.setForeground(Color.red);
			return;
		}
		fireChange();
	}

	public boolean useImpulseForMovement()
	{
		return useImpulse.isSelected();
	}

	public void setUseImpulseForMovement(boolean b)
	{
		useImpulse.setSelected(b);
		fireChange();
	}

	/** A negative cost (several units with different costs) shows no energy. */
	public void setMovementCost(double cost)
	{
		movementCost = cost;
		updateDisplay();
	}

	/** Sets the speed from the impulse (1 to 32) to the end of the turn; fixed impulses stay. */
	public void setSpeed(int impulse, int speed)
	{
		// The table's column number is passed as the impulse, so this same check also protects
		// edits made in the table.
		if (impulse <= fixedImpulses || impulse < 1 || impulse > speeds.length)
			return;
		// For example, setSpeed(9, 20) sets impulses 9 through 32 to 20.
		Arrays.fill(speeds, impulse - 1, speeds.length, speed);
		fireChange();
	}

	/** Energy the plot's moves cost: the movement cost a move, one move paid with 1 when moving with impulse power. */
	public static double getMovementEnergy(String plot, double movementCost, boolean useImpulse)
	{
		int moves = new SpeedPlot(plot).numOfMoves();
		if (moves == 0)
			return 0;
		if (useImpulse)
			return Util.round((moves - 1) * movementCost + 1, 3);
		return Util.round(moves * movementCost, 3);
	}

	protected void updateDisplay()
	{
		plotText.setText(getSpeedPlot());
		plotText.setForeground(Color.black);
		String text = "Moves: " + new SpeedPlot(getSpeedPlot()).numOfMoves();
		if (movementCost >= 0)
			text += "   Energy: " + getMovementEnergy(getSpeedPlot(), movementCost, useImpulseForMovement()) + (useImpulseForMovement() ? "i" : "");
		energy.setText(text + " ");
		model.fireTableDataChanged();
	}

	void readPlotText()
	{
		// Focus loss and Enter both land here. Text equal to the current plot changes nothing and
		// fires nothing.
		if (plotText.isEditable() && !plotText.getText().trim().equals(getSpeedPlot())) {
			// fixed impulses keep their speeds whatever the text says
			int[] old = speeds.clone();
			setSpeedPlot(plotText.getText());
			// The count is clamped to 0..32: a negative count restores nothing and 33 or more
			// restores every impulse.
			System.arraycopy(old, 0, speeds, 0, Math.min(Math.max(fixedImpulses, 0), speeds.length));
			// setSpeedPlot has already fired with the text's own early speeds, so listeners hear
			// again with the fixed impulses restored.
			fireChange();
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		// Anything other than the text field, here the check box, only needs the energy
		// recomputed.
		if (e.getSource() == plotText)
			readPlotText();
		else
			fireChange();
	}

	/** Rows: the speed of each impulse, the moves made on it, and the initial plot when there is one. */
	class PlotModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return initialPlot == null ? 2 : 3;
		}

		public int getColumnCount()
		{
			return SpeedPlot.NUM_OF_IMPULSES + 1;
		}

		public String getColumnName(int col)
		{
			return col == 0 ? "Impulse" : "" + col;
		}

		public Object getValueAt(int row, int col)
		{
			if (col == 0)
				return row == 0 ? "Speed" : row == 1 ? "Moves" : "Initial";
			// Row 2 re-parses initialPlot on every call. Columns count impulses from 1, the array
			// from 0.
			int speed = row == 2 ? new SpeedPlot(initialPlot).getSpeed(col) : speeds[col - 1];
			if (speed == Integer.MIN_VALUE)
				return "";
			if (row == 1)
				return SpeedPlot.movesOnImpulse(speed, col) > 0 ? "" + SpeedPlot.movesOnImpulse(speed, col) : "-";
			return "" + speed;
		}

		public boolean isCellEditable(int row, int col)
		{
			// Only the speed row is editable, and only past the fixed impulses.
			return row == 0 && col > fixedImpulses;
		}

		public void setValueAt(Object value, int row, int col)
		{
			// Text that is not a number is dropped, and the speed stays.
			try {
				setSpeed(col, Integer.parseInt(value.toString().trim()));
			} catch (NumberFormatException e) {
			}
		}
	}
}
