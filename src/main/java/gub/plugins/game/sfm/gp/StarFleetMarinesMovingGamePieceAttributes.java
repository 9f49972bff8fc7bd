/*
 * Adds movement points to the piece attributes: a maximum, looked up by unit type in a fixed table
 * when the piece is decoded, and a remaining amount that drops by the move cost each time the
 * piece's board location changes. Costs come from the board's static calculateMovementCost, with a
 * flat cost of 1 when the piece has no board.
 */
package gub.plugins.game.sfm.gp;

import gub.event.PieceEvent;
import gub.gp.GamePiece;
import gub.plugins.game.sfm.StarFleetMarinesGameBoard;

import java.util.HashMap;
import java.util.Map;

import pd.pfranz.map.BoardLocation;

/**
 * StarFleetMarines moving game piece specific attributes
 */
public class StarFleetMarinesMovingGamePieceAttributes extends StarFleetMarinesBaseGamePieceAttributes
{
	static final long serialVersionUID = 4737124289659158205L;

	/**
	 * Movement points per unit type name; HQ gets 0, and a unit type not in the table leaves
	 * max_movement at its default of 0.0.
	 */
	static final Map<String, Integer> movementAllowance = new HashMap<String, Integer>();

	static {
		movementAllowance.put("AssaultShuttle", 12);
		movementAllowance.put("BombShuttle", 12);
		movementAllowance.put("CombatEngineerVehicle", 6);
		movementAllowance.put("CommandPostVehicle", 6);
		movementAllowance.put("Commando", 4);
		movementAllowance.put("Engineer", 3);
		movementAllowance.put("Fighter", 15);
		movementAllowance.put("GroundAssaultVehicle", 6);
		movementAllowance.put("GroundCombatVehicle", 6);
		movementAllowance.put("GroundWeaponVehicle", 6);
		movementAllowance.put("HQ", 0);
		movementAllowance.put("HeavyAssaultShuttle", 12);
		movementAllowance.put("HeavyWeapon", 3);
		movementAllowance.put("Marine", 3);
		movementAllowance.put("Prime", 4);
		movementAllowance.put("Shuttle", 12);
		movementAllowance.put("Sniper", 4);
		movementAllowance.put("Tank", 5);
		movementAllowance.put("TransportShuttle", 12);
		movementAllowance.put("Truck", 6);
	}
	
	public StarFleetMarinesMovingGamePieceAttributes(GamePiece gp) {
		super(gp);
	}
	
	protected void initAttributes() {
		super.initAttributes();
		setAttribute("max_movement", new Double(0.0));
		setAttribute("movement_left", new Double(0.0));
	}

	public double getMaxMovement() {
		return getDoubleAttribute("max_movement", 0.0);
	}

	public void setMaxMovement(double val) {
		setAttribute("max_movement", new Double(val));
	}

	public double getMovementLeft() {
		return getDoubleAttribute("movement_left", 0.0);
	}

	public void setMovementLeft(double val) {
		setAttribute("movement_left", new Double(val));
	}

	/**
	 * Calculate cost for moving to the new location.
	 */
	public double calculateMovementCost(BoardLocation prevLoc, BoardLocation newLoc) {
		StarFleetMarinesGameBoard board = (StarFleetMarinesGameBoard)getGameBoard();

		if(board==null) return 1;
		
		return StarFleetMarinesGameBoard.calculateMovementCost(
			board.getMapOverlay(), getUnitType(), prevLoc, newLoc);
	}
	
	/**
	 * Only direct location changes count, so group changes and undo events leave movement_left
	 * alone. Example: 3.0 left and a cost of 1.0 leaves 2.0, and nothing here stops the value from
	 * going below zero.
	 */
	protected void changePiece(PieceEvent pe) {

		if("boardLocation".equals(pe.getAttribute()) 
			&& !pe.isGroupChange() && !pe.isUndo())
		{

			BoardLocation newLoc = (BoardLocation)pe.getNewValue();
			BoardLocation prevLoc = (BoardLocation)pe.getOldValue();

			setMovementLeft(getMovementLeft() - calculateMovementCost(prevLoc, newLoc));
		}
	}
	
	public boolean decode(String s, String pluginId) {
		boolean ret = super.decode(s, pluginId);
		// The unit type is read after the parent decode has set it, so the table lookup sees the
		// decoded value; movement_left is not touched here.
		Integer movement = movementAllowance.get(getUnitType());
		
		if(movement!=null)
			setMaxMovement(movement.intValue());
		
		return ret;
	}

}
