/*
 * Opens the game's map creator. The constructor fills the inherited map overlay's legend with one
 * entry per terrain colour from the game board, and createToolPalette supplies the game's own
 * palette. startTool, createFrame and main each build a new visible window, differing only in the
 * startedFromMain flag they pass.
 */
package gub.plugins.game.sfm.tools;

import gub.plugins.game.sfm.StarFleetMarinesGameBoard;
import gub.tools.MapOverlayTool;
import gub.tools.MapOverlayToolPalette;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JFrame;

import pd.pfranz.map.MapOverlay;
import pd.sgbeal.util.OrderedHash;

public class StarFleetMarineMapOverlayTool extends MapOverlayTool {

	/**
	 *  Constructor
	 */
	public StarFleetMarineMapOverlayTool(boolean startedFromMain) {
		super(startedFromMain);
		MapOverlay mo = getMapOverlay();

		OrderedHash map = StarFleetMarinesGameBoard.getTerrainColors();

		Vector keys = map.getKeys();

		for (int i = 0; i < keys.size(); i++) {
			// Keys are cast to String and values to Color, so the terrain colour table must hold
			// only those types.
			mo.addLegendEntry((String) keys.get(i), (Color) map.get(keys.get(i)), -1);
		}

		
		setTitle("Star Fleet Marines Map Creator");
	}
	
	
	/**
	 * Creates a StarFleetMarinesGUI specific MapOverlayToolPalette.
	 */
	@Override
	public MapOverlayToolPalette createToolPalette() {
		return new StarFleetMarineMapOverlayToolPalette(this);
	}

	/**
	 * Opens the map creator window.
	 */
	public static void startTool() {
		createFrame(false);
	}
	
	/**
	 * Creates the map creator window and shows it.
	 */

	public static void createFrame(boolean startedFromMain) {
		JFrame frame = new StarFleetMarineMapOverlayTool(startedFromMain);
		frame.setVisible(true);
	}
	

	public static void main(String[] args) {
		createFrame(true);
	}
}
