/*
 * Specializes the stack manager for fleets. Creating a stack offers only the plugin piece
 * definitions whose total breakdown ends in "Fleet" and lets the user pick one in a
 * CreateStackPieceDlg. It returns tree info for the chosen name and breakdown, or null if the user
 * cancels.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.stack.CreateStackPieceDlg;
import gub.gp.stack.ManageStacks;
import gub.gp.stack.StackTreeModel;
import gub.plugins.game.GamePlugin;

import java.awt.Frame;
import java.util.ArrayList;

public class ManageFleets extends ManageStacks
{
	public ManageFleets(Frame owner, GamePiece[] pieces, GameController gc)
	{
		super(owner, "Manage Fleets", "Fleets", pieces,gc);
	}

	public StackTreeModel.TreePieceInfo createStackPiece()
	{
		GamePlugin.GamePieceDefinition[] list = gc.getGamePlugin().getGamePieceDefs();
		ArrayList defs = new ArrayList();
		for (int i = 0; i < list.length; i++ )
		{
			if (list[i].getTotalBreakdown().endsWith("Fleet"))
				defs.add(list[i]);
		}
		CreateStackPieceDlg dlg = new CreateStackPieceDlg((Frame)getOwner(), "Select Fleet Type", defs);
		if (dlg.wasCancelled())
			return null;
		return StackTreeModel.createStackTreePieceInfo(dlg.getPieceName(), dlg.getDefinition().getTotalBreakdown());
	}
}
