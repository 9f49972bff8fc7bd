package gub.gp.filter;

import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;

/**
 * Selects the pieces whose attribute compares to a value as the operator says, e.g. "speed >= 10".
 * The value text is read as the type of the piece's attribute: numbers compare as numbers, booleans
 * as booleans, anything else as text. A piece without the attribute is not selected.
 */
public class AttributeComparisonFilter extends Filter {
	private static final long serialVersionUID = 4361180318823536718L;

	String attribName;
	ComparisonOperator op;
	String value;

	public AttributeComparisonFilter(GamePlugin.ColumnDescription cd, ComparisonOperator op, String value) {
		super(false);
		this.attribName = cd.getAttributeName();
		this.op = op;
		this.value = value;
		setName(cd.getHeading() + " " + op.getName() + " " + value);
	}

	/**
	 * Throws NumberFormatException when the attribute is a number and the value text is not.
	 */
	public boolean isSelected(GamePiece gp) throws Exception {
		Object attr = gp.getAttributeObject().getAttribute(attribName);
		if (attr == null) return false;
		if (attr instanceof Number) {
			// Both sides compare as doubles, so an attribute of 10 equals the text "10.0".
			return op.compare(Double.valueOf(((Number)attr).doubleValue()), Double.valueOf(value.trim()));
		}
		if (attr instanceof Boolean) {
			// Only "true", in any case, reads as true. Other text is false, and false sorts before
			// true.
			return op.compare((Boolean)attr, Boolean.valueOf(value.trim()));
		}
		// Text compares untrimmed and character by character, so "10" sorts before "9".
		return op.compare(attr.toString(), value);
	}
}
