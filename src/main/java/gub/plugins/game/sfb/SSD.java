package gub.plugins.game.sfb;

import gub.exceptions.LoadFailedException;
import gub.gp.ImageFileDefinition;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;

/**
 * A ship's system display: the boxes of its systems, their damage, and the refits that change
 * them. It is stored in the piece attributes ("SSD"), so it travels with a saved game.
 *
 * The boxes of this class are single boxes placed on the SSD image, each on the grid size of the
 * SSD; AbbrevSSD and TextSSD keep boxes that stand for several systems. Each box keeps one state
 * per system it stands for: 1 intact, 2 destroyed, 3 repaired or holding energy, 5 not fitted.
 *
 * Definition lines, "key:value" lines of a ship definition file among its "key=value"
 * properties (so they hold no '='):
 * <pre>
 * ssd_title:Heavy Cruiser        ssd_title_font_size:14       ssd_image_file:ca.gif
 * ssd_image_size:400,600         ssd_box_size:12,12           ssd_damage_color:255,0,0
 * ssd_race_refit:false
 * box:x,y,kind,designation,arc,count[,hit...][,$section]     one base box
 * refit:name,designator,bpvCost,moveCost,turnModeOffset      starts a refit
 * refit_box:...                                              a box of the refit above
 * </pre>
 * AbbrevSSD boxes write their own box lines (with size and arc position).
 */
