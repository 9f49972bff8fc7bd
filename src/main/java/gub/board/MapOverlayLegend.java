/*
 * A modeless dialog showing one label per legend entry of a map overlay, each with a 16-pixel
 * colour square. setMapOverlay empties the list and rebuilds it each time it is called, so the
 * dialog can be reused when the overlay changes, and then resizes the window to fit.
 */
package gub.board;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import pd.pfranz.map.MapOverlay;

/**
 * Lists the named colours of the board's map overlay.
 */
public class MapOverlayLegend extends JDialog implements RestoreSavePosition {
	/**
	 * A single column whose row count grows with each label added, with 2-pixel gaps.
	 */
	JPanel entries = new JPanel(new GridLayout(0, 1, 2, 2));

	public MapOverlayLegend(JFrame owner, String title, MapOverlay overlay) {
		super(owner, title, false);
		getContentPane().add(new JScrollPane(entries));
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setMapOverlay(overlay);
	}

	public String getWindowName() {
		return "MapOverlayLegend";
	}

	public void setMapOverlay(MapOverlay overlay) {
		entries.removeAll();
		// A null overlay is treated as an empty legend, so the placeholder label is shown instead
		// of failing.
		Vector legend = overlay == null ? new Vector() : overlay.getLegend();
		if (legend.size() == 0) {
			entries.add(new JLabel("The map has no overlay legend."));
		}
		for (int i = 0; i < legend.size(); i++) {
			MapOverlay.LegendEntry entry = (MapOverlay.LegendEntry)legend.elementAt(i);
			entries.add(new JLabel(entry.getName(), new Swatch(entry.getColor()), SwingConstants.LEFT));
		}
		// Packing after each rebuild fits the window to the new number of rows.
		pack();
	}

	static class Swatch implements Icon {
		Color color;

		Swatch(Color color) {
			this.color = color;
		}

		public int getIconWidth() {
			return 16;
		}

		public int getIconHeight() {
			return 16;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(color);
			g.fillRect(x, y, 16, 16);
			g.setColor(Color.black);
			// A 15-pixel outline spans pixels 0 to 15, so the black border lies on the outer edge
			// of the 16x16 fill.
			g.drawRect(x, y, 15, 15);
		}
	}
}
