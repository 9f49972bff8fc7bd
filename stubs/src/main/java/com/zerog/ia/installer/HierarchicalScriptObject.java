// Stand-in for the installer host's class com.zerog.ia.installer.HierarchicalScriptObject, which
// no Maven registry serves.
package com.zerog.ia.installer;

import java.util.Vector;

import com.zerog.ia.script.ScriptObject;

public class HierarchicalScriptObject extends ScriptObject {
	private final Vector visualChildren = new Vector();
	private final Vector installChildren = new Vector();

	public void addVisualChild(HierarchicalScriptObject child) {
		visualChildren.addElement(child);
	}

	public void addInstallChild(HierarchicalScriptObject child) {
		installChildren.addElement(child);
	}

	public Vector getVisualChildren() {
		return visualChildren;
	}

	public Vector getInstallChildren() {
		return installChildren;
	}
}
