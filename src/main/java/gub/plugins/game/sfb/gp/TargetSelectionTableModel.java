package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

/**
 * Base table for launching seeking weapons from one unit, one row (a ShipTargetSelection) per
 * launcher. Subclasses give the columns and the naming; a ticked row gets the next launch index,
 * and the last rename settings are kept so names follow the indexes.
 */
public abstract class TargetSelectionTableModel extends AbstractTableModel
{
	/** Type placeholder, so a cell without a type need not be null. */
	public static final ExpendableTypeDef empty = new ExpendableTypeDef();

	protected Vector targetSelections = new Vector();
	protected SFBMovingGamePiece ship;
	/**
	 * Highest launch index given so far; -1 while no row launches. removeIndexFromList lowers it
	 * by one.
	 */
	protected int maxIndex = -1;
	/**
	 * The last rename arguments, kept so names can be rebuilt when indexes shift.
	 */
	protected String prevPrefix = "";
	protected int prevStartingWith = 1;
	protected String prevPostfix = "";
	protected boolean prevIncludeDesignator;
	protected boolean prevIncludeShipName;

	public TargetSelectionTableModel(SFBMovingGamePiece ship)
	{
		this.ship = ship;
	}

	public abstract void rename(String prefix, int startingWith, String postfix, boolean includeDesignator, boolean includeShipName);

	public abstract int getTypeColumnNo();

	public abstract int getFacingColumnNo();

	public abstract int getTargetColumnNo();

	public abstract int getInstructionsColumnNo();

	public int getRowCount()
	{
		return targetSelections.size();
	}

	public ShipTargetSelection getTargetSelection(int row)
	{
		return (ShipTargetSelection)targetSelections.elementAt(row);
	}

	/** The launching rows in launch order. */
	public ShipTargetSelection[] getTargetSelection()
	{
		// Only launching rows are taken, then sorted by the launch comparator, so the result
		// follows launch order and not table row order.
		Vector vec = new Vector();
		for (int i = 0; i < targetSelections.size(); i++)
		{
			if (getTargetSelection(i).isLaunch())
				vec.addElement(targetSelections.elementAt(i));
		}
		SortUtil.bubbleSort(vec, ShipTargetSelection.getSortCompare());
		ShipTargetSelection[] result = new ShipTargetSelection[vec.size()];
		vec.copyInto(result);
		return result;
	}

	public int getLaunchCount()
	{
		// Builds and sorts the whole array on every call.
		return getTargetSelection().length;
	}

	/** False if a launching name is already the label of a piece in the game. */
	public boolean checkDupNames(GameController gc)
	{
		// With no launching rows every check below returns true.
		ShipTargetSelection[] sel = getTargetSelection();
		for (int i = 0; i < sel.length; i++)
		{
			if (gc.gamePieceExistsByAttribute("Label", sel[i].getName()))
				return false;
		}
		return true;
	}

	/** False if a launching row has no type chosen. */
	public boolean checkNotTypeSelected()
	{
		ShipTargetSelection[] sel = getTargetSelection();
		for (int i = 0; i < sel.length; i++)
		{
			if (sel[i].getExpendableTypeDef() == null)
				return false;
		}
		return true;
	}

	/** False if a launching row has no target. */
	public boolean checkNotTargeted()
	{
		ShipTargetSelection[] sel = getTargetSelection();
		for (int i = 0; i < sel.length; i++)
		{
			// An empty target string counts as no target, the same as null.
			if (sel[i].getTarget() == null || sel[i].getTarget().isEmpty())
				return false;
		}
		return true;
	}

	/** False if a launching row has no facing (" "). */
	public boolean checkFacing()
	{
		ShipTargetSelection[] sel = getTargetSelection();
		for (int i = 0; i < sel.length; i++)
		{
			if (sel[i].getFacing() == null || sel[i].getFacing().trim().length() == 0)
				return false;
		}
		return true;
	}

	/**
	 * Closes the gap an unticked row leaves: the indexes at or above it move down by one.
	 */
	protected void removeIndexFromList(int index)
	{
		// A row still holding index itself also moves down, to index - 1. Example: indexes 0, 1, 2
		// with index 1 become 0, 0, 1.
		for (int i = 0; i < targetSelections.size(); i++)
		{
			ShipTargetSelection sel = getTargetSelection(i);
			if (sel.getIndex() >= index)
				sel.setIndex(sel.getIndex() - 1);
		}
		maxIndex--;
	}
}
