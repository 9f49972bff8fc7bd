package gub.gp;

import gub.GameController;
import gub.event.PieceEvent;
import gub.event.PieceListener;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * A table of one row: the given attributes of one piece, one per column, headed by their column
 * headings. It follows changes of the piece while it is listening to the game.
 */
public class SingleRowGamePieceAttributesTableModel extends AbstractTableModel implements PieceListener
{
	GameController gc;
	GamePieceAttributes attrib;
	String[] attribs;

	public SingleRowGamePieceAttributesTableModel(GameController gc, GamePieceAttributes attrib, String[] attribs)
	{
		this.gc = gc;
		this.attrib = attrib;
		this.attribs = attribs;
		// The controller keeps this model as a listener until cleanUp is called.
		if (gc != null)
			gc.addPieceListener(this);
	}

	/** Stops following the piece. */
	public void cleanUp()
	{
		if (gc != null)
			gc.removePieceListener(this);
	}

	public int getRowCount()
	{
		return 1;
	}

	public int getColumnCount()
	{
		return attribs.length;
	}

	public String getColumnName(int column)
	{
		// Without a controller or plugin, the raw attribute names are the headings.
		if (gc == null || gc.getGamePlugin() == null)
			return attribs[column];
		return gc.getGamePlugin().getColumnsList().getColumnHeading(attribs[column]);
	}

	public Object getValueAt(int row, int column)
	{
		return attrib.getFormattedAttribute(attribs[column]);
	}

	public void pieceEvent(PieceEvent evt)
	{
		// Events for other pieces, or events without an id, are ignored.
		if (evt.getId() != null && evt.getId().equals(attrib.getID())) {
			// The update is fired on the Swing event thread, whatever thread delivers the event.
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					fireTableRowsUpdated(0, 0);
				}
			});
		}
	}
}
