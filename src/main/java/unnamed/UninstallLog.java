package unnamed;

import java.util.Vector;

/**
 * What the installer made, in the order it made it, for the uninstaller.
 */
public class UninstallLog
{
	private static final UninstallLog instance = new UninstallLog();
	private final Vector entries = new Vector();

	public static UninstallLog getInstance()
	{
		return instance;
	}

	public synchronized void addEntry(DirectoryLogEntry entry)
	{
		entries.addElement(entry);
	}

	/**
	 * The logged paths, as UninstallCleanup.cleanUp takes them.
	 */
	public synchronized String[] getPaths()
	{
		String paths[] = new String[entries.size()];
		for(int i = 0; i < paths.length; i++)
			paths[i] = ((DirectoryLogEntry)entries.elementAt(i)).getPath();
		return paths;
	}
}
