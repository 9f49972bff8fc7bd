// Stand-in for the installer host's class
// com.zerog.ia.installer.util.magicfolders.MagicFolder, which no Maven registry serves.
package com.zerog.ia.installer.util.magicfolders;

import java.util.Hashtable;

import com.zerog.ia.script.ScriptObject;

public class MagicFolder extends ScriptObject {
	private static final Hashtable folders = new Hashtable();

	/** The one folder of each factory ID, made on first use. */
	public static synchronized MagicFolder get(int id) {
		MagicFolder folder = (MagicFolder) folders.get(Integer.valueOf(id));
		if (folder == null) {
			folder = new MagicFolder();
			folders.put(Integer.valueOf(id), folder);
		}
		return folder;
	}
}
