package gub.board;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import pd.pfranz.map.BoardLocation;

/**
 * A round coloured marker lying on the board, such as the dot that shows where an added piece
 * goes. A draggable dot follows the mouse.
 */
public class GUBColorDot extends JComponent {
	Color color;
	int dotSize;
	boolean draggable;
	Point dragStart;

	public GUBColorDot(Color color, int size, boolean draggable) {
		this.color = color;
		this.draggable = draggable;
		setDotSize(size);
		if (draggable) {
			MouseAdapter drag = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					dragStart = e.getPoint();
				}

				// The event point is in the dot's own coordinates, so adding its offset from the
				// press point keeps the same spot of the dot under the pointer.
				public void mouseDragged(MouseEvent e) {
					if (dragStart != null) {
						setLocation(getX() + e.getX() - dragStart.x, getY() + e.getY() - dragStart.y);
						// The parent is repainted too, so the area the dot just left is redrawn.
						if (getParent() != null) {
							getParent().repaint();
						}
					}
				}

				public void mouseReleased(MouseEvent e) {
					dragStart = null;
				}
			};
			addMouseListener(drag);
			addMouseMotionListener(drag);
		}
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
		repaint();
	}

	public int getDotSize() {
		return dotSize;
	}

	/**
	 * Resizes the dot, keeping its centre where it was.
	 */
	public void setDotSize(int size) {
		if (size < 2) {
			size = 2;
		}
		if (dotSize == 0) {
			setSize(size, size);
		} else {
			int cx = getX() + dotSize / 2;
			int cy = getY() + dotSize / 2;
			setBounds(cx - size / 2, cy - size / 2, size, size);
		}
		dotSize = size;
		repaint();
	}

	public boolean isDraggable() {
		return draggable;
	}

	/**
	 * The cell under the dot's centre; null when the dot is not on a board.
	 */
	public BoardLocation getBoardLocation() {
		if (!(getParent() instanceof BaseGameBoard)) {
			return null;
		}
		return ((BaseGameBoard)getParent()).calcBoardLocation(getX() + getWidth() / 2, getY() + getHeight() / 2);
	}

	/**
	 * Moves the dot to the centre of the cell under its centre.
	 */
	public void snapToBoardLocation() {
		BoardLocation loc = getBoardLocation();
		if (loc == null) {
			return;
		}
		Point center = ((BaseGameBoard)getParent()).getCenterOfBoardLocation(loc);
		setLocation(center.x - getWidth() / 2, center.y - getHeight() / 2);
	}

	protected void paintComponent(Graphics g) {
		g.setColor(color);
		// The oval is drawn one pixel short of the size so its outline stays inside the component.
		g.fillOval(0, 0, dotSize - 1, dotSize - 1);
		g.setColor(Color.black);
		g.drawOval(0, 0, dotSize - 1, dotSize - 1);
	}
}
