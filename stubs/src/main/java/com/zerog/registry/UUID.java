// Stand-in for the installer host's class com.zerog.registry.UUID, which no Maven registry serves.
package com.zerog.registry;

public class UUID {
	private final String text;

	private UUID(String text) {
		this.text = text;
	}

	/** Makes the UUID written as text. */
	public static UUID a(String text) {
		return new UUID(text);
	}

	public String toString() {
		return text;
	}
}
