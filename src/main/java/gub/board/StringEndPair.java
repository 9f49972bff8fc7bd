package gub.board;

import java.awt.Color;
import java.awt.Point;

/**
 * Two StringEnds joined by a line that the board draws between their centres, e.g. to mark a
 * line of sight or a range.
 */
public class StringEndPair
{
	/**
	 * Always two ends, created in the constructor and joined as partners.
	 */
	StringEnd[] ends = new StringEnd[2];
	Color color;
	int width;
	boolean xor;
	boolean painting;

	public StringEndPair(Color color, int width, int dotSize)
	{
		this.color = color;
		this.width = width;
		ends[0] = new StringEnd(this, dotSize);
		ends[1] = new StringEnd(this, dotSize);
		// Partners are set only after both ends exist, since each needs the other.
		ends[0].setPartner(ends[1]);
		ends[1].setPartner(ends[0]);
	}

	public StringEnd[] getStringEnds()
	{
		// The array itself, so changing it changes the pair.
		return ends;
	}

	/** @return x1, y1, x2, y2: the centres of the two ends */
	public int[] getLine()
	{
		Point a = ends[0].getCenter();
		Point b = ends[1].getCenter();
		return new int[] { a.x, a.y, b.x, b.y };
	}

	public Color getStringColor()
	{
		return color;
	}

	public void setStringColor(Color color)
	{
		this.color = color;
	}

	public int getStringWidth()
	{
		return width;
	}

	public boolean isXOR()
	{
		return xor;
	}

	public void setXOR(boolean b)
	{
		xor = b;
	}

	/** While painting, the pair is being drawn by someone else and the board leaves its line out. */
	public boolean isPainting()
	{
		return painting;
	}

	public void setPainting(boolean b)
	{
		painting = b;
	}

	public void setDotSize(int size)
	{
		// Each end keeps its centre while resizing.
		ends[0].setDotSize(size);
		ends[1].setDotSize(size);
	}

	/**
	 * Call before a zoom and moveToSavedLocation after it, so both ends keep their board
	 * locations.
	 */
	public void saveBoardLocation()
	{
		ends[0].saveBoardLocation();
		ends[1].saveBoardLocation();
	}

	public void moveToSavedLocation()
	{
		ends[0].moveToSavedLocation();
		ends[1].moveToSavedLocation();
	}
}
