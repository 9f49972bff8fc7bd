/*
 * Builds the piece catalogue and the panel, column, breakdown and massive-add settings for the SFB
 * campaign game. The static initializer loads the shared master ship chart and a default counter
 * image before any instance exists, and loadGamePieces reads that chart. loadGamePieces turns each
 * chart ship and each plugin-library entry into a piece definition whose breakdown is
 * "race/shipType". It then makes sure every race has a "race/Fleet" definition ahead of its ships.
 * Later methods rely on that naming: getMassiveAddStackTypes picks out the fleet definitions by
 * their "/Fleet" suffix, and getGamePieceDefBreakdown names the two breakdown levels.
 */
package gub.plugins.game.sfb_campaign;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.plugins.game.GamePieceSelectorDlg;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginLibrary;
import gub.plugins.game.sfb.MasterShipChart;

import java.awt.Frame;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

/**
 * SFB Campaign Game Plugin
 * 
 */
public class SFBCampaignGamePlugin extends GamePlugin {
    public static final String PLUGIN_ID="SFBCampaign";
    static Image defaultImage; 
    static {
        // Each load is wrapped on its own, so a missing chart does not stop the image load.
        // Failures are only printed, which can leave defaultImage null and the chart unloaded for
        // later callers.
        try {
            MasterShipChart.loadMasterShipChart("master_ship.chart", 
                    "data/sfbol", true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            defaultImage = Util.loadImage("data/sfb_campaign/default.gif", true).getImage();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Return the default counter image
     * @return the default counter image
     */
    public static Image getDefaultCounterImage() {
        // May return null if the image failed to load in the static initializer.
        return defaultImage;        
    }

	/**
	 * Creates a new SFB Campaign game plugin.
	 * 
	 */
    public SFBCampaignGamePlugin() {
        // The game definition is set in the constructor, so it is in place before any other plugin
        // method runs.
        setGameDefinition(new SFBCampaignGameDefinition());
    }
    
	/**
	 * Create a new <tt>SFBCampaignGamePanel</tt> from the
	 * the configuration specified.
	 * 
	 * @param container 
	 * @param conf 
	 * @return the new panel
	 */
	public GamePanel createGamePanel(ChatFrame container, 
			gub.GamePanel.Configuration conf) {
		return new SFBCampaignGamePanel(container, conf);
	}

	/**
	 * Key used for hide/show events. 
	 * @return "1"
	 */
	public String getShownEventKey() {
		return "1";
	}

	/**
	 * Key used for lock/unlock events.
	 * 
	 * @return ""
	 */
	public String getLockEventKey() {
		return "";
	}

	/**
	 * Game version number.
	 * 
	 * @return version
	 */
	public String getVersion() {
		return "4.0.20";
	}

	public void plugin() {
	}

	/**
	 * This plugin does not use any data text piece definition file.
	 * 
	 * @return <code>null</code>
	 */
    protected String getPiecesFilename() {
        return null;
    }
    
	/**
	 * Create a list of piece definitions that contains
	 * all ship types from the master ship chart and the plugin library,
	 * plus a fleet piece for each race.
	 * 
	 * @return list of pieces
	 */
    protected GamePieceDefinition[] loadGamePieces() {
        MasterShipChart msc = MasterShipChart.getMasterShipChart();
        List entries = msc.getAllEntries();
        // Sorting first means each race's fleet piece is emitted just before that race's first
        // ship in the sorted order.
        SortUtil.bubbleSort(entries, MasterShipChart.getSorting());
        
        List<GamePieceDefinition> defs = new ArrayList<GamePieceDefinition>(entries.size());
        ArrayList fleetsCreated = new ArrayList();
        for (int i=0; i<entries.size(); i++) {
            MasterShipChart.Entry entry = (MasterShipChart.Entry)entries
                    .get(i);
            // Chart entries without a ship_type value produce no piece at all, not even a fleet.
            if (entry.getValue("ship_type")!=null) {
                String bpv = entry.getValue("bpv");
                String race = entry.getRace().trim();
                String shipType = entry.getValue("ship_type").trim();
                // fleetsCreated holds trimmed race names, so only one fleet definition is made per
                // race. The same list is checked again after the library pass.
                if (!fleetsCreated.contains(race)) {
                    GamePieceDefinition def = new GamePieceDefinition(
                            entry.getRace() + " Fleet", 
                            "gub.plugins.game.sfb_campaign.gp.UnitGamePiece", 
                            race + "/" + "Fleet",
                             race + "/" + "Fleet" + ".gif",
                            getFleetString(race)
                            );
                    defs.add(def);
                    fleetsCreated.add(race);
                }
                // The piece string starts with two empty fields, then the image path, fixed
                // display settings, race, ship type, BPV and EPV, all separated by '|'.
                StringBuffer buf = new StringBuffer("||");

                // determine BPV and EPV
                String epv;
                // A chart value such as "120/90" splits into BPV "120" and EPV "90". A plain "120"
                // gives both as "120".
                if (bpv.indexOf('/')>=0) {
                    epv = bpv.substring(bpv.indexOf('/')+1);
                    bpv = bpv.substring(0, bpv.indexOf('/'));
                } else {
                    epv = bpv;
                }
                // The parse only validates the text, and its value is discarded. Any non-integer
                // text, such as "?" or an empty EPV after a trailing slash, becomes "-1".
                try {
                    Integer.valueOf(epv).intValue();
                } catch (Throwable t) {
                    epv = "-1";
                }
                try {
                    Integer.valueOf(bpv).intValue();
                } catch (Throwable t) {
                    bpv = "-1";
                }

                // Builds the image file name from the ship type. For example, "CA+(Y)" becomes
                // "CAplus_Y", giving the image "race/CAplus_Y.gif", while the breakdown keeps
                // "CA+(Y)".
                String fileType = Util.replaceString(shipType, "+", "plus");
                if (fileType.contains("(")) {
                	fileType = Util.replaceString(fileType, "(", "_");
                	fileType = Util.replaceString(fileType, ")", "");
                }
                
                buf.append(race);
                buf.append('/');
                buf.append(fileType);
                buf.append(".gif");
                buf.append("|local:32|White|Black|Blue|Black|false|false|true|true|0");
                buf.append('|');
                buf.append(race);
                buf.append('|');
                buf.append(shipType);
                buf.append('|');
                buf.append(bpv);
                buf.append('|');
                buf.append(epv);
                
                GamePieceDefinition def = new GamePieceDefinition(
                        entry.getRace() + " - " + shipType, 
                        "gub.plugins.game.sfb_campaign.gp.UnitGamePiece", 
                        race + "/" + shipType,
                         race + "/" + fileType + ".gif",
                        buf.toString()
                        );
                defs.add(def);
                def = null;
                entry = null;
            }
        }

        // add any library entries that are missing
        GamePluginLibrary lib = GUB.getGamePluginDefUsingId(
                getPluginId()).getPluginLibrary();
        // Library entries are optional. Only entries with a "Kind Of File" value are used, and
        // each gets BPV and EPV of "0".
        if (lib!=null) {
	        GamePluginLibrary.LibraryEntry[] libEntries = lib.getLibraryEntries();
	        if (libEntries!=null) {
	            for (int i=0; i<libEntries.length; i++) {
	                // A failure on one library entry, for example a missing "Ship Type" value, is
	                // printed and only that entry is skipped.
	                try {
	                    if (libEntries[i].getValue("Kind Of File")!=null) {
	                        String bpv = "0";
	                        String epv = "0";
	                        String race = libEntries[i].getValue("Race");
	                        libEntries[i].getValue("Description");
	                        String shipType = libEntries[i].getValue("Ship Type");
	                        String file = libEntries[i].getValue("path");
		                    GamePieceDefinition def;
	                        if (shipType.equals("Fleet")) {
			                    def = new GamePieceDefinition(
			                            race + " Fleet", 
			                            "gub.plugins.game.sfb_campaign.gp.UnitGamePiece", 
			                            race + "/" + "Fleet",
			                             race + "/" + "Fleet" + ".gif",
			                            getFleetString(race)
			                            );
			                    // The race is marked as having a fleet even if the definition
			                    // below turns out to be a duplicate, so the final pass will not
			                    // add a second one.
			                    fleetsCreated.add(race);
	                        } else {
			                    StringBuffer buf = new StringBuffer("||");
				                // determine BPV and EPV
				                if (bpv.indexOf('/')>=0) {
				                    epv = bpv.substring(bpv.indexOf('/')+1);
				                    bpv = bpv.substring(0, bpv.indexOf('/'));
				                } else {
				                    epv = bpv;
				                }
				                try {
				                    Integer.valueOf(epv).intValue();
				                } catch (Throwable t) {
				                    epv = "-1";
				                }
				                try {
				                    Integer.valueOf(bpv).intValue();
				                } catch (Throwable t) {
				                    bpv = "-1";
				                }
	                        	
	                        	// make sure variants are shown correctly
	                            if (shipType.contains("_Y")) {
	                            	shipType = Util.replaceString(shipType, "_Y", "(Y");
	                            	shipType = shipType + ")";
	                            }
	                            buf.append(file);
				                buf.append("|local:32|White|Black|Blue|Black|false|false|true|true|0");
				                buf.append('|');
				                buf.append(race);
				                buf.append('|');
				                buf.append(shipType);
				                buf.append('|');
				                buf.append(bpv);
				                buf.append('|');
				                buf.append(epv);
	
				                def = new GamePieceDefinition( 
				                        race + " - " + shipType, 
				                        "gub.plugins.game.sfb_campaign.gp.UnitGamePiece", 
				                        race + "/" + shipType,
				                        file,
				                        buf.toString()
				                        );
	                        }
		                    
			                // A definition already present, such as one built from the master
			                // chart, is not added twice.
			                if (!defs.contains(def)) {
			                    int insertAt;
			                    // This is a linear sorted insert by total breakdown. The new
			                    // definition goes before the first existing one that compares
			                    // greater, or at the end.
			                    for (insertAt = 0; insertAt < defs.size(); insertAt++) {
			                        int compare = ((GamePieceDefinition)defs.get(insertAt))
			                        	.getTotalBreakdown()
			                            .compareTo(def.getTotalBreakdown());
	
			                        // A fleet is compared by race alone. "Klingon" sorts before
			                        // "Klingon/CA", so a new fleet lands before its race's first
			                        // ship.
			                        if (def.getBreakdownPart(1).equals("Fleet")) {
				                        compare = ((GamePieceDefinition)defs.get(insertAt))
				                        	.getTotalBreakdown()
				                        	.compareTo(def.getBreakdownPart(0));
			                        } else if (((GamePieceDefinition)defs.get(insertAt)).getBreakdownPart(1).equals("Fleet")) {
				                        compare = ((GamePieceDefinition)defs.get(insertAt))
				                        	.getBreakdownPart(0)
				                        	.compareTo(def.getTotalBreakdown());
			                        }
			                        
			                        if (compare>0) {
			                            defs.add(insertAt, def);
			                            break;
			                        }
			                    }
			                    if (insertAt>=defs.size())
			                        defs.add(def);
			                }
	                    }
	                } catch (Throwable t) {
	                    t.printStackTrace();
	                }
	            }
	        }
        }

        // now add a fleet piece for any race that is still missing one
        for (int i=0; i<defs.size(); i++) {
            // Breakdown part 0 is the race, the part before the '/'.
            String race = defs.get(i).getBreakdownPart(0);
            if (!fleetsCreated.contains(race)) {
                GamePieceDefinition def = new GamePieceDefinition(
                        race + " Fleet", 
                        "gub.plugins.game.sfb_campaign.gp.UnitGamePiece", 
                        race + "/" + "Fleet",
                         race + "/" + "Fleet" + ".gif",
                        getFleetString(race)
                        );
                fleetsCreated.add(race);
                // The fleet is inserted at the current index, ahead of that race's first
                // definition. On the next iteration the same definition is seen again at i+1, and
                // its race is now in fleetsCreated, so the loop moves on.
                defs.add(i, def);
            }
        }
        
        GamePieceDefinition[] pcs = new GamePieceDefinition[defs.size()];
        pcs =  (GamePieceDefinition[])defs.toArray(pcs);
        return pcs;
    }
    
	/**
	 * Creates the piece string of the fleet piece for a race. 
	 * 
	 * @param race 
	 * @return piece string
	 */
    protected static String getFleetString(String race) {
        // For "Klingon" this yields
        // "||Klingon/Fleet.gif|local:32|White|Black|Blue|Black|false|false|true|true|0|Klingon|Fleet|0|0".
        // This matches the ship piece layout, with ship type "Fleet" and BPV/EPV 0.
        StringBuffer buf = new StringBuffer("||");
        buf.append(race);
        buf.append('/');
        buf.append("Fleet");
        buf.append(".gif");
        buf.append("|local:32|White|Black|Blue|Black|false|false|true|true|0");
        buf.append('|');
        buf.append(race);
        buf.append('|');
        buf.append("Fleet");
        buf.append('|');
        buf.append(0);
        buf.append('|');
        buf.append(0);
        return buf.toString();
    }

    /**
     * Adds the columns of this plugin's pieces to the list.
     */
    protected void getInternalColumns(ColumnDescriptionList list) {
    		// The base columns are added first. This plugin's columns are appended after them.
    		super.getInternalColumns(list);
            list.addColumn(new ColumnDescription("bpv", "BPV", Integer.class));
            list.addColumn(new ColumnDescription("epv", "EPV", Integer.class));
            list.addColumn(new ColumnDescription("unit_type", "Unit Type", String.class, true));
            list.addColumn(new ColumnDescription("race", "Race", String.class, true));
            list.addColumn(new ColumnDescription("condition", "Condition", Integer.class, true, true));
            list.addColumn(new ColumnDescription("status", "Status", String.class, true, true));
            list.addColumn(new ColumnDescription("crew", "Crew", String.class, true, true));
            list.addColumn(new ColumnDescription("refit", "Refit", String.class, false, true));
            list.addColumn(new ColumnDescription("fighters_pfs", "Fighters/PFs", String.class, false, true));
            list.addColumn(new ColumnDescription("max_speed", "Max Speed", Integer.class, false, true));
            // overwrite "player"
            list.addColumn(new ColumnDescription("player", "Player", String.class, true));
            
            // This column is added last, after the "player" entry.
            list.addColumn(new ColumnDescription("visible_to", "Visible To", String.class));
    }

    /**
     * Getter for property gamePieceDefBreakdown.
     * 
     * @return gamePieceDefBreakdown
     */
    public Vector getGamePieceDefBreakdown() {
        // The two added levels name the parts of the "race/shipType" breakdown built in
        // loadGamePieces. Part 0 is Race and part 1 is Ship Type.
        Vector vec = super.getGamePieceDefBreakdown();
        vec.addElement("Race");
        vec.addElement("Ship Type");
        return vec;
    }
    
    /**
     * Getter for property massiveAddFields.
     * 
     * @return massiveAddFields
     */
    public Vector getMassiveAddFields() {
        // Extends the base field list with refit, bpv and player.
        Vector vec = super.getMassiveAddFields();
        vec.addElement("refit");
        vec.addElement("bpv");
        vec.addElement("player");
        return vec;
    }

    /**
     * Adds the fleet piece definitions as stack types for massive add.
     * 
     * @return List of GamePieceDefinition objects.
     */
    public List getMassiveAddStackTypes() {
        List list = super.getMassiveAddStackTypes();
        // Selects the fleet definitions by the "/Fleet" suffix of their total breakdown, which
        // loadGamePieces and getFleetString both produce.
        GamePieceDefinition[] types = getGamePieceDefs(); 
        String strFleetDesig = '/'+"Fleet";
        for (int i=0; i<types.length; i++) {
            if (types[i].getTotalBreakdown().endsWith(strFleetDesig)) {
                list.add(types[i]);
            }
        }
        return list;
    }
    
    /**
     * Name to give "stack type"
     */
    public String getMassiveAddStackTypeName() {
        // Matches the "Fleet" ship type given to the fleet pieces.
        return "Fleet";
    }

    /**
     * Class to use for massive add
     */
    public String getMassiveAddClass() {
        // The same class name is used for every definition built in loadGamePieces.
        return "gub.plugins.game.sfb_campaign.gp.UnitGamePiece";
    }

    /**
     * Select pieces to add to board.
     * 
     * @param parent <code>Frame</code> - dialog's parent
     */
    public void selectPiece(Frame parent) {
    		GameFrame gf = GUB.getGUB().getUI().getGameFrame(this);
    		// An existing dialog is reused. It is shown again and, when the board has a pending
    		// add location, that position is preselected.
    		if (selectorDlg!=null) {
    			selectorDlg.setVisible(true);
    			if (getGameBoard().getAddPieceLocation()!=null)
    				selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
    			return;
    		}
    		// Without a game frame for this plugin there is no controller, so no dialog is
    		// created.
    		if (gf==null)
    			return;
    		GameController gc = gf.getGamePanel().getGameController();
    		// The new dialog is stored in selectorDlg, so later calls take the reuse branch above.
    		selectorDlg = new GamePieceSelectorDlg(parent, gc, false, true);
    }
}
