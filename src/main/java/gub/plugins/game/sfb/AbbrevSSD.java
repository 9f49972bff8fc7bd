/*
 * Models a ship display whose boxes each stand for a count of sub-boxes, with one status entry per
 * sub-box, a list of designations, and a firing arc drawn as text beside the rectangle. A static
 * pair of maps translates box kinds to names and back; loadAbbrevKindNames must fill it before
 * names appear on screen. Box arrays are grown by copying into a new array one slot longer, and
 * selections go through getSelectedRefitBoxes and setSelectedRefitBoxes. Damage travels as
 * "x,y,s0,s1,..." lines joined by '|', which Box status setters write into changeBuffer and
 * restoreDamage reads back. Box.save and Box.processLine read and write the same comma-separated
 * line format.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;

public class AbbrevSSD extends SSD
    implements Serializable
{
	/**
	 * Stored in numOfBoxes to mark a deleted box; paint fills such a box black and, outside
	 * definition mode, stops after that fill.
	 */
	static final int DELETED_BOX = -1000;

	/**
	 * Pixel gap between the top of a box and its name drawn above it.
	 */
	static final int NAME_OFFSET = 0;
	/**
	 * Horizontal pixel gap between the box edge and arc text drawn to its right or left.
	 */
	static final int ARC_NAME_OFFSET = 5;
	
	/**
	 * Values of arcPosition choosing where paint puts the arc text: nowhere, right of the box,
	 * left of it, centred below it, or appended to the name above it through getBoxName.
	 */
	static final int ARCPOS_NONE = 0;
	static final int ARCPOS_RIGHT = 1;
	static final int ARCPOS_LEFT = 2;
	static final int ARCPOS_BOTTOM = 3;
	static final int ARCPOS_TOP = 4;

	 /**
	  * Shared zero-length array returned by emptySelection, so no array is allocated per call.
	  */
	 static final AbbrevSSD.Box[] EMPTY_ABBREV_SELECTION = new AbbrevSSD.Box[0];

	 /**
	  * Shared zero-length status array given to every box whose maximum is zero or less.
	  */
	 static final int EMPTY_STATUS_LIST[] = new int[0];
	 
	static final long serialVersionUID = -21394700272841340L;

	/**
	 * Maps kind numbers to names; kindIntHash below is the reverse. Both stay null until
	 * loadAbbrevKindNames succeeds.
	 */
	static private Map<Integer, String> kindNamesHash = null;
	static private Map<String, Integer> kindIntHash = null;

	/**
	 * Loads only once: when kindNamesHash is already set, the call returns at once, even when
	 * fileName differs. If the file is not found, the trace is printed and kindNamesHash stays
	 * null, so a later call tries again.
	 */
	public static void loadAbbrevKindNames(String fileName)
	{
		if(kindNamesHash != null)
			return;

		try
		{
			DelimitedFile	file = new DelimitedFile(fileName, "=", false, GUB.loadFilesAsResource());

			kindNamesHash = file.loadResourceIntoMap();
			
			kindIntHash = new Hashtable<String, Integer>();

			Integer k;
			
			// The reverse map is built by swapping each key and value; if two kinds share a name,
			// the Hashtable keeps whichever is put last.
			Iterator<Integer>	iter = kindNamesHash.keySet().iterator();
			
			while(iter.hasNext() == true)
			{
				k = iter.next();
				
				kindIntHash.put(kindNamesHash.get(k), k);
			}
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null both before the names are loaded and for a kind with no entry.
	 */
	public static String getAbbrevKindName(int kind)
	{
		Integer key = new Integer(kind);
		
		if(kindNamesHash == null)
		{
			return null;
		}

		return kindNamesHash.get(key);
	}

	/**
	 * Returns null for a null name; loadAbbrevKindNames must have filled kindIntHash first.
	 */
	public static Integer getAbbrevKindInt(String kindName)
	{
		if(kindName == null)
			return null;

		return kindIntHash.get(kindName);
	}

	/**
	 * Returns the static map object itself, so a caller changing it changes what getAbbrevKindName
	 * returns.
	 */
	public static Map<Integer, String> getAbbrevKindMap()
	{
		return kindNamesHash;
	}

	public AbbrevSSD(boolean mode)
	{
		super(mode);
	}

	public AbbrevSSD(String fileName, String baseDir, boolean loadAsResource)
	{
		super(fileName, baseDir, loadAsResource);
	}

	public AbbrevSSD(byte bytes[])
	{
		super(bytes);
	}

	/**
	 * The other methods here cast boxes to AbbrevSSD.Box, so boxes of this SSD must be of that
	 * type.
	 */
	public SSD.Box createBox()
	{
		return new AbbrevSSD.Box();
	}

	/**
	 * Each '|'-separated entry is "x,y,f0,f1,..." with one flag per sub-box, and every flag equal
	 * to "1" yields a GuardPosition carrying the box location and the flag's index. Example:
	 * "10,20,0,1,1" gives (10,20,1) and (10,20,2). A null buffer returns null, a null split
	 * returns an empty list, and an entry that fails to parse prints its trace and is skipped.
	 */
	public java.util.List<SSD.GuardPosition> createGuardPositions(StringBuffer buf)
	{
		if(buf == null)
			return null;

		List<String>	vec = StringSplitter.splitStringBuffer(buf, "|");

		List<GuardPosition> guardPositions = new ArrayList<GuardPosition>();
		// Each line is read into a Box of its own: a Box keeps the width and marks of the first
		// line it reads.
		AbbrevSSD.Box	box;

		String	str;
		boolean	positions[];

		if(vec == null)
			return guardPositions;

		for(int i = 0; i < vec.size(); i++)
		{
			str = vec.get(i);

			try
			{
				box = new AbbrevSSD.Box();
				box.processPositionLine(str);

				positions = box.getSelectedBoxes();

				for(int j = 0; j < positions.length; j++)
				{
					if(positions[j])
					{
						guardPositions.add(new GuardPosition(box.getX(), box.getY(), j));
					}
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}

		return guardPositions;
	}

	/**
	 * Each element must be an SSD.RefitInfo; each one is copied in through addRefit, and a null
	 * list adds nothing.
	 */
	public void importRefits(List importRefits)
	{
		if(importRefits == null)
			return;

		for(int i = 0; i < importRefits.size(); i++)
		{
			addRefit((SSD.RefitInfo)importRefits.get(i));
		}
	}

	/**
	 * Builds a fresh RefitInfo from the source's cost, designator, move cost, name and turn
	 * offset; the source's boxes are not copied.
	 */
	public void addRefit(SSD.RefitInfo info)
	{
		RefitInfo	result = new RefitInfo();
		result.setBpvCost(info.getBpvCost());
		result.setDesignator(info.getDesignator());
		result.setMoveCost(info.getMoveCost());
		result.setName(info.getName());
		result.setTurnMoveOffset(info.getTurnModeOffset());

		refits.add(result);
	}

	 public SSD.Box[] emptySelection()
	 {
		return EMPTY_ABBREV_SELECTION;
	 }

	public void incrementSize(int x, int y)
	{
		incrementSize((AbbrevSSD.Box[])getSelectedRefitBoxes(), x, y);
	}

	/**
	 * Grows the width and height of each box in selectedBoxes by x and y, so negative values
	 * shrink them; nothing happens while selectedBoxes is null.
	 */
	public void incrementSize(AbbrevSSD.Box[] boxes, int x, int y)
	{
		AbbrevSSD.Box	box;
		
		if(selectedBoxes == null)
			return;

		for(int i = 0; i < selectedBoxes.size(); i++)
		{
			box = (AbbrevSSD.Box)selectedBoxes.get(i);

			box.setWidth(box.getWidth() + x);
			box.setHeight(box.getHeight() + y);
		}
	}

	public void markExtraRefitBoxesAsDestroyed()
	{
		// Do nothing..
	}
	
	/**
	 * A refit box at the same x,y as a base box replaces that base box in boxes; a refit box with
	 * no match is appended through addBaseBox. Before placement, a kind 215 box gets every status
	 * entry set to 5, and any other box gets its count raised to its maximum. The refit's own Box
	 * objects are placed into boxes, so the refit and the base array share them afterwards. An
	 * index out of range or a refit with no boxes does nothing.
	 */
	public void applyRefit(int refitNo)
	{
		if((refitNo < 0) || (refitNo >= refits.size()))
			return;

		AbbrevSSD.Box[]	refit = (AbbrevSSD.Box[])((RefitInfo)refits.get(refitNo)).getBoxes();

		if(refit == null)
			return;

		int	j;

		for(int i = 0; i < refit.length; i++)
		{
			for(j = 0; j < boxes.length; j++)
			{
				if((refit[i].getX() == boxes[j].getX()) && (refit[i].getY() == boxes[j].getY()))
				{	// Same location: the refit box replaces the base box,
					// filled up to the refit's maximum number of boxes.
					if(refit[i].getKind() == 215)
					{
						refit[i].fillState(5);
					}
					else
					{
						refit[i].setNumOfBoxes(refit[i].getMaxNumOfBoxes());
					}
					
					boxes[j] = refit[i];
					
					break;
				}
			}

			// j reaches boxes.length only when the inner loop finished without a break, which
			// means no base box sat at this refit box's location.
			if(j >= boxes.length)
			{	// Doh, seems this box has no corresponding box.
				// Let's add it
				if(refit[i].getKind() == 215)
				{
					refit[i].fillState(5);
				}
				else
				{
					refit[i].setNumOfBoxes(refit[i].getMaxNumOfBoxes());
				}
				
				this.addBaseBox(refit[i]);
			}
		}
	}

	/**
	 * Appends a new empty box to the selected refit boxes, which are copied into an array one slot
	 * longer, stores the array back, and returns the new box.
	 */
	public SSD.Box addBox()
	{
		AbbrevSSD.Box[]	result = (AbbrevSSD.Box[])getSelectedRefitBoxes();
			
		if(result == null)
		{
			result = new AbbrevSSD.Box[1];

			result[0] = new AbbrevSSD.Box();
		}
		else
		{
			AbbrevSSD.Box[]	newBoxes = new AbbrevSSD.Box[result.length + 1];

			System.arraycopy(result, 0, newBoxes, 0, result.length);

			newBoxes[result.length] = new AbbrevSSD.Box();

			result = newBoxes;
		}

		setSelectedRefitBoxes(result);

		return result[result.length - 1];
	}

	/**
	 * The new array is one slot longer and takes box in its last slot; box must be an
	 * AbbrevSSD.Box for the cast to succeed.
	 */
	public void addBaseBox(SSD.Box box)
	{
		if(boxes == null)
		{
			boxes = new AbbrevSSD.Box[1];

			boxes[0] = box;
		}
		else
		{
			AbbrevSSD.Box[]	newBoxes = new AbbrevSSD.Box[boxes.length + 1];

			System.arraycopy(boxes, 0, newBoxes, 0, boxes.length);

			newBoxes[boxes.length] = (AbbrevSSD.Box)box;

			boxes = newBoxes;
		}
	}
	
	/**
	 * Returns a new array that omits index boxNum; a null array, or a boxNum at or past the end,
	 * returns the input unchanged. Example: four boxes with boxNum 1 give [0,2,3].
	 */
	protected SSD.Box[] removeBox(SSD.Box[] boxes, int boxNum)
	{
		if((boxes != null) && (boxNum < boxes.length))
		{
			AbbrevSSD.Box[] newBoxes = new AbbrevSSD.Box[boxes.length - 1];

			int y=0;

			for(int x=0; x < boxes.length; x++)
			{
				if(x != boxNum)
				{
					newBoxes[y++] = (AbbrevSSD.Box)boxes[x];
				}
			}

			boxes = newBoxes;
		}

		return boxes;
	}
	
	/**
	 * Keeps the pasted layout: the smallest x and y among the pasted boxes become the origin,
	 * which moves to (x,y). Example: boxes at (30,40) and (50,45) pasted at (100,100) land at
	 * (100,100) and (120,105). Each copy is built from the source's current count, so its maximum
	 * equals that count and all its status entries start at 1. The copies are also added to
	 * selectedBoxes.
	 */
	public void pasteSelection(SSD.Box[] paste, int x, int y)
	{
		if((paste == null) || (paste.length == 0))
			return;

		int	offsetX, offsetY;

		offsetX = paste[0].getX();
		offsetY = paste[0].getY();

		for(int i = 1; i < paste.length; i++)
		{
			offsetX = Math.min(paste[i].getX(), offsetX);
			offsetY = Math.min(paste[i].getY(), offsetY);
		}

		if(selectedBoxes == null)
		{
			selectedBoxes = new ArrayList();
		}
		
		// The cast needs an array created as AbbrevSSD.Box[] at runtime, not just one holding such
		// boxes.
		AbbrevSSD.Box[] abbrevPaste = (AbbrevSSD.Box[])paste;
		
		for(int i = 0; i < abbrevPaste.length; i++)
		{
			AbbrevSSD.Box added = addBox(abbrevPaste[i].getX() - offsetX + x,
					abbrevPaste[i].getY() - offsetY + y,
					abbrevPaste[i].getWidth(), abbrevPaste[i].getHeight(),
					abbrevPaste[i].getNumOfBoxes(),
					abbrevPaste[i].getDesignation(), abbrevPaste[i].getFiringArc(),
					abbrevPaste[i].getKind(),
					abbrevPaste[i].getPossibleHits(),abbrevPaste[i].getSection()
					);
			selectedBoxes.add(added);
		}
	}

	/**
	 * Appends a box built from these values to the selected refit boxes and returns it. With no
	 * array yet, a one-slot array is made; otherwise the array grows by one, and the empty box put
	 * in the new slot is replaced at once by the built box.
	 */
	public AbbrevSSD.Box addBox(int x, int y, int width, int height,
							int numOfBoxes, String desig,
							int firingArc, int boxType, int[] hitTypes, int section)
	{
		Vector parts = null;

		AbbrevSSD.Box[]	boxes = (AbbrevSSD.Box[])getSelectedRefitBoxes();
		int startIndex;

		if(boxes == null)
		{
			boxes = new AbbrevSSD.Box[1];
			startIndex=0;
		}
		else
		{
			startIndex = boxes.length;

			AbbrevSSD.Box[]	newBoxes = new AbbrevSSD.Box[boxes.length + 1];

			System.arraycopy(boxes, 0, newBoxes, 0, boxes.length);

			newBoxes[boxes.length] = new AbbrevSSD.Box();

			boxes = newBoxes;
		}

		int currentIndex = 0;

		boxes[startIndex++] = new AbbrevSSD.Box(x, y, width, height, numOfBoxes, desig,
										firingArc, boxType, hitTypes, section);

		setSelectedRefitBoxes(boxes);

		return boxes[startIndex - 1];
	}


	/**
	 * Deep copy: each element is replaced by its clone, so the result shares no Box with the list.
	 */
	protected SSD.Box[] cloneBoxes(ArrayList boxes)
	{
		AbbrevSSD.Box[] result = new AbbrevSSD.Box[boxes.size()];

		for(int i=0; i < result.length; i++)
		{
			AbbrevSSD.Box box = (AbbrevSSD.Box)boxes.get(i);
								
			result[i] = (AbbrevSSD.Box)box.clone();
		}

		return result;
	}

	/**
	 * Shallow copy: the result holds the same Box objects as the list.
	 */
	protected SSD.Box[] copyBoxes(ArrayList boxes)
	{
		AbbrevSSD.Box[] result = new AbbrevSSD.Box[boxes.size()];

		boxes.toArray(result);
		
		return result;
	}

	/**
	 * Returns an empty array one slot longer than boxes (length 1 when boxes is null); the old
	 * elements are not copied into it.
	 */
	protected AbbrevSSD.Box[] expandBoxes(SSD.Box[] boxes)
	{
		AbbrevSSD.Box[]	result;

		if(boxes == null)
		{
			result = new AbbrevSSD.Box[1];

			return result;
		}

		result = new AbbrevSSD.Box[boxes.length + 1];

		return result;
	}

	/**
	 * Shallow copy from a Vector; the result holds the same Box objects.
	 */
	protected SSD.Box[] copyBoxes(Vector boxes)
	{
		AbbrevSSD.Box[] result = new AbbrevSSD.Box[boxes.size()];

		boxes.copyInto(result);
		
		return result;
	}

	protected SSD.Box processLine(String line)
	{
		AbbrevSSD.Box box = new AbbrevSSD.Box();

		box.processLine(line);

		return box;
	}

	public AbbrevSSD.Box[] findBoxByDesignation(int kind, List<String> designation)
	{
		return findBoxByDesignation(getSelectedRefitBoxes(), kind, designation);
	}

	// Shared empty list standing in for missing or blank designations.
	static final List<String> EMPTY_LIST = new ArrayList<String>();

	/**
	 * True when every entry is null or blank, and also for an empty list. Example: ["", " "] is
	 * empty, while [" ", "A"] is not.
	 */
	static public boolean isEmptyDesignationList(List<String> list)
	{
		boolean	empty = true;

		for(int i = 0; i < list.size(); i++)
		{
			String str = (String)list.get(i);

			if((str == null) || (str.trim().length() == 0))
				continue;

			empty = false;

			break;
		}

		return empty;
	}

	/**
	 * Picks boxes of the given kind, or of any kind when kind is -1, whose designations match as a
	 * set. A null or all-blank list on either side counts as the empty list. The sizes must then
	 * be equal and every wanted entry must be in the box's list. Example: wanted ["A","B"] matches
	 * a box with ["B","A"] but not one with ["A","C"] or ["A"]. Returns null when boxes is null or
	 * nothing matches.
	 */
	public AbbrevSSD.Box[] findBoxByDesignation(SSD.Box[] boxes, int kind, List<String> designation)
	{
		if(boxes == null)
			return null;

		if(designation == null)
		{
			designation = EMPTY_LIST;
		}
		else
		{
			if(isEmptyDesignationList(designation) == true)
				designation = EMPTY_LIST;
		}

		Vector vec = new Vector();

		for(int i = 0; i < boxes.length; i++)
		{
			if((kind == -1) || (boxes[i].getKind() == kind))
			{
				List<String>	boxDesigs = ((AbbrevSSD.Box)boxes[i]).getDesignations();

				// Missing or blank designations compare as the empty list.
				if(boxDesigs == null)
					boxDesigs = EMPTY_LIST;
				else
				{
					if(isEmptyDesignationList(boxDesigs) == true)
						boxDesigs = EMPTY_LIST;
				}

				if(boxDesigs.size() == designation.size())
				{	// Same size, so compare the entries.
					boolean	found = true;

					for(String str : designation)
					{
						if(boxDesigs.contains(str) == false)
						{
							found = false;

							break;
						}
					}

					if(found == true)
					{
						vec.addElement(boxes[i]);
					}
				}
			}
		}

		if(vec.size() == 0)
			return null;

		AbbrevSSD.Box[] result = (AbbrevSSD.Box[])copyBoxes(vec);

		return result;
	}

	public AbbrevSSD.Box[] findBoxWithDesignation(int kind, String designation)
	{
		return findBoxWithDesignation(getSelectedRefitBoxes(), kind, designation);
	}

	/**
	 * Picks boxes of the given kind, or of any kind when kind is -1, that carry one designation;
	 * null is treated as "". The test at the start of the loop skips a box with no list when a
	 * designation is wanted, and a box with a non-empty list when none is wanted. A box then
	 * passes if its list is null, empty, or contains the designation. Example: for "A", ["A","B"]
	 * and [] pass, while null and ["B"] do not. For "", null and [] pass, while ["A"] does not.
	 */
	public AbbrevSSD.Box[] findBoxWithDesignation(SSD.Box[] boxes, int kind, String designation)
	{
		if(boxes == null)
			return null;

		if(designation == null)
		{
			designation = "";
		}
		
		Vector vec = new Vector();

		for(int i = 0; i < boxes.length; i++)
		{
			if((kind == -1) || (boxes[i].getKind() == kind))
			{
				List<String>	boxDesigs = ((AbbrevSSD.Box)boxes[i]).getDesignations();

				if(((boxDesigs == null) &&
					(designation.length() > 0)) ||
					((boxDesigs != null) &&
					(boxDesigs.size() > 0) &&
					(designation.length() == 0)))
					continue;

				if((boxDesigs == null) ||
					(designation == null) ||
					(boxDesigs.size() <= 0) ||
					(boxDesigs.contains(designation) == true))
				{
					vec.addElement(boxes[i]);
				}
			}
		}


		if(vec.size() == 0)
			return null;

		AbbrevSSD.Box[] result = (AbbrevSSD.Box[])copyBoxes(vec);

		return result;
	}

	/**
	 * Each '|'-separated entry "x,y,s0,s1,..." gives its status array to the box at exactly (x,y)
	 * through setBoxStatus, which also recounts the intact sub-boxes. Example: "5,7,1,2,1" gives
	 * that box status [1,2,1] and a count of 2. Entries run from last to first, so when two
	 * entries name the same box, the first entry in the string is the one left in place. Empty
	 * entries, entries that fail to parse, and locations with no box are skipped.
	 */
	public void restoreDamage(String damageStr)
	{
		if(damageStr == null)
			return;

		Vector damageParts = StringSplitter.splitString(damageStr, "|");
		String	damage;
		Vector	parts;

		for(int partNo = damageParts.size() - 1; partNo >= 0; partNo--)
		{
			damage = (String)damageParts.get(partNo);

			if(damage.length() == 0)
				continue;

			parts = StringSplitter.splitString(damage, ",");

			try
			{
				int		x, y;
				int		boxStatus[];

				x = Integer.valueOf((String)parts.elementAt(0));

				y = Integer.valueOf((String)parts.elementAt(1));

				boxStatus = new int[parts.size() - 2];

				for(int i = 0; i < boxStatus.length; i++)
				{
					boxStatus[i] = Integer.valueOf((String)parts.elementAt(i + 2));
				}

				AbbrevSSD.Box box = (AbbrevSSD.Box)findBoxByExactLocation(x, y);

				if(box != null)
				{
					box.setBoxStatus(boxStatus);
				}
			}
			catch(Throwable e)
			{
				// Malformed entry, skip it
				continue;
			}
		}
	}

	/**
	 * The x offset comes from the string's bounds width, and the baseline is placed at y + height
	 * - (height - ascent) / 2. Example: width 40, string width 20, height 20, ascent 12 give strX
	 * = x + 10 and strY = y + 16.
	 */
	public static void drawStringCenter(Graphics2D g, String str, int x, int y, int width, int height, Font font)
	{
		Rectangle2D rect = font.getStringBounds(str, g.getFontRenderContext());
		FontMetrics	metrics;

		metrics = g.getFontMetrics(font);

		int	strX = x + (width - (int)rect.getWidth()) / 2;
		int	strY = y + height - (height - (int)metrics.getAscent()) / 2;

		g.drawString(str, strX, strY);
	}

	/**
	 * Puts the first baseline one ascent below y, so the text's top lines up with y; the spacing
	 * between lines is the line-metrics height of the whole string.
	 */
	public static void drawStringLeft(Graphics2D g, String str, int x, int y, Font font)
	{
		Rectangle2D rect = font.getStringBounds(str, g.getFontRenderContext());
		FontMetrics	metrics;
		int			line;

		metrics = g.getFontMetrics(font);

		int	strX = x;
		int	strY = y + metrics.getAscent();

		line = (int)metrics.getLineMetrics(str, g).getHeight();

		drawMultiLineString(g, str, strX, strY, line);
	}

	public static void drawStringRight(Graphics2D g, String str, int x, int y, Font font)
	{
		FontMetrics	metrics;
		int	width = 0;

		metrics = g.getFontMetrics(font);

		Vector parts = Util.splitString(str, '\n');

		for(Object obj : parts)
		{
			Rectangle2D rect = font.getStringBounds((String)obj, g.getFontRenderContext());

			if(rect.getWidth() > width)
				width = (int)rect.getWidth();
		}

		int	strX = x - width;
		int	strY = y + metrics.getAscent();
		int line = (int)metrics.getLineMetrics(str, g).getHeight();

		drawMultiLineString(g, str, strX, strY, line);
	}

	/**
	 * Splits on '\n' and moves each later part down by line pixels from the first baseline y.
	 */
	public static void drawMultiLineString(Graphics2D g, String str, int x, int y, int line)
	{
		Vector parts = Util.splitString(str, '\n');
		int strY = y;

		for(Object obj : parts)
		{
			g.drawString((String)obj, x, strY);

			strY += line;
		}
	}

	/**
	 * Boxes that cannot take hit type 29 count as internal: their maxima add to the total, their
	 * counts to "left", and the difference to "destroyed". Boxes that can take it add only their
	 * current count to the shield figure. Example: an internal box with maximum 4 and count 3 plus
	 * a shield box with count 10 give "Total =4 (1 destroyed / 3 left) Shield Boxes Left = 10".
	 */
	public String toString()
	{
		if(boxes == null)
			return "No Boxes";

		int totalInternalBoxes = 0;
		int shieldBoxes = 0;
		int destroys=0;
		int good=0;
		int partialRepairs = 0;

		for(int i = 0; i < boxes.length; i++)
		{
			if(boxes[i].isPossibleHit(29) == false)
			{
				totalInternalBoxes += boxes[i].getMaxNumOfBoxes();
				good += boxes[i].getNumOfBoxes();
				destroys += (boxes[i].getMaxNumOfBoxes() - boxes[i].getNumOfBoxes());
			}
			else
			{
				shieldBoxes += boxes[i].getNumOfBoxes();
			}
		}

		return "Total =" + totalInternalBoxes + " ("+destroys+" destroyed / "+good+" left) Shield Boxes Left = "+shieldBoxes;
	}

	static final Color grayBox = new Color(127, 157, 185);


	/**
	 * One rectangle holding a count of sub-boxes; setState, fillState and setBoxStatus recount
	 * numOfBoxes from boxStatus as the entries not equal to 2.
	 */
	public class Box extends SSD.Box
	{
		static final long serialVersionUID = 782614632024167826L;

		/**
		 * Both dimensions stay -1 until set.
		 */
		private int width=-1;
		private int height=-1;
		// Boxes still intact; maxNumOfBoxes is the undamaged count.
		private int numOfBoxes;
		/**
		 * Changing this through setMaxNumOfBoxes rebuilds boxStatus and selectedBox.
		 */
		private int	maxNumOfBoxes;
		/**
		 * One of the ARCPOS_ values; save writes it after a '+' in the arc field.
		 */
		private int	arcPosition;
		/**
		 * Can be null; setDesignationList always stores a non-null list.
		 */
		private List<String>	designations;
		/**
		 * Has maxNumOfBoxes entries after setMaxNumOfBoxes, but setBoxStatus stores an array of
		 * any length.
		 */
		private int			boxStatus[];

		/**
		 * Transient, so it is not serialized; it is created on demand at the box's maximum length.
		 */
		transient private boolean[] selectedBox;

		public Box()
		{
		}

		/**
		 * The maximum is set to numOfBoxes, which also resets every status entry to 1; the
		 * designation string is split on '/'.
		 */
		public Box(int x, int y, int width, int height,
							int numOfBoxes, String designation,
							int firingArc, int kind, int[] newPossibleHits, int section)
		{
			setX(x);
			setY(y);
			setWidth(width);
			setHeight(height);
			setNumOfBoxes(numOfBoxes);
			setMaxNumOfBoxes(numOfBoxes);
			setFiringArc(firingArc);
			setKind(kind);
			setDesignationList(designation);
			setPossibleHits(newPossibleHits);
			setSection(section);

			assignNullIfDefault();
		}

		/**
		 * Uses the constructor first, then sets the maximum and arc position. Setting the maximum
		 * rebuilds boxStatus with every entry at 1, so the status copy must come after it or the
		 * copy would be wiped. The status, selection and designation list are copied, so the clone
		 * shares no array or list with this box.
		 */
		public Object clone()
		{
			int[] hits = null;

			if(getPossibleHits() != null)
			{
				hits = new int[getPossibleHits().length];

				System.arraycopy(getPossibleHits(), 0, hits, 0, getPossibleHits().length);
			}

			Box result = new Box(getX(), getY(), getWidth(), getHeight(),
							getNumOfBoxes(), getDesignation(),
							getFiringArc(), getKind(), hits, getSection());

			result.setMaxNumOfBoxes(getMaxNumOfBoxes());

			result.setArcPosition(getArcPosition());

			if(boxStatus != null)
			{
				result.boxStatus = new int[boxStatus.length];
				System.arraycopy(boxStatus, 0, result.boxStatus, 0, boxStatus.length);
			}

			if(selectedBox != null)
			{
				result.selectedBox = new boolean[selectedBox.length];

				System.arraycopy(selectedBox, 0, result.selectedBox, 0, selectedBox.length);
			}

			if(designations != null)
			{
				result.designations = new ArrayList<String>();
				result.designations.addAll(designations);
			}

			return result;
		}

		public boolean needsMultiSelector()
		{
			return true;
		}

		/**
		 * Adds desig only when an equal string is not already in the list.
		 */
		public void addDesignation(String desig)
		{
			if(designations == null)
				designations = new ArrayList<String>();

			if(designations.contains(desig) == false)
				designations.add(desig);
		}

		public void removeDesignation(String desig)
		{
			if(designations != null)
				designations.remove(desig);
		}

		/**
		 * Matches through SSD.sameDesignator; the designation list must not be null, since the
		 * loop iterates over it.
		 */
		public boolean hasDesignation(String str)
		{
			for(String desig : getDesignations())
			{
				if(SSD.sameDesignator(desig, str))
					return true;
			}

			return false;
		}

		public String getDesignation()
		{
			List<String>	list = getDesignations();

			if((list == null) || (list.size() == 0))
				return "";

			return (String)list.get(0);
		}

		/**
		 * Example: with ["A"], any offset from 0 upward gives "A"; with ["A","B"], offset 2 gives
		 * "".
		 */
		public String getDesignation(int offset)
		{
			List<String>	list = getDesignations();

			if((offset < 0) || (list == null))
				return "";

			if(offset < list.size())
				return (String)list.get(offset);

			// If there is only one entry then return that for any offset.
			if(list.size() == 1)
				return (String)list.get(0);
			else
				return "";
		}

		public List<String> getDesignations()
		{
			return designations;
		}

		public void setDesignations(java.util.List<String> list)
		{
			designations = list;
		}

		/**
		 * Splits on '/', and StringTokenizer drops empty tokens. Example: "1/2//3" gives
		 * ["1","2","3"]. A null string gives an empty list.
		 */
		public void setDesignationList(String str)
		{
			List<String>	list = new ArrayList<String>();

			if(str != null)
			{
				StringTokenizer	tokenizer = new StringTokenizer(str, "/");

				while(tokenizer.hasMoreTokens() == true)
				{
					list.add(tokenizer.nextToken());
				}
			}

			setDesignations(list);
		}

		/**
		 * Joins with '/', the inverse of setDesignationList; a null list gives "".
		 */
		public String getDesignationList()
		{
			if(designations == null)
				return "";

			StringBuffer	buf = new StringBuffer();
			boolean first = true;

			for(Iterator iter = designations.iterator(); iter.hasNext() == true;)
			{
				if(first == false)
					buf.append('/');
				else
					first = false;

				buf.append(iter.next());
			}

			return buf.toString();
		}

        public void setDesignation(String newDesignation)
        {
                setDesignationList(newDesignation);
        }

		/**
		 * Returns the index of the first designation matching under SSD.sameDesignator, or -1; the
		 * getState and setState forms that take a name rely on it.
		 */
		public int findDesignator(String str)
		{
			List<String>	list = getDesignations();

			if(list == null)
				return -1;

			for(int i = 0; i < list.size(); i++)
			{
				if(SSD.sameDesignator(list.get(i), str))
					return i;
			}

			return -1;
		}

		/**
		 * Builds "x,y" followed by one 0 or 1 per sub-box flag, the format processPositionLine
		 * reads back.
		 */
		public String getPositionLine()
		{
			StringBuilder builder = new StringBuilder();

			if(selectedBox == null)
			{
				selectedBox = new boolean[getMaxNumOfBoxes()];
			}

			builder.append(getX());
			builder.append(",");
			builder.append(getY());

			for(int i = 0; i < selectedBox.length; i++)
			{
				builder.append(",");

				builder.append(selectedBox[i] == true ? "1" : "0");
			}

			return builder.toString();
		}

		/**
		 * The flag array is sized from the line only when none exists yet; extra flags are ignored
		 * and missing ones keep their old values. Parse failures are thrown to the caller.
		 */
		public void processPositionLine(String str)
			throws Exception
		{
			List<String>	parts;

			parts = StringSplitter.splitString(str, ",");

			setX(Integer.valueOf(parts.get(0)));
			setY(Integer.valueOf(parts.get(1)));

			if(selectedBox == null)
				selectedBox = new boolean[parts.size() - 2];

			for(int i = 2; i < parts.size(); i++)
			{
				if((i - 2) < selectedBox.length)
					selectedBox[i - 2] = parts.get(i).equals("1");
			}
		}

		public boolean canBeDestroyed()
		{
			return getNumOfBoxes() > 0;
		}

		public int getState(String desig)
		{
			return getState(findDesignator(desig));
		}

		/**
		 * Returns -1 for an offset out of range, which includes the -1 findDesignator gives for an
		 * unknown name.
		 */
		public int getState(int offset)
		{
			if((offset < 0) || (offset >= boxStatus.length))
				return -1;

			return boxStatus[offset];
		}

		public void setState(String desig, int newState)
		{
			setState(findDesignator(desig), newState);
		}

		/**
		 * When the entry changes and changeBuffer is set, the whole old status line plus '|' is
		 * appended first, so the buffer holds earlier states in the form restoreDamage reads. The
		 * offset must fall within boxStatus, since this method does not check it the way getState
		 * does.
		 */
		public void setState(int offset, int newState)
		{
			if(boxStatus[offset] != newState)
			{
				if(changeBuffer != null)
				{
					changeBuffer.append(getStatusLine());
					changeBuffer.append('|');
				}

				boxStatus[offset] = newState;
			}

			setNumOfBoxes(countBoxes(boxStatus));
		}

		/**
		 * Records the old line even when nothing changes; afterwards the count is 0 for
		 * fillState(2) and the full array length for any other value.
		 */
		public void fillState(int newState)
		{
			if(changeBuffer != null)
			{
				changeBuffer.append(getStatusLine());
				changeBuffer.append('|');
			}

			if(boxStatus != null)
			{
				for(int i = 0; i < boxStatus.length; i++)
				{
					boxStatus[i] = newState;
				}
			}

			setNumOfBoxes(countBoxes(boxStatus));
		}

		public int getCountOfBoxes()
		{
			return countBoxes(boxStatus);
		}

		/**
		 * Counts the entries not equal to 2. Example: [1,2,3] gives 2.
		 */
		int countBoxes(int[]	status)
		{
			int	num = 0;

			for(int stat : status)
			{
				if(stat != 2)
					num++;
			}
			
			return num;
		}

		public boolean canBeEditted()
		{
			return getState() != 5;
		}

		/**
		 * Records the old line, sets every entry to 1 and restores the count to the maximum.
		 */
		public void resetState()
		{
			if(changeBuffer != null)
			{
				changeBuffer.append(getStatusLine());
				changeBuffer.append('|');
			}

			for(int i = 0; i < boxStatus.length; i++)
			{
				boxStatus[i] = 1;
			}

			setNumOfBoxes(getMaxNumOfBoxes());
		}

		/**
		 * Cycles damage. With nothing left intact, every entry is reset; otherwise the old line is
		 * recorded, the first entry not equal to 2 becomes 2, and the count drops by one. Example:
		 * [1,1] becomes [2,1] with count 1, then [2,2] with count 0, and the next call resets it
		 * to [1,1] with count 2.
		 */
		public void incrementState()
		{
			if(getNumOfBoxes() == 0)
			{
				resetState();

				return;
			}

			if(changeBuffer != null)
			{
				changeBuffer.append(getStatusLine());
				changeBuffer.append('|');
			}

			for(int i = 0; i < boxStatus.length; i++)
			{
				if(boxStatus[i] == 2)
					continue;

				boxStatus[i] = 2;

				break;
			}

			setNumOfBoxes(getNumOfBoxes() - 1);
		}

		/**
		 * Builds "x,y,s0,s1,...", the format restoreDamage parses.
		 */
		public String getStatusLine()
		{
			String	str = "" + getX() + "," + getY();
			StringBuilder builder = new StringBuilder();

			for(int i = 0; i < boxStatus.length; i++)
			{
				builder.append(",");
				builder.append(boxStatus[i]);
			}

			return  str + builder.toString();

		}
		
		/**
		 * Goes through setState, so the change is recorded and the count recomputed; when every
		 * entry is already 2, nothing happens.
		 */
		public void markDestroyed()
		{
			for(int i = 0; i < boxStatus.length; i++)
			{
				if(boxStatus[i] == 2)
					continue;

				setState(i, 2);

				break;
			}
		}

		/**
		 * A negative index picks the first entry not equal to 2.
		 */
		public void markDestroyed(int index)
		{
			if(index < 0)
				markDestroyed();
			else
				setState(index, 2);
		}
		
		/**
		 * The rectangle is inset one unit from x,y and drawn one unit smaller, then scaled and
		 * rounded up. Example: x = 10, width 30, scale 2 give startX 22 and width 58. Outside
		 * definition mode, kind 215 boxes are not drawn at all.
		 */
		public void paint(Graphics g, double scaleX, double scaleY)
		{
			int border = 1;
			int startX, startY;
			int	rectWidth, rectHeight;

			startX = (int)Math.ceil((getX() + border) * scaleX);
			startY = (int)Math.ceil((getY() + border) * scaleY);
			rectWidth = (int)Math.ceil((getWidth() - border) * scaleX);
			rectHeight = (int)Math.ceil((getHeight() - border) * scaleY);

			Color	dmgClr = getDamageColor();

			if(dmgClr == null)
				dmgClr = Color.red;
			
			if((getDefinitionMode() == false) && (getKind() == 215))
				return;

			if(getNumOfBoxes() == DELETED_BOX)
				g.setColor(Color.black);
			else
				g.setColor(Color.white);

			g.fillRect(startX, startY, rectWidth, rectHeight);

			if((getDefinitionMode() == false) && (getNumOfBoxes() == DELETED_BOX))
				return;

			// The label is the intact count. For stacked summary kinds it is instead the
			// designation indexed by the destroyed count; for example, maximum 3, count 1 and
			// names [A,B,C] show "C". Kind 99 shows destroyed/repaired.
			String str = "" + getNumOfBoxes();
			List<String> names = getDesignations();

			if((names != null) && (names.size() > 0) && (SSD.isStackedSummaryBox(getKind()) == true))
			{
				int offset = getMaxNumOfBoxes() - getNumOfBoxes();

				if(names.size() > offset)
					str = names.get(offset);
			}

			if(getKind() == 99)
			{
				str = "" + getNumOfDestroyedBoxes() + "/" + getNumOfRepairedBoxes();
			}
			
			// Colour priority for the damage fill and label: selection first, then black for a
			// deleted box, then the damage colour when damaged, and black otherwise.
			if((selectedBoxes != null) &&
				(selectedBoxes.contains(this) == true))
			{
				g.setColor(selectionColor);
			}
			else if(getNumOfBoxes() == DELETED_BOX)
			{
				g.setColor(Color.black);
			}
			else
			{
				if(getNumOfBoxes() < getMaxNumOfBoxes())
					g.setColor(dmgClr);
				else
					g.setColor(Color.black);
			}

			int energyFillHeight;
			int energyFillWidth;

			// Fills the destroyed share along the longer side, from the left for wide boxes and
			// from the top for tall ones. Example: rectWidth 60, maximum 4, one destroyed gives a
			// 15-pixel fill. Kind 99 adds a cyan band for repaired sub-boxes right after that
			// fill.
			if((getNumOfBoxes() < getMaxNumOfBoxes()) && (getNumOfBoxes() != DELETED_BOX))
			{
				if(rectHeight < rectWidth)
				{
					int fillWidth = rectWidth * getNumOfDestroyedBoxes() / getMaxNumOfBoxes();

					g.fillRect(startX, startY, fillWidth, rectHeight);

					if(getKind() == 99)
					{
						energyFillWidth = rectWidth * getNumOfRepairedBoxes() / getMaxNumOfBoxes();

						g.setColor(Color.cyan);

						g.fillRect(startX + fillWidth, startY, energyFillWidth, rectHeight);
					}
				}
				else
				{
					int fillHeight = rectHeight * getNumOfDestroyedBoxes() / getMaxNumOfBoxes();

					g.fillRect(startX, startY, rectWidth, fillHeight);

					if(getKind() == 99)
					{
						energyFillHeight = rectHeight * getNumOfRepairedBoxes() / getMaxNumOfBoxes();

						g.setColor(Color.cyan);

						g.fillRect(startX, startY + fillHeight, rectWidth, energyFillHeight);
					}
				}

				g.setColor(Color.black);
			}

			// The font is sized from the shorter side of the box, so the text fits either way
			// round.
			int	fontHeight;

			if(rectHeight < rectWidth)
				fontHeight = rectHeight;
			else
				fontHeight = rectWidth;

			Font font = getFont(fontHeight);
			g.setFont(font);

			drawStringCenter((Graphics2D)g, str, startX, startY, rectWidth, rectHeight, font);

			// The name is drawn in the damage colour when the box is damaged; otherwise it keeps
			// the colour the label used.
			if((getNumOfBoxes() < getMaxNumOfBoxes()) && (getNumOfBoxes() != DELETED_BOX))
				g.setColor(dmgClr);
			String	boxName = getBoxName();
			
			drawStringCenter((Graphics2D)g, boxName, startX, startY - fontHeight - NAME_OFFSET, rectWidth, fontHeight, font);

			// Right and left placement print one arc per line, while bottom placement prints the
			// single-string form.
			List<String> arcs = getFiringArcStringList(getFiringArc());
			String arcString=null;

			if((arcs != null) &&
				(getArcPosition() != ARCPOS_NONE))
			{
				switch(getArcPosition())
				{
					case	ARCPOS_RIGHT	:	arcString = Util.joinString(arcs, '\n');
												drawStringLeft((Graphics2D)g, arcString, startX + rectWidth + ARC_NAME_OFFSET, startY, font);
												break;
					case	ARCPOS_LEFT	:		arcString = Util.joinString(arcs, '\n');
												drawStringRight((Graphics2D)g, arcString, startX - ARC_NAME_OFFSET, startY, font);
												break;
					case	ARCPOS_BOTTOM	: arcString = getFiringArcString(getFiringArc());
												drawStringCenter((Graphics2D)g, arcString, startX, startY + rectHeight, rectWidth, fontHeight, font);
												break;
					case	ARCPOS_TOP: break; // Already handled in boxName.
				}
			}

			// Outline colour: selection first, then black in definition mode, then the damage
			// colour when damaged.
			if((selectedBoxes != null) &&
				(selectedBoxes.contains(this) == true))
			{
				g.setColor(selectionColor);
			}
			else if(getDefinitionMode() == true)
			{
				g.setColor(Color.black);
			}
			else if(getNumOfBoxes() < getMaxNumOfBoxes())
			{
				g.setColor(dmgClr);
			}
			else
				g.setColor(Color.black);

			int pips = rectHeight / 8;

			// The stroke is saved and restored so the 1.5 width does not carry over to later
			// drawing on g.
			Stroke currentStroke = ((Graphics2D)g).getStroke();

			((Graphics2D)g).setStroke(new BasicStroke(1.5f));
			g.drawRect(startX, startY, rectWidth, rectHeight);
			((Graphics2D)g).setStroke(currentStroke);
		}

		/**
		 * Starts from the upper-cased kind name, or "" when the kind has none. Kinds 26 and 99
		 * always get " #" plus the designations, kind 18 only when it has any, and kind 151 shows
		 * just the designations. Top arc placement appends the arc in parentheses. Example: kind
		 * 26 named "ab" with ["1","2"] gives "AB #1/2".
		 */
		protected String getBoxName()
		{
			String boxName = getAbbrevKindName(getKind());

			boxName = (boxName == null) ? "" : boxName.toUpperCase();
			
			if((getKind() == 26) || (getKind() == 99))
			{
				boxName += " #" + getDesignationList();
			}
			else if(getKind() == 18)
			{
				String	desig = getDesignationList();

				if((desig != null) && (desig.length() > 0))
					boxName += " #" + getDesignationList();
			}
			else if(getKind() == 151)
			{
				boxName = getDesignationList();
			}

			if(getArcPosition() == ARCPOS_TOP)
			{
				boxName += "(" + getFiringArcString(getFiringArc()) + ")";
			}

			return boxName;
		}

		/**
		 * The point size is two thirds of the cell height. Example: 18 gives 12.
		 */
		protected Font getFont(int cellHeight)
		{
			return new Font("SansSerif", Font.BOLD, cellHeight * 2 / 3);
		}

		/**
		 * Covers the box plus the name above it, sized with a font from the full scaled height.
		 * When the name is wider than the box, the area is widened to the name's width and shifted
		 * left by half the extra, to stay centred.
		 */
		public  Rectangle getBoundRectangle(Graphics2D g, double scaleX, double scaleY)
		{
			int border = 1;
			int startX, startY;
			int	rectWidth, rectHeight;

			startX = (int)Math.ceil((getX() + border) * scaleX);
			startY = (int)Math.ceil((getY() + border) * scaleY);
			rectWidth = (int)Math.ceil((getWidth() + border) * scaleX);
			rectHeight = (int)Math.ceil((getHeight() + border) * scaleY);

			Font	savedFont = g.getFont();
			Font	font = getFont(rectHeight);

			g.setFont(font);

			Rectangle2D rect = font.getStringBounds(getBoxName(), g.getFontRenderContext());

			g.setFont(savedFont);

			int	offsetY = (int)rect.getHeight() + NAME_OFFSET;
			int offsetX = 0;

			if(rect.getWidth() > rectWidth)
			{
				offsetX = ((int)rect.getWidth() - rectWidth) / 2;

				rectWidth = (int)rect.getWidth();
			}

			return new Rectangle(startX - offsetX, startY - offsetY, rectWidth, rectHeight + offsetY);
		}

		/**
		 * Covers the scaled box plus one box height above it for the name. Example: y = 50 and
		 * height 20 at scale 1 give a rectangle from 30 with height 40.
		 */
		public Rectangle getBoundRectangle(double scaleX, double scaleY)
		{
			int startX = (int)Math.ceil(getX() * scaleX);
			int startY = (int)Math.ceil(getY() * scaleY);
			int rectWidth = (int)Math.ceil(getWidth() * scaleX);
			int rectHeight = (int)Math.ceil(getHeight() * scaleY);

			return new Rectangle(startX, startY - rectHeight, rectWidth, rectHeight * 2);
		}

		public Rectangle getBoundRectangle()
		{

			return new Rectangle(getX(), getY() - getHeight(), getWidth(), getHeight() * 2);
		}

		/**
		 * A null clip always draws; otherwise the box draws when the clip contains or intersects
		 * its scaled bounds.
		 */
		public boolean needToDraw(Rectangle clipRect, double scaleX, double scaleY)
		{
			if(clipRect == null)
				return true;

			Rectangle rect = getBoundRectangle(scaleX, scaleY);

			if(SwingUtilities.isRectangleContainingRectangle(clipRect, rect) == true)
			{
				return true;
			}

			return clipRect.intersects(rect);
		}

		/**
		 * Writes "x,y,kind,designations,arc+position,count,width,height", then any hit types, then
		 * ",$section" when the section is 0 or more. A missing designation is written as " "
		 * because StringTokenizer skips empty tokens, and an empty field would shift every later
		 * field in processLine. Only the current count is written, and processLine takes it as
		 * both count and maximum.
		 */
		protected void save(String prefix, PrintWriter output)
		{
			output.print(prefix);
			output.print(getX());
			output.print(",");
			output.print(getY());
			output.print(",");
			output.print(getKind());
			output.print(",");

			if((getDesignation() != null) &&
				(getDesignation().length() != 0))
				output.print(getDesignationList());
			else
				output.print(" ");

			output.print(",");
			output.print(getFiringArc());
			output.print("+");
			output.print(getArcPosition());
			output.print(",");
			output.print(getNumOfBoxes());
			output.print(",");
			output.print(getWidth());
			output.print(",");
			output.print(getHeight());

			Enumeration hits = getPossibleHitsEnum();

			while(hits.hasMoreElements() == true)
			{
				output.print(",");
				output.print(((Integer)hits.nextElement()).intValue());
			}

			if(getSection() >= 0)
			{
				output.print(",");
				output.print("$");
				output.print(getSection());
			}

			output.println();
		}

		/**
		 * Token positions: 0 x, 1 y, 2 kind, 3 designations, 4 arc with an optional "+position", 5
		 * count, 6 width, 7 height; tokens 3 and 4 are not read as plain integers. Token 5 sets
		 * both the count and the maximum, which resets every status entry to 1. Later tokens are
		 * hit types, or the section when they start with '$'. Example:
		 * "10,20,5,A/B,3+1,4,30,20,7,$2".
		 */
		public void processLine(String line)
		{
			StringTokenizer	tokenizer;
			Vector	parts;
			Vector	hits;
			int		value;


			tokenizer = new StringTokenizer(line, ",");

			parts = new Vector();

			hits = new Vector();

			int	i = 0;

			String	num;
			int	index;

			
			while(tokenizer.hasMoreTokens() == true)
			{
				num = tokenizer.nextToken();

				if((i == 3) || (i == 4))
					value = -1;
				else
				{
					if(num.length() == 0)
					{
						value = -1;
					}
					else if(num.startsWith("$") == true)
					{
						value = Integer.parseInt(num.substring(1));
					}
					else
						value = Integer.parseInt(num);
				}

				switch(i)
				{
					case	0:	setX(value); break;
					case	1:	setY(value); break;
					case	2:	setKind(value); break;
					case	3:	setDesignationList(num.trim()); break;
					case	4:	index = num.indexOf("+");

								if(index < 0)
								{
									setFiringArc(Integer.parseInt(num));
								}
								else
								{
									setFiringArc(Integer.parseInt(num.substring(0, index)));
									setArcPosition(Integer.parseInt(num.substring(index + 1)));
								}

								break;
					case	5:	setNumOfBoxes(value);
								setMaxNumOfBoxes(value);
								break;
					case	6:	setWidth(value); break;
					case	7:	setHeight(value); break;
					default	 :	// Remaining tokens are possible hits, or the
								// section when prefixed with '$'.
								if(num.startsWith("$") == true)
								{
									setSection(value);
								}
								else
									hits.addElement(new Integer(value));
				}

				i++;
			}

			setPossibleHits(hits);

			// Reset the state of the freshly loaded box.
			setState(1);
		}

		/**
		 * Edges count as outside, and the test uses the unscaled width and height. Example: x = 10
		 * and width 20 give false at 10, true at 11 and false at 30.
		 */
		public boolean hit(int x, int y)
		{
			if(x <= getX())
				return false;

			if(x >= (getX() + width))
				return false;

			if(y <= getY())
				return false;

			if(y >= (getY() + height))
				return false;

			return true;
		}

		public int getWidth()
		{
			return width;
		}

		public void setWidth(int width)
		{
			this.width = width;
		}

		public int getHeight()
		{
			return height;
		}

		public void setHeight(int height)
		{
			this.height = height;
		}

		public int getNumOfBoxes()
		{
			return numOfBoxes;
		}

		public void setNumOfBoxes(int numOfBoxes)
		{
			this.numOfBoxes = numOfBoxes;
		}

		/**
		 * Destroyed means the maximum minus the intact count, not a count of status entries.
		 */
		public int getNumOfDestroyedBoxes()
		{
			return getMaxNumOfBoxes() - getNumOfBoxes();
		}

		/**
		 * Counts status 3 entries over the first maximum indices; getState returns -1 for any
		 * index past the status array.
		 */
		public int getNumOfRepairedBoxes()
		{
			int	repairedBoxes = 0;

			for(int i = 0; i < getMaxNumOfBoxes(); i++)
			{
				if(getState(i) == 3)
					repairedBoxes++;
			}

			return repairedBoxes;
		}
		
		public int getMaxNumOfBoxes()
		{
			return maxNumOfBoxes;
		}

		/**
		 * Resets every status entry to 1 and clears the selection but leaves numOfBoxes alone, so
		 * callers set the count separately. A maximum of zero or less gets the shared empty status
		 * and keeps the old selection.
		 */
		public void setMaxNumOfBoxes(int maxNumOfBoxes)
		{
			this.maxNumOfBoxes = maxNumOfBoxes;
			
			if(maxNumOfBoxes <= 0)
			{
				this.boxStatus = EMPTY_STATUS_LIST;
			}
			else
			{
				this.boxStatus = new int[maxNumOfBoxes];

				for(int i = 0; i < boxStatus.length; i++)
				{
					boxStatus[i] = 1;
				}

				selectedBox = new boolean[maxNumOfBoxes];
			}
		}

		/**
		 * Stores the given array itself, not a copy, and recounts the intact sub-boxes from it.
		 */
		public void setBoxStatus(int stat[])
		{
			this.boxStatus = stat;

			setNumOfBoxes(countBoxes(boxStatus));
		}

		public void setSelectedBoxes(boolean selected[])
		{
			selectedBox = selected;
		}

		/**
		 * Creates the array on demand and returns it live, so a caller's changes alter this box's
		 * selection.
		 */
		public boolean[]  getSelectedBoxes()
		{
			if(selectedBox == null)
				selectedBox = new boolean[getMaxNumOfBoxes()];

			return selectedBox;
		}

		/**
		 * True when no flag is set, including for a freshly created array.
		 */
		public boolean emptySelectedBoxes()
		{
			if(selectedBox == null)
				selectedBox = new boolean[getMaxNumOfBoxes()];

			for(int i = 0; i < selectedBox.length; i++)
			{
				if(selectedBox[i] == true)
					return false;
			}

			return true;
		}
		
		@Override
		public int getArcPosition()
		{
			return arcPosition;
		}

		@Override
		public void setArcPosition(int arcPosition)
		{
			this.arcPosition = arcPosition;
		}

	}

}
