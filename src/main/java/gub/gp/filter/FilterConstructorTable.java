package gub.gp.filter;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.ColumnWidthSaverTable;

/*
 * Class FilterConstructorTable
 *	
 * New Features: 
 *		Handling and constructing valid categorization filters
 * 
 */

/** A special purpose table to handle construction of valid Filters
 */
public class FilterConstructorTable extends ColumnWidthSaverTable{
	// Static variables for naming columns
	static String FILTER_PREFIX = "FILTER: ";
	static String ATTRIBUTE_PREFIX = "ATTRIBUTE: ";
	
	// Variables for the table's GUI settings
	GameController gc;
	/**
	 * Not read anywhere in this class; the widths actually passed to the superclass are
	 * {20,200,30,50}.
	 */
	int[] columnWidths = new int[] {20,50,50,50};
	String[] column1Names;
	
	FilterConstructorTableModel model; // the table's model, kept with its concrete type
	
	//*** For the operations allowed in the table, these static variables represent
	// available logical operations
	static String[] logicalOperations = new String[] {"OR","AND"};
	// available filter comparisons
	static String[] filterComparisonOperators = new String[] {"IS TRUE","IS FALSE"};
	
	JComboBox filterCompOpComboBox = new JComboBox();
	JComboBox attributeCompOpComboBox;
	
	/** Creates an empty instance with just one blank line
	 * 
	 * @param gc the game controller to draw info from
	 * @param filterarray the filter array to draw info from
	 * @param attriblist the column list to draw info from
	 */
	public FilterConstructorTable(GameController gc, Filter[] filterarray, GamePlugin.ColumnDescriptionList attriblist) {
		// The superclass constructor installs the model and fires tableChanged before the model
		// field below is set.
		super(new FilterConstructorTableModel(gc), new int[] {20,200,30,50});
		for (int i=0; i<filterComparisonOperators.length; i++) filterCompOpComboBox.addItem(filterComparisonOperators[i]);
		attributeCompOpComboBox = new JComboBox();
		ComparisonOperator[] op = ComparisonOperator.DEFAULT_COMPARISONS;
		for (int i=0; i<op.length; i++) attributeCompOpComboBox.addItem(op[i].getName());
		// set up variable and record/model indeces
		model = (FilterConstructorTableModel)getModel();
		this.gc = gc;
		// Must run after the model field is set, because init reads the filter and attribute lists
		// from it.
		init();
	}
	
	/** Creates an instance with a (potentially) already constructed set of
	 * filters.  If the model has not yet been constructed, you can pass it in
	 * through the model.
	 * 
	 * @param gc the game controller to draw info from
	 * @param filterarray the filter array to draw info from
	 * @param attriblist the column list to draw info from
	 * @param model a potentially pre-initialized model to use for the table.
	 */
	public FilterConstructorTable(GameController gc, Filter[] filterarray, GamePlugin.ColumnDescriptionList attriblist, FilterConstructorTableModel model) {
		super(model, new int[] {20,200,30,50});
		for (int i=0; i<filterComparisonOperators.length; i++) filterCompOpComboBox.addItem(filterComparisonOperators[i]);
		attributeCompOpComboBox = new JComboBox();
		ComparisonOperator[] op = ComparisonOperator.DEFAULT_COMPARISONS;
		for (int i=0; i<op.length; i++) attributeCompOpComboBox.addItem(op[i].getName());
		// set up variable and record/model indeces
		this.model = (FilterConstructorTableModel)getModel();
		this.gc = gc;
		init();
		// A model passed in fires no change event here, so a trailing blank row is added by hand
		// if its last row is already complete.
		if (model.getRow(model.getRowCount()-1).isRowValid()) model.addRow(new FilterConstructorRow("AND"));
	}

