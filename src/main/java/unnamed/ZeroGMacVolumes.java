package unnamed;

import java.io.File;

/**
 * Mac OS X volume names.
 */
public class ZeroGMacVolumes
{
	/**
	 * The name of the entry in /Volumes that leads to "/", or null when there is none.
	 */
	public static String getStartupDiskName()
	{
		File volumes[] = new File("/Volumes").listFiles();
		// listFiles gives null when /Volumes is absent, so the result is null.
		if(volumes != null)
			for(int i = 0; i < volumes.length; i++)
				if(ZeroGFile.getCanonicalPathOf(volumes[i]).equals("/"))
					return volumes[i].getName();
		return null;
	}
}
