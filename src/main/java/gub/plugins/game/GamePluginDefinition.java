package gub.plugins.game;

import gub.GUB;
import gub.Util;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Registers one game plug-in: its id, shown name, plug-in class, data directory, the prefix of
 * its game room names ("#<prefix>_<name>") and the image that stands for it in RoomSelectDlg.
 *
 * A plug-in jar names them in its manifest main attributes GUB-Plugin-id, GUB-Plugin-name,
 * GUB-Plugin-class, GUB-Plugin-dir, GUB-Plugin-roomPrefix, GUB-Plugin-roomImage. A games file
 * holds one record per plug-in: lines "key=value" with the same keys, closed by a line "end":
 * <pre>
 * id=SFB
 * name=Star Fleet Battles
 * class=gub.plugins.game.sfb.SFBPlugin
 * dir=data/sfbol
 * roomPrefix=sfb
 * roomImage=icons/rooms/sfb.gif
 * end
 * </pre>
 * id and class are required; name defaults to the id, roomPrefix to the id in lower case.
 */
public class GamePluginDefinition
{
	/**
	 * Manifest attribute names are this prefix plus an entry of KEYS, e.g. GUB-Plugin-roomPrefix.
	 */
	public static final String MANIFEST_PREFIX = "GUB-Plugin-";

	static final String[] KEYS = { "id", "name", "class", "dir", "roomPrefix", "roomImage" };

	String id;
	String name;
	String className;
	/**
	 * Only dir has a default before complete(), so a plug-in that names no dir gets "" rather than
	 * null.
	 */
	String dir = "";
	String roomPrefix;
	String roomImageFilename;
	GamePluginLibrary library;

	public GamePluginDefinition()
	{
	}

	/**
	 * @throws IllegalArgumentException when the manifest names no plug-in id or class
	 */
	public GamePluginDefinition(Manifest manifest)
	{
		Attributes attribs = manifest.getMainAttributes();
		for (int i = 0; i < KEYS.length; i++) {
			// An absent attribute reads as null and is skipped, leaving the field's default.
			String value = attribs.getValue(MANIFEST_PREFIX + KEYS[i]);
			if (value != null)
				set(KEYS[i], value);
		}
		// complete() runs only after every key is set, so its defaults come from the final id.
		complete();
	}

	/**
	 * Takes the next line of a games-file record.
	 * @return true when the line closed the record
	 * @throws IllegalArgumentException for a line that is neither "key=value" nor "end", or a
	 * record without id or class
	 */
	public boolean decode(String line)
	{
		// Both ends are trimmed, so " end " closes the record; key and value are trimmed again, so
		// "id = SFB" sets id to "SFB".
		line = line.trim();
		if (line.equals("end")) {
			complete();
			return true;
		}
		int index = line.indexOf('=');
		// Rejects a line with no '=' and one with an empty key such as "=x"; an empty value is
		// kept, so "dir=" sets dir to "".
		if (index <= 0)
			throw new IllegalArgumentException("Bad games file line: " + line);
		set(line.substring(0, index).trim(), line.substring(index + 1).trim());
		return false;
	}

	protected void set(String key, String value)
	{
		// A repeated key overwrites the earlier value.
		if ("id".equals(key))
			id = value;
		else if ("name".equals(key))
			name = value;
		else if ("class".equals(key))
			className = value;
		else if ("dir".equals(key))
			dir = value;
		else if ("roomPrefix".equals(key))
			roomPrefix = value;
		else if ("roomImage".equals(key))
			roomImageFilename = value;
		else
			throw new IllegalArgumentException("Unknown plug-in key: " + key);
	}

	protected void complete()
	{
		// With id "SFB" and neither name nor roomPrefix given, name becomes "SFB" and roomPrefix
		// "sfb".
		if (id == null || className == null)
			throw new IllegalArgumentException("A plug-in needs an id and a class");
		if (name == null)
			name = id;
		if (roomPrefix == null)
			roomPrefix = id.toLowerCase();
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getClassName()
	{
		return className;
	}

	/** The data directory as a resource path, e.g. "data/sfbol". */
	public String getDir()
	{
		return dir;
	}

	/** The data directory as a resource path, or as a path under the client's root directory. */
	public String getDir(boolean loadAsResource)
	{
		if (loadAsResource)
			return dir;
		return Util.getFullPath(GUB.getRootDir(), dir, false);
	}

	public String getRoomPrefix()
	{
		return roomPrefix;
	}

	public String getRoomImageFilename()
	{
		return roomImageFilename;
	}

	/**
	 * A new instance of the plug-in class, or null when it cannot be loaded.
	 */
	public GamePlugin createPlugin()
	{
		try {
			// Catching Throwable also turns a missing class, a missing no-argument constructor and
			// a class that is no GamePlugin into null.
			return (GamePlugin)Util.loadClass(className).getDeclaredConstructor().newInstance();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	public synchronized GamePluginLibrary getPluginLibrary()
	{
		// Created once per definition on first use; synchronized so concurrent callers share one
		// instance and its file cache.
		if (library == null)
			library = new GamePluginLibrary(id);
		return library;
	}

	public String toString()
	{
		return name;
	}
}
