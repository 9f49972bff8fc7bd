package gub.gp.filter;

import java.io.Serializable;

/**
 * A comparison between a piece's attribute value and a given value, named by its symbol
 * ("=", "<=", ...). It is made of the outcomes of compareTo it accepts.
 */
public class ComparisonOperator implements Serializable {
	private static final long serialVersionUID = -2737004590451728045L;

	/**
	 * Bit flags, so one operator can accept several outcomes, e.g. "<=" is 1|2 = 3.
	 */
	static final int LESS = 1;
	static final int EQUAL = 2;
	static final int GREATER = 4;

	/**
	 * This order is the order of the comparison choices in FilterConstructorTable.
	 */
	public static final ComparisonOperator[] DEFAULT_COMPARISONS = new ComparisonOperator[] {
		new ComparisonOperator("=", EQUAL),
		new ComparisonOperator("!=", LESS | GREATER),
		new ComparisonOperator("<", LESS),
		new ComparisonOperator("<=", LESS | EQUAL),
		new ComparisonOperator(">", GREATER),
		new ComparisonOperator(">=", GREATER | EQUAL)
	};

	String name;
	int accepted;

	ComparisonOperator(String name, int accepted) {
		this.name = name;
		this.accepted = accepted;
	}

	public String getName() {
		return name;
	}

	/**
	 * Whether value1 stands in this relation to value2, e.g. "<" and 2, 3 gives true.
	 */
	public boolean compare(Comparable value1, Comparable value2) {
		int comp = value1.compareTo(value2);
		int outcome = comp < 0 ? LESS : (comp == 0 ? EQUAL : GREATER);
		// E.g. ">=" is 6 and an EQUAL outcome is 2; 6 & 2 = 2, so the result is true.
		return (accepted & outcome) != 0;
	}

	public String toString() {
		return name;
	}
}
