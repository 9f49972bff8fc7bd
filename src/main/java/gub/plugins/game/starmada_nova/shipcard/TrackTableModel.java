package gub.plugins.game.starmada_nova.shipcard;

import javax.swing.table.AbstractTableModel;

/**
 * The boxes of one track laid out row by row in a grid of at least rows x cols cells (more rows
 * when the track is longer). A box shows its value and is edited to mark damage: a damaged box
 * holds 0. An edit replaces the track with a changed copy, so the array given to setTrack is
 * never changed.
 */
public class TrackTableModel extends AbstractTableModel {

    int[] track;
    int rows;
    int cols;

    public TrackTableModel(int[] track, int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        this.track = (track == null) ? new int[0] : track;
    }

    public int[] getTrack() {
        return track;
    }

    public void setTrack(int[] track) {
        this.track = (track == null) ? new int[0] : track;
        fireTableDataChanged();
    }

    public int getRowCount() {
        return Math.max(rows, (track.length + cols - 1) / cols);
    }

    public int getColumnCount() {
        return cols;
    }

    @Override
    public Class getColumnClass(int col) {
        return Integer.class;
    }

    /**
     * Cells past the end of the track are empty.
     */
    public Object getValueAt(int row, int col) {
        int index = row * cols + col;
        if (index >= track.length) {
            return null;
        }
        return Integer.valueOf(track[index]);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return row * cols + col < track.length;
    }

    /**
     * Takes an Integer or the text of a whole number; anything else is ignored.
     */
    @Override
    public void setValueAt(Object val, int row, int col) {
        int index = row * cols + col;
        if (val == null || index >= track.length) {
            return;
        }
        int value;
        try {
            value = Integer.parseInt(val.toString().trim());
        }
        catch (NumberFormatException nfe) {
            return;
        }
        int[] changed = track.clone();
        changed[index] = value;
        track = changed;
        fireTableCellUpdated(row, col);
    }
}
