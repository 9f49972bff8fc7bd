// Stand-in for the installer host's class com.zerog.ia.installer.actions.InstallDirectory, which
// no Maven registry serves.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.InstallPiece;

public class InstallDirectory extends InstallPiece {
	private String destinationName;

	public String getDestinationPath() {
		return "";
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getDestinationName() {
		return destinationName;
	}
}
