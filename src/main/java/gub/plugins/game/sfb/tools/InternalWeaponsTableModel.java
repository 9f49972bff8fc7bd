/*
 * Holds a fighter's off-image boxes as editable Weapon rows of number, kind and firing arc.
 * loadInternalWeapons fills the rows from the SSD, cell edits change them in place, and
 * saveInternalWeapons replaces the SSD's off-image boxes with one box per row.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.FighterSSD;
import gub.plugins.game.sfb.SSD;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class InternalWeaponsTableModel extends AbstractTableModel 
    {
	public static final int WEAPON_NUMBER_COLUMN = 0;
	public static final int WEAPON_TYPE_COLUMN = 1;
	public static final int FIRING_ARC_COLUMN = 2;	
	public static String[] colNames =  {"Weapon #","Type", "Firing Arc"};	
	/**
	 * A new Weapon starts with number, type and firing arc all 0.
	 */
	static public class Weapon
	{
		public int num;
		public int type;
		public int firingArc;
	}
	ArrayList weapons = new ArrayList();
	public void loadInternalWeapons(FighterSSD ssd)
	{
		FighterSSD.Box[] boxes = ssd.findOffImageBoxes();
		weapons.clear();
		// A null result leaves an empty table, still announced to listeners.
		if (boxes==null)
		{
			fireTableDataChanged();
			return;
		}
		for (int i=0;i<boxes.length;i++)
		{
			Weapon weapon = new Weapon();
			weapon.firingArc = boxes[i].getFiringArc();
			weapon.type = boxes[i].getKind();
			weapon.num = boxes[i].getWeaponNum();
			weapons.add(weapon);
		}
		fireTableDataChanged();
	}
	/**
	 * Row i is written at x -1 and y -i, so rows 0, 1, 2 land at y 0, -1, -2 and the row order is
	 * kept in the y value.
	 */
	public void saveInternalWeapons(FighterSSD ssd)
	{
		ssd.removeOffImageBoxes();
		for (int i=0;i<weapons.size();i++)
		{
			Weapon weapon = (Weapon)weapons.get(i);
			ssd.addBox(-1,-i,weapon.firingArc,(short)weapon.type,(short)weapon.num);
		}
	}
	
	public int getRowCount()
	{
		return weapons.size();
	}
	public int getColumnCount()
	{
		return 3;
	}
	public String getColumnName(int col)
	{
		return colNames[col];
	}
	/**
	 * Weapon numbers come back as strings so they match the "0" to "99" editor choices.
	 */
	public Object getValueAt(int row, int col)
	{
		Weapon weapon = (Weapon)weapons.get(row);
		switch(col)
		{
		case WEAPON_NUMBER_COLUMN : return ""+weapon.num;
		case WEAPON_TYPE_COLUMN : return SSD.getKindName(weapon.type);
		case FIRING_ARC_COLUMN : return SSD.getFiringArcString(weapon.firingArc);
		}
		return null;
	}
	/**
	 * Input that fails to convert, or a kind name that getKindInt does not recognise, is dropped
	 * silently and the cell keeps its old value with no update event.
	 */
	public void setValueAt(Object obj, int row, int col)
	{
		Weapon weapon = (Weapon)weapons.get(row);
		switch(col)
		{
		case WEAPON_NUMBER_COLUMN : 
			try
			{
				weapon.num = Integer.valueOf((String)obj).intValue();
				fireTableCellUpdated(row,col);
			}
			catch (Throwable t)
			{
				
			}
			break;
			
		case WEAPON_TYPE_COLUMN :  
			try
			{
				Integer result = SSD.getKindInt((String)obj);
				if (result != null)
				{
					weapon.type = result.intValue();
					fireTableCellUpdated(row,col);
				}
			}
			catch (Throwable t)
			{
				
			}
			break;
		case FIRING_ARC_COLUMN : 
			try
			{
				weapon.firingArc = SSD.convertStringToFiringArc((String)obj);
				fireTableCellUpdated(row,col);
			}
			catch (Throwable t)
			{
				
			}
			break;
		}
	}
	public boolean isCellEditable(int row, int col)
	{
		return true;
	}		
	public void addRow()
	{
		weapons.add(new Weapon());
		fireTableRowsInserted(weapons.size()-1,weapons.size()-1);
	}
	/**
	 * The row index must be valid; the table's deleteCurrentRow passes the selected row.
	 */
	public void deleteRow(int row)
	{
		weapons.remove(row);
		fireTableRowsDeleted(row,row);
	}
    }