	/**
	 * Populates the editors.  I.e. fills in the column names for the filters selected, 
	 * or the attributes selected.
	 */
	protected void init() {
		// the column 0 is just a set of two strings
		JComboBox comboBox = new JComboBox();
		for (int i=0; i<logicalOperations.length; i++) comboBox.addItem(logicalOperations[i]);
		TableColumn column0 = getColumnModel().getColumn(0);
		column0.setCellEditor(new DefaultCellEditor(comboBox));
		column0.setHeaderValue("Logical Op");
		// set the col names up
		column1Names = new String[model.getFilters().size()+model.getAttribs().size()];
		comboBox = new JComboBox();
		int col=0;
		for (int i=0; i<model.getFilters().size(); i++) {
			Filter f = (Filter)model.getFilters().get(i);
			// The prefix is stripped again by the model to find the filter by name, e.g. "FILTER:
			// No Filter" gives "No Filter".
			column1Names[col] = FilterConstructorTable.FILTER_PREFIX+f.getName();
			comboBox.addItem(column1Names[col]);
			col++;
		}
		for (int i=0; i<model.getAttribs().size(); i++) {
			GamePlugin.ColumnDescription cd = (GamePlugin.ColumnDescription)model.getAttribs().get(i);
			String s = (String)cd.getHeading();
			// Likewise stripped to match a column heading.
			column1Names[col] = ATTRIBUTE_PREFIX + s;
			comboBox.addItem(column1Names[col]);
			col++;
		}
		
		// insert the combo boxes in the combo box columns
		TableColumn column1 = getColumnModel().getColumn(1);
		column1.setCellEditor(new DefaultCellEditor(comboBox));
		column1.setHeaderValue("Attribute");
	
		TableColumn column2 = getColumnModel().getColumn(2);
		column2.setHeaderValue("Comparison Op");

		TableColumn column3 = getColumnModel().getColumn(3);
		column3.setHeaderValue("Value");
	}
	
	public TableCellEditor getCellEditor(int row, int col) {
		FilterConstructorRow fcRow = model.getRow(row);
		// The comparison editor depends on what the row compares: filters get IS TRUE/IS FALSE,
		// attributes get the default comparison names.
		if (col == 2) {
			if (fcRow.isComparatorFilter()) return new DefaultCellEditor(filterCompOpComboBox);
			else if (fcRow.isComparatorAttribute()) return new DefaultCellEditor(attributeCompOpComboBox);
		}
		// Rows with no comparator yet fall back to the column's ordinary editor.
		return super.getCellEditor(row,col);
	}
	
	/** This method is fired whenever the table is changed.  It takes the last record made from the model
	 * as an indicator of whether a new row needs to be added to the table.
	 */
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		// Null while the superclass constructor is still running, since it calls this method
		// before the field is assigned.
		if (model == null) return;
		if (model.getRowCount() < 1) return;
		FilterConstructorRow row = model.getRow(model.getRowCount()-1);
		// Keeps one blank row at the end for the user to fill in. addRow fires another change
		// event into this method, so this relies on a new row not starting out valid.
		if (row.isRowValid()) model.addRow(new FilterConstructorRow("AND")); 
	}
	
	/** Checks the validity of the table's records.  Every record except the last one
	 * must be valid; the first record is always checked.  The first invalid record
	 * found is reported to the user in a dialog.
	 * 
	 * @return true if the checked rows are valid, false otherwise.
	 */
	public boolean checkForValidity() {
		// Checks rows 0 to count-2, leaving the trailing blank row out, but always checks row 0.
		// With 3 rows, rows 0 and 1 are checked; with 1 row, row 0 is checked.
		for (int i=0; i<model.getRowCount()-1 || i==0; i++) {
			FilterConstructorRow row = model.getRow(i);
			if (!row.isRowValid())  {
				// The reported index is zero-based.
				JOptionPane.showMessageDialog(this, "Row "+i+" is invalid");
				return false;
			}
		}
		return true;
	}
	
	public FilterConstructorTableModel cleanModel() {
		// Null means the user has already been shown the invalid row.
		if (!checkForValidity()) return null;
		ArrayList cleanModel = new ArrayList();
		for (int i=0; i<model.getRowCount(); i++) {
			FilterConstructorRow row = model.getRow(i);
			// Drops incomplete rows, such as the trailing blank one.
			if (row.isRowValid()) {
				cleanModel.add(row);
			}
		}
		// A fresh model reloads filters and attributes from the controller; setRows then replaces
		// its default blank row.
		FilterConstructorTableModel newModel = new FilterConstructorTableModel(gc);
		newModel.setRows(cleanModel);
		return newModel;
	}
	
	/** Constructs the resulting filter
	 * 
	 * @return the constructed filter
	 */
	public Filter constructedFilter() { 
		return model.constructedFilter(); 
	}
}
