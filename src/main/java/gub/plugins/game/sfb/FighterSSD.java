package gub.plugins.game.sfb;

import gub.Util;
import gub.gp.ImageFileDefinition;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import pd.pfranz.util.ReaderUtil;

/**
 * The systems of a fighter or shuttle: weapon boxes placed on the fighter's SSD image, plus
 * weapons carried "off image" (x &lt; 0), which are only listed. A box is a kind of system, a
 * firing arc and a weapon number; the weapon number is the box's designation.
 * <p>
 * In a .fighter_def these are the lines (no '=' in them, so the definition's property reader
 * passes over them):
 * <pre>
 * fighter_image:file name of the image, or none
 * box_size:width,height
 * box:x,y,kind,firing arc,weapon number
 * </pre>
 */
public class FighterSSD implements Serializable
{
	static final long serialVersionUID = -1437380614905834176L;

	static final String IMAGE_PREFIX = "fighter_image:";
	static final String SIZE_PREFIX = "box_size:";
	static final String BOX_PREFIX = "box:";

	/**
	 * The order matters: the find methods return the first match, and boxes are saved in this
	 * order.
	 */
	List<Box> boxes = new ArrayList<Box>();
	short boxSizeX;
	short boxSizeY;
	String imageFilename;
	ImageFileDefinition imageFileDefinition;
	/**
	 * Transient: after deserialization the mode is false and nothing is selected.
	 */
	transient boolean definitionMode;
	transient Box selectedBox;

	public FighterSSD()
	{
	}

	/**
	 * From the whole text of a .fighter_def. A bad box line throws IllegalArgumentException.
	 */
	public FighterSSD(byte[] definition)
	{
		try {
			// The bytes are decoded with the platform's default charset.
			read(new InputStreamReader(new ByteArrayInputStream(definition)));
		} catch (IOException e) {
			// Only the message is kept, not the cause.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public FighterSSD(String filename, String dir, boolean isResource) throws IOException
	{
		loadFighter(filename, dir, isResource);
	}

	/**
	 * Replaces the boxes and sizes with those of the file. A bad box line throws IOException.
	 */
	public void loadFighter(String filename, String dir, boolean isResource) throws IOException
	{
		read(ReaderUtil.getReader(Util.getFullPath(dir, filename, isResource), isResource));
	}

	protected void read(Reader in) throws IOException
	{
		// Boxes are swapped in only after the whole text is read, so a bad line keeps the old
		// boxes. The image name and box size are set as they are read, though, and may already
		// have changed.
		List<Box> newBoxes = new ArrayList<Box>();
		try (BufferedReader reader = new BufferedReader(in)) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are trimmed, so indented lines count; lines with none of the prefixes are
				// ignored.
				line = line.trim();
				try {
					if (line.startsWith(IMAGE_PREFIX))
						imageFilename = line.substring(IMAGE_PREFIX.length());
					else if (line.startsWith(SIZE_PREFIX)) {
						String[] parts = line.substring(SIZE_PREFIX.length()).split(",");
						boxSizeX = Short.parseShort(parts[0].trim());
						boxSizeY = Short.parseShort(parts[1].trim());
					} else if (line.startsWith(BOX_PREFIX)) {
						String[] parts = line.substring(BOX_PREFIX.length()).split(",");
						// The fields in the file are x, y, kind, arc, number, but Box takes the
						// arc before the kind. Example: "box:10,20,5,3,1" gives kind 5, arc 3,
						// weapon 1.
						newBoxes.add(new Box(Short.parseShort(parts[0].trim()), Short.parseShort(parts[1].trim()),
							Integer.parseInt(parts[3].trim()), Short.parseShort(parts[2].trim()),
							Short.parseShort(parts[4].trim())));
					}
				} catch (RuntimeException e) {
					throw new IOException("Bad fighter line <" + line + ">");
				}
			}
		}
		boxes = newBoxes;
		selectedBox = null;
	}

	/**
	 * Writes the lines read back by loadFighter.
	 */
	public void saveFighter(PrintWriter output)
	{
		// A null name is written as "none" and reads back as "none", not null.
		output.println(IMAGE_PREFIX + (imageFilename == null ? "none" : imageFilename));
		output.println(SIZE_PREFIX + boxSizeX + "," + boxSizeY);
		for (Box box : boxes)
			output.println(BOX_PREFIX + box.getX() + "," + box.getY() + "," + box.getKind() + "," +
				box.getFiringArc() + "," + box.getWeaponNum());
	}

	public void setDefinitionMode(boolean mode)
	{
		definitionMode = mode;
	}

	public boolean getDefinitionMode()
	{
		return definitionMode;
	}

	public String getImageFilename()
	{
		return imageFilename;
	}

	public void setImageFilename(String filename)
	{
		imageFilename = filename;
	}

	/** Where the SSD image comes from in a game (embedded in the definition or a file). */
	public void setImageFileDefinition(ImageFileDefinition def)
	{
		imageFileDefinition = def;
	}

	public ImageFileDefinition getImageFileDefinition()
	{
		return imageFileDefinition;
	}

	public short getBoxSizeX()
	{
		return boxSizeX;
	}

	public void setBoxSizeX(short size)
	{
		boxSizeX = size;
	}

	public short getBoxSizeY()
	{
		return boxSizeY;
	}

	public void setBoxSizeY(short size)
	{
		boxSizeY = size;
	}

	public Box addBox(int x, int y, int firingArc, short kind, short weaponNum)
	{
		// x and y are cast to short, so values beyond the short range wrap.
		Box box = new Box((short)x, (short)y, firingArc, kind, weaponNum);
		boxes.add(box);
		return box;
	}

