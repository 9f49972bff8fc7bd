package gub.plugins.game;

import gub.GUB;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;

/**
 * The files of a plug-in's library directory, read once and kept in memory. Names are paths
 * relative to the library directory.
 */
public class LibraryFileCache
{
	String pluginId;
	/**
	 * Name to file bytes; an entry stays until remove is called.
	 */
	Hashtable files = new Hashtable();

	public LibraryFileCache(String pluginId)
	{
		this.pluginId = pluginId;
	}

	public File getFile(String name)
	{
		return new File(GUB.getLibraryDir(pluginId), name);
	}

	public boolean exists(String name)
	{
		// True for a cached name even if its file has since been deleted.
		return files.containsKey(name) || getFile(name).isFile();
	}

	/**
	 * @throws FileNotFoundException when the library has no such file
	 */
	public byte[] get(String name) throws IOException
	{
		byte[] bytes = (byte[])files.get(name);
		if (bytes == null) {
			File file = getFile(name);
			if (!file.isFile())
				throw new FileNotFoundException(file.getPath());
			bytes = Files.readAllBytes(file.toPath());
			files.put(name, bytes);
		}
		// Every caller gets the same cached array, so writing into it changes what later calls
		// return.
		return bytes;
	}

	/** Forgets a file, so the next get reads it again (after a download replaced it). */
	public void remove(String name)
	{
		files.remove(name);
	}
}
