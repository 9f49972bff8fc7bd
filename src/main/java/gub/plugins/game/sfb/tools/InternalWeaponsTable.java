/*
 * Shows a fighter's internal weapons in an editable table backed by InternalWeaponsTableModel,
 * with drop-down editors for weapon number and type. Rows are added and removed through the table
 * so the selection follows, while loading from and saving to a FighterSSD is handed on to the
 * model.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.FighterSSD;
import gub.plugins.game.sfb.SSD;

import java.util.Collections;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.ListCellEditor;

public class InternalWeaponsTable extends JTable
    {
	public InternalWeaponsTable()
	{
		super(new InternalWeaponsTableModel());
		initEditors();
	}
	/**
	 * The choices "0" to "99" offered by the weapon-number editor.
	 */
	public static String[] nums = new String[100];
	static
	{
		for (int i=0;i<100;i++)
		{
			nums[i] = ""+i;
		}
	}
	protected final void initEditors()
	{
	    ListCellEditor numEditor = new ListCellEditor(nums);
		Vector list = new Vector();
		// Type choices are the kind names from SSD.getKindNames for group 2, sorted
		// alphabetically.
		list.addAll(SSD.getKindNames((short)2));
		Collections.sort(list);			
		ListCellEditor typeEditor = new ListCellEditor(list);
		TableColumn col = getTableHeader().getColumnModel().getColumn(InternalWeaponsTableModel.WEAPON_NUMBER_COLUMN);
		col.setCellEditor(numEditor);
		col = getTableHeader().getColumnModel().getColumn(InternalWeaponsTableModel.WEAPON_TYPE_COLUMN);
		col.setCellEditor(typeEditor);
	}
	/**
	 * Selects the new last row so it can be edited at once.
	 */
	public void addRow()
	{
		((InternalWeaponsTableModel)getModel()).addRow();
		getSelectionModel().setSelectionInterval(getModel().getRowCount()-1,getModel().getRowCount()-1);
	}
	/**
	 * Stops any open edit first so the editor's value is written into its row before rows shift.
	 * Afterwards the same index stays selected, or the last row if the deleted one was last; e.g.
	 * deleting row 2 of 3 selects row 1.
	 */
	public void deleteCurrentRow()
	{
		if (isEditing())
		{
			getCellEditor().stopCellEditing();
		}
		int selected = getSelectedRow();
		((InternalWeaponsTableModel)getModel()).deleteRow(selected);
		if (getModel().getRowCount() > 0)
		{
			if (selected >= getModel().getRowCount())
			{
				getSelectionModel().setSelectionInterval(getModel().getRowCount()-1,getModel().getRowCount()-1);
			}
			else
			{
				getSelectionModel().setSelectionInterval(selected,selected);
			}
		}
	}
	public void loadInternalWeapons(FighterSSD ssd)
	{
		((InternalWeaponsTableModel)getModel()).loadInternalWeapons(ssd);
	}
	public void saveInternalWeapons(FighterSSD ssd)
	{
		((InternalWeaponsTableModel)getModel()).saveInternalWeapons(ssd);
	}
    }
