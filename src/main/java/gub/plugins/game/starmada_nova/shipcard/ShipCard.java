/*
 * Assembles a whole ship card from a ship's game piece attributes. The top area places the hull
 * and engine tracks side by side, above the special traits, with the shield track to the east.
 * Below it comes one BatteryPanel per weapon battery. init builds all components once; setAttrs
 * then pushes new attribute values into the existing table models and battery panels without
 * rebuilding the layout, so it depends on init having run.
 */
package gub.plugins.game.starmada_nova.shipcard;

import gub.plugins.game.starmada_nova.BatteryWeaponTracking;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class ShipCard extends JPanel {
    /**
     * Every track table uses a grid of 3 rows by 6 columns, giving 18 cells per track.
     */
    static final int GRID_MAXROW = 3;
    static final int GRID_MAXCOL = 6;

    /**
     * The attributes last shown; setAttrs replaces them and getAttrs returns them.
     */
    private StarmadaShipGamePieceAttributes attrs;
    JTable shieldFacetTable;
    JTable shieldTable;
    JTable engineTable;
    JTable hullTable;
    /**
     * Holds the BatteryPanel children in the same order as attrs.getWeaponBatteries(), which is
     * the order setAttrs relies on.
     */
    JPanel batteryPanel;

    public ShipCard(StarmadaShipGamePieceAttributes attrs) {
        init(attrs);
    }

    protected void init(StarmadaShipGamePieceAttributes attrs) {
        JPanel tracksPanel = new JPanel();
        JPanel tracksAndTraitsPanel = new JPanel();
        JPanel hullEnginePanel = new JPanel();

        // the tables and battery panels do not exist yet, so only store the attributes
        this.attrs = attrs;

        tracksPanel.setLayout(new BorderLayout());
        hullEnginePanel.setLayout(new BoxLayout(hullEnginePanel,BoxLayout.X_AXIS));
        tracksAndTraitsPanel.setLayout(new BoxLayout(tracksAndTraitsPanel,BoxLayout.Y_AXIS));

        // layout HULL and ENGINE tracks
        {
            JPanel hullPanel = new JPanel();
            hullPanel.setBorder(createSpacerBorder());
            // TrackTableModel lays the hull track out on the shared 3 by 6 grid.
            hullTable = new JTable(new TrackTableModel(attrs.getHullTrack(),GRID_MAXROW,GRID_MAXCOL));
            hullTable.setBorder(createWrappedBorder());
            hullTable.setShowGrid(true);

            hullPanel.setLayout(new BorderLayout());
            hullPanel.add(new JLabel("HULL"),BorderLayout.NORTH);
            hullPanel.add(hullTable,BorderLayout.CENTER);
            hullEnginePanel.add(hullPanel);
    
            JPanel enginePanel = new JPanel();
            enginePanel.setBorder(createSpacerBorder());
            engineTable = new JTable(new TrackTableModel(attrs.getEngineTrack(),GRID_MAXROW,GRID_MAXCOL));
            engineTable.setShowGrid(true);
            engineTable.setBorder(createWrappedBorder());

            enginePanel.setLayout(new BorderLayout());
            enginePanel.add(new JLabel("ENGINE"),BorderLayout.NORTH);
            enginePanel.add(engineTable,BorderLayout.CENTER);
    
            hullEnginePanel.add(enginePanel);
            tracksAndTraitsPanel.add(hullEnginePanel);
            tracksPanel.add(tracksAndTraitsPanel,BorderLayout.CENTER);
        }

        // layout special traits
        {
            JPanel traitsPanel = new JPanel();
            traitsPanel.setBorder(createSpacerBorder());
            traitsPanel.setLayout(new BorderLayout());
            traitsPanel.add(new JLabel("SPECIAL"),BorderLayout.NORTH);
            // The special traits are shown as plain text that wraps at word boundaries to the card
            // width.
            JTextArea area = new JTextArea(attrs.getSpecialTraits());
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            area.setBorder(createWrappedBorder());
            traitsPanel.add(area,BorderLayout.CENTER);
            tracksAndTraitsPanel.add(traitsPanel);
        }

        {
            // layout shield tracks and facets
            JPanel shieldPanel = new JPanel();
            shieldPanel.setLayout(new BoxLayout(shieldPanel,BoxLayout.Y_AXIS));

            // base shield track
            JPanel shieldTrackPanel = new JPanel();
            shieldTrackPanel.setBorder(createSpacerBorder());
            shieldTrackPanel.setLayout(new BorderLayout());
            shieldTable = new JTable(new TrackTableModel(attrs.getShieldTrack(),GRID_MAXROW,GRID_MAXCOL));
            shieldTable.setBorder(createWrappedBorder());
            shieldTrackPanel.add(new JLabel("SHIELDS"),BorderLayout.NORTH);
            shieldTrackPanel.add(shieldTable,BorderLayout.CENTER);

            // shield facets
            JPanel shieldFacetsPanel = new JPanel();
            shieldFacetsPanel.setBorder(createSpacerBorder());
            // LINK UP FACET PANEL

            shieldPanel.add(shieldTrackPanel);
            // The shields column goes EAST, so the hull, engine and traits stack in CENTER takes
            // the remaining width.
            tracksPanel.add(shieldPanel,BorderLayout.EAST);
        }

        // layout the tracks panel
        setLayout(new BorderLayout());
        add(tracksPanel,BorderLayout.NORTH);

        // layout the card body
        batteryPanel = new JPanel();
        batteryPanel.setLayout(new BoxLayout(batteryPanel,BoxLayout.Y_AXIS));

        // One BatteryPanel is built per battery, in array order.
        BatteryWeaponTracking batts[] = attrs.getWeaponBatteries();
        for(BatteryWeaponTracking batt : batts)
            batteryPanel.add(new BatteryPanel(batt));
        add(batteryPanel,BorderLayout.CENTER);

        // The card is capped at 600 pixels wide and may grow without limit in height; it asks for
        // 600 by 600.
        setMaximumSize(new Dimension(600,Integer.MAX_VALUE));
        setPreferredSize(new Dimension(600,600));

    }

    public StarmadaShipGamePieceAttributes getAttrs() {
        return attrs;
    }
    /**
     * The tables and battery panels must already exist, so this only works after init. Track
     * changes go through the table models' setTrack rather than new tables.
     */
    public void setAttrs(StarmadaShipGamePieceAttributes attrs) {
        this.attrs = attrs;
        // update each of the table models
        getHullTableModel().setTrack(attrs.getHullTrack());
        getEngineTableModel().setTrack(attrs.getEngineTrack());
        getShieldTableModel().setTrack(attrs.getShieldTrack());

        BatteryWeaponTracking batts[] = attrs.getWeaponBatteries();
        int count = batteryPanel.getComponentCount();
        // Panels and batteries are paired by index. Extra batteries beyond the panels built by
        // init are not shown, and extra panels keep their old state.
        for(int i=0;i<count;i++) {
            if(i >= batts.length) 
                continue;
            BatteryPanel panel = (BatteryPanel) batteryPanel.getComponent(i);
            panel.setBattery(batts[i]);
        }
    }

    /**
     * Each table was created with a TrackTableModel in init, so this cast holds as long as no
     * other model is set on the table.
     */
    protected TrackTableModel getHullTableModel() {
        return (TrackTableModel) hullTable.getModel();
    }
    protected TrackTableModel getEngineTableModel() {
        return (TrackTableModel) engineTable.getModel();
    }
    protected TrackTableModel getShieldTableModel() {
        return (TrackTableModel) shieldTable.getModel();
    }


    /**
     * Every track table and the traits text area get the same black outline.
     */
    final protected Border createWrappedBorder() {
        return LineBorder.createBlackLineBorder();
    }

    /**
     * Puts 10 pixels of padding on every side of a section.
     */
    final protected Border createSpacerBorder() {
        return new EmptyBorder(10,10,10,10);
    }

}
