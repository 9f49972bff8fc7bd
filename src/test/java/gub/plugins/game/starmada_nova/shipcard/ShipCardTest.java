/*
 * Loads ship cards from the plug-in's data folder and from text, and checks their parsed fields,
 * the ship attributes built from a card, and damage marked through the card panel. The ship helper
 * sets a card file on new attributes. The later tests read those attributes back through a
 * serialized copy, the card panel's tables and the fleet view model.
 */
package gub.plugins.game.starmada_nova.shipcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.starmada_nova.BatteryWeaponTracking;
import gub.plugins.game.starmada_nova.FighterCardDefinition;
import gub.plugins.game.starmada_nova.FleetViewTableModel;
import gub.plugins.game.starmada_nova.ShipCardDefinition;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.io.File;
import java.io.FileWriter;
import java.security.InvalidParameterException;

import org.junit.Test;

import pd.pfranz.util.StreamUtil;

/**
 * The ship cards shipped with the plug-in, the ship attributes made from them and damage marked on
 * the card.
 */
public class ShipCardTest {

    static final String DIR = "data/starmada_nova";

    /**
     * Loads the named card from DIR into new attributes with a null argument.
     */
    static StarmadaShipGamePieceAttributes ship(String card) {
        StarmadaShipGamePieceAttributes attrs = new StarmadaShipGamePieceAttributes(null);
        attrs.setShipDefFilename(card, DIR, true);
        return attrs;
    }

    @Test
    public void shippedCardIsParsed() throws Exception {
        ShipCardDefinition def = ShipCardDefinition.loadDefinition(DIR, "ships/terran_vigilant.card", true);
        assertEquals("Vigilant", def.getName());
        assertEquals("Terran", def.getRace());
        assertEquals("Cruiser", def.getUnitType());
        assertEquals(120, def.getPointValue());
        // One thrust value per box, eight in all.
        assertArrayEquals(new int[] { 6, 6, 5, 5, 4, 3, 2, 1 }, def.getThrustTrack());
        assertEquals(2, def.getBatteries().length);
        assertEquals(2, def.getBatteries()[0].getModes().length);
        // Each battery lists its arcs as bracketed codes.
        assertEquals("[F][P][S]", def.getBatteries()[0].createArcSummary());
        assertEquals("[F2]", def.getBatteries()[1].createArcSummary());
        assertEquals(4, def.getTrackingTraits()[0].getNumOf());
    }

    @Test
    public void cardWithBlankLineAndNoPointValueLoadsAndRoundTrips() throws Exception {
        // The card has a blank line and no point value in its class line, which shows as -1.
        ShipCardDefinition def = ShipCardDefinition.loadDefinition(
            "NAME: Moth\nTerran Moth-class Scout STAR FLEET\nHULL: 1/1\n\nLaser (Accurate) [F] 3-6 2-1\nWEAPONS: 2/1\n".getBytes());
        assertEquals(-1, def.getPointValue());
        assertEquals(1, def.getBatteries().length);
        // Parsing the printed card again keeps its type, the STAR FLEET flag and the weapon track
        // 2/1.
        ShipCardDefinition again = ShipCardDefinition.loadDefinition((def.toString() + "\n").getBytes());
        assertEquals("Scout", again.getUnitType());
        assertTrue(again.isStarFleet());
        assertArrayEquals(new int[] { 2, 1 }, again.getWeaponTrack());
    }

    @Test(expected = InvalidParameterException.class)
    public void cardWithoutNameLineIsRefused() throws Exception {
        // A first line that does not start with NAME: makes the card invalid.
        ShipCardDefinition.loadDefinition("Terran Vigilant-class Cruiser (120)\nHULL: 1/1\n".getBytes());
    }

