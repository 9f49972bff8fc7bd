package gub.board.alarm;

import gub.Util;

/**
 * Names a kind of alarm a game plugin offers and the Alarm class that implements it.
 */
public class AlarmDefinition {
	/**
	 * The same value the Alarm subclass passes to its constructor.
	 */
	short type;
	String name;
	String description;
	String className;

	public AlarmDefinition(short type, String name, String description, String className) {
		this.type = type;
		this.name = name;
		this.description = description;
		this.className = className;
	}

	public short getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * A new, unregistered alarm of this kind. A class that cannot be made throws
	 * IllegalStateException.
	 */
	public Alarm createAlarm() {
		try {
			// The class needs a public no-argument constructor. Load and reflection failures, and
			// a class that is not an Alarm, all become IllegalStateException.
			return (Alarm)Util.loadClass(className).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create alarm " + className + ": " + e);
		}
	}

	public String toString() {
		return name;
	}
}
