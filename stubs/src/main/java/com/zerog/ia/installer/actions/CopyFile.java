// Stand-in for the installer host's class com.zerog.ia.installer.actions.CopyFile, which no Maven
// registry serves.
package com.zerog.ia.installer.actions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CopyFile {
	/** Copies from to to, replacing it. */
	public static void a(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
