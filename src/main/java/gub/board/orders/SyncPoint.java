package gub.board.orders;

/**
 * A point, such as turn 3, that the orders of several files can be run up to together. It
 * matches the order line "SyncPoint,name,value".
 */
public class SyncPoint {
	String name;
	String value;

	public SyncPoint(String name, String value) {
		// The name matches the unit field of the SyncPoint order, and the value matches its first
		// parameter.
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** "name value", e.g. "Turn 3". */
	public String toString() {
		return name + " " + value;
	}
}
