package gub.gp;

import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/** 
 * This is an extension of JPanel/GridLayout that 
 * allows for a list of pieces to be added to the panel. 
 * The pieces are represented by GamePieceInfo.  The
 * panel is dynamically laid out based upon the amount 
 * of specified colums and the width of each "piece".
 */
public class GamePiecePallette extends JPanel implements ItemListener, ItemSelectable {
    /** 
     * Pieces are added to this list and displayed
     * on this panel.
     */
    private List pieces;

    /** Size of each piece. */
    private int imageSize;

    /** controls how many columns the display is */
    private int numOfColumns;
    boolean multiSelect;
    ArrayList listeners = new ArrayList();

    /**
     * Creates a JPanel object of the specified the number of columns
     * with these columns filled in.
     * 
     * @param pieces    List of GamePieceInfo objects
     * @param imageSize Size of the piece on the panel (imageSize x imageSize)
     * @param numofColumns Number of columns that fill the panel horizontally.
     */
    public GamePiecePallette(List pieces, int imageSize, int numofColumns, boolean multiple) {
        this.imageSize = imageSize;
        this.numOfColumns = numofColumns;
        multiSelect = multiple;
        // This is a placeholder layout; fillPieceList replaces it once a non-null list is set.
        setLayout(new GridLayout(1, 1));
        setPieces(pieces);
    }
    
    public GamePiecePallette(List pieces, int imageSize, int numofColumns) { 
    	this(pieces, imageSize, numofColumns, false );
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        if (this.imageSize == imageSize)
            return;
        this.imageSize = imageSize;
        fillPieceList();
    }

    public int getNumOfColumns() {
        return numOfColumns;
    }

    public void setNumOfColumns(int numOfColumns) {
        if (this.numOfColumns == numOfColumns)
            return;
        this.numOfColumns = numOfColumns;
        fillPieceList();
    }

    public List getPieces() {
        return pieces;
    }

    /**
     * Passing null clears the buttons only when a list was set before, and it leaves the layout as
     * it is.
     */
    public void setPieces(List pieces) {
        if (this.pieces != null)
            removeAll();
        this.pieces = pieces;
        if (pieces == null)
            return;
        fillPieceList();
    }

    protected void fillPieceList() {
        if (pieces != null) {
            removeAll();
            int size = 0;
            for (int i = 0; i < pieces.size(); i++) {
                // A piece without an icon gets no button, so button positions need not match
                // indexes in the pieces list.
                GamePieceInfo info = (GamePieceInfo) pieces.get(i);
                ImageIcon icon = info.getImageIcon();
                if (icon != null)
                    size++;
            }
            // There is always at least one row, even with no icons. For example, 7 icons in 3
            // columns give 3 rows. numOfColumns must not be zero, or the division throws.
            int numOfRows = Math.max(1, (size + numOfColumns - 1) / numOfColumns);
            setLayout(new GridLayout(numOfRows, getNumOfColumns()));
            for (int i = 0; i < pieces.size(); i++) {
                GamePieceInfo info = (GamePieceInfo) pieces.get(i);
                ImageIcon icon = info.getImageIcon();
                if (icon != null) {
                    JToggleButton btn = new JToggleButton(
                        new ImageIcon(icon.getImage().getScaledInstance(getImageSize(), getImageSize(), 0)));
                    btn.setToolTipText(info.getPieceName());
                    btn.addItemListener(this);
                    add(btn);
                }
            }
        }
        return;
    }

    public void addItemListener(ItemListener l) {
        // A listener is registered at most once.
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public void removeItemListener(ItemListener l) {
        listeners.remove(l);
    }

    /**
     * Every child is cast to JToggleButton, which holds because fillPieceList adds nothing else.
     * The buttons are returned, not GamePieceInfo objects.
     */
    public Object[] getSelectedObjects() {
        ArrayList selected = new ArrayList();
        for (int i = 0; i < getComponentCount(); i++) {
            JToggleButton btn = (JToggleButton) getComponent(i);
            if (btn.isSelected())
                selected.add(btn);
        }
        return selected.toArray();
    }

    protected void fireListeners(ItemEvent e) {
        for (int i = 0; i < getComponentCount(); i++) {
            JToggleButton btn = (JToggleButton) getComponent(i);
            if (btn == e.getSource()) {
                // The event is re-sourced to this panel with the button as the item, so listeners
                // see the pallette rather than the button.
                ItemEvent event = new ItemEvent(this, e.getID(), btn, e.getStateChange());
                for (int j = 0; j < listeners.size(); j++) {
                    ItemListener list = (ItemListener) listeners.get(j);
                    list.itemStateChanged(event);
                }
            }
        }
    }

    public void itemStateChanged(ItemEvent e) {
        // Without multiSelect, selecting a button sets every other button unselected before listeners are told.
        if (!multiSelect && e.getStateChange() == ItemEvent.SELECTED) {
            for (int i = 0; i < getComponentCount(); i++) {
                JToggleButton btn = (JToggleButton) getComponent(i);
                if (btn != e.getSource())
                    btn.setSelected(false);
            }
        }
        fireListeners(e);
    }
}
