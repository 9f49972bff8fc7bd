/*
 * Pairs a game piece's ID with its label for use in selection lists. toString shows the label, and
 * equals matches on the ID alone.
 */
package gub.gp;

import java.io.Serializable;
import java.util.Vector;

/**
 * Simple data class to hold the id and string pairing of the game pieces
 */
public class GamePieceSelectInfo implements Serializable {
    /**
     * Because its ID is null, isEmpty returns true and it equals any other entry whose ID is null.
     */
    public static final GamePieceSelectInfo EMPTY = new GamePieceSelectInfo(null, null);
    String id;
    String label;

    public static Vector createGamePieceSelectInfo(Vector pcs) {
        // A null vector gives null; otherwise the result holds one entry per piece, in the same
        // order.
        if (pcs == null)
            return null;
        Vector vec = new Vector();
        for (int i = 0; i < pcs.size(); i++) {
            GamePiece gp = (GamePiece) pcs.elementAt(i);
            vec.addElement(new GamePieceSelectInfo(gp.getID(), gp.getLabel()));
        }
        return vec;
    }
    
    public GamePieceSelectInfo(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public boolean isEmpty() {
        return id == null;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setId(String value) {
        id = value;
    }

    public void setLabel(String value) {
        label = value;
    }

    public String toString() {
    	return label;
    }
    
    /**
     * Labels play no part here: two entries match when both IDs are null or when the IDs are equal
     * strings.
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof GamePieceSelectInfo))
            return false;
        if (id == null && ((GamePieceSelectInfo) obj).id != null)
            return false;
        if (id == null)
            return true;
        if (id != null && id.equals(((GamePieceSelectInfo) obj).id))
            return true;
        return false;
    }
}
