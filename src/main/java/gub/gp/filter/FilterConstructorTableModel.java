/*
 * Holds the rows of the filter-building table and turns them into one Filter. Construction copies
 * the game plugin's filter array and column list into filters and attribs, then starts with one
 * blank row. Cell reads and edits are passed to each FilterConstructorRow by column, and
 * constructedFilter folds the rows top to bottom, resolving each row's prefixed name against
 * filters or attribs.
 */
package gub.gp.filter;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class FilterConstructorTableModel extends AbstractTableModel {
	/**
	 * Row 0 is the starting term; every later row joins the result so far through its logical
	 * operation.
	 */
	ArrayList rows;
	
	static String[] columnNames = new String[] {"Op","Attribute/Filter","Comp","Value"};
	
	transient ArrayList filters = new ArrayList();
	transient ArrayList attribs = new ArrayList();
	transient GameController gc;
	
	public FilterConstructorTableModel(GameController gc) {
		this.gc = gc;
		init(gc.getGamePlugin().getFilterManager().getFilterArray(),gc.getGamePlugin().getColumnsList());
		rows = new ArrayList();
		
		rows.add(new FilterConstructorRow());
	}
	
	public FilterConstructorTableModel(GameController gc, ArrayList rows) {
		this(gc);
		this.rows = rows;
		// The given list replaces the blank row built by this(gc); an empty list gets a blank row
		// added to it, which changes the caller's list too.
		if (rows.size() < 1) rows.add(new FilterConstructorRow());
	}
	
	public ArrayList getFilters() {return filters;}
	public ArrayList getAttribs() {return attribs;}

	public void setRows(ArrayList rows) {
		this.rows = rows;
		fireTableRowsInserted(0,rows.size()-1);
	}

	public void addRow(FilterConstructorRow row) {
		rows.add(row);
		fireTableRowsInserted(rows.size()-1,rows.size()-1);
	}
	
	public FilterConstructorRow getRow(int row) {
		return (FilterConstructorRow)rows.get(row);
	}
	
	public String getColumnName(int column) { return (String)columnNames[column]; }
	public int getRowCount() { return rows.size(); }
	public int getColumnCount() { return columnNames.length; }
	public boolean isCellEditable(int row, int col) {
		// Row 0 has no earlier term to combine with, so its logical operation cell is locked and
		// shown blank.
		if ((row == 0) && (col == 0)) return false;
		FilterConstructorRow fcRow = (FilterConstructorRow)rows.get(row);
		return fcRow.isColEditable(col);
	}
	
	public void setValueAt(Object value, int row, int col) {
		FilterConstructorRow fcRow = (FilterConstructorRow)rows.get(row);
		fcRow.setTableRepresentation(value,col);
		fireTableCellUpdated(row, col);
	}
	
	public Object getValueAt(int row, int column) {
		if ((row == 0) && (column == 0)) return "";
		FilterConstructorRow fcRow = (FilterConstructorRow)rows.get(row);
		return fcRow.getTableRepresentation(column);
	}
	
	/**
	 * Rows combine strictly left to right with no precedence: A IS TRUE, then OR B IS TRUE, then
	 * AND C IS FALSE gives (A or B) and not C. Returns null when row 0 builds no filter.
	 */
	public Filter constructedFilter() {
		FilterConstructorRow row = getRow(0);
		Filter f = constructFilterFromRow(row);
		if (f == null) return f;
		for (int i=1; i<getRowCount(); i++) {
			row = getRow(i);
			Filter f2 = constructFilterFromRow(row);
			// A row that builds nothing, such as the trailing blank row the table appends, ends
			// the fold and later rows are ignored.
			if (f2 == null) break;
			
			String logicalOp = row.getLogicalOperation();
			if (logicalOp.equals("AND")) f = f.and(f2);
			if (logicalOp.equals("OR")) f = f.or(f2);
		}
		return f;
	}	
	
	protected Filter constructFilterFromRow(FilterConstructorRow row) {
		Filter f = null;
		if (!row.isRowValid()) return null;
		if (row.isComparatorFilter()) {
			// Strips the table's FILTER_PREFIX to get the filter name; if no filter has that name,
			// f stays null.
			String s = row.getComparatorString().substring(FilterConstructorTable.FILTER_PREFIX.length());
			for (int i=0; i<filters.size(); i++) {
				Filter f2 = (Filter)filters.get(i);
				if (!f2.getName().equals(s)) {
					continue;
				}
				if (row.getOperator().equals("IS TRUE")) { // is true
					f = (Filter)f2.clone();
				}
				else { // is false
					f = f2.not();
				}
				break;
			}
		}
		else if (row.isComparatorAttribute()) {
			String colHeading = row.getComparatorString().substring(FilterConstructorTable.ATTRIBUTE_PREFIX.length());
			GamePlugin.ColumnDescription cd = null;
			for (int i=0; i<attribs.size(); i++) {
				cd = (GamePlugin.ColumnDescription)attribs.get(i);
				if (cd.getHeading().equals(colHeading)) break;
			}
			// cd is null here only when attribs is empty.
			if (cd == null) throw new IllegalArgumentException("A column was created without an attribute");
			ComparisonOperator[] ops = ComparisonOperator.DEFAULT_COMPARISONS;
			ComparisonOperator op = null;
			for (int i=0; i<ops.length; i++) {
				if (ops[i].getName().equals(row.getOperator())) {
					op = ops[i];
					break;
				}
			}
			// An operator name not in DEFAULT_COMPARISONS gives no filter rather than an error.
			if (op == null) return null;
			f = new AttributeComparisonFilter(cd,op,row.getValue());
		}
		
		return f;
	}
	
	protected void init(Filter[] filterarray, GamePlugin.ColumnDescriptionList attriblist) {
		if (filterarray != null) {
			for (int i=0; i<filterarray.length; i++) filters.add(filterarray[i]);
		}
		// Adds a NoFilter only when contains finds no equal one already in the list.
		if (!filters.contains(new NoFilter())) 
			filters.add(new NoFilter());
		
		if (attriblist != null) {
			for (int i=0; i<attriblist.getColumns().size(); i++) {
				attribs.add(attriblist.getColumns().get(i));
			}
		}
	}
}
