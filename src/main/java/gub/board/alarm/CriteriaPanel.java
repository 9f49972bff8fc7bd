package gub.board.alarm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a ValueCriteria comparison: a compare type chosen from a list and one value, or two for
 * the "between" types.
 */
public class CriteriaPanel extends JPanel implements ActionListener {
	/** The compare types offered, in list order, with their symbols and long names. */
	static final short[] TYPES = new short[] {
		ValueCriteria.EQUAL_TO,
		ValueCriteria.NOT | ValueCriteria.EQUAL_TO,
		ValueCriteria.LESS_THAN,
		ValueCriteria.LESS_THAN | ValueCriteria.EQUAL_TO,
		ValueCriteria.GREATER_THAN,
		ValueCriteria.GREATER_THAN | ValueCriteria.EQUAL_TO,
		ValueCriteria.BETWEEN,
		ValueCriteria.BETWEEN | ValueCriteria.EQUAL_TO,
		ValueCriteria.NOT | ValueCriteria.BETWEEN | ValueCriteria.EQUAL_TO
	};
	/**
	 * Same order and length as TYPES; entry i describes TYPES[i].
	 */
	static final String[] SYMBOLS = new String[] {
		"=", "!=", "<", "<=", ">", ">=", "between", "between (inclusive)", "outside"
	};
	static final String[] NAMES = new String[] {
		"Equal to", "Not equal to", "Less than", "Less than or equal to", "Greater than",
		"Greater than or equal to", "Between", "Between (inclusive)", "Outside"
	};

	/**
	 * The text for a compare type: the symbol ("<=") if symbol is set, else the long name. A type
	 * not offered gives its number.
	 */
	public static String getCompareStringForType(short type, boolean symbol) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i] == type) {
				return symbol ? SYMBOLS[i] : NAMES[i];
			}
		}
		// For example, type 6 (LESS_THAN|GREATER_THAN) is not offered and gives "6".
		return "" + type;
	}

	/**
	 * Lists NAMES, so the selected index is also the index into TYPES.
	 */
	JComboBox compareType = new JComboBox(NAMES);
	JTextField value1 = new JTextField(5);
	JLabel and = new JLabel("and");
	JTextField value2 = new JTextField(5);

	public CriteriaPanel() {
		add(compareType);
		add(value1);
		add(and);
		add(value2);
		compareType.addActionListener(this);
		// Sets the second field for the first entry, Equal to, which disables it.
		updateValue2();
	}

	public short getCompareType() {
		// The box starts with its first entry selected, so the index is never -1 here.
		return TYPES[compareType.getSelectedIndex()];
	}

	/** A type not offered leaves the selection unchanged. */
	public void setCompareType(short type) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i] == type) {
				// setSelectedIndex fires an action event, so updateValue2 runs as well.
				compareType.setSelectedIndex(i);
			}
		}
	}

	public boolean isTwoValuedCriteria() {
		// True for all three BETWEEN types, including Outside (NOT|BETWEEN|EQUAL_TO).
		return ValueCriteria.isType(getCompareType(), ValueCriteria.BETWEEN);
	}

	/** Throws NumberFormatException when the field does not hold a whole number. */
	public int getValueNumber1() {
		return Integer.parseInt(value1.getText().trim());
	}

	public int getValueNumber2() {
		// Same rule as getValueNumber1; only read when isTwoValuedCriteria is true.
		return Integer.parseInt(value2.getText().trim());
	}

	public void setValue1(String value) {
		value1.setText(value);
	}

	public void setValue2(String value) {
		value2.setText(value);
	}

	public void actionPerformed(ActionEvent e) {
		updateValue2();
	}

	void updateValue2() {
		and.setEnabled(isTwoValuedCriteria());
		value2.setEnabled(isTwoValuedCriteria());
	}
}
