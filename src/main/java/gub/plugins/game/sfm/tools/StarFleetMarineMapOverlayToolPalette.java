/*
 * Builds the floating palette for the map creator. init lays out a Color/Erase mode toggle and a
 * depth chooser, then a colour chooser fed by the game board's terrain colours. Below them, a
 * Cliff/Roads tab holds six cliff-side checkboxes, a small hex map and six road checkboxes, all
 * reporting to this palette through the inherited listeners. getCurrentText hands the chosen depth
 * string back to callers.
 */
package gub.plugins.game.sfm.tools;

import gub.plugins.game.sfm.StarFleetMarinesGameBoard;
import gub.tools.MapOverlayToolPalette;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.ColorMapComponent;
import pd.pfranz.map.hex.HexMap;
import pd.pfranz.ui.JColorChoiceBox;
import pd.sgbeal.util.ColorHandler;

public class StarFleetMarineMapOverlayToolPalette extends MapOverlayToolPalette {
	/**
	 * Declared without an initializer, so the value assigned in init is kept even if init runs
	 * while the superclass constructor is still executing.
	 */
	JComboBox depth;

	/**
	 * Creator of the MapOverlayToolPalette.
	 * 
	 * @param frame
	 *            <code>MapOverlayTool</code>
	 */

	public StarFleetMarineMapOverlayToolPalette(JFrame frame) {
		super(frame);
	}

	/**
	 * Initializes palette
	 */
	@Override
	protected void init() {
		JPanel panel0 = new JPanel(new GridLayout(2, 1));
		JPanel panel1 = new JPanel();
		// Depths run from -3 to +3, with the empty string standing for no depth; the empty item is
		// preselected, so getCurrentText returns "" until the user picks one.
		String[] ds = { "-3", "-2", "-1", "", "+1", "+2", "+3" };
		depth = new JComboBox(ds);
		depth.setSelectedItem("");
		setResizable(false);
		// Closing the window only hides it, so the palette and its selections survive to be shown
		// again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		// enables base class button processing
		clicker = new MouseClicker();

		// text and action are parallel arrays: button j shows text[j] and sends action[j] as its
		// command to this palette.
		final String[] text = { "Color", "Erase" };
		final String[] action = { "color", "erase" };
		btns = new JToggleButton[text.length];
		panel1.setLayout(new GridLayout(1, text.length));
		panel0.add(panel1);
		for (int j = 0; j < text.length; j++) {
			btns[j] = new JToggleButton(text[j]);
			btns[j].setActionCommand(action[j]);
			btns[j].addActionListener(this);
			btns[j].setMargin(new Insets(1, 1, 1, 1));
			panel1.add(btns[j]);
		}
		// Start in colour mode; currentMode, current and the selected button must agree, so all
		// three are set from the first entry.
		currentMode = action[0];
		current = btns[0];
		btns[0].setSelected(true);

		panel1 = new JPanel(new BorderLayout());
		JLabel label = new JLabel("Depth:");
		label.setLabelFor(depth);
		panel1.add(label, "West");
		panel1.add(depth, "Center");
		panel0.add(panel1);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel0, "North");

		JPanel panel = new JPanel(new BorderLayout());
		JPanel panel2 = new JPanel(new BorderLayout());

		ColorHandler ch = createColorHandler();
		colorSelection = new JColorChoiceBox(ch, true);

		panel2.add(colorSelection, "Center");

		JPanel cliffPanel = new JPanel();
		cliffPanel.setLayout(new BorderLayout());
		JPanel subPanel = new JPanel();
		subPanel.setLayout(new BorderLayout());
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
		// Checkbox i is labelled i + 1 and stored at index i of chkBtns, so list position and side
		// number differ by one; the road loop below fills chkLineBtns the same way.
		for (int i = 0; i < 6; i++) {
			JCheckBox chk = new JCheckBox("" + (i + 1));
			chk.setMargin(new Insets(0, 0, 0, 0));
			innerPanel.add(chk);
			chkBtns.add(chk);
			chk.addItemListener(this);
		}
		subPanel.add(new JLabel("Cliff Sides: "), "West");
		subPanel.add(innerPanel, "East");
		cliffPanel.add(subPanel, "North");
		// colorMap wraps a HexMap whose size is set with BoardLocation(3, 3), and it sits centred
		// between the cliff and road rows.
		colorMap = new ColorMapComponent(new HexMap(20));
		colorMap.getMap().setMapSize(new BoardLocation(3, 3));
		JPanel panel4 = new JPanel();
		panel4.setLayout(new FlowLayout(FlowLayout.CENTER));
		panel4.add(colorMap);
		cliffPanel.add(panel4, "Center");

		JPanel roadPanel = new JPanel();
		roadPanel.setLayout(new BorderLayout());
		innerPanel = new JPanel();
		innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
		for (int i = 0; i < 6; i++) {
			JCheckBox chk = new JCheckBox("" + (i + 1));
			chk.setMargin(new Insets(0, 0, 0, 0));
			innerPanel.add(chk);
			chkLineBtns.add(chk);
			chk.addItemListener(this);
		}
		roadPanel.add(new JLabel("Roads: "), "West");
		roadPanel.add(innerPanel, "East");
		cliffPanel.add(roadPanel, "South");

		pane = new JTabbedPane();
		pane.addTab("Cliff/Roads", cliffPanel);

		panel.add(panel2, "North");
		panel.add(pane, "Center");
		getContentPane().add(panel, "Center");

		// pack sizes the window from its components before restoreLocation positions it and
		// setVisible shows it.
		pack();
		restoreLocation();
		setVisible(true);
	}

	@Override
	public ColorHandler createColorHandler() {
		return new ColorHandler(StarFleetMarinesGameBoard.getTerrainColors());
	}

	@Override
	public String getCurrentText() {
		return (String) depth.getSelectedItem();
	}
}
