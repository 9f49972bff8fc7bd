package gub.charts;

import gub.GUB;
import gub.Util;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Weapon charts (rows by die roll, columns by range) with a fire button: it rolls a die, looks up
 * the result of the chart on show at the chosen range and sends it to the room.
 */
public class WeaponChartsDlg extends ChartsDlg implements ActionListener {
	GamePlugin plugin;
	String style;
	JSpinner range = new JSpinner(new SpinnerNumberModel(0, 0, 999, 1));

	/**
	 * @param style the chat style the results are sent in
	 */
	public WeaponChartsDlg(String title, String chartKey, GamePlugin plugin, String style) {
		super(title, chartKey);
		this.plugin = plugin;
		this.style = style;
		JPanel panel = new JPanel();
		panel.add(new JLabel("Range:"));
		panel.add(range);
		JButton fire = new JButton("Roll and Send");
		fire.addActionListener(this);
		panel.add(fire);
		getContentPane().add(panel, BorderLayout.SOUTH);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		Charts.Chart chart = getSelectedChart();
		// No tab means no chart is loaded, so nothing is rolled.
		if (chart == null) {
			return;
		}
		int r = ((Integer)range.getValue()).intValue();
		int[] dice = Util.rollDice(1, 6);
		// A null roll sends nothing to the room.
		if (dice == null) {
			return;
		}
		int roll = dice[0];
		// The die roll picks the row and the range picks the column.
		String result = chart.lookup(roll, r);
		// A missing cell is still reported, so the room sees the roll either way.
		plugin.sendMessage(GUB.getGUB().getUserName() + " fires " + chart.getName() + " at range " + r
				+ ", rolls " + roll + ": " + (result == null ? "no result in the chart" : result), style);
	}
}
