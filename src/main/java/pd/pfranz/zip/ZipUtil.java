/*
 * Writes a new zip archive at zipFile holding each file of files under the entry name at the same
 * index of entryNames, so the two arrays are read in parallel up to files.length.
 */
package pd.pfranz.zip;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * Writes a zip archive holding files[i] under the name entryNames[i].
	 */
	public static void zipFiles(String zipFile, String[] files, String[] entryNames) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (int i = 0; i < files.length; i++) {
				zip.putNextEntry(new ZipEntry(entryNames[i]));
				// Files.copy leaves the zip stream open, so later entries can still be written to
				// it.
				Files.copy(Paths.get(files[i]), zip);
				zip.closeEntry();
			}
		}
	}
}
