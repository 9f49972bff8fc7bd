package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This panel contains a text field that can be dynamically replaced by a combo box.  It contains methods to set
 * the data of the combo box or the text of the text field.  This is useful for data entry when sometimes the
 * opportunity to select from a list may be available, and sometimes not.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class JTextComboPanel extends JPanel {
	/** the text field */
	JTextField field;
	/** the combo box for storing the data */
	JComboBox comboBox;
	/** if true, a text field is displayed, else a combo box is */
	boolean textSelected;
	/** listeners assigned to combo box, may be carried over **/
	Vector listeners = new Vector();
	
	// textSelected starts false, which matches the combo box that init adds.
	public JTextComboPanel() {
		super();
		init();
	}
	
	public JTextComboPanel(String text) {
		this();
		setText(text);
	}
	
	public JTextComboPanel(Vector items) {
		this();
		setData(items);
	}
	
	public JTextComboPanel(Object[] items) {
		this();
		setData(items);
	}
	
	protected void init() {
		field = new JTextField();
		comboBox = new JComboBox();
		setLayout(new BorderLayout());
		add(comboBox, "Center");
	}

	/**
	 * Sets the panel to display a text field or a combo box.  Even if a combo box is
	 * displayed, the items may still be an empty list.
	 * @param use	True if we should display a text field
	 */
	public void setUseTextField(boolean use) {
		// Returns early when nothing changes, so a component that is not shown is never removed.
		if (use == textSelected) return;
		if (use) {
			remove(comboBox);
			add(field, "Center");
		} else {
			remove(field);
			add(comboBox, "Center");
		}
		validate();
		if (getParent() != null) { getParent().invalidate(); getParent().repaint(); }
		textSelected = use;
	}
	
	/**
	 * @return True if a text field is being displayed, else false (a combo box is)
	 */
	public boolean isTextField() {
		return textSelected;
	}
	
	/**
	 * Replaces the combo box.  The registered item listeners are moved to the new box.
	 * If the combo box is displayed, the selected item is also copied.
	 * @param box	The new combo box
	 */
	protected void setComboBox(JComboBox box) {
		// Item listeners move to the new box so that callers keep receiving events.
		for (int i = 0; i < listeners.size(); i++) comboBox.removeItemListener((ItemListener)listeners.elementAt(i));
		for (int i = 0; i < listeners.size(); i++) box.addItemListener((ItemListener)listeners.elementAt(i));
		if (!textSelected) {
			// The selection is read before the old box is removed, because getSelectedItem reads
			// the current box.
			Object selected = getSelectedItem();
			remove(comboBox);
			add(box, "Center");
			validate();
			if (getParent() != null) { getParent().invalidate(); getParent().repaint(); }
			box.setSelectedItem(selected);
		}
		comboBox = box;
	}
	
	public void setText(String text) {
		field.setText(text);
		setUseTextField(true);
	}
	
	public void setData(Vector items) {
		// Null or empty data switches to an empty text field.
		if (items == null || items.size() == 0) { setText(""); return; }
		// setComboBox runs first. When the text field is shown it only swaps the reference and moves the listeners, and
		// setUseTextField then adds the new box.
		setComboBox(new JComboBox(items));
		setUseTextField(false);
	}
	
	public void setData(Object[] items) {
		if (items == null || items.length == 0) { setText(""); return; }
		setComboBox(new JComboBox(items));
		setUseTextField(false);
	}
	
	public String getText() {
		// In combo mode the selected item must be a String or null.
		return (String)getSelectedItem();
	}
	
	public Object getSelectedItem() {
		if (textSelected) return field.getText();
		else return comboBox.getSelectedItem();
	}
	
	public void setSelectedItem(Object obj) {
		// In text mode obj must be non-null.
		if (textSelected) field.setText(obj.toString());
		else comboBox.setSelectedItem(obj);
	}
	
	public void addItemListener(ItemListener listener) {
		// Recorded so that setComboBox can move the listener to a replacement box.
		listeners.addElement(listener);
		comboBox.addItemListener(listener);
	}

}
