// Stand-in for the installer host's class com.zerog.ia.platform.Sys, which no Maven registry
// serves.
package com.zerog.ia.platform;

import java.io.File;
import java.io.IOException;

public class Sys {
	/** Starts program with args in directory dir, waiting for it when wait is set. */
	public static void startProcess(File program, String[] args, String dir, boolean wait) throws IOException, InterruptedException {
		String[] command = new String[args.length + 1];
		command[0] = program.getPath();
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).directory(new File(dir)).start();
		if (wait)
			process.waitFor();
	}
}
