/*
 * Adapts a Matrix to a Swing table model. Without a column list, the first matrix row supplies the
 * headers and table rows are shifted down by one; with a list, the headers come from the list and
 * every matrix row is data. setEditable makes all cells editable or none.
 */
package pd.pfranz.ui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.matrix.Matrix;

public class MatrixTableModel extends AbstractTableModel
{
	Vector columns;
	Matrix matrix;
	boolean isEditable;

	public MatrixTableModel(Matrix matrix)
	{
		this(matrix, null);
	}
		
	public MatrixTableModel(Matrix matrix, Vector columns)
	{
		this.columns = columns;
		this.matrix = matrix;
	}
	
	/**
	 * Fires a structure change so an attached table rebuilds with the new editability.
	 */
	public void setEditable(boolean b)
	{
		isEditable = b;
		fireTableStructureChanged();
	}
	
	public boolean isEditable()
	{
		return isEditable;
	}
	
	public String getColumnName(int column)
	{
		if(columns == null)
		{
			if(matrix == null)
				return "";
			
			// matrix.get takes the column first; matrix row 0 holds the headers, and a null header
			// shows as empty.
			Object obj = matrix.get(column, 0);
			if(obj == null)
				return "";
			
			return obj.toString();
		}
		else
			return (String)columns.elementAt(column);
	}
	
	public int getColumnCount()
	{
		if(columns == null)
		{
			if(matrix == null)
				return 0;
				
			return matrix.getWidth();
		}
		else
			return columns.size();
	}
	
	public int getRowCount()
	{
		if(matrix == null)
			return 0;
			
		// Example: with no column list, a matrix of height 5 gives 4 table rows, and table row 0
		// reads matrix row 1.
		if(columns == null)
			return matrix.getHeight()-1;
		else
			return matrix.getHeight();
	}
	
	public Object getValueAt(int row, int col)
	{
		if(matrix == null)
			return "";
		
		if(columns == null)
		{
			return matrix.get(col, row+1);
		}
		else
			return matrix.get(col, row);
	}
	
	public void setValueAt(Object obj, int row, int col)
	{
		if(matrix == null)
			return;
			
		if(columns == null)
			matrix.set(col, row+1, obj);
		else
			matrix.set(col, row, obj);
	}
	
	public boolean isCellEditable(int row, int col)
	{
		return isEditable;
	}
}
