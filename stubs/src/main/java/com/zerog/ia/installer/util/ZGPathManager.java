// Stand-in for the installer host's class com.zerog.ia.installer.util.ZGPathManager, which no
// Maven registry serves.
package com.zerog.ia.installer.util;

public class ZGPathManager {
	private static final ZGPathManager instance = new ZGPathManager();

	public static ZGPathManager a() {
		return instance;
	}

	/** The host replaces its path variables here; the stand-in defines none. */
	public String getSubstitutedFilePath(String path) {
		return path;
	}
}
