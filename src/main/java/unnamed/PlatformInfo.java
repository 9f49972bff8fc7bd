/*
 * Gives installer helpers one place for platform flags and path helpers. Each constant is copied
 * from ZeroGUtil once, when this class is initialized. Each method passes its arguments straight
 * to the ZeroGUtil method of the same name and returns what that method returns.
 */
package unnamed;

import java.io.File;

/**
 * The platform facts and path helpers the installer helpers ask for, taken from ZeroGUtil.
 */
public class PlatformInfo
{
	public static final boolean isWindowsFamily = ZeroGUtil.isWindowsFamily;
	public static final boolean isMacOS = ZeroGUtil.isMacOS;
	public static final boolean isMacOSX = ZeroGUtil.isMacOSX;
	public static final boolean isUnixLike = ZeroGUtil.isUnixLike;
	public static final char fileSeparatorChar = ZeroGUtil.fileSeparatorChar;

	public static boolean isActive()
	{
		return ZeroGUtil.isActive();
	}

	public static String collapseSeparators(String path)
	{
		return ZeroGUtil.collapseSeparators(path);
	}

	public static File getResourceDir()
	{
		return ZeroGUtil.getResourceDir();
	}

	public static void sortWithComparator(Object objects[], int start, int end, Comparer comparer)
	{
		ZeroGUtil.sortWithComparator(objects, start, end, comparer);
	}
}
