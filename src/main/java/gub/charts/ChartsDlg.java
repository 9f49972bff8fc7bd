package gub.charts;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * Shows the charts loaded under a key, one tab per chart.
 */
public class ChartsDlg extends JFrame {
	protected String chartKey;
	protected JTabbedPane tabs = new JTabbedPane();
	protected Vector charts;

	public ChartsDlg(String title, String chartKey) {
		super(title);
		this.chartKey = chartKey;
		charts = Charts.getCharts(chartKey);
		for (int i = 0; i < charts.size(); i++) {
			Charts.Chart chart = (Charts.Chart)charts.elementAt(i);
			Vector rows = chart.getRows();
			Object[][] data = new Object[rows.size()][];
			// Each row is a String[], which copyInto stores into the Object[][] as it is.
			rows.copyInto(data);
			JTable table = new JTable(pad(data, chart.getColumnNames().length), chart.getColumnNames());
			// Disabled so the cells can be neither edited nor selected.
			table.setEnabled(false);
			tabs.addTab(chart.getName(), new JScrollPane(table));
		}
		// With no charts, a label takes the place of the tabs.
		if (charts.size() == 0) {
			getContentPane().add(new JLabel("No charts are loaded for " + chartKey), BorderLayout.CENTER);
		} else {
			getContentPane().add(tabs, BorderLayout.CENTER);
		}
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
	}

	/** The chart of the tab on show; null if there is none. */
	public Charts.Chart getSelectedChart() {
		int i = tabs.getSelectedIndex();
		// Tabs are added in chart order, so the tab index is also the chart index.
		return i < 0 ? null : (Charts.Chart)charts.elementAt(i);
	}

	/** Rows as wide as the headings, so short rows do not break the table. */
	static Object[][] pad(Object[][] data, int width) {
		for (int i = 0; i < data.length; i++) {
			if (data[i].length < width) {
				Object[] row = new Object[width];
				System.arraycopy(data[i], 0, row, 0, data[i].length);
				data[i] = row;
			}
		}
		return data;
	}
}
