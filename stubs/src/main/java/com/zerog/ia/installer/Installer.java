// Stand-in for the installer host's class com.zerog.ia.installer.Installer, which no Maven
// registry serves.
package com.zerog.ia.installer;

import java.io.File;

public class Installer extends HierarchicalScriptObject {
	private static String scriptBuildInfo;
	private byte[] authorization;
	private File projectFile;

	public static void setScriptBuildInfo(String info) {
		scriptBuildInfo = info;
	}

	public static String getScriptBuildInfo() {
		return scriptBuildInfo;
	}

	public void setAuthorization(byte[] authorization) {
		this.authorization = authorization;
	}

	public byte[] getAuthorization() {
		return authorization;
	}

	public void setProjectFile(File projectFile) {
		this.projectFile = projectFile;
	}

	/** The host saves external properties at design time; the stand-in has no saver. */
	public Object getExternalPropertySaver() {
		return null;
	}
}
