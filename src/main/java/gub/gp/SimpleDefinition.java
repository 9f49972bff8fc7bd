package gub.gp;

import gub.Util;
import gub.exceptions.LoadFailedException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;

/**
 * A definition read from a file of key=value lines, such as a ship or fighter definition. A line
 * is split at its first '='; blank lines, '#' comments and lines without '=' (the SSD lines of a
 * definition file, read by the SSD classes) are skipped. The properties can be copied into the
 * attributes of a piece.
 */
public class SimpleDefinition implements Serializable
{
	static final long serialVersionUID = -4391737606385305713L;

	protected Hashtable props = new Hashtable();
	protected String filename;

	public SimpleDefinition()
	{
	}

	/** The live table of properties. */
	public Hashtable getProperties()
	{
		return props;
	}

	public String getProperty(String key)
	{
		return (String) props.get(key);
	}

	public String getProperty(String key, String defaultValue)
	{
		String value = getProperty(key);
		return value == null ? defaultValue : value;
	}

	/** A null value removes the property. */
	public void setProperty(String key, String value)
	{
		if (value == null)
			props.remove(key);
		else
			props.put(key, value);
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	/** Properties that are not plain values of the piece and are left out when copying. */
	public Vector getExcludedProperties()
	{
		return new Vector();
	}

	/** Reads the definition from the bytes of its file. */
	public void loadDefinition(byte[] definition) throws LoadFailedException
	{
		// A new table replaces the old one, so a table got from getProperties earlier keeps the
		// old properties.
		props = new Hashtable();
		try {
			// Bytes are decoded with the platform default charset.
			readLines(new InputStreamReader(new ByteArrayInputStream(definition)), props);
		} catch (IOException e) {
			throw new LoadFailedException("Load Failed: " + e.getMessage(), e);
		}
	}

	/** Reads the definition from filename in dir, or from the class path when isResource. */
	public void loadDefinition(String filename, String dir, boolean isResource) throws LoadFailedException
	{
		// A new table replaces the old one, so a table got from getProperties earlier keeps the
		// old properties.
		props = new Hashtable();
		readProperties(filename, dir, isResource);
		// The filename is set only after the read succeeds.
		setFilename(filename);
	}

	/** Adds the properties of a file to those already read; a file read later wins. */
	public void readProperties(String filename, String dir, boolean isResource) throws LoadFailedException
	{
		// A null dir makes filename the whole path.
		String path = dir == null ? filename : Util.getFullPath(dir, filename, isResource);
		// Try-with-resources closes the reader on failure too.
		try (Reader in = ReaderUtil.getReader(path, isResource)) {
			readLines(in, props);
		} catch (IOException e) {
			throw new LoadFailedException("Load Failed " + path + " Root Problem:" + e, e);
		}
	}

	/** Puts the key=value lines read from in into map (key trimmed, value as written). */
	public static void readLines(Reader in, Map map) throws IOException
	{
		BufferedReader reader = new BufferedReader(in);
		String line;
		while ((line = reader.readLine()) != null) {
			int eq = line.indexOf('=');
			// The '#' must be the first non-blank character to mark a comment, and such a line is
			// skipped even when it holds '='.
			if (eq < 0 || line.trim().startsWith("#"))
				continue;
			// For example, "  speed = 3 " gives key "speed" and value " 3 ".
			String key = line.substring(0, eq).trim();
			// An empty key, as in "=x", is dropped. A repeated key keeps its last value.
			if (key.length() > 0)
				map.put(key, line.substring(eq + 1));
		}
	}

	/**
	 * Copies the properties into the attributes of a piece, except the excluded ones. The
	 * convertor names the attributes a property fills and turns the text into their values.
	 */
	public void transferPropsToAttrs(GamePieceAttributes attrs, Collection excluded, Convertor conv)
	{
		if (conv == null)
			conv = new Convertor();
		Enumeration keys = props.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// This is called once per key, and subclasses name their excluded properties there.
			if ((excluded != null && excluded.contains(key)) || getExcludedProperties().contains(key))
				continue;
			// A mapped property fills only the attributes it is mapped to, not the key itself.
			// Each one is converted separately.
			ArrayList names = conv.getAttrMap(key);
			if (names == null) {
				names = new ArrayList();
				names.add(key);
			}
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.get(i);
				attrs.setAttribute(name, conv.convertToAttr(name, props.get(key)));
			}
		}
	}

	/** Maps definition properties to piece attributes; by default one to one and as text. */
	public static class Convertor implements Serializable
	{
		static final long serialVersionUID = 3363640096180441357L;

		/** The attributes filled from the property attr, or null for just attr. */
		public ArrayList getAttrMap(String attr)
		{
			return null;
		}

		/** The value of attribute attr made from the property text obj. */
		public Object convertToAttr(String attr, Object obj)
		{
			return obj;
		}
	}
}
