package unnamed;

import java.io.File;

/**
 * A file the installer works on.
 */
public class InstallerFile extends ZeroGFile
{
	public InstallerFile(String parent, String child)
	{
		super(parent, child);
	}

	public InstallerFile(File parent, String child)
	{
		// parent must be non-null, since its path is read directly.
		super(parent.getPath(), child);
	}

	public InstallerFile(File file)
	{
		super(file.getPath());
	}

	/**
	 * The full path with links and "." or ".." parts resolved.
	 */
	public static String resolvePath(File f)
	{
		return getCanonicalPathOf(f);
	}
}
