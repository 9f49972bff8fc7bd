package gub.plugins.game.sfb.ui;

import java.awt.GridLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The end-of-turn choices for an Andromedan ship's PA panels: absorb panel energy into the
 * batteries, dissipate it, and up to two panel groups to repair ("None" for no repair).
 */
public class EOTAndroPanel extends JPanel {
	JCheckBox absorb = new JCheckBox("Absorb energy into batteries");
	JCheckBox dissipate = new JCheckBox("Dissipate energy");
	JComboBox repair1;
	JComboBox repair2;

	/**
	 * @param names the panel group names
	 */
	public EOTAndroPanel(List names) {
		// "None" comes first, so it is the starting choice of both combos and means no repair
		// unless one is picked.
		Vector choices = new Vector();
		choices.add("None");
		choices.addAll(names);
		repair1 = new JComboBox(choices);
		// Each combo gets its own model over the same names, so their selections are independent.
		repair2 = new JComboBox(choices);

		// Two columns. The blank labels fill the cell beside each checkbox, so every control sits
		// on its own row.
		setLayout(new GridLayout(0, 2, 4, 4));
		add(absorb);
		add(new JLabel());
		add(dissipate);
		add(new JLabel());
		add(new JLabel("Repair panel in group:"));
		add(repair1);
		add(new JLabel("Repair panel in group:"));
		add(repair2);
	}

	public boolean isAborbIntoBatteries() {
		return absorb.isSelected();
	}

	public boolean isDissipate() {
		return dissipate.isSelected();
	}

	public String getRepairPanel1() {
		return (String)repair1.getSelectedItem();
	}

	public String getRepairPanel2() {
		return (String)repair2.getSelectedItem();
	}
}
