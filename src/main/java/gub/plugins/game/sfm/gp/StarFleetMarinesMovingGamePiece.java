/*
 * Piece that moves under movement-point rules: isLegalMove first defers to the parent, then,
 * outside pre-game, prices the move with the board's static cost function. It asks the user to
 * confirm any move that costs more than the movement left or spans more than one hex. The
 * attributes it creates track the movement left.
 */
package gub.plugins.game.sfm.gp;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfm.StarFleetMarinesGameBoard;

import javax.swing.JOptionPane;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

public class StarFleetMarinesMovingGamePiece extends StarFleetMarinesBaseGamePiece 
{

	public StarFleetMarinesMovingGamePiece(String name, String lbl) {
		super(name, lbl);
	}

	public StarFleetMarinesMovingGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}


	public StarFleetMarinesMovingGamePiece() {
	}

	protected GamePieceAttributes createAttributes() {
		return new StarFleetMarinesMovingGamePieceAttributes(this);
	}

	/** Asks for confirmation when a move costs more than the movement left or spans more than 1 hex */
	public boolean isLegalMove(BoardLocation oldLoc, BoardLocation newLoc)
	{
		boolean legalMove = super.isLegalMove(oldLoc, newLoc);
		
		if(legalMove==false) return false;
		
		StarFleetMarinesGameBoard board = (StarFleetMarinesGameBoard)getGameBoard();
		
		// During pre-game, or with no board, any move the base class allows is accepted, with no
		// cost or range checks.
		if(board==null || board.isPreGame()) return true;

		double cost = StarFleetMarinesGameBoard.calculateMovementCost(
			board.getMapOverlay(), getUnitType(), oldLoc, newLoc);

		StarFleetMarinesMovingGamePieceAttributes sfmAttrib = (StarFleetMarinesMovingGamePieceAttributes)getAttributeObject();

		int result;
		try {
			// The parent component stays locked while the dialogs are open, and the finally block
			// unlocks it on every exit, including the early returns inside the try.
			lockParentComp();

			// Example: a cost of 2.0 with 1.5 left opens a confirm dialog; any answer but OK
			// rejects the move, while OK still goes on to the range check.
			if(cost > sfmAttrib.getMovementLeft()) {
				result = JOptionPane.showConfirmDialog(notifyParentComponent(), 
					"This piece does not have enough movement left. "
					+ "(Cost = " + cost + ", Movement Left = " + sfmAttrib.getMovementLeft() + ") "
					+ "Do you want to move again?");
	    			if(result != JOptionPane.OK_OPTION) return false;
			}
		
			int dist = HexMapUtil.range(oldLoc, newLoc);
    			if(dist<=1) return true;
    
    			result = JOptionPane.showConfirmDialog(notifyParentComponent(), 
    				"This piece moved more than 1 hex. Do you want to move anyway?");
    			if(result == JOptionPane.OK_OPTION) return true;

		} finally {
			unlockParentComp();
		}

		return false;
    	}

}
