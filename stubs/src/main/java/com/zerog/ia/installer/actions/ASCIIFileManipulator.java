// Stand-in for the installer host's class com.zerog.ia.installer.actions.ASCIIFileManipulator,
// which no Maven registry serves.
package com.zerog.ia.installer.actions;

import java.io.FileOutputStream;
import java.io.IOException;

public class ASCIIFileManipulator {
	/** Writes text to the file at path as ASCII; the other arguments are the host's. */
	public void a(Object a, String path, String text, Object b, boolean c, Object d) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(text.getBytes("US-ASCII"));
		} finally {
			out.close();
		}
	}
}
