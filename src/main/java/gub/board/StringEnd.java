/*
 * A draggable dot that belongs to a StringEndPair and is linked to the pair's other end as its
 * partner. Dragging moves it by the mouse's movement and repaints the parent, so the line follows.
 * Releasing snaps it by saving the board location under its centre and moving the centre there.
 * The saved location also lets moveToSavedLocation put the dot back on the same cell after the
 * board's scale changes.
 */
package gub.board;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import pd.pfranz.map.BoardLocation;

/**
 * One end of a string drawn on the board: a round dot the user drags. When dropped it snaps to
 * the centre of the board location under its centre.
 */
public class StringEnd extends JComponent
{
	StringEndPair pair;
	StringEnd partner;
	BoardLocation savedLocation;

	public StringEnd(StringEndPair pair, int size)
	{
		this.pair = pair;
		setDotSize(size);
		Dragger dragger = new Dragger();
		addMouseListener(dragger);
		addMouseMotionListener(dragger);
	}

	public StringEndPair getPair()
	{
		return pair;
	}

	public StringEnd getPartner()
	{
		return partner;
	}

	void setPartner(StringEnd end)
	{
		partner = end;
	}

	public void setDotSize(int size)
	{
		// The centre stays fixed. For example, a 10-pixel dot at (20,20) has its centre at
		// (25,25), and resizing it to 6 moves it to (22,22).
		Point center = getCenter();
		setSize(size, size);
		setLocation(center.x - size / 2, center.y - size / 2);
		repaint();
	}

	public Point getCenter()
	{
		return new Point(getX() + getWidth() / 2, getY() + getHeight() / 2);
	}

	protected BaseGameBoard getBoard()
	{
		Container parent = getParent();
		// Only a BaseGameBoard parent counts. Otherwise null is returned and the location methods
		// do nothing.
		return (parent instanceof BaseGameBoard ? (BaseGameBoard) parent : null);
	}

	/** Remembers the board location under the centre, for moveToSavedLocation after a zoom. */
	public void saveBoardLocation()
	{
		BaseGameBoard board = getBoard();
		if (board != null)
		{
			Point center = getCenter();
			savedLocation = board.calcBoardLocation(center.x, center.y);
		}
	}

	public void moveToSavedLocation()
	{
		BaseGameBoard board = getBoard();
		// Does nothing until a location has been saved.
		if (board != null && savedLocation != null)
		{
			Point center = board.getCenterOfBoardLocation(savedLocation);
			setLocation(center.x - getWidth() / 2, center.y - getHeight() / 2);
		}
	}

	public void snapToBoardLocation()
	{
		saveBoardLocation();
		moveToSavedLocation();
	}

	public void paintComponent(Graphics g)
	{
		Color color = pair.getStringColor();
		g.setColor(color == null ? Color.black : color);
		// Subtracting 1 keeps the oval inside the component's bounds. A null colour falls back to
		// black.
		g.fillOval(0, 0, getWidth() - 1, getHeight() - 1);
	}

	class Dragger extends MouseAdapter
	{
		Point start;

		public void mousePressed(MouseEvent e)
		{
			start = e.getPoint();
		}

		public void mouseDragged(MouseEvent e)
		{
			// A drag with no press recorded on this dot is ignored.
			if (start == null)
			{
				return;
			}
			// Event points are relative to the dot, which itself moves. Adding the offset from the
			// press point keeps the grabbed spot under the cursor.
			setLocation(getX() + e.getX() - start.x, getY() + e.getY() - start.y);
			if (getParent() != null)
			{
				// The board draws the line between the two ends, so the parent must be repainted,
				// not just the dot.
				getParent().repaint();
			}
		}

		public void mouseReleased(MouseEvent e)
		{
			start = null;
			snapToBoardLocation();
			if (getParent() != null)
			{
				getParent().repaint();
			}
		}
	}
}