	public void removeBox(Box box)
	{
		boxes.remove(box);
		// The selection is cleared so a removed box is not drawn as selected.
		if (selectedBox == box)
			selectedBox = null;
	}

	public Box getSelectedBox()
	{
		return selectedBox;
	}

	public void setSelectedBox(Box box)
	{
		selectedBox = box;
	}

	/**
	 * The image box whose area (box size wide and high from its corner) holds the point, or null.
	 */
	public Box findBoxByLocation(int x, int y)
	{
		for (Box box : boxes)
			if (box.getX() >= 0 && x >= box.getX() && x < box.getX() + boxSizeX &&
				y >= box.getY() && y < box.getY() + boxSizeY)
				return box;
		return null;
	}

	public Box findBoxByExactLocation(int x, int y)
	{
		// Unlike findBoxByLocation, this can also match an off-image box.
		for (Box box : boxes)
			if (box.getX() == x && box.getY() == y)
				return box;
		return null;
	}

	/**
	 * The boxes of a system kind, or null when there are none. A fighter has no refits or box
	 * damage, so the flag taken by the ship SSD's search makes no difference here.
	 */
	public Box[] findBoxByKind(int kind, boolean onlyActive)
	{
		List<Box> found = new ArrayList<Box>();
		for (Box box : boxes)
			if (box.getKind() == kind)
				found.add(box);
		return toArray(found);
	}

	/**
	 * The boxes whose box definition has the given type (see SSD.BoxDefinition), or null.
	 */
	public Box[] findBoxByType(short type, boolean onlyActive)
	{
		List<Box> found = new ArrayList<Box>();
		for (Box box : boxes) {
			// Kinds with no box definition are skipped.
			SSD.BoxDefinition def = SSD.getBoxDefinition(box.getKind());
			if (def != null && def.getType() == type)
				found.add(box);
		}
		return toArray(found);
	}

	public boolean isBoxTypeAvailable(int type)
	{
		// The flag has no effect here.
		return findBoxByType((short)type, true) != null;
	}

	/**
	 * The weapons not placed on the image, in the order they were added, or null.
	 */
	public Box[] findOffImageBoxes()
	{
		List<Box> found = new ArrayList<Box>();
		for (Box box : boxes)
			if (box.getX() < 0)
				found.add(box);
		return toArray(found);
	}

	public void removeOffImageBoxes()
	{
		boxes.removeIf(box -> box.getX() < 0);
	}

	static Box[] toArray(List<Box> list)
	{
		// Callers get null, never an empty array.
		if (list.isEmpty())
			return null;
		return list.toArray(new Box[list.size()]);
	}

	/**
	 * In definition mode, outlines each image box in the clip with its weapon number; the selected
	 * box is drawn in cyan. Nothing is drawn in a game.
	 */
	public void paintBoxes(Graphics g, Rectangle clipRect, double scaleX, double scaleY)
	{
		// boxes is null after nullify().
		if (!definitionMode || boxes == null)
			return;
		for (Box box : boxes) {
			if (box.getX() < 0)
				continue;
			// Scaled positions and sizes are truncated to whole pixels.
			Rectangle rect = new Rectangle((int)(box.getX() * scaleX), (int)(box.getY() * scaleY),
				(int)(boxSizeX * scaleX), (int)(boxSizeY * scaleY));
			if (clipRect != null && !clipRect.intersects(rect))
				continue;
			g.setColor(box == selectedBox ? Color.cyan : Color.red);
			g.drawRect(rect.x, rect.y, rect.width, rect.height);
			g.drawString("" + box.getWeaponNum(), rect.x + 2, rect.y + rect.height - 2);
		}
	}

	/**
	 * A component showing the SSD image, or null when the image cannot be loaded. The image comes
	 * from the image file definition when one is set, else from the image file name.
	 */
	public JComponent createUI(String pluginId, String baseDir, boolean loadAsResource)
	{
		ImageFileDefinition def = imageFileDefinition;
		if (def == null) {
			// "none" is what saveFighter writes for a missing image.
			if (imageFilename == null || "none".equals(imageFilename))
				return null;
			def = new ImageFileDefinition(imageFilename);
		}
		try {
			ImageIcon image = def.getImage(baseDir, loadAsResource);
			if (image == null)
				return null;
			return new FighterSSDComponent(this, image);
		} catch (IOException e) {
			// A load failure is only printed, and the caller gets null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Drops everything; the SSD cannot be used afterwards.
	 */
	public void nullify()
	{
		boxes = null;
		selectedBox = null;
		imageFileDefinition = null;
	}

	/**
	 * One system of the fighter.
	 */
	public static class Box implements Serializable
	{
		static final long serialVersionUID = 5839036426081914071L;

		short x;
		short y;
		int firingArc;
		short kind;
		short weaponNum;

		public Box(short x, short y, int firingArc, short kind, short weaponNum)
		{
			this.x = x;
			this.y = y;
			this.firingArc = firingArc;
			this.kind = kind;
			this.weaponNum = weaponNum;
		}

		public short getX()
		{
			return x;
		}

		public void setX(short x)
		{
			this.x = x;
		}

		public short getY()
		{
			return y;
		}

		public void setY(short y)
		{
			this.y = y;
		}

		public int getFiringArc()
		{
			return firingArc;
		}

		public short getKind()
		{
			return kind;
		}

		public short getWeaponNum()
		{
			return weaponNum;
		}

		/** The weapon number as text, or null for weapon number 0. */
		public String getDesignation()
		{
			// Negative numbers also give null.
			return (weaponNum > 0) ? "" + weaponNum : null;
		}
	}
}
