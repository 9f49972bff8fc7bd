/*
 * Shows the plugin's map on a private clone with 6-pixel cells and no labels, sized to the board
 * when the board reports a size, inside a scroll pane. A click turns a mini-map point into a board
 * location and centres the real board on that cell. When board-as-image is on, the drawn map is
 * cached in a BufferedImage. Both repaint and setBoardAsImage discard that cache, so the next
 * paint draws the map again.
 */
package gub.board;

import gub.plugins.game.GamePlugin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

/**
 * A small copy of the board's map with the pieces marked on it by the plugin. Clicking a cell
 * scrolls the board to that cell.
 */
public class MiniMapDialog extends JDialog implements MiniMapUI, RestoreSavePosition {
	public static final int MINI_CELL_SIZE = 6;

	GamePlugin plugin;
	Map map;
	boolean boardAsImage;
	Image image;
	MapView view;

	public MiniMapDialog(JFrame owner, String title, GamePlugin plugin) {
		super(owner, title, false);
		this.plugin = plugin;
		// The clone keeps the small cell size and the hidden labels off the board's own map.
		map = plugin.getGameDefinition().getMap().cloneMap();
		map.setCellSize(MINI_CELL_SIZE);
		map.setDrawLabels(false);
		GameBoard board = plugin.getGameController().getGameBoard();
		if (board != null && board.getBoardSize() != null) {
			map.setMapSize(board.getBoardSize());
		}
		view = new MapView();
		view.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				centerBoardOn(e.getPoint());
			}
		});
		setContentPane(new JScrollPane(view));
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
	}

	public String getWindowName() {
		return "MiniMapDialog";
	}

	public Map getMap() {
		return map;
	}

	public void setBoardAsImage(boolean b) {
		boardAsImage = b;
		image = null;
	}

	/**
	 * Clearing the cache makes overlay changes appear. The revalidate is needed because the view's
	 * preferred size follows the map's board size.
	 */
	public void repaint() {
		image = null;
		if (view != null) {
			view.revalidate();
			view.repaint();
		}
		super.repaint();
	}

	/** Scrolls the board so the cell under pt (a point of the mini map) is in the middle. */
	void centerBoardOn(Point pt) {
		GameBoard board = plugin.getGameController().getGameBoard();
		// A point outside every cell gives no location, and the click is then ignored.
		BoardLocation loc = map.getLocation(pt);
		if (board == null || loc == null) {
			return;
		}
		Point center = board.getCenterOfBoardLocation(loc);
		board.centerBoard(center.x, center.y);
	}

	class MapView extends JComponent {
		public Dimension getPreferredSize() {
			Point size = map.getBoardSize();
			return new Dimension(size.x, size.y);
		}

		protected void paintComponent(Graphics g) {
			Point size = map.getBoardSize();
			Rectangle rect = new Rectangle(0, 0, size.x, size.y);
			if (!boardAsImage) {
				map.draw(g, rect, this);
				return;
			}
			if (image == null) {
				// BufferedImage rejects a zero width or height, so an empty 0x0 map gets a 1x1
				// image.
				image = new BufferedImage(Math.max(1, size.x), Math.max(1, size.y), BufferedImage.TYPE_INT_RGB);
				Graphics ig = image.getGraphics();
				// A TYPE_INT_RGB image starts black, so the background is filled first for any
				// pixels the map leaves undrawn.
				ig.setColor(getBackground());
				ig.fillRect(0, 0, size.x, size.y);
				map.draw(ig, rect, this);
				ig.dispose();
			}
			g.drawImage(image, 0, 0, this);
		}
	}
}
