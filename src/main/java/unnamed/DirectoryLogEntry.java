package unnamed;

import com.zerog.ia.installer.InstallComponent;

/**
 * Records a directory the installer made, so that the uninstaller can remove it.
 */
public class DirectoryLogEntry
{
	private final InstallComponent component;
	private final String path;
	private final boolean state;
	private final boolean flag;

	/**
	 * Only path can be read back. state and flag are createDirectory's entryState and entryFlag,
	 * in that order.
	 */
	public DirectoryLogEntry(InstallComponent component, String path, boolean state, boolean flag)
	{
		this.component = component;
		this.path = path;
		this.state = state;
		this.flag = flag;
	}

	public String getPath()
	{
		return path;
	}
}
