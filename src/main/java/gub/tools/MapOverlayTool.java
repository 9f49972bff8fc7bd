/*
 * Edits one MapOverlay at a time on a Map shown in a scrollable ColorMapComponent; a separate tool
 * palette does the painting through a mouse listener on that view. The map and the current overlay
 * share one size, kept equal by setMapOverlay and askMapSize. File menu commands reach
 * actionPerformed as command strings, and the filename field lets Save skip the chooser once a
 * file is known.
 */
package gub.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.ColorMapComponent;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.map.hex.HexMap;

/**
 * The map creator: paints colours, marked cell sides and text on the cells of a map overlay and
 * saves it as a .map file, which a game board can lay over its map. Clicks on the map are handled
 * by the tool palette, in the mode chosen there.
 */
public class MapOverlayTool extends JFrame implements ActionListener {
	public static final int DEFAULT_CELL_SIZE = 30;
	public static final BoardLocation DEFAULT_MAP_SIZE = new BoardLocation(20, 15);

	protected boolean startedFromMain;
	protected MapOverlay overlay;
	protected Map map;
	protected ColorMapComponent view;
	protected MapOverlayToolPalette palette;
	/** The file the overlay was loaded from or last saved to; null for a new overlay. */
	protected String filename;

	/**
	 * @param startedFromMain true when the tool runs on its own, so closing it ends the program
	 */
	public MapOverlayTool(boolean startedFromMain) {
		super("Map Creator");
		this.startedFromMain = startedFromMain;
		// An override of createMap runs before the subclass's own fields are initialised, and the
		// map must exist before the view and setMapOverlay use it.
		map = createMap();
		view = new ColorMapComponent(map);
		setMapOverlay(new MapOverlay());
		getContentPane().add(new JScrollPane(view));
		setJMenuBar(createMenuBar());
		setDefaultCloseOperation(startedFromMain ? EXIT_ON_CLOSE : DISPOSE_ON_CLOSE);
		// The frame is sized before the palette is made, since a palette with no stored position
		// places itself at the frame's right edge, 800 pixels across.
		setSize(800, 600);
		palette = createToolPalette();
		if (palette.getClicker() != null) {
			view.addMouseListener(palette.getClicker());
		}
		// Closing the frame also stores the palette's position for the next run and releases the
		// dialog.
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				palette.saveLocation();
				palette.dispose();
			}
		});
	}

	/** The map the overlay is painted on: hexes unless a subclass says otherwise. */
	protected Map createMap() {
		Map m = new HexMap(DEFAULT_CELL_SIZE);
		m.setMapSize(DEFAULT_MAP_SIZE);
		return m;
	}

	public MapOverlayToolPalette createToolPalette() {
		return new MapOverlayToolPalette(this);
	}

	public MapOverlay getMapOverlay() {
		return overlay;
	}

	public void setMapOverlay(MapOverlay overlay) {
		this.overlay = overlay;
		// The overlay's size wins when it has one, so opening a 30 by 20 overlay resizes the map
		// to match.
		if (overlay.getMapSize() == null) {
			overlay.setMapSize(map.getMapSize());
		} else {
			map.setMapSize(overlay.getMapSize());
		}
		map.setMapOverlay(overlay);
		repaintMap();
	}

	public Map getMap() {
		return map;
	}

	public MapOverlayToolPalette getToolPalette() {
		return palette;
	}

	public void repaintMap() {
		view.revalidate();
		view.repaint();
	}

	protected JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		file.add(makeItem("New", "NEW"));
		file.add(makeItem("Open...", "OPEN"));
		file.add(makeItem("Save", "SAVE"));
		file.add(makeItem("Save As...", "SAVE_AS"));
		file.addSeparator();
		file.add(makeItem("Map Size...", "MAP_SIZE"));
		file.add(makeItem("Show Palette", "PALETTE"));
		file.addSeparator();
		file.add(makeItem("Close", "CLOSE"));
		bar.add(file);
		return bar;
	}

	JMenuItem makeItem(String label, String cmd) {
		JMenuItem item = new JMenuItem(label);
		item.setActionCommand(cmd);
		item.addActionListener(this);
		return item;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		try {
			if ("NEW".equals(cmd)) {
				// A new overlay keeps the current map size and legend colours but forgets the
				// file, so the next Save asks for one.
				MapOverlay mo = new MapOverlay();
				mo.setMapSize(map.getMapSize());
				copyLegend(overlay, mo);
				filename = null;
				setMapOverlay(mo);
			} else if ("OPEN".equals(cmd)) {
				File f = chooseFile(true);
				if (f != null) {
					load(f.getPath());
				}
			} else if ("SAVE".equals(cmd) && filename != null) {
				save(filename);
			} else if ("SAVE".equals(cmd) || "SAVE_AS".equals(cmd)) {
				File f = chooseFile(false);
				if (f != null) {
					// "forest" is saved as "forest.map", and "forest.map" stays as it is.
					String path = f.getPath().endsWith(".map") ? f.getPath() : f.getPath() + ".map";
					save(path);
				}
			} else if ("MAP_SIZE".equals(cmd)) {
				askMapSize();
			} else if ("PALETTE".equals(cmd)) {
				palette.setVisible(true);
			} else if ("CLOSE".equals(cmd)) {
				// This runs the frame's default close operation, so Close exits or disposes just
				// as the window's close button does.
				dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Map Creator", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void load(String path) throws IOException {
		// Reading into a fresh overlay leaves the current one intact if reading throws, and a file
		// with an empty legend inherits the current legend.
		MapOverlay mo = new MapOverlay();
		mo.loadMapOverlay(path);
		if (mo.getLegend().size() == 0) {
			copyLegend(overlay, mo);
		}
		filename = path;
		setMapOverlay(mo);
	}

	public void save(String path) throws IOException {
		overlay.saveMapOverlay(path);
		filename = path;
	}

	static void copyLegend(MapOverlay from, MapOverlay to) {
		for (int i = 0; i < from.getLegend().size(); i++) {
			MapOverlay.LegendEntry entry = (MapOverlay.LegendEntry)from.getLegend().elementAt(i);
			to.addLegendEntry(entry.getName(), entry.getColor(), -1);
		}
	}

	File chooseFile(boolean open) {
		// The chooser starts in the current file's folder; with no file, the null directory gives
		// the chooser's default directory.
		JFileChooser chooser = new JFileChooser(filename == null ? null : new File(filename).getParentFile());
		chooser.setFileFilter(new FileNameExtensionFilter("Map overlays (*.map)", "map"));
		int result = open ? chooser.showOpenDialog(this) : chooser.showSaveDialog(this);
		return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	void askMapSize() {
		BoardLocation size = map.getMapSize();
		String str = JOptionPane.showInputDialog(this, "Columns,Rows:", size.x + "," + size.y);
		if (str == null) {
			return;
		}
		String[] parts = str.split(",");
		try {
			// "25, 18" gives 25 columns and 18 rows after trimming; "25" alone fails on the
			// missing second part and "0,5" fails the check below, and both end in the error
			// message.
			BoardLocation newSize = new BoardLocation(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
			if (newSize.x < 1 || newSize.y < 1) {
				throw new NumberFormatException();
			}
			map.setMapSize(newSize);
			overlay.setMapSize(newSize);
			repaintMap();
		} catch (RuntimeException ex) {
			JOptionPane.showMessageDialog(this, "Enter the size as two positive numbers, e.g. 20,15.",
					"Map Size", JOptionPane.ERROR_MESSAGE);
		}
	}
}
