// Stand-in for the installer host's class com.zerog.ia.installer.util.ProgressMonitor, which no
// Maven registry serves.
package com.zerog.ia.installer.util;

public class ProgressMonitor {
	private static int increments;
	private static int done;
	private static byte[] scriptIdentifier;
	private static byte[] buildIdentifier;

	public static void setNumberOfScriptIncrements(int n) {
		increments = n;
		done = 0;
	}

	public static void updateScriptIncrement() {
		if (done < increments)
			done++;
	}

	public static void setScriptIdentifier(byte[] id) {
		scriptIdentifier = id;
	}

	public static void setBuildIdentifier(byte[] id) {
		buildIdentifier = id;
	}
}
