package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The table of contents of one zip or jar archive. Each archive opened is kept, and the archives
 * on the class path are opened on the first call to getAllStores.
 */
public class ZeroGZipFileStore
{
	private static final Vector stores = new Vector();
	private static boolean classPathRead = false;
	private final String path;
	private final Hashtable entries = new Hashtable();

	public ZeroGZipFileStore(String path) throws IOException
	{
		this.path = path;
		// Only the entry table is kept; the archive is closed again before the constructor
		// returns.
		ZipFile zip = new ZipFile(path);
		try
		{
			for(Enumeration e = zip.entries(); e.hasMoreElements();)
			{
				ZipEntry entry = (ZipEntry)e.nextElement();
				entries.put(entry.getName(), entry);
			}
		}
		finally
		{
			zip.close();
		}
		// Paths are compared as exact strings, so two spellings of one file are both kept. A
		// second store for a path already listed is built but left out of getAllStores.
		synchronized(stores)
		{
			for(int i = 0; i < stores.size(); i++)
				if(((ZeroGZipFileStore)stores.elementAt(i)).path.equals(path))
					return;
			stores.addElement(this);
		}
	}

	/**
	 * Every archive opened so far, with those on the class path.
	 */
	public static ZeroGZipFileStore[] getAllStores()
	{
		synchronized(stores)
		{
			if(!classPathRead)
			{
				// Set before scanning, so the class path is read once even when every archive on
				// it fails to open.
				classPathRead = true;
				for(StringTokenizer tok = new StringTokenizer(ZeroGUtil.classPath, ZeroGUtil.pathSeparator); tok.hasMoreTokens();)
				{
					String entry = tok.nextToken();
					String lower = entry.toLowerCase();
					// The extension check ignores case; directories and missing paths are skipped.
					if((lower.endsWith(".zip") || lower.endsWith(".jar")) && new File(entry).isFile())
						try
						{
							// The constructor registers the store itself, so the result is not
							// kept.
							new ZeroGZipFileStore(entry);
						}
						catch(IOException e) { }
				}
			}
			ZeroGZipFileStore result[] = new ZeroGZipFileStore[stores.size()];
			stores.copyInto(result);
			return result;
		}
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * Entry names use "/"; a leading separator or backslashes in name are allowed.
	 */
	public boolean containsEntry(String name)
	{
		return getEntry(name) != null;
	}

	public ZipEntry getEntry(String name)
	{
		// A null name throws NullPointerException. Backslashes become "/" before the leading
		// separators are stripped.
		return (ZipEntry)entries.get(ZeroGUtil.stripLeadingSeparators(name.replace('\\', '/')));
	}
}
