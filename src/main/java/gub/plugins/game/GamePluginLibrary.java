package gub.plugins.game;

import gub.GUB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import pd.pfranz.http.HttpPost;
import pd.pfranz.util.StreamUtil;

/**
 * The shared file library of one game plug-in (ship definitions, counters, ...). The list of
 * files is kept in the plug-in's library directory as library.csv: a header line of column names,
 * then one line per file, values separated by commas. The columns "path" (relative to the library
 * directory) and "checksum" (CRC-32 of the file) are always there; others (e.g. "Kind Of File",
 * "Race", "Ship Type", "Description") describe the file.
 *
 * The server is the gub.ini setting libraryServer (default GUB.getDownloadServer()):
 * <ul>
 * <li>GET  &lt;server&gt;/cgi-bin/library_list.cgi?plugin=&amp;user=&amp;pass= gives library.csv</li>
 * <li>GET  &lt;server&gt;/cgi-bin/library_file.cgi?plugin=&amp;user=&amp;pass=&amp;file=&lt;path&gt;[&amp;compressed=1]
 *     gives the file (gzipped when compressed=1)</li>
 * <li>POST &lt;server&gt;/cgi-bin/library_upload.cgi, multipart fields plugin, user, pass, desc, file</li>
 * </ul>
 */
public class GamePluginLibrary
{
	public static final String LIST_FILE = "library.csv";
	public static final String PATH = "path";
	public static final String CHECKSUM = "checksum";

	String pluginId;
	LibraryFileCache cache;
	String[] columns;
	LibraryEntry[] entries;
	long lastUpdate;

	public GamePluginLibrary(String pluginId)
	{
		this.pluginId = pluginId;
		// One cache per library, so downloadFile can drop a replaced file from it.
		cache = new LibraryFileCache(pluginId);
	}

	/** One file of the library: column name to value. */
	public static class LibraryEntry
	{
		Hashtable values;

		public LibraryEntry(Hashtable values)
		{
			this.values = values;
		}

		public String getValue(String key)
		{
			return (String)values.get(key);
		}

		public Hashtable getValues()
		{
			return values;
		}
	}

	public LibraryFileCache getCache()
	{
		return cache;
	}

	public String getLibraryDir()
	{
		return GUB.getLibraryDir(pluginId);
	}

	public String getLibraryFilename()
	{
		return getLibraryDir() + LIST_FILE;
	}

	public static String getServer()
	{
		return GUB.getGUB().getProperties().getProperty("libraryServer", GUB.getDownloadServer());
	}

	String getQuery(String cgi, String username, String password) throws IOException
	{
		// Every value is URL-encoded as UTF-8, and a null username or password becomes an empty
		// parameter.
		return getServer() + "/cgi-bin/" + cgi + "?plugin=" + encode(pluginId) + "&user=" + encode(username)
			+ "&pass=" + encode(password);
	}

	static String encode(String str) throws IOException
	{
		return URLEncoder.encode(str == null ? "" : str, "UTF-8");
	}

	/**
	 * Reads library.csv again. Without a list the library has no entries.
	 */
	public synchronized void loadList()
	{
		Vector vec = new Vector();
		// Reset before reading, so a missing or empty list leaves no columns from an earlier read.
		columns = new String[0];
		File file = new File(getLibraryFilename());
		if (file.exists()) {
			try (BufferedReader in = new BufferedReader(new FileReader(file))) {
				String line = in.readLine();
				if (line != null)
					columns = line.split(",", -1);
				while ((line = in.readLine()) != null) {
					if (line.trim().length() == 0)
						continue;
					// The limit -1 keeps trailing empty fields, so "a,b," gives three values.
					// Values are not unquoted, so a comma inside one shifts the rest.
					String[] values = line.split(",", -1);
					Hashtable hash = new Hashtable();
					// A short row leaves its later columns out, so getValue returns null for them;
					// values past the header are dropped.
					for (int i = 0; i < columns.length && i < values.length; i++)
						hash.put(columns[i], values[i]);
					vec.addElement(new LibraryEntry(hash));
				}
			} catch (IOException e) {
				// On a read error the rows read so far still become the entries.
				e.printStackTrace();
			}
		}
		entries = new LibraryEntry[vec.size()];
		vec.copyInto(entries);
		// Set on every read, even with no list file, so callers of getLastUpdate see each reload.
		lastUpdate = System.currentTimeMillis();
	}

	public synchronized LibraryEntry[] getLibraryEntries()
	{
		// The list is read once on first use; later reads happen only through loadList or
		// updateList.
		if (entries == null)
			loadList();
		return entries;
	}

