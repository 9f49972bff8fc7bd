// Stand-in for the installer host's class com.zerog.ia.installer.util.VariableManager, which no
// Maven registry serves.
package com.zerog.ia.installer.util;

import java.util.Hashtable;

public class VariableManager {
	private static final VariableManager instance = new VariableManager();
	private final Hashtable variables = new Hashtable();

	public static VariableManager c() {
		return instance;
	}

	/** The value of a variable written as $NAME$, or null when it is not set. */
	public String b(String name) {
		return (String) variables.get(name);
	}
}