public class SSD
    implements Serializable
{
	/**
	 * SSDs travel in saved games and exported strings as serialized objects. Changing this value,
	 * or the one in any nested class, stops older saves from loading.
	 */
	static final long serialVersionUID = -6620958143011386611L;

	public static final int KIND_SUMMARY = 0;
	public static final int SYSTEM_SUMMARY = 1;
	public static final int STACK_SUMMARY = 2;

	static final String KEY_TITLE = "ssd_title";
	static final String KEY_TITLE_FONT_SIZE = "ssd_title_font_size";
	static final String KEY_IMAGE = "ssd_image_file";
	static final String KEY_IMAGE_SIZE = "ssd_image_size";
	static final String KEY_BOX_SIZE = "ssd_box_size";
	static final String KEY_DAMAGE_COLOR = "ssd_damage_color";
	static final String KEY_RACE_REFIT = "ssd_race_refit";
	static final String KEY_BOX = "box";
	static final String KEY_REFIT = "refit";
	static final String KEY_REFIT_BOX = "refit_box";

	static final String[] PROPERTY_KEYS = { KEY_TITLE, KEY_TITLE_FONT_SIZE, KEY_IMAGE, KEY_IMAGE_SIZE,
		KEY_BOX_SIZE, KEY_DAMAGE_COLOR, KEY_RACE_REFIT, KEY_BOX, KEY_REFIT, KEY_REFIT_BOX };

	/**
	 * Being empty, this one array can be shared; toArray only uses it for its type.
	 */
	static final Box[] EMPTY_SELECTION = new Box[0];

	static final Color DEFAULT_SELECTION_COLOR = Color.green;

	/** Box types (BoxDefinition.getType) tested by isPlasmaBox, isDroneBox and isPlasmaRackBox. */
	static final int TYPE_PLASMA = 2;
	static final int TYPE_DRONE = 3;
	static final int TYPE_PLASMA_RACK = 13;

	static final int[] NO_HITS = new int[0];

	// kind number -> name, name -> kind number, kind number -> usage mask (boxtypes.names)
	static Map<Integer, String> kindNames = new LinkedHashMap<Integer, String>();
	/**
	 * The static tables are shared by every SSD and replaced whole by the load methods.
	 */
	static Hashtable<String, Integer> kindInts = new Hashtable<String, Integer>();
	static Map<Integer, Integer> kindUsage = new Hashtable<Integer, Integer>();
	// hit type -> name and back (hittypes.names)
	static Map<Integer, String> hitNames = new LinkedHashMap<Integer, String>();
	static Hashtable<String, Integer> hitInts = new Hashtable<String, Integer>();
	// kind -> hit types a box of that kind takes unless it lists its own (default.hittypes)
	static Hashtable<Integer, int[]> defaultHits = new Hashtable<Integer, int[]>();
	// power type ("Warp", "Impulse", "APR") -> Integer kinds (powertype.boxes)
	static Hashtable<String, Vector> powerBoxes = new Hashtable<String, Vector>();
	// kind -> definition (boxtype.defs)
	static Hashtable<Integer, BoxDefinition> boxDefinitions = new Hashtable<Integer, BoxDefinition>();
	// kind -> category and the categories in file order (boxtypekind.category)
	static Hashtable<Integer, String> boxCategories = new Hashtable<Integer, String>();
	static List<String> categories = new ArrayList<String>();

	protected Box[] boxes;
	protected List<RefitInfo> refits = new ArrayList<RefitInfo>();
	protected List selectedBoxes = new ArrayList();
	/**
	 * Null turns change logging off.
	 */
	protected StringBuffer changeBuffer;
	protected Color selectionColor = DEFAULT_SELECTION_COLOR;

	/**
	 * 0 selects the base boxes; n selects refit n - 1.
	 */
	short selectedRefit;
	boolean raceRefit;
	boolean definitionMode;
	boolean moveSync;
	boolean tournamentShip;
	String title;
	int titleFontSize = 14;
	String imageFilename;
	int imageSizeX;
	int imageSizeY;
	int boxSizeX = 10;
	int boxSizeY = 10;
	Color damageColor;
	ImageFileDefinition imageFileDefinition;

	public SSD()
	{
	}

	public SSD(boolean defMode)
	{
		definitionMode = defMode;
	}

	/**
	 * Reads the SSD lines of a definition file. A file that cannot be read or a malformed line
	 * throws a RuntimeException.
	 */
	public SSD(String fileName, String baseDir, boolean loadAsResource)
	{
		// With no base directory the name is used as given.
		String path = (baseDir == null) ? fileName : baseDir + "/" + fileName;

		try(Reader reader = ReaderUtil.getReader(path, loadAsResource))
		{
			loadSSD(new BufferedReader(reader));
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads the SSD lines from the bytes of a definition file.
	 */
	public SSD(byte[] bytes)
	{
		try
		{
			// ISO-8859-1 maps every byte to one character, so any byte content decodes without
			// error.
			loadSSD(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), "ISO-8859-1")));
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	// ------------------------------------------------------------------ loading and saving

	/**
	 * Reads every SSD line of a definition; property ("key=value"), comment and blank lines are
	 * left to the definition. A malformed SSD line throws a RuntimeException.
	 */
	protected void loadSSD(BufferedReader reader)
	    throws IOException
	{
		ArrayList base = new ArrayList();
		ArrayList refitBoxes = null;
		RefitInfo refit = null;
		String line;

		while((line = reader.readLine()) != null)
		{
			line = line.trim();

			int index = line.indexOf(':');

			// Property lines contain '=' and are left to the definition, so an SSD value can never
			// contain '='. The colon test drops lines with no key.
			if(line.startsWith("#") || (line.indexOf('=') >= 0) || (index < 0))
				continue;

			String key = line.substring(0, index).trim();
			String value = line.substring(index + 1).trim();

			if(key.equals(KEY_BOX))
			{
				base.add(processLine(value));
			}
			else if(key.equals(KEY_REFIT_BOX))
			{
				// A refit_box line before any refit line has no refit to join and is ignored.
				if(refitBoxes != null)
					refitBoxes.add(processLine(value));
			}
			else if(key.equals(KEY_REFIT))
			{
				// The boxes gathered since the previous refit line belong to that refit and are
				// closed off before the next one starts. A box line after a refit line still goes
				// to the base.
				if(refit != null)
					refit.setBoxes(copyBoxes(refitBoxes));

				refit = new RefitInfo();
				refit.processLine(value);
				refits.add(refit);
				refitBoxes = new ArrayList();
			}
			else if(key.equals(KEY_TITLE))
				title = value;
			else if(key.equals(KEY_TITLE_FONT_SIZE))
				titleFontSize = Integer.parseInt(value);
			else if(key.equals(KEY_IMAGE))
				imageFilename = value;
			else if(key.equals(KEY_IMAGE_SIZE))
			{
				int[] size = parseInts(value);
				imageSizeX = size[0];
				imageSizeY = size[1];
			}
			else if(key.equals(KEY_BOX_SIZE))
			{
				int[] size = parseInts(value);
				boxSizeX = size[0];
				boxSizeY = size[1];
			}
			else if(key.equals(KEY_DAMAGE_COLOR))
			{
				int[] rgb = parseInts(value);
				damageColor = new Color(rgb[0], rgb[1], rgb[2]);
			}
			else if(key.equals(KEY_RACE_REFIT))
				raceRefit = Boolean.valueOf(value).booleanValue();
		}

		// The last refit has no following refit line to close it.
		if(refit != null)
			refit.setBoxes(copyBoxes(refitBoxes));

		// Boxes are created through processLine, so subclasses get their own box type. A malformed
		// value throws out of the loop before boxes is set.
		boxes = copyBoxes(base);
	}

	static int[] parseInts(String str)
	{
		Vector parts = StringSplitter.splitString(str, ",");
		int[] result = new int[parts.size()];

		for(int i = 0; i < result.length; i++)
		{
			// An empty or non-numeric part throws NumberFormatException. Example: " 400, 600"
			// gives {400, 600}. Callers index the result directly, so too few values throw
			// ArrayIndexOutOfBoundsException.
			result[i] = Integer.parseInt(((String)parts.elementAt(i)).trim());
		}

		return result;
	}

	/**
	 * Writes the SSD lines of a definition, as read back by the constructors.
	 */
	public void saveSSD(PrintWriter output)
	{
		if(title != null)
			output.println(KEY_TITLE + ":" + title);

		output.println(KEY_TITLE_FONT_SIZE + ":" + titleFontSize);

		if(imageFilename != null)
			output.println(KEY_IMAGE + ":" + imageFilename);

		output.println(KEY_IMAGE_SIZE + ":" + imageSizeX + "," + imageSizeY);
		output.println(KEY_BOX_SIZE + ":" + boxSizeX + "," + boxSizeY);

		if(damageColor != null)
			output.println(KEY_DAMAGE_COLOR + ":" + damageColor.getRed() + "," + damageColor.getGreen() + "," + damageColor.getBlue());

		output.println(KEY_RACE_REFIT + ":" + raceRefit);

		if(boxes != null)
		{
			for(int i = 0; i < boxes.length; i++)
			{
				boxes[i].save(KEY_BOX + ":", output);
			}
		}

		for(RefitInfo refit : refits)
		{
			// Each refit line is written before its boxes, because loadSSD attaches refit_box
			// lines to the last refit line read.
			output.println(KEY_REFIT + ":" + refit.getLine());

			Box[] refitBoxes = refit.getBoxes();

			if(refitBoxes == null)
				continue;

			for(int i = 0; i < refitBoxes.length; i++)
			{
				refitBoxes[i].save(KEY_REFIT_BOX + ":", output);
			}
		}
	}

	/**
	 * True for the keys of the SSD lines ("key:value").
	 */
	public static boolean isSSDProperty(String key)
	{
		for(int i = 0; i < PROPERTY_KEYS.length; i++)
		{
			if(PROPERTY_KEYS[i].equals(key))
				return true;
		}

		return false;
	}

	/**
	 * Replaces the boxes, refits and damage of ssd with those of an exported SSD of the same
	 * ship (class and title; see gub.Util.exportString); the view settings of ssd are kept.
	 */
	public static void importString(SSD ssd, String exported)
	    throws LoadFailedException
	{
		Object obj = null;

		if(exported != null)
			obj = StreamUtil.streamStringBufferToObject(new StringBuffer(exported.trim()), false);

		// Objects.equals lets two untitled SSDs match. A different subclass is refused, since its
		// boxes would not rebuild from these lines.
		if((obj == null) || (obj.getClass() != ssd.getClass()) || !java.util.Objects.equals(((SSD)obj).title, ssd.title))
			throw new LoadFailedException("Not an exported SSD of this kind of ship");

		SSD other = (SSD)obj;

		// Boxes read from the export still belong to the exported SSD, because Box is an inner
		// class. Rebinding gives them ssd as their outer SSD, so change logging, selection colour
		// and box size come from ssd.
		ssd.boxes = rebindBoxes(ssd, other.boxes);
		ssd.refits = new ArrayList<RefitInfo>();

		for(RefitInfo refit : other.refits)
		{
			// addRefit clones the boxes of refit, and clones keep the outer SSD of the originals.
			// The copy's boxes are therefore replaced with rebound ones just below.
			ssd.addRefit(refit);

			RefitInfo copy = ssd.refits.get(ssd.refits.size() - 1);

			copy.setBoxes(rebindBoxes(ssd, refit.getBoxes()));
			// addRefit does not copy the applied flag, so it is carried over here;
			// markExtraRefitBoxesAsDestroyed depends on it.
			copy.applied = refit.applied;
		}

		ssd.raceRefit = other.raceRefit;
		ssd.selectedBoxes = new ArrayList();
	}

	/**
	 * Boxes of ssd made from the definition lines, states and sizes of the boxes of list.
	 */
	private static Box[] rebindBoxes(SSD ssd, Box[] list)
	{
		if(list == null)
			return null;

		// The clone only supplies an array of the right length and type; every element is replaced
		// in the loop.
		Box[] result = list.clone();

		for(int i = 0; i < list.length; i++)
		{
			StringWriter text = new StringWriter();
			PrintWriter output = new PrintWriter(text);

			// Box.save writes only the definition line, so each box is rebuilt through
			// ssd.processLine. The states, arc position and explicit size are copied separately
			// below.
			list[i].save("", output);
			output.flush();
			result[i] = ssd.processLine(text.toString().trim());
			int[] states = new int[list[i].getMaxNumOfBoxes()];
			for(int j = 0; j < states.length; j++)
				states[j] = list[i].getState(j);
			// processLine already sized the box from the saved count; this also drops any picked
			// positions before the saved states replace the array.
			result[i].setMaxNumOfBoxes(states.length);
			result[i].setBoxStatus(states);
			result[i].setArcPosition(list[i].getArcPosition());
			// The raw width and height are copied rather than getWidth and getHeight. A box at -1
			// (default size) then keeps following ssd's box size.
			result[i].width = list[i].width;
			result[i].height = list[i].height;
		}

		return result;
	}

	/**
	 * Opens a data file: a file when one exists at path, else a class-path resource.
	 */
	static Reader openReader(String path)
	    throws FileNotFoundException
	{
		// A file on disk is preferred over a class-path resource of the same path.
		if(new File(path).exists())
			return new FileReader(path);

		return ReaderUtil.getReader(path, true);
	}

	/**
	 * The lines of a data file split on commas, without blank and "#" lines.
	 */
	static List<Vector<String>> readDataFile(String path)
	    throws IOException
	{
		List<Vector<String>> rows = new ArrayList<Vector<String>>();

		try(BufferedReader reader = new BufferedReader(openReader(path)))
		{
			String line;

			while((line = reader.readLine()) != null)
			{
				// Fields are trimmed, and empty ones are kept as "" for toInts and
				// BoxDefinition.field to skip.
				if((line.trim().length() == 0) || line.trim().startsWith("#"))
					continue;

				Vector<String> parts = StringSplitter.splitString(line, ",");

				for(int i = 0; i < parts.size(); i++)
				{
					parts.setElementAt(parts.elementAt(i).trim(), i);
				}

				rows.add(parts);
			}
		}

		return rows;
	}

	static int[] toInts(List<String> parts, int from)
	{
		// Empty fields are skipped. Example: "Warp,12,,190" from index 1 gives {12, 190}. A
		// non-numeric field throws NumberFormatException.
		int count = 0;

		for(int i = from; i < parts.size(); i++)
		{
			if(parts.get(i).length() > 0)
				count++;
		}

		int[] result = new int[count];

		count = 0;

		for(int i = from; i < parts.size(); i++)
		{
			if(parts.get(i).length() > 0)
				result[count++] = Integer.parseInt(parts.get(i));
		}

		return result;
	}

	// ------------------------------------------------------------------ shared data files

	/**
	 * boxtypes.names: "kind,name,usage" lines; usage is a mask, 1 for boxes of a ship SSD and 2
	 * for the weapons of fighters.
	 */
	public static void loadKindNames(String path)
	{
		try
		{
			Map<Integer, String> names = new LinkedHashMap<Integer, String>();
			Hashtable<String, Integer> ints = new Hashtable<String, Integer>();
			Map<Integer, Integer> usage = new Hashtable<Integer, Integer>();

			for(Vector<String> row : readDataFile(path))
			{
				Integer kind = Integer.valueOf(row.elementAt(0));

				names.put(kind, row.elementAt(1));
				// When two kinds share a name, the later kind wins here. When a kind repeats, its
				// later name replaces the earlier one but keeps its first position in file order.
				ints.put(row.elementAt(1), kind);
				// Kinds without a usage column count as usage 1.
				usage.put(kind, Integer.valueOf((row.size() > 2) ? row.elementAt(2) : "1"));
			}

			// Tables are swapped in only after the whole file is read, so a failing file leaves
			// the previous tables in place.
			kindNames = names;
			kindInts = ints;
			kindUsage = usage;
		}
		catch(IOException | RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	public static String getKindName(int kind)
	{
		return kindNames.get(kind);
	}

	/**
	 * @return the kind of a box name, or null for an unknown name
	 */
	public static Integer getKindInt(String name)
	{
		if(name == null)
			return null;

		return kindInts.get(name);
	}

	/**
	 * The names of the kinds whose usage shares a bit with mask, in file order.
	 */
	public static Vector getKindNames(short mask)
	{
		Vector result = new Vector();

		for(Map.Entry<Integer, String> entry : kindNames.entrySet())
		{
			Integer usage = kindUsage.get(entry.getKey());

			// Example: a usage of 3 shares a bit with both mask 1 and mask 2.
			if((usage != null) && ((usage.intValue() & mask) != 0))
				result.addElement(entry.getValue());
		}

		return result;
	}

	/**
	 * Integer kind to name.
	 */
	public static Hashtable getKindHash()
	{
		// This is a copy, so changes do not reach the table, and Hashtable keeps no file order.
		return new Hashtable(kindNames);
	}

	/**
	 * hittypes.names: "hitType,name" lines.
	 */
	public static void loadHitTypeNames(String path)
	{
		try
		{
			Map<Integer, String> names = new LinkedHashMap<Integer, String>();
			Hashtable<String, Integer> ints = new Hashtable<String, Integer>();

			for(Vector<String> row : readDataFile(path))
			{
				Integer hit = Integer.valueOf(row.elementAt(0));

				names.put(hit, row.elementAt(1));
				ints.put(row.elementAt(1), hit);
			}

			hitNames = names;
			hitInts = ints;
		}
		catch(IOException | RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	public static String getHitTypeName(int hitType)
	{
		return hitNames.get(hitType);
	}

	/**
	 * @return the hit type of a name, or -1 for an unknown name
	 */
	public static int getHitType(String name)
	{
		Integer hit = (name == null) ? null : hitInts.get(name);

		return (hit == null) ? -1 : hit.intValue();
	}

	public static Vector getHitNames()
	{
		return new Vector(hitNames.values());
	}

	/**
	 * default.hittypes: "kind,hitType,hitType,..." lines.
	 */
	public static void loadDefaultHitTypes(String path)
	{
		try
		{
			Hashtable<Integer, int[]> hits = new Hashtable<Integer, int[]>();

			for(Vector<String> row : readDataFile(path))
			{
				hits.put(Integer.valueOf(row.elementAt(0)), toInts(row, 1));
			}

			defaultHits = hits;
		}
		catch(IOException | RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @return the hit types a box of this kind takes by default, or null when none are listed
	 */
	public static int[] getDefaultHits(int kind)
	{
		return defaultHits.get(kind);
	}

	/**
	 * powertype.boxes: "power,kind,kind,..." lines, e.g. "Warp,12,190".
	 */
	public static void loadPowerBoxTypes(String path)
	{
		try
		{
			Hashtable<String, Vector> power = new Hashtable<String, Vector>();

			for(Vector<String> row : readDataFile(path))
			{
				Vector kinds = new Vector();
				int[] values = toInts(row, 1);

				for(int i = 0; i < values.length; i++)
				{
					kinds.addElement(Integer.valueOf(values[i]));
				}

				power.put(row.elementAt(0), kinds);
			}

			powerBoxes = power;
		}
		catch(IOException | RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The Integer kinds of boxes producing a power type; empty when there are none.
	 */
	public static Vector getPowerBoxes(String power)
	{
		Vector kinds = powerBoxes.get(power);

		// A known power type returns the table's own Vector, not a copy.
		return (kinds == null) ? new Vector() : kinds;
	}

	/**
	 * boxtype.defs: one line per weapon or launcher kind,
	 * "kind,type,location,flags,phaserCapacity,modes,fireAs,expendableType,expendableDesignator".
	 * See BoxDefinition for the fields.
	 */
	public static void loadBoxDefinitions(String path)
	{
		try
		{
			Hashtable<Integer, BoxDefinition> defs = new Hashtable<Integer, BoxDefinition>();

			for(Vector<String> row : readDataFile(path))
			{
				BoxDefinition def = new BoxDefinition(row);

				defs.put(def.kind, def);
			}

			boxDefinitions = defs;
		}
		catch(IOException | RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @return the definition of a kind, or null for a kind boxtype.defs does not list
	 */
	public static BoxDefinition getBoxDefinition(int kind)
	{
		return boxDefinitions.get(kind);
	}

	/**
	 * The box types whose definitions have a location sharing a bit with location, each once.
	 */
	public static int[] getBoxDefTypeForLocation(short location)
	{
		List<Integer> types = new ArrayList<Integer>();

		for(BoxDefinition def : boxDefinitions.values())
		{
			// Each type is listed once and sorted ascending.
			if(((def.location & location) != 0) && !types.contains(def.type))
				types.add(def.type);
		}

		Collections.sort(types);

		int[] result = new int[types.size()];

		for(int i = 0; i < result.length; i++)
		{
			result[i] = types.get(i);
		}

		return result;
	}

	static boolean isType(int kind, int type)
	{
		BoxDefinition def = getBoxDefinition(kind);

		return (def != null) && (def.type == type);
	}

	static boolean hasFlag(int kind, char flag)
	{
		BoxDefinition def = getBoxDefinition(kind);

		return (def != null) && def.hasFlag(flag);
	}

	public static boolean isDroneBox(int kind)
	{
		return isType(kind, TYPE_DRONE);
	}

	public static boolean isPlasmaBox(int kind)
	{
		return isType(kind, TYPE_PLASMA);
	}

	public static boolean isPlasmaRackBox(int kind)
	{
		return isType(kind, TYPE_PLASMA_RACK);
	}

	/**
	 * Racks whose definitions carry the anti-drone flag "A".
	 */
	public static boolean isADDBox(int kind)
	{
		return hasFlag(kind, 'A');
	}

	/**
	 * Weapons whose definitions carry the heavy weapon flag "H".
	 */
	public static boolean isHeavyWeapon(int kind)
	{
		return hasFlag(kind, 'H');
	}

	/**
	 * Weapons whose fire mode is kept from the other players (flag "X").
	 */
	public static boolean isFireInfoHidden(int kind)
	{
		return hasFlag(kind, 'X');
	}

	/**
	 * Kinds whose definitions carry the stacked summary flag "S": one box stands for several
	 * systems shown by designation.
	 */
	public static boolean isStackedSummaryBox(int kind)
	{
		return hasFlag(kind, 'S');
	}

	/**
	 * boxtypekind.category: "kind,category" lines.
	 */
	public static void loadBoxTypeCategories(String path)
	{
		try
		{
			Hashtable<Integer, String> kinds = new Hashtable<Integer, String>();
			List<String> list = new ArrayList<String>();

			for(Vector<String> row : readDataFile(path))
			{
				kinds.put(Integer.valueOf(row.elementAt(0)), row.elementAt(1));

				if(!list.contains(row.elementAt(1)))
					list.add(row.elementAt(1));
			}

			boxCategories = kinds;
			categories = list;
		}
		catch(IOException | RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	public static List<String> getBoxTypeCategories()
	{
		return categories;
	}

	/**
	 * The names of the kinds in any of the categories, or null when categories is null (no
	 * filter).
	 */
	public static List<String> getBoxNamesInCategory(List<String> inCategories)
	{
		if(inCategories == null)
			return null;

		List<String> result = new ArrayList<String>();

		for(Map.Entry<Integer, String> entry : kindNames.entrySet())
		{
			String category = boxCategories.get(entry.getKey());

			if((category != null) && inCategories.contains(category))
				result.add(entry.getValue());
		}

		return result;
	}

	// ------------------------------------------------------------------ names and arcs

	public static boolean isEmptyString(String str)
	{
		return (str == null) || (str.trim().length() == 0);
	}

	/**
	 * Designators match ignoring case and surrounding blanks; two empty ones match too.
	 */
	public static boolean sameDesignator(String first, String second)
	{
		// Null and all-blank designators both count as empty, so a box with none matches a search
		// for "".
		if(isEmptyString(first) || isEmptyString(second))
			return isEmptyString(first) && isEmptyString(second);

		return first.trim().equalsIgnoreCase(second.trim());
	}

	/**
	 * e.g. "Phaser-1 A (FH)": kind name, designation when there is one, firing arc when there is
	 * one.
	 */
	public static String getLabel(int kind, String designation, int firingArc)
	{
		String name = getKindName(kind);
		// An unknown kind shows as "#" and its number. Example: kind 7 with no name, designation
		// "A", arc 3 gives "#7 A (RF)".
		StringBuilder builder = new StringBuilder((name == null) ? ("#" + kind) : name);

		if(!isEmptyString(designation))
		{
			builder.append(' ');
			builder.append(designation.trim());
		}

		if(firingArc != 0)
		{
			builder.append(" (");
			builder.append(getFiringArcString(firingArc));
			builder.append(')');
		}

		return builder.toString();
	}

	/**
	 * The arc names and the 30 degree sectors each covers: bit i is the sector from 30*i to
	 * 30*(i+1) degrees clockwise from the bow. The 60 degree arcs RF, R, RR, LR, L and LF go round
	 * from the bow; FA is LF+RF and RA is RR+LR; FX and RX add L and R to them; FH, RH, LS and RS
	 * are the halves; F and A are the 60 degrees centred on bow and stern.
	 */
	static final String[] ARC_NAMES = { "360", "FX", "RX", "FH", "RH", "LS", "RS", "FA", "RA", "F", "A", "RF", "R", "RR", "LR", "L", "LF" };
	/**
	 * ARC_MASKS[i] belongs to ARC_NAMES[i]. Both lookups pair them by index, so the two arrays
	 * must stay the same length and in the same order. Example: RF is 3 (bits 0 and 1, 0 to 60
	 * degrees), LF is 3072 (bits 10 and 11), FA = 3075. F is 2049 (bits 11 and 0, 330 to 30
	 * degrees). FH is 3591 (bits 9 to 11 and 0 to 2, 270 to 90 degrees).
	 */
	static final int[] ARC_MASKS = { 4095, 3855, 1020, 3591, 504, 4032, 63, 3075, 240, 2049, 96, 3, 12, 48, 192, 768, 3072 };

	/**
	 * Text such as "FH" or "LF+LR" to the arc mask; unknown names add nothing.
	 */
	public static int convertStringToFiringArc(String str)
	{
		int arc = 0;

		if(str == null)
			return arc;

		// Separators are '+', '/', blank and comma. Example: "lf/lr" gives 3072 | 192 = 3264.
		StringTokenizer tokenizer = new StringTokenizer(str.toUpperCase(), "+/ ,");

		while(tokenizer.hasMoreTokens())
		{
			String name = tokenizer.nextToken();

			for(int i = 0; i < ARC_NAMES.length; i++)
			{
				if(ARC_NAMES[i].equals(name))
				{
					arc |= ARC_MASKS[i];
					break;
				}
			}
		}

		return arc;
	}

	/**
	 * Arc names covering the mask, widest first, e.g. 3591 gives ["FH"] and 3087 gives ["FA", "R"].
	 * Empty for 0; a lone 30 degree sector no name covers is left out.
	 */
	public static List<String> getFiringArcStringList(int arc)
	{
		List<String> result = new ArrayList<String>();
		// Bits above the 12 sectors are ignored.
		int left = arc & 4095;

		while(left != 0)
		{
			int best = -1;
			int bestCount = 0;

			for(int i = 0; i < ARC_MASKS.length; i++)
			{
				int covered = Integer.bitCount(ARC_MASKS[i] & left);

				// Only names lying wholly inside arc are eligible; a name may overlap sectors
				// already named. covered counts only sectors not yet named. Since the test is
				// strict, a tie keeps the earlier entry of ARC_NAMES, so wider names must come
				// first.
				if(((ARC_MASKS[i] & ~arc) == 0) && (covered > bestCount))
				{
					best = i;
					bestCount = covered;
				}
			}

			// Without this break, a sector that no eligible name covers would loop forever.
			// Example: 2 (bit 1 alone) gives an empty list.
			if(best < 0)
				break;

			result.add(ARC_NAMES[best]);
			// Example: 3087 first picks FA (4 new sectors), which leaves 12. It then picks R, so
			// the joined text is "FA+R", and convertStringToFiringArc turns that back into 3087.
			left &= ~ARC_MASKS[best];
		}

		return result;
	}

	public static String getFiringArcString(int arc)
	{
		return StringSplitter.join(getFiringArcStringList(arc), "+");
	}

	public static FiringArcList getFiringArcList(int arc)
	{
		return new FiringArcList(arc);
	}

	// ------------------------------------------------------------------ comparators

	/**
	 * Orders summaries by kind, then label.
	 */
	static final SortUtil.Compare systemBoxComparator = new SortUtil.Compare()
	{
		public int compare(Object first, Object second)
		{
			SystemBoxSummary a = (SystemBoxSummary)first;
			SystemBoxSummary b = (SystemBoxSummary)second;

			// Subtraction is used as the ordering, which relies on kinds and coordinates being
			// small.
			if(a.getKind() != b.getKind())
				return a.getKind() - b.getKind();

			return a.getLabel().compareTo(b.getLabel());
		}
	};

	/**
	 * Orders stacked summaries by label.
	 */
	static final SortUtil.Compare stackedBoxComparator = new SortUtil.Compare()
	{
		public int compare(Object first, Object second)
		{
			return ((SystemBoxSummary)first).getLabel().compareTo(((SystemBoxSummary)second).getLabel());
		}
	};

	/**
	 * Orders boxes the way damage fills them: top to bottom, then left to right.
	 */
	static final SortUtil.Compare damageComparator = new SortUtil.Compare()
	{
		public int compare(Object first, Object second)
		{
			Box a = (Box)first;
			Box b = (Box)second;

			if(a.getY() != b.getY())
				return a.getY() - b.getY();

			return a.getX() - b.getX();
		}
	};

	public static SortUtil.Compare getSystemBoxSystemComparator()
	{
		return systemBoxComparator;
	}

	public static SortUtil.Compare getStackedSystemBoxSystemComparator()
	{
		return stackedBoxComparator;
	}

	public static SortUtil.Compare getDamageComparator()
	{
		return damageComparator;
	}

	// ------------------------------------------------------------------ hooks for subclasses

	public Box createBox()
	{
		return new Box();
	}

	protected Box processLine(String line)
	{
		Box box = createBox();

		box.processLine(line);

		return box;
	}

	protected Box[] copyBoxes(ArrayList list)
	{
		Box[] result = new Box[list.size()];

		list.toArray(result);

		return result;
	}

	protected Box[] copyBoxes(Vector list)
	{
		Box[] result = new Box[list.size()];

		list.copyInto(result);

		return result;
	}

	protected Box[] cloneBoxes(ArrayList list)
	{
		Box[] result = new Box[list.size()];

		for(int i = 0; i < result.length; i++)
		{
			result[i] = (Box)((Box)list.get(i)).clone();
		}

		return result;
	}

	/**
	 * An array one longer than boxes (length 1 for null), to be filled by the caller.
	 */
	protected Box[] expandBoxes(Box[] list)
	{
		return new Box[(list == null) ? 1 : list.length + 1];
	}

	protected Box[] removeBox(Box[] list, int boxNum)
	{
		// An out-of-range index returns the same array. Otherwise a new array is built without the
		// box.
		if((list == null) || (boxNum < 0) || (boxNum >= list.length))
			return list;

		ArrayList rest = new ArrayList();

		for(int i = 0; i < list.length; i++)
		{
			if(i != boxNum)
				rest.add(list[i]);
		}

		return copyBoxes(rest);
	}

	public Box[] emptySelection()
	{
		return EMPTY_SELECTION;
	}

	// ------------------------------------------------------------------ box searches

	public Box[] getBoxes()
	{
		return boxes;
	}

	Box[] found(ArrayList list)
	{
		// A search finding nothing returns null, not an empty array. isBoxTypeAvailable and other
		// callers test for null.
		if(list.size() == 0)
			return null;

		return copyBoxes(list);
	}

	static boolean wanted(Box box, boolean onlyUndestroyed)
	{
		// A box counts while it has any system not destroyed.
		return !onlyUndestroyed || box.canBeDestroyed();
	}

	/**
	 * The boxes of a kind; with onlyUndestroyed, only those with something left to destroy.
	 * @return null when there are none
	 */
	public Box[] findBoxByKind(int kind, boolean onlyUndestroyed)
	{
		ArrayList list = new ArrayList();

		// These searches cover the base boxes only. findBoxByDesignation and findBoxByLocation use
		// the selected refit instead.
		if(boxes != null)
		{
			for(int i = 0; i < boxes.length; i++)
			{
				if((boxes[i].getKind() == kind) && wanted(boxes[i], onlyUndestroyed))
					list.add(boxes[i]);
			}
		}

		return found(list);
	}

	public Box[] findBoxByKind(int kind)
	{
		return findBoxByKind(kind, false);
	}

	/**
	 * The boxes whose definition has this box type (see BoxDefinition.getType).
	 */
	public Box[] findBoxByType(int type, boolean onlyUndestroyed)
	{
		ArrayList list = new ArrayList();

		if(boxes != null)
		{
			for(int i = 0; i < boxes.length; i++)
			{
				if(isType(boxes[i].getKind(), type) && wanted(boxes[i], onlyUndestroyed))
					list.add(boxes[i]);
			}
		}

		return found(list);
	}

	public boolean isBoxTypeAvailable(int type)
	{
		return findBoxByType(type, true) != null;
	}

	/**
	 * The boxes that can take a hit type.
	 */
	public Box[] findBoxByHit(int hit, boolean onlyUndestroyed)
	{
		return findBoxByHit(hit, null, onlyUndestroyed);
	}

	/**
	 * The boxes that can take a hit type and carry the designation (any when null).
	 */
	public Box[] findBoxByHit(int hit, String designation, boolean onlyUndestroyed)
	{
		ArrayList list = new ArrayList();

		if(boxes != null)
		{
			for(int i = 0; i < boxes.length; i++)
			{
				if(boxes[i].isPossibleHit(hit) && wanted(boxes[i], onlyUndestroyed)
					&& ((designation == null) || boxes[i].hasDesignation(designation)))
					list.add(boxes[i]);
			}
		}

		return found(list);
	}

	/**
	 * The boxes of a kind carrying a designation, among the boxes of the selected refit.
	 */
	public Box[] findBoxByDesignation(int kind, String designation)
	{
		Box[] list = getSelectedRefitBoxes();
		ArrayList result = new ArrayList();

		if(list != null)
		{
			for(int i = 0; i < list.length; i++)
			{
				if((list[i].getKind() == kind) && list[i].hasDesignation(designation))
					result.add(list[i]);
			}
		}

		return found(result);
	}

	/**
	 * The box placed exactly at x,y, or null.
	 */
	public Box findBoxByExactLocation(int x, int y)
	{
		if(boxes == null)
			return null;

		for(int i = 0; i < boxes.length; i++)
		{
			// When two base boxes share a place, the earlier one wins.
			if((boxes[i].getX() == x) && (boxes[i].getY() == y))
				return boxes[i];
		}

		return null;
	}

	/**
	 * The box of the selected refit that covers x,y, or null.
	 */
	public Box findBoxByLocation(int x, int y)
	{
		Box[] list = getSelectedRefitBoxes();

		if(list == null)
			return null;

		for(int i = 0; i < list.length; i++)
		{
			if(list[i].hit(x, y))
				return list[i];
		}

		return null;
	}

	/**
	 * The boxes of weapons and launchers: kinds defined with a box type or as direct fire.
	 */
	public Box[] getWeaponBoxes(boolean onlyUndestroyed)
	{
		ArrayList list = new ArrayList();

		if(boxes != null)
		{
			for(int i = 0; i < boxes.length; i++)
			{
				BoxDefinition def = getBoxDefinition(boxes[i].getKind());

				// A type of 0 marks a kind that is not a launcher; direct-fire weapons are
				// included by flag.
				if((def != null) && ((def.type != 0) || def.isDirectFire()) && wanted(boxes[i], onlyUndestroyed))
					list.add(boxes[i]);
			}
		}

		return found(list);
	}

	public Box[] findPhaserBoxes(boolean onlyUndestroyed)
	{
		ArrayList list = new ArrayList();

		if(boxes != null)
		{
			for(int i = 0; i < boxes.length; i++)
			{
				BoxDefinition def = getBoxDefinition(boxes[i].getKind());

				if((def != null) && def.isPhaser() && wanted(boxes[i], onlyUndestroyed))
					list.add(boxes[i]);
			}
		}

		return found(list);
	}

	// ------------------------------------------------------------------ damage

	/**
	 * While set, every state change of a box first appends the box's old status line and "|".
	 */
	public void setChangeBuffer(StringBuffer buf)
	{
		changeBuffer = buf;
	}

	public StringBuffer getChangeBuffer()
	{
		return changeBuffer;
	}

	/**
	 * Puts back the status lines ("x,y,s1,s2,...|...") recorded in a change buffer. They are
	 * applied last to first, so a box changed twice ends in its earliest recorded state.
	 */
	public void restoreDamage(String damageStr)
	{
		if(damageStr == null)
			return;

		Vector parts = StringSplitter.splitString(damageStr, "|");

		// Each entry is the box's line before a change. Applying them from last to first means the
		// earliest entry for a box is written last, which returns the SSD to its state from before
		// the buffer was set.
		for(int i = parts.size() - 1; i >= 0; i--)
		{
			String entry = (String)parts.elementAt(i);

			if(entry.length() == 0)
				continue;

			try
			{
				int[] values = parseInts(entry);
				// Boxes are looked up by exact place among the base boxes only. An entry for a
				// place with no base box is skipped.
				Box box = findBoxByExactLocation(values[0], values[1]);

				if(box == null)
					continue;

				// A line shorter than x,y fails on the lookup above and is skipped by the catch.
				int[] status = new int[values.length - 2];

				System.arraycopy(values, 2, status, 0, status.length);
				box.setBoxStatus(status);
			}
			catch(RuntimeException e)
			{
				// a malformed entry is skipped
			}
		}
	}

	// ------------------------------------------------------------------ guards and position selection

	/**
	 * Reads "x,y,flag,flag,..." lines separated by "|" into one guard position per set flag.
	 */
	public List<GuardPosition> createGuardPositions(StringBuffer buf)
	{
		List<GuardPosition> result = new ArrayList<GuardPosition>();

		if(buf == null)
			return result;

		Vector lines = StringSplitter.splitStringBuffer(buf, "|");

		for(int i = 0; i < lines.size(); i++)
		{
			String line = (String)lines.elementAt(i);

			if(line.length() == 0)
				continue;

			try
			{
				int[] values = parseInts(line);

				for(int j = 2; j < values.length; j++)
				{
					// Only a flag of exactly 1 picks. The position is the index of the system
					// within the box; example: "40,60,0,1,1" gives positions 1 and 2 at 40,60.
					if(values[j] == 1)
						result.add(new GuardPosition(values[0], values[1], j - 2));
				}
			}
			catch(RuntimeException e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * The position lines of the boxes with selected positions, joined by "|".
	 */
	public StringBuffer getSelectedBoxString()
	{
		StringBuffer buf = new StringBuffer();

		if(boxes == null)
			return buf;

		for(int i = 0; i < boxes.length; i++)
		{
			// Only base boxes with at least one pick are written.
			if(boxes[i].emptySelectedBoxes())
				continue;

			if(buf.length() > 0)
				buf.append('|');

			buf.append(boxes[i].getPositionLine());
		}

		return buf;
	}

	/**
	 * Clears every selected position, then selects those of the position lines in buf.
	 */
	public void setSelectedBoxString(StringBuffer buf)
	{
		// Clearing first means boxes missing from buf end with nothing picked.
		clearSelectedBoxList();

		if(buf == null)
			return;

		Vector lines = StringSplitter.splitStringBuffer(buf, "|");

		for(int i = 0; i < lines.size(); i++)
		{
			String line = (String)lines.elementAt(i);

			try
			{
				int[] values = parseInts(line);
				Box box = findBoxByExactLocation(values[0], values[1]);

				// processPositionLine declares Exception, hence the broad catch. Flags beyond the
				// box's system count are ignored.
				if(box != null)
					box.processPositionLine(line);
			}
			catch(Exception e)
			{
				// a malformed line selects nothing
			}
		}
	}

	public void setSelectionColor(Color color)
	{
		selectionColor = color;
	}

	public void resetSelectionColor()
	{
		selectionColor = DEFAULT_SELECTION_COLOR;
	}

	// ------------------------------------------------------------------ selection (definition tools)

	public boolean isSelectedBox(Box box)
	{
		return selectedBoxes.contains(box);
	}

	/**
	 * Drops the selected boxes and every selected position.
	 */
	public void clearSelectedBoxList()
	{
		selectedBoxes.clear();

		if(boxes == null)
			return;

		for(int i = 0; i < boxes.length; i++)
		{
			// Each box gets a fresh array the size of its current system count.
			boxes[i].setSelectedBoxes(new boolean[boxes[i].getMaxNumOfBoxes()]);
		}
	}

	public void addSelectedBoxList(Box box)
	{
		if(!selectedBoxes.contains(box))
			selectedBoxes.add(box);
	}

	public void unSelectAll()
	{
		selectedBoxes.clear();
	}

	/**
	 * The boxes shown for editing: those of the selected refit, or with allBoxes also the base
	 * and every refit.
	 */
	List<Box> editableBoxes(boolean allBoxes)
	{
		List<Box> list = new ArrayList<Box>();

		if(!allBoxes)
		{
			Box[] refitBoxes = getSelectedRefitBoxes();

			if(refitBoxes != null)
				Collections.addAll(list, refitBoxes);

			return list;
		}

		if(boxes != null)
			Collections.addAll(list, boxes);

		for(RefitInfo refit : refits)
		{
			if(refit.getBoxes() != null)
				Collections.addAll(list, refit.getBoxes());
		}

		return list;
	}

	public void selectAll(boolean allBoxes)
	{
		for(Box box : editableBoxes(allBoxes))
		{
			addSelectedBoxList(box);
		}
	}

	/**
	 * Adds the boxes whose bounds meet rect.
	 */
	public void select(Rectangle rect, boolean allBoxes)
	{
		for(Box box : editableBoxes(allBoxes))
		{
			if(rect.intersects(box.getBoundRectangle()))
				addSelectedBoxList(box);
		}
	}

	public Box[] getSelectedBoxes()
	{
		return (Box[])selectedBoxes.toArray(emptySelection());
	}

	/**
	 * Copies of the selected boxes.
	 */
	public Box[] copySelection()
	{
		return cloneBoxes(new ArrayList(selectedBoxes));
	}

	/**
	 * Adds copies of the boxes to the selected refit, keeping their layout with the top left one
	 * at x,y, and selects them.
	 */
	public void pasteSelection(Box[] paste, int x, int y)
	{
		if((paste == null) || (paste.length == 0))
			return;

		// The minimum x and minimum y are taken separately, so the top left of the group's bounds
		// lands at x,y. Example: boxes at 50,20 and 40,30 pasted at 100,100 land at 110,100 and
		// 100,110.
		int offsetX = paste[0].getX();
		int offsetY = paste[0].getY();

		for(int i = 1; i < paste.length; i++)
		{
			offsetX = Math.min(offsetX, paste[i].getX());
			offsetY = Math.min(offsetY, paste[i].getY());
		}

		for(int i = 0; i < paste.length; i++)
		{
			// Clones carry their own states and no picked positions.
			Box box = (Box)paste[i].clone();

			box.setX(box.getX() - offsetX + x);
			box.setY(box.getY() - offsetY + y);
			addBox(box);
			selectedBoxes.add(box);
		}
	}

	/**
	 * Moves the selected boxes; in move sync mode boxes of the base and other refits at the same
	 * place move with them.
	 */
	public void increment(int x, int y)
	{
		List<Box> moving = new ArrayList<Box>(selectedBoxes);

		// Base and refit boxes at the same place as a selected box move with it.
		if(moveSync)
		{
			for(Box box : editableBoxes(true))
			{
				for(Object obj : selectedBoxes)
				{
					Box sel = (Box)obj;

					// All matching boxes are collected before any box moves. A box reached twice
					// is added once, and a moved box cannot pick up new matches.
					if((box != sel) && (box.getX() == sel.getX()) && (box.getY() == sel.getY()) && !moving.contains(box))
						moving.add(box);
				}
			}
		}

		for(Box box : moving)
		{
			box.setX(box.getX() + x);
			box.setY(box.getY() + y);
		}
	}

	public void setMoveSync(boolean sync)
	{
		moveSync = sync;
	}

	/**
	 * Lines up the selected boxes: 0 tops, 1 bottoms, 2 right edges, 3 left edges to the
	 * outermost one; 4 gives them the size of the first selected box.
	 */
	public void align(int mode)
	{
		if(selectedBoxes.size() < 2)
			return;

		Box first = (Box)selectedBoxes.get(0);
		int value = 0;

		for(int i = 0; i < selectedBoxes.size(); i++)
		{
			Box box = (Box)selectedBoxes.get(i);
			int edge;

			// Mode 4 sets no value here; its second pass copies the size of the first selected
			// box, which is the first one added.
			switch(mode)
			{
				case 0: edge = box.getY(); value = (i == 0) ? edge : Math.min(value, edge); break;
				case 1: edge = box.getY() + box.getHeight(); value = (i == 0) ? edge : Math.max(value, edge); break;
				case 2: edge = box.getX() + box.getWidth(); value = (i == 0) ? edge : Math.max(value, edge); break;
				case 3: edge = box.getX(); value = (i == 0) ? edge : Math.min(value, edge); break;
			}
		}

		for(int i = 0; i < selectedBoxes.size(); i++)
		{
			Box box = (Box)selectedBoxes.get(i);

			switch(mode)
			{
				case 0: box.setY(value); break;
				// The new y is set from each box's own height, so boxes of different heights share
				// the bottom edge.
				case 1: box.setY(value - box.getHeight()); break;
				case 2: box.setX(value - box.getWidth()); break;
				case 3: box.setX(value); break;
				case 4: box.setWidth(first.getWidth()); box.setHeight(first.getHeight()); break;
			}
		}
	}

	/**
	 * Spreads the selected boxes evenly between the outermost two: 0 across, 1 down.
	 */
	public void evenSpace(int direction)
	{
		if(selectedBoxes.size() < 3)
			return;

		List<Box> list = new ArrayList<Box>(selectedBoxes);

		// Sorting a copy leaves the order of selectedBoxes, and so align's first box, unchanged.
		SortUtil.bubbleSort(list, new SortUtil.Compare()
		{
			public int compare(Object first, Object second)
			{
				return (direction == 0) ? ((Box)first).getX() - ((Box)second).getX()
					: ((Box)first).getY() - ((Box)second).getY();
			}
		});

		Box first = list.get(0);
		Box last = list.get(list.size() - 1);
		int start = (direction == 0) ? first.getX() : first.getY();
		int end = (direction == 0) ? last.getX() : last.getY();

		for(int i = 1; i < list.size() - 1; i++)
		{
			// Both end boxes stay put. Integer division rounds down; example: 0 and 100 with 4
			// boxes puts the middle two at 33 and 66.
			int pos = start + (end - start) * i / (list.size() - 1);

			if(direction == 0)
				list.get(i).setX(pos);
			else
				list.get(i).setY(pos);
		}
	}

	// ------------------------------------------------------------------ adding and removing boxes

	/**
	 * Appends a box to the selected refit.
	 */
	public void addBox(Box box)
	{
		Box[] list = getSelectedRefitBoxes();
		// The array is one longer and filled here, since expandBoxes leaves it empty.
		Box[] result = expandBoxes(list);

		if(list != null)
			System.arraycopy(list, 0, result, 0, list.length);

		result[result.length - 1] = box;
		setSelectedRefitBoxes(result);
	}

	/**
	 * Appends a new, empty box to the selected refit and returns it.
	 */
	public Box addBox()
	{
		Box box = createBox();

		addBox(box);

		return box;
	}

	/**
	 * Appends a box to the base boxes.
	 */
	public void addBaseBox(Box box)
	{
		Box[] result = expandBoxes(boxes);

		if(boxes != null)
			System.arraycopy(boxes, 0, result, 0, boxes.length);

		result[result.length - 1] = box;
		boxes = result;
	}

	/**
	 * Takes a box out of the base or whichever refit holds it.
	 */
	public void removeBox(Box box)
	{
		selectedBoxes.remove(box);

		// The box is found by identity, base first, then each refit in order; only the first
		// holder loses it.
		int index = indexOf(boxes, box);

		if(index >= 0)
		{
			boxes = removeBox(boxes, index);
			return;
		}

		for(RefitInfo refit : refits)
		{
			index = indexOf(refit.getBoxes(), box);

			if(index >= 0)
			{
				refit.setBoxes(removeBox(refit.getBoxes(), index));
				return;
			}
		}
	}

	/**
	 * Takes out the box of the selected refit covering x,y.
	 */
	public void removeBox(int x, int y)
	{
		Box box = findBoxByLocation(x, y);

		if(box != null)
			removeBox(box);
	}

	public void removeSelectedBoxes()
	{
		// The list is copied first, because removeBox also takes each box out of selectedBoxes
		// while the loop runs.
		List list = new ArrayList(selectedBoxes);

		for(Object box : list)
		{
			removeBox((Box)box);
		}

		selectedBoxes.clear();
	}

	static int indexOf(Box[] list, Box box)
	{
		if(list == null)
			return -1;

		for(int i = 0; i < list.length; i++)
		{
			// Matching is by identity, since boxes do not override equals.
			if(list[i] == box)
				return i;
		}

		return -1;
	}

	// ------------------------------------------------------------------ refits

	/**
	 * 0 for the base boxes, n for refit n - 1.
	 */
	public void setSelectedRefit(short refit)
	{
		selectedRefit = refit;
		// A refit change drops the selection, because selected boxes belong to the previous refit.
		selectedBoxes.clear();
	}

	public Box[] getSelectedRefitBoxes()
	{
		// Any out-of-range number, including 0, falls back to the base boxes.
		if((selectedRefit <= 0) || (selectedRefit > refits.size()))
			return boxes;

		return refits.get(selectedRefit - 1).getBoxes();
	}

	public void setSelectedRefitBoxes(Box[] list)
	{
		if((selectedRefit <= 0) || (selectedRefit > refits.size()))
			boxes = list;
		else
			refits.get(selectedRefit - 1).setBoxes(list);
	}

	public List getRefits()
	{
		return refits;
	}

	/**
	 * @return refit i (from 0), or null
	 */
	public RefitInfo getRefit(int i)
	{
		if((i < 0) || (i >= refits.size()))
			return null;

		return refits.get(i);
	}

	public RefitInfo getRefit(String name)
	{
		for(RefitInfo refit : refits)
		{
			if(refit.getName().equals(name))
				return refit;
		}

		return null;
	}

	public String[] listOfRefits()
	{
		String[] names = new String[refits.size()];

		for(int i = 0; i < names.length; i++)
		{
			names[i] = refits.get(i).getName();
		}

		return names;
	}

	public void addRefit(String name)
	{
		RefitInfo refit = new RefitInfo();

		refit.setName(name);
		refits.add(refit);
	}

	/**
	 * Adds a refit with the values and a copy of the boxes of info.
	 */
	public void addRefit(RefitInfo info)
	{
		RefitInfo refit = new RefitInfo();

		refit.setName(info.getName());
		refit.setDesignator(info.getDesignator());
		refit.setBpvCost(info.getBpvCost());
		refit.setMoveCost(info.getMoveCost());
		refit.setTurnMoveOffset(info.getTurnModeOffset());

		// The clones keep the SSD of the boxes of info as their outer SSD; importString rebinds
		// them afterwards.
		if(info.getBoxes() != null)
		{
			ArrayList list = new ArrayList();

			Collections.addAll(list, info.getBoxes());
			refit.setBoxes(cloneBoxes(list));
		}

		refits.add(refit);
	}

	public void deleteRefit(int refit)
	{
		if((refit < 0) || (refit >= refits.size()))
			return;

		refits.remove(refit);
		// Refits after the removed one shift down, so the selection returns to the base.
		selectedRefit = 0;
	}

	public void renameRefit(String name, int refit)
	{
		if((refit >= 0) && (refit < refits.size()))
			refits.get(refit).setName(name);
	}

	public boolean isRaceRefit()
	{
		return raceRefit;
	}

	public void setRaceRefit(boolean raceRefit)
	{
		this.raceRefit = raceRefit;
	}

	/**
	 * Fits refit refitNo (from 0): each of its boxes replaces the base box at the same place, or
	 * is added when there is none.
	 */
	public void applyRefit(int refitNo)
	{
		RefitInfo refit = getRefit(refitNo);

		if((refit == null) || (refit.getBoxes() == null))
			return;

		Box[] refitBoxes = refit.getBoxes();

		for(int i = 0; i < refitBoxes.length; i++)
		{
			// findBoxByExactLocation returns the first base box at that place; a refit box at a
			// new place is appended.
			Box box = findBoxByExactLocation(refitBoxes[i].getX(), refitBoxes[i].getY());
			int index = indexOf(boxes, box);

			// The refit's own box objects go into the base, not copies, so damage shows on both.
			// Applying the same refit again finds its boxes at their places and leaves the base
			// unchanged.
			if(index >= 0)
				boxes[index] = refitBoxes[i];
			else
				addBaseBox(refitBoxes[i]);
		}

		refit.applied = true;
	}

	/**
	 * Base boxes at the places of refits that were not fitted stand for systems the ship lacks:
	 * they are marked destroyed.
	 */
	public void markExtraRefitBoxesAsDestroyed()
	{
		for(RefitInfo refit : refits)
		{
			// Refits that were applied, and refits without boxes, change nothing.
			if(refit.applied || (refit.getBoxes() == null))
				continue;

			for(Box refitBox : refit.getBoxes())
			{
				Box box = findBoxByExactLocation(refitBox.getX(), refitBox.getY());

				// This goes through setState, so the change is logged when a change buffer is set.
				if(box != null)
					box.setState(2);
			}
		}
	}

	// ------------------------------------------------------------------ summaries

	/**
	 * One summary per system: boxes of one kind, designation and arc are counted together.
	 */
	public SystemBoxSummary[] summarize(Box[] list)
	{
		return summarize(list, SYSTEM_SUMMARY);
	}

	SystemBoxSummary[] summarize(Box[] list, int type)
	{
		List<SystemBoxSummary> result = new ArrayList<SystemBoxSummary>();

		if(list != null)
		{
			for(int i = 0; i < list.length; i++)
			{
				// Stacked summaries take only the kinds flagged "S" in boxtype.defs.
				if((type == STACK_SUMMARY) && !isStackedSummaryBox(list[i].getKind()))
					continue;

				SystemBoxSummary summary = (type == STACK_SUMMARY) ? new StackedSystemBoxSummary(list[i])
					: new SystemBoxSummary(list[i]);

				// With designations emptied and arc 0, like() groups these summaries by kind
				// alone.
				if(type == KIND_SUMMARY)
				{
					summary.designations = new ArrayList<String>();
					summary.firingArc = 0;
				}

				SystemBoxSummary same = null;

				for(SystemBoxSummary s : result)
				{
					if(s.like(summary))
					{
						same = s;
						break;
					}
				}

				// The first box of a system supplies section and hit types. Later boxes only add
				// their count. Example: two phaser boxes "A" in FH with 1 system each make one
				// summary of 2.
				if(same == null)
					result.add(summary);
				else
					same.add(list[i]);
			}
		}

		if(type == STACK_SUMMARY)
			return result.toArray(new StackedSystemBoxSummary[result.size()]);

		return result.toArray(new SystemBoxSummary[result.size()]);
	}

	public List<SystemBoxSummaryRefitInfo> summarizeRefits()
	{
		List<SystemBoxSummaryRefitInfo> result = new ArrayList<SystemBoxSummaryRefitInfo>();

		for(RefitInfo refit : refits)
		{
			result.add(new SystemBoxSummaryRefitInfo(refit.getName(), summarize(refit.getBoxes())));
		}

		return result;
	}

	/**
	 * Summaries of the ship's boxes by kind, by system, or of its stacked summary boxes; the last
	 * is a StackedSystemBoxSummary[].
	 */
	public SystemBoxSummary[] createBoxSummary(int type)
	{
		return summarize(boxes, type);
	}

	public SystemBoxSummary[] createBoxSummary(RefitInfo refit, int type)
	{
		return summarize(refit.getBoxes(), type);
	}

	// ------------------------------------------------------------------ view

	public JComponent createUI(String pluginId, String baseDir, boolean loadAsResource)
	{
		return new SSDComponent(this, pluginId, baseDir, loadAsResource);
	}

	public void setImageFileDefinition(ImageFileDefinition def)
	{
		imageFileDefinition = def;
	}

	public ImageFileDefinition getImageFileDefinition()
	{
		return imageFileDefinition;
	}

	public String getImageFilename()
	{
		return imageFilename;
	}

	public void setImageFilename(String imageFilename)
	{
		this.imageFilename = imageFilename;
	}

	public int getImageSizeX()
	{
		return imageSizeX;
	}

	public void setImageSizeX(int size)
	{
		imageSizeX = size;
	}

	public int getImageSizeY()
	{
		return imageSizeY;
	}

	public void setImageSizeY(int size)
	{
		imageSizeY = size;
	}

	public int getBoxSizeX()
	{
		return boxSizeX;
	}

	public void setBoxSizeX(int size)
	{
		boxSizeX = size;
	}

	public int getBoxSizeY()
	{
		return boxSizeY;
	}

	public void setBoxSizeY(int size)
	{
		boxSizeY = size;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getTitleFontSize()
	{
		return titleFontSize;
	}

	public void setTitleFontSize(int size)
	{
		titleFontSize = size;
	}

	/**
	 * The colour damaged boxes are drawn in; null for the default red.
	 */
	public Color getDamageColor()
	{
		return damageColor;
	}

	public void setDamageColor(Color color)
	{
		damageColor = color;
	}

	public boolean getDefinitionMode()
	{
		return definitionMode;
	}

	public void setDefinitionMode(boolean mode)
	{
		definitionMode = mode;
	}

	public boolean getTournamentShip()
	{
		return tournamentShip;
	}

	public void setTournamentShip(boolean tournament)
	{
		tournamentShip = tournament;
	}

	/**
	 * Draws the title and the boxes.
	 */
	public void paint(Graphics g, Rectangle clipRect, double scaleX, double scaleY)
	{
		paintTitle(g, scaleX, scaleY);
		paintBoxes(g, boxes, clipRect, scaleX, scaleY);
	}

	/**
	 * Draws the base boxes and those of every refit; with baseFirst the refits are drawn over the
	 * base.
	 */
	public void paintAllBoxes(Graphics g, Rectangle clipRect, double scaleX, double scaleY, boolean baseFirst)
	{
		paintTitle(g, scaleX, scaleY);

		// Boxes drawn later cover those drawn earlier at the same place.
		if(baseFirst)
			paintBoxes(g, boxes, clipRect, scaleX, scaleY);

		for(RefitInfo refit : refits)
		{
			paintBoxes(g, refit.getBoxes(), clipRect, scaleX, scaleY);
		}

		if(!baseFirst)
			paintBoxes(g, boxes, clipRect, scaleX, scaleY);
	}

	public void paintSelectedRefitBoxes(Graphics g, Rectangle clipRect, double scaleX, double scaleY)
	{
		paintTitle(g, scaleX, scaleY);
		paintBoxes(g, getSelectedRefitBoxes(), clipRect, scaleX, scaleY);
	}

	void paintBoxes(Graphics g, Box[] list, Rectangle clipRect, double scaleX, double scaleY)
	{
		if(list == null)
			return;

		for(int i = 0; i < list.length; i++)
		{
			if(list[i].needToDraw(clipRect, scaleX, scaleY))
				list[i].paint(g, scaleX, scaleY);
		}
	}

	void paintTitle(Graphics g, double scaleX, double scaleY)
	{
		if(isEmptyString(title))
			return;

		g.setColor(Color.black);
		// The size is kept at least 1, so a small scale never asks for a zero-point font.
		g.setFont(new Font("SansSerif", Font.BOLD, (int)Math.max(1, titleFontSize * scaleY)));
		// The baseline sits at the font's ascent, so the top of the title touches the top edge.
		g.drawString(title, (int)(5 * scaleX), g.getFontMetrics().getAscent());
	}

	/**
	 * Drops the selection and the loaded image definition so they can be collected.
	 */
	public void nullify()
	{
		selectedBoxes.clear();
		imageFileDefinition = null;
	}

	// ------------------------------------------------------------------ nested types

	/**
	 * One box of the SSD at x,y with the kind of system, its designation, firing arc, the hit
	 * types it takes and the section of the ship. It keeps one state per system.
	 */
	public class Box
	    implements Serializable, Cloneable
	{
		static final long serialVersionUID = -3402817723011462470L;

		int x;
		int y;
		int kind;
		int firingArc;
		int arcPosition;
		int section = -1;
		/**
		 * -1 means the SSD's box size; see getWidth.
		 */
		int width = -1;
		int height = -1;
		String designation;
		int[] possibleHits;
		/**
		 * One intact system until a count is set.
		 */
		int[] status = { 1 };

		/**
		 * This field is transient, so it is null after deserialization or clone. getSelectedBoxes
		 * rebuilds it on demand.
		 */
		transient boolean[] selectedBox;

		public Box()
		{
		}

		public Object clone()
		{
			try
			{
				Box box = (Box)super.clone();

				// The states are copied so that damaging the copy leaves the original alone. The
				// possible hits are copied too; designation is immutable.
				box.status = status.clone();

				if(possibleHits != null)
					box.possibleHits = possibleHits.clone();

				// A pasted or copied box starts with no picked positions.
				box.selectedBox = null;

				return box;
			}
			catch(CloneNotSupportedException e)
			{
				throw new IllegalStateException(e);
			}
		}

		/**
		 * The SSD holding this box.
		 */
		public SSD getSSD()
		{
			// Boxes are inner objects. They read box size, damage colour, selection and change
			// buffer from this SSD, so a box moved to another SSD must be rebuilt as importString
			// does.
			return SSD.this;
		}

		public int getX()
		{
			return x;
		}

		public void setX(int x)
		{
			this.x = x;
		}

		public int getY()
		{
			return y;
		}

		public void setY(int y)
		{
			this.y = y;
		}

		/**
		 * Box width; the SSD's box size unless one is set.
		 */
		public int getWidth()
		{
			// Zero or negative means the SSD's box size.
			return (width > 0) ? width : getBoxSizeX();
		}

		public void setWidth(int width)
		{
			this.width = width;
		}

		public int getHeight()
		{
			return (height > 0) ? height : getBoxSizeY();
		}

		public void setHeight(int height)
		{
			this.height = height;
		}

		public int getKind()
		{
			return kind;
		}

		public void setKind(int kind)
		{
			this.kind = kind;
		}

		public String getKindName()
		{
			return SSD.getKindName(getKind());
		}

		public int getFiringArc()
		{
			return firingArc;
		}

		public void setFiringArc(int arc)
		{
			firingArc = arc;
		}

		/**
		 * The arc used for direct fire; the firing arc.
		 */
		public int getDirectFiringArc()
		{
			return getFiringArc();
		}

		/**
		 * Where the arc text is drawn next to the box; 0 for nowhere.
		 */
		public int getArcPosition()
		{
			return arcPosition;
		}

		public void setArcPosition(int position)
		{
			arcPosition = position;
		}

		public int getSection()
		{
			return section;
		}

		public void setSection(int section)
		{
			this.section = section;
		}

		/**
		 * The hit types the box takes: its own, or the defaults of its kind.
		 */
		public int[] getPossibleHits()
		{
			// Both the box's array and the shared default array are returned without copying;
			// callers must not change them. NO_HITS is one shared empty array.
			if(possibleHits != null)
				return possibleHits;

			int[] hits = getDefaultHits(getKind());

			return (hits == null) ? NO_HITS : hits;
		}

		public void setPossibleHits(int[] hits)
		{
			possibleHits = hits;
		}

		/**
		 * Integer hit types; an empty vector means the defaults of the kind.
		 */
		public void setPossibleHits(Vector hits)
		{
			if((hits == null) || (hits.size() == 0))
			{
				possibleHits = null;
				return;
			}

			possibleHits = new int[hits.size()];

			for(int i = 0; i < possibleHits.length; i++)
			{
				possibleHits[i] = ((Integer)hits.elementAt(i)).intValue();
			}
		}

		/**
		 * The box's own hit types as Integers; none when it takes the defaults of its kind.
		 */
		public Enumeration getPossibleHitsEnum()
		{
			Vector vec = new Vector();

			if(possibleHits != null)
			{
				for(int i = 0; i < possibleHits.length; i++)
				{
					vec.addElement(Integer.valueOf(possibleHits[i]));
				}
			}

			return vec.elements();
		}

		public boolean isPossibleHit(int hit)
		{
			int[] hits = getPossibleHits();

			for(int i = 0; i < hits.length; i++)
			{
				if(hits[i] == hit)
					return true;
			}

			return false;
		}

		/**
		 * Drops the box's own hit types when they are the defaults of its kind.
		 */
		public void assignNullIfDefault()
		{
			int[] hits = getDefaultHits(getKind());

			// Arrays.equals is order-sensitive, so the same hits listed in another order are kept
			// as the box's own.
			if((possibleHits != null) && (hits != null) && java.util.Arrays.equals(possibleHits, hits))
				possibleHits = null;
		}

		public String getDesignation()
		{
			return (designation == null) ? "" : designation;
		}

		/**
		 * The designation of one system of the box; every system shares this box's one.
		 */
		public String getDesignation(int offset)
		{
			return getDesignation();
		}

		public void setDesignation(String designation)
		{
			this.designation = designation;
		}

		public List<String> getDesignations()
		{
			List<String> list = new ArrayList<String>();

			list.add(getDesignation());

			return list;
		}

		public int getNumOfDesignations()
		{
			List<String> list = getDesignations();

			return (list == null) ? 0 : list.size();
		}

		public boolean hasDesignation(String desig)
		{
			List<String> list = getDesignations();

			if(list == null)
				return false;

			for(String str : list)
			{
				if(sameDesignator(str, desig))
					return true;
			}

			return false;
		}

		public String getLabel()
		{
			return SSD.getLabel(getKind(), getDesignation(), getFiringArc());
		}

		/**
		 * The label of one system of the box.
		 */
		public String getLabel(int offset)
		{
			return SSD.getLabel(getKind(), getDesignation(offset), getFiringArc());
		}

		// ---- states

		/**
		 * Systems not destroyed.
		 */
		public int getNumOfBoxes()
		{
			int count = 0;

			for(int i = 0; i < status.length; i++)
			{
				// Every state other than 2 counts, including 3 (repaired) and 5 (not fitted).
				if(status[i] != 2)
					count++;
			}

			return count;
		}

		/**
		 * Leaves num systems intact and the rest, from the first, destroyed; raises the maximum
		 * when needed.
		 */
		public void setNumOfBoxes(int num)
		{
			// Growing goes through setMaxNumOfBoxes, which resets every state; the loop below then
			// sets all of them.
			if(num > status.length)
				setMaxNumOfBoxes(num);

			for(int i = 0; i < status.length; i++)
			{
				// Systems are destroyed from the front, matching markDestroyed. Example: 4 systems
				// with num 1 gives 2,2,2,1. A num of 0 or less destroys all. These changes are not
				// logged.
				status[i] = (i < status.length - num) ? 2 : 1;
			}
		}

		public int getMaxNumOfBoxes()
		{
			return status.length;
		}

		/**
		 * Sets the number of systems, all intact.
		 */
		public void setMaxNumOfBoxes(int num)
		{
			// A negative count gives a box with no systems, which canBeDestroyed reports as
			// destroyed. All states restart intact.
			status = new int[Math.max(num, 0)];
			java.util.Arrays.fill(status, 1);
			// Picked positions are tied to the system count, so they are dropped with it.
			selectedBox = null;
		}

		/**
		 * The state of the first system.
		 */
		public int getState()
		{
			return getState(0);
		}

		/**
		 * @return the state of system offset, or -1 when there is none
		 */
		public int getState(int offset)
		{
			if((offset < 0) || (offset >= status.length))
				return -1;

			return status[offset];
		}

		/**
		 * The state of the system with this designation, or -1.
		 */
		public int getState(String desig)
		{
			// All systems share the one designation, so the first system's state stands for the
			// box.
			return hasDesignation(desig) ? getState(0) : -1;
		}

		/**
		 * Gives every system the state.
		 */
		public void setState(int newState)
		{
			for(int i = 0; i < getMaxNumOfBoxes(); i++)
			{
				setState(i, newState);
			}
		}

		/**
		 * Sets one system's state, first logging the box's old status line when it changes.
		 */
		public void setState(int offset, int newState)
		{
			if((offset < 0) || (offset >= status.length) || (status[offset] == newState))
				return;

			// The old line is logged before the state changes, which is what restoreDamage
			// expects. An unchanged state logs nothing.
			logChange();
			status[offset] = newState;
		}

		void logChange()
		{
			if(changeBuffer != null)
			{
				changeBuffer.append(getStatusLine());
				changeBuffer.append('|');
			}
		}

		/**
		 * Replaces all states at once (as restoreDamage does).
		 */
		public void setBoxStatus(int[] newStatus)
		{
			// The array is stored as given, not copied, and the change is not logged; the caller
			// must not reuse the array. Its length may differ from the picked-position array,
			// which getSelectedBoxes then reallocates.
			status = newStatus;
		}

		/**
		 * "x,y,s1,s2,...", the form restoreDamage reads.
		 */
		public String getStatusLine()
		{
			StringBuilder builder = new StringBuilder();

			builder.append(getX()).append(',').append(getY());

			for(int i = 0; i < getMaxNumOfBoxes(); i++)
			{
				builder.append(',').append(getState(i));
			}

			return builder.toString();
		}

		public boolean canBeDestroyed()
		{
			return getNumOfBoxes() > 0;
		}

		/**
		 * Destroys the first system not yet destroyed.
		 */
		public void markDestroyed()
		{
			for(int i = 0; i < getMaxNumOfBoxes(); i++)
			{
				if(getState(i) != 2)
				{
					setState(i, 2);
					return;
				}
			}
		}

		/**
		 * Destroys system index, or the first one left when index is negative.
		 */
		public void markDestroyed(int index)
		{
			if(index < 0)
				markDestroyed();
			else
				setState(index, 2);
		}

		/**
		 * One more system destroyed; a box with none left comes back intact, so repeated calls
		 * cycle through every damage level.
		 */
		public void incrementState()
		{
			// Example with 3 systems: 1,1,1 then 2,1,1 then 2,2,1 then 2,2,2, and back to 1,1,1.
			if(canBeDestroyed())
				markDestroyed();
			else
				setState(1);
		}

		// ---- positions picked on the box (guards, raids)

		public boolean[] getSelectedBoxes()
		{
			// The array is also rebuilt when the system count changed since it was made; any picks
			// are lost then.
			if((selectedBox == null) || (selectedBox.length != getMaxNumOfBoxes()))
				selectedBox = new boolean[getMaxNumOfBoxes()];

			return selectedBox;
		}

		public void setSelectedBoxes(boolean[] selected)
		{
			selectedBox = selected;
		}

		public boolean emptySelectedBoxes()
		{
			boolean[] selected = getSelectedBoxes();

			for(int i = 0; i < selected.length; i++)
			{
				if(selected[i])
					return false;
			}

			return true;
		}

		/**
		 * "x,y,f1,f2,..." with 1 for each picked system.
		 */
		public String getPositionLine()
		{
			StringBuilder builder = new StringBuilder();
			boolean[] selected = getSelectedBoxes();

			builder.append(getX()).append(',').append(getY());

			for(int i = 0; i < selected.length; i++)
			{
				builder.append(',').append(selected[i] ? '1' : '0');
			}

			return builder.toString();
		}

		public void processPositionLine(String line)
		    throws Exception
		{
			int[] values = parseInts(line);
			boolean[] selected = getSelectedBoxes();

			setX(values[0]);
			setY(values[1]);

			for(int i = 2; (i < values.length) && (i - 2 < selected.length); i++)
			{
				selected[i - 2] = (values[i] == 1);
			}
		}

		// ---- drawing

		/**
		 * The area of the box in SSD (unscaled) coordinates.
		 */
		public Rectangle getBoundRectangle()
		{
			return new Rectangle(getX(), getY(), getWidth(), getHeight());
		}

		public boolean hit(int px, int py)
		{
			return getBoundRectangle().contains(px, py);
		}

		public boolean needToDraw(Rectangle clipRect, double scaleX, double scaleY)
		{
			if(clipRect == null)
				return true;

			Rectangle rect = getBoundRectangle();

			// The scaled area is rounded up and widened by one pixel, like paint. drawRect covers
			// one pixel beyond its width and height, so an outline clipped at the edge still
			// redraws.
			return clipRect.intersects(new Rectangle((int)(rect.x * scaleX), (int)(rect.y * scaleY),
				(int)Math.ceil(rect.width * scaleX) + 1, (int)Math.ceil(rect.height * scaleY) + 1));
		}

		/**
		 * Over the SSD image: a cross for a destroyed box, a cyan fill for a repaired one, an
		 * outline when selected or in definition mode.
		 */
		public void paint(Graphics g, double scaleX, double scaleY)
		{
			int px = (int)(getX() * scaleX);
			int py = (int)(getY() * scaleY);
			int w = (int)Math.ceil(getWidth() * scaleX);
			int h = (int)Math.ceil(getHeight() * scaleY);
			Color dmgClr = (getDamageColor() == null) ? Color.red : getDamageColor();

			// Only the first system decides the repaired fill. The fill is drawn before the cross
			// so the cross stays visible.
			if(getState() == 3)
			{
				g.setColor(Color.cyan);
				g.fillRect(px, py, w, h);
			}

			if(!canBeDestroyed())
			{
				g.setColor(dmgClr);
				g.drawLine(px, py, px + w, py + h);
				g.drawLine(px + w, py, px, py + h);
			}

			// A box is outlined when it is in the SSD's selection or has picked positions.
			// Definition mode outlines every other box in black.
			if(selectedBoxes.contains(this) || !emptySelectedBoxes())
			{
				g.setColor(selectionColor);
				g.drawRect(px, py, w, h);
			}
			else if(getDefinitionMode())
			{
				g.setColor(Color.black);
				g.drawRect(px, py, w, h);
			}
		}

		// ---- definition lines

		/**
		 * Writes "prefix" + "x,y,kind,designation,arc,count[,hit...][,$section]".
		 */
		protected void save(String prefix, PrintWriter output)
		{
			output.print(prefix);
			output.print(getX() + "," + getY() + "," + getKind() + ",");
			// An empty designation is written as a single blank. Reading trims it back to an empty
			// designation.
			output.print(isEmptyString(getDesignation()) ? " " : getDesignation());
			output.print("," + getFiringArc() + "," + getMaxNumOfBoxes());

			// Only the box's own hit types are written. A box using its kind's defaults writes
			// none and keeps following the defaults when they change.
			Enumeration hits = getPossibleHitsEnum();

			while(hits.hasMoreElements())
			{
				output.print("," + hits.nextElement());
			}

			// The "$" marks the section apart from hit types. Section -1 means none and is not
			// written.
			if(getSection() >= 0)
				output.print(",$" + getSection());

			output.println();
		}

		public void processLine(String line)
		{
			Vector parts = StringSplitter.splitString(line, ",");
			Vector hits = new Vector();

			setX(Integer.parseInt(((String)parts.elementAt(0)).trim()));
			setY(Integer.parseInt(((String)parts.elementAt(1)).trim()));
			setKind(Integer.parseInt(((String)parts.elementAt(2)).trim()));
			setDesignation(((String)parts.elementAt(3)).trim());
			setFiringArc(Integer.parseInt(((String)parts.elementAt(4)).trim()));
			// This resets the states to intact and clears picked positions; definition lines carry
			// no damage.
			setMaxNumOfBoxes(Integer.parseInt(((String)parts.elementAt(5)).trim()));

			for(int i = 6; i < parts.size(); i++)
			{
				String part = ((String)parts.elementAt(i)).trim();

				// A "$" part may appear anywhere after the count. Blank parts are skipped.
				if(part.startsWith("$"))
					setSection(Integer.parseInt(part.substring(1)));
				else if(part.length() > 0)
					hits.addElement(Integer.valueOf(part));
			}

			// No hit types means the box follows the defaults of its kind (possibleHits null).
			setPossibleHits(hits);
		}

		public String toString()
		{
			return getLabel();
		}
	}

	/**
	 * What a box kind is as a weapon or launcher, from a line of boxtype.defs:
	 * kind, type (launcher class: 2 plasma, 3 drone, 10 shuttle, 11 fighter, 13 plasma rack, ...),
	 * location (mask of the expendable holders it feeds: 1 drone racks, 2 plasma launchers,
	 * 4 plasma racks), flags (P phaser, D direct fire, H heavy weapon, X fire info hidden,
	 * A anti-drone, S stacked summary), starting phaser capacity, fire modes ("/"-separated),
	 * the kinds it may fire as ("/"-separated, its own kind when empty), its expendable type and
	 * the designator shown for its expendables.
	 */
	public static class BoxDefinition
	    implements Serializable
	{
		static final long serialVersionUID = 4431786005321688742L;

		int kind;
		int type;
		int location;
		String flags;
		double phaserStartingCapacity;
		String[] modes;
		int[] fireAs;
		String expendableType;
		String expendableDesignator;

		BoxDefinition(List<String> row)
		{
			kind = Integer.parseInt(row.get(0));
			type = Integer.parseInt(field(row, 1, "0"));
			location = Integer.parseInt(field(row, 2, "0"));
			// Flags are upper-cased, so lower-case flags in the file match.
			flags = field(row, 3, "").toUpperCase();
			phaserStartingCapacity = Double.parseDouble(field(row, 4, "0"));

			String str = field(row, 5, "");

			modes = (str.length() == 0) ? new String[0] : str.split("/");

			str = field(row, 6, "");

			// With no fire-as column the kind fires as itself.
			if(str.length() == 0)
				fireAs = new int[] { kind };
			else
				fireAs = toInts(java.util.Arrays.asList(str.split("/")), 0);

			expendableType = field(row, 7, null);
			expendableDesignator = field(row, 8, null);
		}

		static String field(List<String> row, int index, String def)
		{
			// A missing or empty column gives the default.
			if((index >= row.size()) || (row.get(index).length() == 0))
				return def;

			return row.get(index);
		}

		boolean hasFlag(char flag)
		{
			return flags.indexOf(flag) >= 0;
		}

		public int getType()
		{
			return type;
		}

		public boolean isPhaser()
		{
			return hasFlag('P');
		}

		public boolean isDirectFire()
		{
			return hasFlag('D');
		}

		/**
		 * Fire modes, first the default; empty when the weapon has one way to fire.
		 */
		public String[] getModes()
		{
			return modes;
		}

		public int[] getFireAs()
		{
			return fireAs;
		}

		public String getExpendableType()
		{
			return expendableType;
		}

		public String getExpendableDesignator()
		{
			return expendableDesignator;
		}

		public double getPhaserStartingCapacity()
		{
			return phaserStartingCapacity;
		}
	}

	/**
	 * A refit: its name, the designator it adds to the ship type, its costs and changes, and the
	 * boxes it fits.
	 */
	public class RefitInfo
	    implements Serializable
	{
		static final long serialVersionUID = 2930463117716285940L;

		String name = "";
		String designator = "";
		int bpvCost;
		double moveCost;
		int turnModeOffset;
		Box[] refitBoxes;
		boolean applied;

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getDesignator()
		{
			return designator;
		}

		public void setDesignator(String designator)
		{
			// Null is stored as "", so getLine never writes "null".
			this.designator = (designator == null) ? "" : designator;
		}

		public int getBpvCost()
		{
			return bpvCost;
		}

		public void setBpvCost(int cost)
		{
			bpvCost = cost;
		}

		public double getMoveCost()
		{
			return moveCost;
		}

		public void setMoveCost(double cost)
		{
			moveCost = cost;
		}

		/**
		 * Steps the turn mode moves along the turn mode list.
		 */
		public int getTurnModeOffset()
		{
			return turnModeOffset;
		}

		public void setTurnMoveOffset(int offset)
		{
			turnModeOffset = offset;
		}

		public Box[] getBoxes()
		{
			return refitBoxes;
		}

		public void setBoxes(Box[] list)
		{
			refitBoxes = list;
		}

		String getLine()
		{
			// moveCost is written as a double, for example "1.0", which processLine reads back
			// with parseDouble.
			return name + "," + designator + "," + bpvCost + "," + moveCost + "," + turnModeOffset;
		}

		void processLine(String line)
		{
			Vector parts = StringSplitter.splitString(line, ",");

			// All five fields are required; a shorter line throws ArrayIndexOutOfBoundsException
			// out of loadSSD.
			setName(((String)parts.elementAt(0)).trim());
			setDesignator(((String)parts.elementAt(1)).trim());
			setBpvCost(Integer.parseInt(((String)parts.elementAt(2)).trim()));
			setMoveCost(Double.parseDouble(((String)parts.elementAt(3)).trim()));
			setTurnMoveOffset(Integer.parseInt(((String)parts.elementAt(4)).trim()));
		}

		public String toString()
		{
			return name;
		}
	}

	/**
	 * The boxes of one system (or, by kind, of one kind) counted together.
	 */
	public static class SystemBoxSummary
	    implements Serializable, Cloneable
	{
		static final long serialVersionUID = -1620734290461871315L;

		int kind;
		int firingArc;
		int section;
		int[] possibleHits;
		List<String> designations;
		int numOfBoxes;
		List<Box> summaryBoxes = new ArrayList<Box>();

		SystemBoxSummary(Box box)
		{
			kind = box.getKind();
			firingArc = box.getFiringArc();
			section = box.getSection();
			possibleHits = box.getPossibleHits();
			designations = new ArrayList<String>();

			// Blank designations are left out, so a box with none matches only other boxes with
			// none.
			for(String desig : box.getDesignations())
			{
				if(!isEmptyString(desig))
					designations.add(desig);
			}

			summaryBoxes.add(box);
			// This counts every system, destroyed ones included.
			numOfBoxes = box.getMaxNumOfBoxes();
		}

		void add(Box box)
		{
			summaryBoxes.add(box);
			numOfBoxes += box.getMaxNumOfBoxes();
		}

		public int getKind()
		{
			return kind;
		}

		public int getFiringArc()
		{
			return firingArc;
		}

		public int getSection()
		{
			return section;
		}

		public int[] getPossibleHits()
		{
			return possibleHits;
		}

		public List<String> getDesignations()
		{
			return designations;
		}

		public String getDesignation()
		{
			return StringSplitter.join(designations, "/");
		}

		public int getNumOfBoxes()
		{
			return numOfBoxes;
		}

		public String getLabel()
		{
			return SSD.getLabel(kind, getDesignation(), firingArc);
		}

		/**
		 * The boxes counted in this summary.
		 */
		public Box[] getSummaryBoxes()
		{
			return summaryBoxes.toArray(EMPTY_SELECTION);
		}

		/**
		 * Same kind, arc and designations (in any order).
		 */
		public boolean like(SystemBoxSummary other)
		{
			// The sizes are compared before containsAll, so {"A"} and {"A","B"} differ. Order does
			// not matter: {"A","B"} is like {"B","A"}.
			return (other.kind == kind) && (other.firingArc == firingArc)
				&& (other.designations.size() == designations.size())
				&& other.designations.containsAll(designations);
		}

		/**
		 * True when list holds boxes at exactly the places of this summary's boxes.
		 */
		public boolean sameBoxes(Box[] list)
		{
			if((list == null) || (list.length != summaryBoxes.size()))
				return false;

			for(Box box : summaryBoxes)
			{
				boolean found = false;

				for(int i = 0; i < list.length; i++)
				{
					if((list[i].getX() == box.getX()) && (list[i].getY() == box.getY()))
					{
						found = true;
						break;
					}
				}

				if(!found)
					return false;
			}

			return true;
		}

		/**
		 * True when every box of list is at the place of one of this summary's boxes.
		 */
		public boolean hasBoxes(Box[] list)
		{
			// An empty list counts as held.
			if(list == null)
				return false;

			for(int i = 0; i < list.length; i++)
			{
				boolean found = false;

				for(Box box : summaryBoxes)
				{
					if((list[i].getX() == box.getX()) && (list[i].getY() == box.getY()))
					{
						found = true;
						break;
					}
				}

				if(!found)
					return false;
			}

			return true;
		}

		public Object clone()
		{
			try
			{
				SystemBoxSummary summary = (SystemBoxSummary)super.clone();

				summary.designations = new ArrayList<String>(designations);
				// The lists are new, but the boxes and the possible-hits array are shared with the
				// original.
				summary.summaryBoxes = new ArrayList<Box>(summaryBoxes);

				return summary;
			}
			catch(CloneNotSupportedException e)
			{
				throw new IllegalStateException(e);
			}
		}

		public String toString()
		{
			return getLabel();
		}
	}

	/**
	 * The summary of boxes that stack several systems in one box, counted by kind.
	 */
	public static class StackedSystemBoxSummary extends SystemBoxSummary
	{
		static final long serialVersionUID = 6139472401781052335L;

		StackedSystemBoxSummary(Box box)
		{
			super(box);
		}
	}

	/**
	 * A refit's name and the summaries of its boxes.
	 */
	public static class SystemBoxSummaryRefitInfo
	    implements Serializable, Cloneable
	{
		static final long serialVersionUID = -8004337195016713347L;

		String name;
		SystemBoxSummary[] summaries;

		public SystemBoxSummaryRefitInfo(String name, SystemBoxSummary[] summaries)
		{
			this.name = name;
			this.summaries = summaries;
		}

		public String getName()
		{
			return name;
		}

		public SystemBoxSummary[] getBoxes()
		{
			return summaries;
		}

		public void setBoxes(SystemBoxSummary[] summaries)
		{
			this.summaries = summaries;
		}

		public Object clone()
		{
			SystemBoxSummary[] copy = new SystemBoxSummary[summaries.length];

			for(int i = 0; i < copy.length; i++)
			{
				copy[i] = (SystemBoxSummary)summaries[i].clone();
			}

			return new SystemBoxSummaryRefitInfo(name, copy);
		}

		/**
		 * Same name.
		 */
		public boolean equals(Object obj)
		{
			// Only the name decides equality, consistent with hashCode below.
			return (obj instanceof SystemBoxSummaryRefitInfo) && ((SystemBoxSummaryRefitInfo)obj).name.equals(name);
		}

		public int hashCode()
		{
			return name.hashCode();
		}
	}

	/**
	 * One system of a box (position index within the box at x,y), as picked for guards or raids.
	 */
	public static class GuardPosition
	    implements Serializable
	{
		static final long serialVersionUID = 5870116306152377004L;

		int x;
		int y;
		int position;

		public GuardPosition(int x, int y, int position)
		{
			this.x = x;
			this.y = y;
			this.position = position;
		}

		public int getX()
		{
			return x;
		}

		public int getY()
		{
			return y;
		}

		public int getPosition()
		{
			return position;
		}

		public boolean equals(Object obj)
		{
			if(!(obj instanceof GuardPosition))
				return false;

			GuardPosition other = (GuardPosition)obj;

			return (other.x == x) && (other.y == y) && (other.position == position);
		}

		public int hashCode()
		{
			// hashCode uses the same three fields as equals.
			return (x * 31 + y) * 31 + position;
		}
	}

	/**
	 * The sectors of a firing arc mask, to test whether a bearing lies inside it.
	 */
	public static class FiringArcList
	{
		int arc;

		public FiringArcList(int arc)
		{
			this.arc = arc;
		}

		/**
		 * heading is the unit's facing and angle the bearing to the target, both in radians in
		 * screen coordinates (clockwise). A bearing on the line between two sectors is in both.
		 */
		public boolean isInArc(double heading, double angle)
		{
			// The result may be negative or above 360; inSector normalises it.
			double relative = Math.toDegrees(angle - heading);

			// Testing half a degree either side puts a bearing on a sector boundary in both
			// neighbouring sectors. Example: heading 0 and a bearing of 60 degrees test 59.5
			// (sector 1, RF) and 60.5 (sector 2, R), so an RF-only weapon still bears. Every arc
			// is effectively widened by half a degree.
			return inSector(relative - 0.5) || inSector(relative + 0.5);
		}

		boolean inSector(double degrees)
		{
			// Java's % keeps the sign of the dividend, so adding 360 and taking % again maps, for
			// example, -30 to 330.
			degrees = ((degrees % 360) + 360) % 360;

			// The % 12 keeps the sector in 0 to 11 even if rounding yields 360. The shift then
			// picks bit sector of the mask.
			int sector = (int)Math.floor(degrees / 30) % 12;

			return (arc & (1 << sector)) != 0;
		}
	}
}
