// Stand-in for the installer host's class com.zerog.ia.script.ScriptObject, which no Maven
// registry serves.
package com.zerog.ia.script;

import unnamed.ReferenceRegistry;

public class ScriptObject {
	private String referenceID;

	public String getReferenceID() {
		return referenceID;
	}

	/** Files this object in the reference registry and returns the ID it got there. */
	public String setReferenceID(String id) {
		referenceID = ReferenceRegistry.getInstance().register(id, this);
		return referenceID;
	}
}
