// Stand-in for the installer host's class com.zerog.ia.installer.InstallPiece, which no Maven
// registry serves.
package com.zerog.ia.installer;

import java.util.Vector;

public class InstallPiece extends HierarchicalScriptObject {
	private Installer installer;
	private boolean andRules = true;
	private final Vector rules = new Vector();

	public void setInstaller(Installer installer) {
		this.installer = installer;
	}

	public Installer getInstaller() {
		return installer;
	}

	public void setLogically_AND_Rules(boolean andRules) {
		this.andRules = andRules;
	}

	public boolean getLogically_AND_Rules() {
		return andRules;
	}

	public void addRule(Rule rule) {
		rules.addElement(rule);
	}

	public Vector getRules() {
		return rules;
	}
}
