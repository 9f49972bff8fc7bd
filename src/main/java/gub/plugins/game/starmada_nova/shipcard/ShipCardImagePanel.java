package gub.plugins.game.starmada_nova.shipcard;

import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A ship's card (ShipCard) under an optional picture of it. Damage marked on the card's tracks is
 * stored in the ship's attributes, so it is kept with the game and sent to the room.
 */
public class ShipCardImagePanel extends JPanel implements TableModelListener {

    static final int BOX_WIDTH = 24;

    StarmadaShipGamePieceAttributes attrs;
    ShipCard card;

    /**
     * @param image a picture shown above the card, or null for none
     */
    public ShipCardImagePanel(Image image) {
        super(new BorderLayout());
        if (image != null) {
            add(new JLabel(new ImageIcon(image)), BorderLayout.NORTH);
        }
    }

    /**
     * Builds the card of the ship, replacing any card shown before.
     */
    public void setGamePieceAttribute(StarmadaShipGamePieceAttributes attrs) {
        this.attrs = attrs;
        if (card != null) {
            remove(card);
        }
        card = new ShipCard(attrs);
        card.getHullTableModel().addTableModelListener(this);
        card.getEngineTableModel().addTableModelListener(this);
        card.getShieldTableModel().addTableModelListener(this);
        sizeBoxes(card.hullTable);
        sizeBoxes(card.engineTable);
        sizeBoxes(card.shieldTable);
        add(card, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    /**
     * Box-sized columns, so the hull, engine and shield tracks fit side by side on the card.
     */
    static void sizeBoxes(JTable table) {
        for (int i = 0; i < table.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setPreferredWidth(BOX_WIDTH);
        }
    }

    public StarmadaShipGamePieceAttributes getAttrs() {
        return attrs;
    }

    /**
     * Shows the values of attrs on the card already built.
     */
    public void setAttrs(StarmadaShipGamePieceAttributes attrs) {
        if (card == null) {
            setGamePieceAttribute(attrs);
            return;
        }
        this.attrs = attrs;
        card.setAttrs(attrs);
    }

    /**
     * A box edited by the player (one cell) is stored; whole-track refreshes from setAttrs are not.
     */
    public void tableChanged(TableModelEvent e) {
        if (e.getType() != TableModelEvent.UPDATE || e.getColumn() == TableModelEvent.ALL_COLUMNS) {
            return;
        }
        if (e.getSource() == card.getHullTableModel()) {
            attrs.setHullTrack(card.getHullTableModel().getTrack());
        }
        else if (e.getSource() == card.getEngineTableModel()) {
            attrs.setEngineTrack(card.getEngineTableModel().getTrack());
        }
        else if (e.getSource() == card.getShieldTableModel()) {
            attrs.setShieldTrack(card.getShieldTableModel().getTrack());
        }
    }
}
