/*
 * Shuttle target selection that also keeps the moving game piece owning the box, so multi-ship
 * tables can label and group rows by ship.
 */
package gub.plugins.game.sfb.gp;

import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

public class MultiShipShuttleTargetSelection extends ShuttleTargetSelection
{
  SFBMovingGamePiece gp;

  public MultiShipShuttleTargetSelection(SFBMovingGamePiece piece, int bayNum,
     ShuttleBoxAssignment box)
  {
     super(bayNum, box);
     gp = piece;
  }

  public SFBMovingGamePiece getGamePiece() { return gp; }
}