    @Test
    public void fighterCardIsParsed() throws Exception {
        // The temp file is deleted on exit, and the writer is closed before the load reads it.
        File file = File.createTempFile("fighter", ".card");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write("Hornet : (Terran), 6/10/4+/5, Striker;Agile\n");
        writer.close();
        // The one-line card parses as the race in parentheses, then slash-separated numbers (10 as
        // speed, 4 from "4+" as attack, 5 as defense) and semicolon-separated traits.
        FighterCardDefinition def = FighterCardDefinition.loadDefinition(file.getParent(), file.getName(), false);
        assertEquals("Terran", def.getRace());
        assertEquals(10, def.getSpeed());
        assertEquals(4, def.getAttack());
        assertEquals(5, def.getDefense());
        assertArrayEquals(new String[] { "Striker", "Agile" }, def.getTraits());
    }

    @Test
    public void shipTakesItsCardAndSurvivesCopying() {
        StarmadaShipGamePieceAttributes attrs = ship("ships/xeno_spire.card");
        assertEquals("Xeno", attrs.getRace());
        assertEquals("Battleship", attrs.getUnitType());
        assertEquals(5, attrs.getCurrentEngine());
        assertEquals(3, attrs.getCurrentShield());
        assertTrue(attrs.getSpecialTraits().startsWith("Fighter Bay(4)"));
        // pieces added several at once are copies made through serialization
        StarmadaShipGamePieceAttributes copy = (StarmadaShipGamePieceAttributes) StreamUtil.cloneViaSerialization(attrs);
        // The copy still carries three batteries and their modes, arcs and weapon status.
        BatteryWeaponTracking[] batts = copy.getWeaponBatteries();
        assertEquals(3, batts.length);
        assertEquals("Beam", batts[0].getBattery());
        assertEquals(2, batts[0].getModes().length);
        assertEquals("[F1][A1]", batts[2].createArcSummary());
        assertEquals(4, batts[0].getWeaponStatus().length);
    }

    @Test
    public void badCardLeavesShipAsItWas() {
        // A missing card leaves the hull and battery lists empty.
        StarmadaShipGamePieceAttributes attrs = ship("ships/no_such.card");
        assertEquals(0, attrs.getHullTrack().length);
        assertEquals(0, attrs.getWeaponBatteries().length);
    }

    @Test
    public void damageMarkedOnCardIsKeptAndShownInFleetView() {
        StarmadaShipGamePieceAttributes attrs = ship("ships/terran_vigilant.card");
        // The track is read before any marks, and the test expects its first entry to still be 6
        // afterwards.
        int[] before = attrs.getEngineTrack();
        ShipCardImagePanel panel = new ShipCardImagePanel(null);
        panel.setGamePieceAttribute(attrs);

        // Cell (0,0) takes an Integer and cell (0,1) takes a String, and both zero an engine box.
        panel.card.engineTable.setValueAt(Integer.valueOf(0), 0, 0);
        panel.card.engineTable.setValueAt("0", 0, 1);
        panel.card.hullTable.setValueAt("0", 1, 1);   // box 8 of the hull
        panel.card.hullTable.setValueAt("x", 0, 0);   // not a number: ignored

        assertEquals(6, before[0]);
        assertArrayEquals(new int[] { 0, 0, 5, 5, 4, 3, 2, 1 }, attrs.getEngineTrack());
        // The current engine then reads 5, the value of the first box left unmarked.
        assertEquals(5, attrs.getCurrentEngine());
        assertEquals(0, attrs.getHullTrack()[7]);

        // a card refreshed from the ship shows the marks
        panel.setAttrs(attrs);
        assertEquals(Integer.valueOf(0), panel.card.engineTable.getValueAt(0, 0));

        // One row per ship. Column 2 is the hull with its total, and column 3 shows 5 for the
        // marked Vigilant, the same as its current engine.
        FleetViewTableModel fleet = new FleetViewTableModel(new GamePieceAttributes[] { attrs, ship("ships/xeno_warden.card") });
        assertEquals(2, fleet.getRowCount());
        assertEquals("Hull", fleet.getColumnName(2));
        assertTrue(fleet.getValueAt(0, 2).toString().contains("Total = 7"));
        assertEquals(5, fleet.getValueAt(0, 3));
        assertEquals(9, fleet.getValueAt(1, 3));
    }
}
