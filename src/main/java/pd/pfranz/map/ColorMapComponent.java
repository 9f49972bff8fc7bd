package pd.pfranz.map;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Shows a whole Map, with its overlay colors, at the map's own pixel size.
 */
public class ColorMapComponent extends JComponent {
	private static final long serialVersionUID = 1L;

	private Map map;

	public ColorMapComponent(Map map) {
		this.map = map;
	}

	public Map getMap() {
		return map;
	}

	public Dimension getPreferredSize() {
		// The preferred size is the whole board, so a scroll pane around this component can reach
		// every cell.
		Point size = map.getBoardSize();
		return new Dimension(size.x, size.y);
	}

	protected void paintComponent(Graphics g) {
		// This component is the image observer, so images that finish loading cause a repaint.
		map.draw(g, new Rectangle(0, 0, getWidth(), getHeight()), this);
	}
}
