// Stand-in for the installer host's class com.zerog.ia.installer.FileAction, which no Maven
// registry serves.
package com.zerog.ia.installer;

public abstract class FileAction extends InstallPiece {
	/** Brings back the contents stored for this action once the script is read. */
	public abstract void restoreContents();
}
