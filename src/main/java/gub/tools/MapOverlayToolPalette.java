package gub.tools;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.ColorMapComponent;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.map.hex.HexMap;
import pd.pfranz.ui.JColorChoiceBox;
import pd.sgbeal.util.ColorHandler;

/**
 * The tool window of the map creator. Its mode buttons choose what a click on the map does:
 * "color" sets the cell's colour, text and marked sides from the palette, "erase" clears the
 * cell. Side check boxes mark cell edges (chkBtns, bits 0 to 5 of the sides) and lines from the
 * centre to the edges, such as roads (chkLineBtns, bits 6 to 11). Subclasses build their own
 * controls in init, using the protected fields.
 */
public class MapOverlayToolPalette extends JDialog implements ActionListener, ItemListener {
	public static final String MODE_COLOR = "color";
	public static final String MODE_ERASE = "erase";
	static final String LOCATION_KEY = "palette";
	static final BoardLocation PREVIEW_CELL = new BoardLocation(2, 2);

	protected JFrame frame;
	protected JToggleButton[] btns;
	protected AbstractButton current;
	protected String currentMode = MODE_COLOR;
	/** Handles clicks on the map; null turns map clicks off. */
	protected MouseClicker clicker;
	protected JColorChoiceBox colorSelection;
	protected Vector chkBtns = new Vector();
	protected Vector chkLineBtns = new Vector();
	/** A small map showing a cell painted with the palette's settings; may be null. */
	protected ColorMapComponent colorMap;
	protected JTabbedPane pane;
	protected JTextField text;

