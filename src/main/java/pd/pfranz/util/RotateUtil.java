package pd.pfranz.util;

import java.io.File;

/**
 * Keeps numbered old copies of a file: name.1 is the newest, name.max the oldest.
 */
public class RotateUtil {

	/** Moves name to name.1, shifting the older copies up and dropping name.max. */
	public static void rotateLogs(String name, int max) {
		pushRotateLogs(name, max, null);
	}

	/**
	 * Pushes files into the numbered copies of name: each of the given files, or
	 * name itself when files is null, is moved to name.1 after the older copies
	 * move up one number. Copies past max are deleted; missing files are skipped.
	 */
	public static void pushRotateLogs(String name, int max, String[] files) {
		if (files == null)
			files = new String[] { name };
		for (int f = 0; f < files.length; f++) {
			File source = new File(files[f]);
			if (!source.exists())
				continue;
			new File(name + "." + max).delete();
			for (int i = max - 1; i >= 1; i--) {
				File from = new File(name + "." + i);
				if (from.exists())
					from.renameTo(new File(name + "." + (i + 1)));
			}
			source.renameTo(new File(name + ".1"));
		}
	}
}
