/*
 * Backs a two-column table that pairs a read-only base refit with an editable variant refit, one
 * RefitMatch per row. The model keeps the list it is given rather than copying it, so setValueAt
 * changes the caller's RefitMatch objects directly.
 */
package gub.plugins.game.sfb.tools;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class RefitMatchTableModel extends AbstractTableModel
{
	public static final int BASE_REFIT_COL = 0;
	public static final int VARIANT_REFIT_COL = 1;

	/**
	 * Variant value meaning the base refit has no match; RefitMatchTable starts every row with it.
	 */
	public static final String DELETE_REFIT = "<Delete>";

	private List<RefitMatch> refitMatches;

	public RefitMatchTableModel( List<RefitMatch> refits )
	{
		refitMatches = refits;
	}

	public int getRowCount()
	{
		// A null list shows as an empty table.
		if ( getRefitMatches() == null )
			return 0; 
		return getRefitMatches().size(); 
	}

	public int getColumnCount()
	{
		return 2;
	}

	public String getColumnName( int column )
	{
		if ( column == BASE_REFIT_COL )
			return "Base";

		return "Variant";
	}


	public Object getValueAt( int row, int col )
	{
		switch( col )
		{
		case BASE_REFIT_COL:
			return ((RefitMatch) getRefitMatches().get(row)).getBaseRefit();
		case VARIANT_REFIT_COL:
			return ((RefitMatch) getRefitMatches().get(row)).getVariantRefit();
		}

		// Any other column index yields an empty string.
		return "";
	}

	public boolean isCellEditable( int row, int col )
	{
		if ( col == BASE_REFIT_COL )
			return false;

		return true;
	}

	public void setValueAt( Object value, int row, int col )
	{
		// Base refits cannot be changed through the table; isCellEditable already refuses edits in
		// that column.
		if ( col == BASE_REFIT_COL )
			return;

		((RefitMatch) getRefitMatches().get(row)).setVariantRefit( (String) value );
	}

    public List<RefitMatch> getRefitMatches()
    {
        return refitMatches;
    }

    public void setRefitMatches( List<RefitMatch> refitMatches )
    {
        this.refitMatches = refitMatches;
    }

    /**
     * One row: a base refit name and the variant refit chosen for it, which may be DELETE_REFIT.
     */
    static class RefitMatch
    {
        private String baseRefit;
        private String variantRefit;
        
        public RefitMatch(String baseRefit, String variantRefit)
        {
            this.baseRefit = baseRefit;
            this.variantRefit = variantRefit;
        }
        
        public String getBaseRefit()
        {
            return baseRefit;
        }
        
        public void setBaseRefit( String baseRefit )
        {
            this.baseRefit = baseRefit;
        }
        
        public String getVariantRefit()
        {
            return variantRefit;
        }
        
        public void setVariantRefit( String variantRefit )
        {
            this.variantRefit = variantRefit;
        }
    }
}
