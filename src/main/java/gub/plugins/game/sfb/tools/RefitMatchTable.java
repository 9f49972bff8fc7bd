/*
 * Shows each base refit beside a chosen variant refit, and every base refit starts out mapped to
 * RefitMatchTableModel.DELETE_REFIT. The variant column is edited by picking from a list of
 * DELETE_REFIT followed by the variant refits. getRefitMatches returns the edited pairs from the
 * model.
 */
package gub.plugins.game.sfb.tools;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.ListCellEditor;

public class RefitMatchTable extends JTable
{
	public RefitMatchTable( List<String> baseRefits, List<String> variantRefits)
	{
		List<RefitMatchTableModel.RefitMatch> list = new ArrayList<RefitMatchTableModel.RefitMatch>();

		for(String baseRefit : baseRefits)
		{
			list.add(new RefitMatchTableModel.RefitMatch(baseRefit, RefitMatchTableModel.DELETE_REFIT));
		}

        setModel( new RefitMatchTableModel( list ) );     

		// Must run after setModel, since the variant column exists only once the model has
		// produced the table's columns.
		init( variantRefits );
	}

	protected void init( List<String> refits )
	{
		TableColumn col = getTableHeader().getColumnModel().getColumn( RefitMatchTableModel.VARIANT_REFIT_COL );

		List<String> list = new ArrayList<String>();
		// The delete choice is added first, so it heads the editor's list.
		list.add(RefitMatchTableModel.DELETE_REFIT);
		list.addAll(refits);

		String[] strs = list.toArray(new String[0]);
		
		col.setCellEditor( new ListCellEditor( strs ) );
	}

	public List<RefitMatchTableModel.RefitMatch> getRefitMatches()
	{
		return ((RefitMatchTableModel) getModel()).getRefitMatches();
	}
}
