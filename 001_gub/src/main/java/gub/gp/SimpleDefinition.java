package gub.gp;

import gub.Util;
import gub.exceptions.LoadFailedException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;

/**
 * A definition read from a properties file (key=value lines), such as a ship or fighter
 * definition. Its properties can be copied into the attributes of a piece.
 */
public class SimpleDefinition implements Serializable
{
	static final long serialVersionUID = -4391737606385305713L;

	protected Properties props = new Properties();
	protected String filename;

	public SimpleDefinition()
	{
	}

	public Properties getProperties()
	{
		return props;
	}

	public String getProperty(String key)
	{
		return props.getProperty(key);
	}

	public String getProperty(String key, String defaultValue)
	{
		return props.getProperty(key, defaultValue);
	}

	/** A null value removes the property. */
	public void setProperty(String key, String value)
	{
		if (value == null)
			props.remove(key);
		else
			props.setProperty(key, value);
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
		props = new Properties();
		try {
			props.load(new ByteArrayInputStream(definition));
		} catch (IOException e) {
			throw new LoadFailedException("Load Failed: " + e.getMessage(), e);
		}
	}

	/** Reads the definition from filename in dir, or from the class path when isResource. */
	public void loadDefinition(String filename, String dir, boolean isResource) throws LoadFailedException
	{
		props = new Properties();
		readProperties(filename, dir, isResource);
		setFilename(filename);
	}

	/** Adds the properties of a file to those already read; a file read later wins. */
	public void readProperties(String filename, String dir, boolean isResource) throws LoadFailedException
	{
		String path = dir == null ? filename : Util.getFullPath(dir, filename, isResource);
		try (Reader in = ReaderUtil.getReader(path, isResource)) {
			props.load(in);
		} catch (IOException e) {
			throw new LoadFailedException("Load Failed " + path + " Root Problem:" + e, e);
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
			if ((excluded != null && excluded.contains(key)) || getExcludedProperties().contains(key))
				continue;
			ArrayList names = conv.getAttrMap(key);
			if (names == null) {
				names = new ArrayList();
				names.add(key);
			}
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.get(i);
				attrs.setAttribute(name, conv.convertToAttr(name, props.getProperty(key)));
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
