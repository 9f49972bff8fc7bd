// Stand-in for the installer host's class com.zerog.util.nativelib.macos.MacFile, which no Maven
// registry serves.
package com.zerog.util.nativelib.macos;

import java.awt.Desktop;
import java.io.File;

public class MacFile extends File {
	public MacFile(String path) {
		super(path);
	}

	public boolean moveToTrash() {
		return Desktop.getDesktop().moveToTrash(this);
	}
}