	/**
	 * Applies the palette's mode to the cell clicked on the tool's map.
	 */
	public class MouseClicker extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (!(frame instanceof MapOverlayTool)) {
				return;
			}
			MapOverlayTool tool = (MapOverlayTool)frame;
			BoardLocation loc = tool.getMap().getLocation(e.getPoint());
			BoardLocation size = tool.getMap().getMapSize();
			if (loc == null || loc.x < 1 || loc.y < 1 || loc.x > size.x || loc.y > size.y) {
				return;
			}
			apply(tool.getMapOverlay(), loc);
			tool.repaintMap();
		}
	}

	/**
	 * @param frame the map creator whose map this palette paints
	 */
	public MapOverlayToolPalette(JFrame frame) {
		super(frame, "Tools", false);
		this.frame = frame;
		init();
		if (colorSelection != null) {
			colorSelection.addActionListener(this);
		}
		updatePreview();
	}

	protected void init() {
		setResizable(false);
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		clicker = new MouseClicker();

		String[] labels = { "Color", "Erase" };
		String[] actions = { MODE_COLOR, MODE_ERASE };
		JPanel modes = new JPanel(new GridLayout(1, labels.length));
		btns = new JToggleButton[labels.length];
		for (int i = 0; i < labels.length; i++) {
			btns[i] = new JToggleButton(labels[i]);
			btns[i].setActionCommand(actions[i]);
			btns[i].addActionListener(this);
			btns[i].setMargin(new Insets(1, 1, 1, 1));
			modes.add(btns[i]);
		}
		currentMode = actions[0];
		current = btns[0];
		btns[0].setSelected(true);

		colorSelection = new JColorChoiceBox(createColorHandler(), true);
		text = new JTextField(6);
		JPanel top = new JPanel(new GridLayout(3, 1));
		top.add(modes);
		top.add(colorSelection);
		JPanel textPanel = new JPanel(new BorderLayout());
		textPanel.add(new JLabel("Text: "), BorderLayout.WEST);
		textPanel.add(text, BorderLayout.CENTER);
		top.add(textPanel);

		pane = new JTabbedPane();
		pane.addTab("Sides", createCheckBoxRow(chkBtns));
		pane.addTab("Lines", createCheckBoxRow(chkLineBtns));
		colorMap = new ColorMapComponent(new HexMap(20));
		colorMap.getMap().setMapSize(new BoardLocation(3, 3));
		colorMap.getMap().setDrawLabels(false);
		JPanel preview = new JPanel();
		preview.add(colorMap);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(pane, BorderLayout.CENTER);
		getContentPane().add(preview, BorderLayout.SOUTH);
		pack();
		restoreLocation();
		setVisible(true);
	}

	JPanel createCheckBoxRow(Vector boxes) {
		JPanel panel = new JPanel(new GridLayout(1, 6));
		for (int i = 0; i < 6; i++) {
			JCheckBox chk = new JCheckBox("" + (i + 1));
			chk.setMargin(new Insets(0, 0, 0, 0));
			chk.addItemListener(this);
			boxes.add(chk);
			panel.add(chk);
		}
		return panel;
	}

	/** The colours offered; the standard named colours unless a subclass says otherwise. */
	public ColorHandler createColorHandler() {
		return Util.getColorHandler();
	}

	/** The text painted on cells; "" for none. */
	public String getCurrentText() {
		return text == null ? "" : text.getText().trim();
	}

	public MouseClicker getClicker() {
		return clicker;
	}

	public String getCurrentMode() {
		return currentMode;
	}

	/** The side bits of the checked boxes: edges 0 to 5, lines 6 to 11. */
	public int getSides() {
		int sides = 0;
		for (int i = 0; i < chkBtns.size(); i++) {
			if (((AbstractButton)chkBtns.get(i)).isSelected()) {
				sides |= 1 << i;
			}
		}
		for (int i = 0; i < chkLineBtns.size(); i++) {
			if (((AbstractButton)chkLineBtns.get(i)).isSelected()) {
				sides |= 1 << (6 + i);
			}
		}
		return sides;
	}

	/** Paints or erases one cell of the overlay according to the current mode. */
	public void apply(MapOverlay overlay, BoardLocation loc) {
		if (MODE_ERASE.equals(currentMode)) {
			overlay.removeCellOverlay(loc);
		} else if (MODE_COLOR.equals(currentMode)) {
			String str = getCurrentText();
			overlay.addCellOverlay(loc, colorSelection.getSelectedColor(), str.length() == 0 ? null : str, getSides());
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof JToggleButton) {
			JToggleButton btn = (JToggleButton)e.getSource();
			if (current != null && current != btn) {
				current.setSelected(false);
			}
			btn.setSelected(true);
			current = btn;
			currentMode = btn.getActionCommand();
		}
		updatePreview();
	}

	public void itemStateChanged(ItemEvent e) {
		updatePreview();
	}

	/** Shows the middle cell of the preview map as the palette would paint it. */
	protected void updatePreview() {
		if (colorMap == null || colorSelection == null) {
			return;
		}
		MapOverlay mo = new MapOverlay();
		apply(mo, PREVIEW_CELL);
		Map map = colorMap.getMap();
		map.setMapOverlay(mo);
		colorMap.repaint();
	}

	/**
	 * Puts the palette where it was last time, or beside the map creator. The place is kept in
	 * the user's preferences, since the tool also runs without the client.
	 */
	protected void restoreLocation() {
		Preferences prefs = Preferences.userNodeForPackage(MapOverlayToolPalette.class);
		int x = prefs.getInt(LOCATION_KEY + ".x", Integer.MIN_VALUE);
		int y = prefs.getInt(LOCATION_KEY + ".y", Integer.MIN_VALUE);
		if (x != Integer.MIN_VALUE && y != Integer.MIN_VALUE) {
			setLocation(x, y);
		} else if (frame != null) {
			setLocation(frame.getX() + frame.getWidth(), frame.getY());
		}
	}

	public void saveLocation() {
		Preferences prefs = Preferences.userNodeForPackage(MapOverlayToolPalette.class);
		prefs.putInt(LOCATION_KEY + ".x", getX());
		prefs.putInt(LOCATION_KEY + ".y", getY());
	}
}
