package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Vector;

/**
 * A File with the path helpers the installer uses.
 */
public class ZeroGFile extends File
{
	/**
	 * Plain wrapper; adds no behaviour of its own.
	 */
	public ZeroGFile(String path)
	{
		super(path);
	}

	public ZeroGFile(String parent, String child)
	{
		super(parent, child);
	}

	/**
	 * The canonical path, or the absolute path when it cannot be resolved.
	 */
	public static String getCanonicalPathOf(File f)
	{
		try
		{
			return f.getCanonicalPath();
		}
		catch(IOException e)
		{
			// The fallback does not resolve links or "..", so two such paths can name one file and
			// still differ.
			return f.getAbsolutePath();
		}
	}

	/**
	 * The absolute path less its root: "/usr/lib" gives "usr/lib" and "/" gives "".
	 */
	public static String getPathBelowRoot(File f)
	{
		Path path = f.getAbsoluteFile().toPath();
		Path root = path.getRoot();
		// A path with no root is returned whole.
		return root == null ? path.toString() : root.relativize(path).toString();
	}

	/**
	 * Only Windows has short (8.3) names; elsewhere, and here, the path is its own short name.
	 */
	public static String getShortPathName(String path)
	{
		return path;
	}

	/**
	 * The paths of the files (not directories) in this directory, and in its subdirectories when
	 * recursive is set.
	 */
	public String[] listFilePaths(boolean recursive) throws FileNotFoundException
	{
		// A plain file or a missing path fails here instead of giving an empty list.
		if(!isDirectory())
			throw new FileNotFoundException(getPath());
		Vector paths = new Vector();
		addFilePaths(this, recursive, paths);
		String result[] = new String[paths.size()];
		paths.copyInto(result);
		return result;
	}

	private static void addFilePaths(File dir, boolean recursive, Vector paths)
	{
		File files[] = dir.listFiles();
		// listFiles gives null for an unreadable directory; it then adds nothing rather than
		// failing.
		if(files == null)
			return;
		for(int i = 0; i < files.length; i++)
			if(files[i].isDirectory())
			{
				if(recursive)
					addFilePaths(files[i], true, paths);
			}
			else
				paths.addElement(files[i].getPath());
	}
}
