package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.SSD;

import java.util.List;

import javax.swing.JFrame;

/**
 * A frame that edits a ship's SSD definition. The definition dialogs work through it: DlgRefitList
 * edits its refits, and SSDBoxEditDlg and SSDDefinitionDlg offer the box kinds its BoxFilter lets
 * through. Refit numbers count from 0 and do not include the base ship.
 */
public abstract class SSDDefinitionTool extends JFrame
{
	public abstract void addRefit(String name);

	public abstract void deleteRefit(int refit);

	public abstract void renameRefit(String name, int refit);

	/** The refit of that name, or null (as for the base ship). */
	public abstract SSD.RefitInfo getRefitInfo(String name);

	/** 0 selects the base ship, n selects refit n-1. */
	public abstract void setSelectedRefit(int refit);

	/**
	 * The box categories (see SSD.getBoxTypeCategories) whose box kinds are offered.
	 */
	public static class BoxFilter
	{
		/**
		 * Null until setBoxes is called.
		 */
		private List<String> boxes;

		public List<String> getBoxes()
		{
			return(boxes);
		}

		public void setBoxes(List<String> boxes)
		{
			// The list is stored as given, so later changes to it show through getBoxes.
			this.boxes = boxes;
		}
	}
}
