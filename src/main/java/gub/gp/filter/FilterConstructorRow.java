package gub.gp.filter;

import java.io.Serializable;

/**
 * One row of the FilterConstructorTable: the logical operation joining it to the rows above, what
 * it tests ("FILTER: name" or "ATTRIBUTE: heading"), the comparison and, for attributes, the
 * value. Columns 0 to 3 hold these in that order.
 */
public class FilterConstructorRow implements Serializable {
	private static final long serialVersionUID = -8000860624925934787L;

	String logicalOperation;
	/**
	 * The column 1 text with its prefix, e.g. "ATTRIBUTE: speed".
	 */
	String comparator;
	/**
	 * The comparison name, e.g. "IS TRUE" or ">=".
	 */
	String operator;
	String value;

	/** A row with no logical operation, for the first row of a table. */
	public FilterConstructorRow() {
	}

	public FilterConstructorRow(String logicalOperation) {
		this.logicalOperation = logicalOperation;
	}

	public String getLogicalOperation() {
		return logicalOperation;
	}

	public String getComparatorString() {
		return comparator;
	}

	public String getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}

	public boolean isComparatorFilter() {
		return comparator != null && comparator.startsWith(FilterConstructorTable.FILTER_PREFIX);
	}

	public boolean isComparatorAttribute() {
		return comparator != null && comparator.startsWith(FilterConstructorTable.ATTRIBUTE_PREFIX);
	}

	/**
	 * A filter row needs its comparison; an attribute row also needs a non-blank value.
	 */
	public boolean isRowValid() {
		if (operator == null) return false;
		if (isComparatorFilter()) return true;
		// A row with neither prefix is invalid, and a value of only spaces counts as blank.
		return isComparatorAttribute() && value != null && value.trim().length() > 0;
	}

	/**
	 * The comparison can be chosen once the row tests something, the value only for attributes.
	 */
	public boolean isColEditable(int col) {
		if (col == 2) return comparator != null;
		if (col == 3) return isComparatorAttribute();
		// Columns 0 and 1 are always editable.
		return true;
	}

	public Object getTableRepresentation(int col) {
		switch (col) {
			case 0: return logicalOperation;
			case 1: return comparator;
			case 2: return operator;
			// Column 3 and any higher index give the value.
			default: return value;
		}
	}

	/**
	 * Switching the row between a filter and an attribute clears its comparison and value, since
	 * the two take different comparisons.
	 */
	public void setTableRepresentation(Object val, int col) {
		// Stored as text. Null clears the cell.
		String s = val == null ? null : val.toString();
		switch (col) {
			case 0:
				logicalOperation = s;
				break;
			case 1:
				boolean wasFilter = isComparatorFilter();
				comparator = s;
				// Switching between two attributes, or between two filters, keeps the comparison
				// and value.
				if (wasFilter != isComparatorFilter()) {
					operator = null;
					value = null;
				}
				break;
			case 2:
				operator = s;
				break;
			default:
				value = s;
		}
	}
}
