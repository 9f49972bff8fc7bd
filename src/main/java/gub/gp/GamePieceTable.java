package gub.gp;

import gub.GameController;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The jtable implementation used for the game piece panel.
 */
public class GamePieceTable extends JTable {
	Vector gamePiecesRenderrer;	
	GamePieceCellRenderrer renderrer;
	Point pt = new Point();

	public static GamePieceTable createTable(GameController gc, Vector gamePieces, String name) {
		return new GamePieceTable(new GamePieceTableModel(gc, gamePieces, name));
	}

	/**
	 * To override the functionality
	 */
	protected GamePieceTable(GamePieceTableModel dm) {
		super(dm);
		dm.getGamePieces();
		renderrer = new GamePieceCellRenderrer();
		// enable notification of these events
		enableEvents( AWTEvent.MOUSE_EVENT_MASK );
		enableEvents( AWTEvent.MOUSE_MOTION_EVENT_MASK );
		setRowSelectionAllowed(true);		
	}
	
	public void addPiece(GamePiece gp) {
		((GamePieceTableModel)getModel()).addPiece(gp);
	}
	
	/**
	 * Removes a game piece from this list if it exists
	 * @param gp
	 */
	public void removePiece(GamePiece gp) {
		((GamePieceTableModel)getModel()).removePiece(gp);
	}

	public GamePiece getPiece(int index) {
		return (GamePiece)((GamePieceTableModel)getModel()).getPiece(index);
	}
	
	public int getNumOfPieces() {
		return ((GamePieceTableModel)getModel()).getNumOfPieces();
	}
	
	public void setGamePieces(Vector vec) {
		((GamePieceTableModel)getModel()).setGamePieces(vec);		
	}
	
	public Vector getGamePieces() {
		return ((GamePieceTableModel)getModel()).getGamePieces();		
	}
	
	/**
	 * Returns the piece renderer, sizing rows to twice the board's cell size.
	 */
	public TableCellRenderer getCellRenderer(int row, int column) {
		// force a resize of rows if needed
		int cellSize = ((GamePieceTableModel)getModel()).getGameController().getGameBoard().getCellSize()*2;
		// This runs for every cell painted, so the height is set only when it differs. Rows are
		// twice the board cell size, for example 32 pixels for a 16-pixel cell.
		if (getRowHeight() != cellSize)
			setRowHeight(cellSize);
		return renderrer;
	}
	/**
	* Handle mouse events for the table.
	* Shows the popup menu of the piece under the mouse on a popup trigger.
	*
	* @param me the event to be processed
	*/
	protected void processMouseEvent(MouseEvent me) {
		if (me.isPopupTrigger()) {
			pt.x = me.getX();
			pt.y = me.getY();
			// rowAtPoint gives -1 below the last row; getPiece returns null for that, so no menu
			// shows.
			int row = rowAtPoint(pt);
			GamePiece gp = ((GamePieceTableModel)getModel()).getPiece(row);
			if (gp != null) {
				gp.popupMenu(this, me.getX(), me.getY() );
			}
		}
		// The event is always passed on, keeping normal selection and listener handling.
		super.processMouseEvent(me);
	}	

	/**
	 * Resposible for rendering the GamePiece object into this JTable
	 */
	public class GamePieceCellRenderrer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
		boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The value must be a GamePiece. The text is blanked so only the scaled icon shows.
			JLabel lb = (JLabel)comp;
			GamePiece gp = (GamePiece)value;
			lb.setIcon(gp.getScaledImageIcon());
			lb.setText("");
			return comp;
		}

	}


	protected static class GamePieceTableModel extends AbstractTableModel 
	{
		private Vector gamePieces;
		private GameController gc;
		private String name;
		
		public GamePieceTableModel() {
			System.out.println("Default Constructor called");
		}

		public GamePieceTableModel(GameController gc, Vector gamePieces, String name) {
			this.gc = gc;
			this.gamePieces = gamePieces;
			this.name = name;
		}
	
		/**
		 * Adds a game piece to this list
		 * @param gp 
		 */
		public void addPiece(GamePiece gp) {
			// Pieces are unique by ID; adding one whose ID is already present does nothing.
			int i = findPiece(gp);
			if (i >= 0)
				return;
			gamePieces.addElement(gp);
			// The whole table structure is refreshed, not just the new row.
			fireTableStructureChanged();
		}
		
		/**
		 * Removes a game piece from this list if it exists
		 * @param gp
		 */
		public void removePiece(GamePiece gp) {
			int i = findPiece(gp);
			if (i < 0)
				return;
			gamePieces.removeElementAt(i);
			fireTableStructureChanged();
		}

		/**
		 * Searches (based on id) for the specified object
		 * 
		 * @param gp    object to find
		 * @return      The index of the corresponding object, or -1 if not found
		 */
		public int findPiece(GamePiece gp) {
			// gp and its ID must be non-null. A null list counts as not found.
			if (gamePieces == null)
				return -1;
			for (int i=0;i<gamePieces.size();i++) {
				if (gp.getID().equals(((GamePiece)gamePieces.elementAt(i)).getID()))
					return i;
			}
			return -1;
		}

		public void setGamePieces(Vector vec) {
			gamePieces = vec;
			fireTableStructureChanged();
		}
		
		public Vector getGamePieces() {
			return gamePieces;
		}
		
		public GamePiece getPiece(int row) {
			// Out-of-range rows, including -1, give null; the vector itself must not be null.
			if (row < 0 || row >= gamePieces.size())
				return null;
			return (GamePiece)gamePieces.elementAt(row);
		}
		
		public int getNumOfPieces() {
			return gamePieces.size();
		}
		
		public GameController getGameController() {
			return gc;
		}
		
		public String getColumnName(int column) {
			return name;
		}

		/**
		 * One read-only column, titled with the name given at construction.
		 */
		public int getColumnCount() {
	         return 1;
	    }
		
		public int getRowCount() {
			if (gamePieces == null)
				return 0;
			return gamePieces.size();
		}

		public Object getValueAt(int row, int col) {
	         return gamePieces.elementAt(row);
	    }
		
		public boolean isCellEditable(int row, int col) {
	         return false;
	    }
		
		/**
		 * Edits are ignored; no cell is editable.
		 */
		public void setValueAt(Object obj, int row, int col) {
		}
		
	}
}
