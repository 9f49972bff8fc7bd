// Stand-in for the installer host's class com.zerog.ia.installer.util.Preferences, which no Maven
// registry serves.
package com.zerog.ia.installer.util;

import java.util.Properties;

public class Preferences {
	private static final Preferences instance = new Preferences();
	private final Properties values = new Properties();

	public static Preferences b() {
		return instance;
	}

	public void a(String key, String value) {
		values.setProperty(key, value);
	}

	/** Saves the preferences; the stand-in keeps them in memory only. */
	public void a() {
	}

	public String b(String key, String defaultValue) {
		return values.getProperty(key, defaultValue);
	}
}