	/** The entries as Hashtables of column name to value, for table models. */
	public Vector getLibraryEntriesAsHash()
	{
		LibraryEntry[] list = getLibraryEntries();
		Vector vec = new Vector();
		for (int i = 0; i < list.length; i++)
			vec.addElement(list[i].getValues());
		return vec;
	}

	/** The column names worth showing: every column but the checksum. */
	public synchronized String[] getVisibleEntryInfo()
	{
		// Makes sure columns has been read before the loop uses it.
		getLibraryEntries();
		Vector vec = new Vector();
		for (int i = 0; i < columns.length; i++)
			if (!CHECKSUM.equals(columns[i]))
				vec.addElement(columns[i]);
		String[] info = new String[vec.size()];
		vec.copyInto(info);
		return info;
	}

	/** When the entries were last read; it changes whenever the list is read again. */
	public synchronized long getLastUpdate()
	{
		getLibraryEntries();
		return lastUpdate;
	}

	public boolean fileExist(String path)
	{
		return new File(getLibraryDir(), path).isFile();
	}

	/** The CRC-32 of the library copy of path, -1 when there is none. */
	public long getCheckSum(String path)
	{
		return StreamUtil.getCheckSum(new File(getLibraryDir(), path).getPath());
	}

	/** Makes the library directory and the directories the listed files go into. */
	public void createDirectories()
	{
		new File(getLibraryDir()).mkdirs();
		LibraryEntry[] list = getLibraryEntries();
		for (int i = 0; i < list.length; i++) {
			String path = list[i].getValue(PATH);
			if (path != null)
				new File(getLibraryDir(), path).getParentFile().mkdirs();
		}
	}

	/** Downloads the list from the server into library.csv and reads it. */
	public void updateList(String username, String password) throws IOException
	{
		new File(getLibraryDir()).mkdirs();
		// If the download throws, loadList is skipped and the entries read before remain.
		StreamUtil.downloadUrl(new URL(getQuery("library_list.cgi", username, password)).openStream(),
			getLibraryFilename(), false, null);
		loadList();
	}

	/**
	 * Updates the list on a worker thread with the user's saved username and password.
	 * @param quiet failures are only printed when true, else also shown in a dialog
	 */
	public void updateListInBackground(final boolean quiet)
	{
		new Thread(new Runnable() {
			public void run()
			{
				// The credentials are read on the worker thread when it runs, not when the method
				// is called.
				Properties props = GUB.getDefaultUserInfoProps();
				try {
					updateList(props.getProperty("username"), props.getProperty("password"));
				} catch (Throwable t) {
					t.printStackTrace();
					if (!quiet)
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								JOptionPane.showMessageDialog(GUB.getGUB().getUI(),
									"The " + pluginId + " library list could not be updated.");
							}
						});
				}
			}
		}, "Library " + pluginId).start();
	}

	/**
	 * Downloads one listed file into the library directory.
	 * @throws IOException also when path leads outside the library directory
	 */
	public void downloadFile(String username, String password, String path) throws IOException
	{
		// Both paths are made canonical so ".." parts and symbolic links are resolved before the
		// check.
		File base = new File(getLibraryDir()).getCanonicalFile();
		File file = new File(base, path).getCanonicalFile();
		// The appended separator keeps a sibling such as "lib2" from passing for base "lib", and
		// rejects a path that names the base itself.
		if (!file.getPath().startsWith(base.getPath() + File.separator))
			throw new IOException("Invalid library path: " + path);
		file.getParentFile().mkdirs();
		boolean compressed = GUB.isCompressedDownload();
		String query = getQuery("library_file.cgi", username, password) + "&file=" + encode(path)
			+ (compressed ? "&compressed=1" : "");
		StreamUtil.downloadUrl(new URL(query).openStream(), file.getPath(), compressed, null);
		// Done after the file is written, so the next cache get reads the new bytes.
		cache.remove(path);
	}

	/** Sends a file with its description; the server adds it to the list once it is accepted. */
	public void uploadFile(String username, String password, String filename, String desc) throws IOException
	{
		Hashtable fields = new Hashtable();
		fields.put("plugin", pluginId);
		fields.put("user", username == null ? "" : username);
		fields.put("pass", password == null ? "" : password);
		fields.put("desc", desc == null ? "" : desc);
		fields.put("file", new File(filename));
		InputStream in = HttpPost.post(getServer() + "/cgi-bin/library_upload.cgi", fields);
		StreamUtil.downloadUrl(in, false, null);
	}
}
