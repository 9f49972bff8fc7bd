package unnamed;

import java.io.File;

/**
 * The system temporary directory (java.io.tmpdir), where the uninstaller leaves its helpers.
 */
public class TempDirectory extends InstallerFile
{
	private static TempDirectory instance;

	private TempDirectory(String path)
	{
		super(new File(path));
	}

	public static synchronized TempDirectory get()
	{
		// java.io.tmpdir is read once, so a later change to the property is not seen.
		if(instance == null)
			instance = new TempDirectory(System.getProperty("java.io.tmpdir"));
		return instance;
	}

	/**
	 * A file here that does not exist yet: name followed by a dot and a number, such as
	 * "ia_remove.sh.1".
	 */
	public synchronized File uniqueFile(String name)
	{
		File file;
		int i = 1;
		// Counting starts at 1 on every call: with "x.1" and "x.2" present, the result is "x.3".
		// The file is not created here.
		while((file = new File(this, name + "." + i)).exists())
			i++;
		return file;
	}
}
