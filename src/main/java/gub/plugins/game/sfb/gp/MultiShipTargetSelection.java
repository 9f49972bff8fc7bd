/*
 * Ship target selection tagged with the launching piece. Only the piece's ID is serialized because
 * the piece field is transient, and getGamePiece looks the piece up again through the controller
 * when the field is null.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;

public class MultiShipTargetSelection extends ShipTargetSelection
{
  static final long serialVersionUID = -1846955029195774000L;
  String fromId;
  transient SFBMovingGamePiece gp;

  public MultiShipTargetSelection(SFBMovingGamePiece gp, String desig)
  {
    super(desig);
    if (gp != null)
    {
      fromId = gp.getID();
    }
    this.gp = gp;
  }

  public SFBMovingGamePiece getGamePiece(GameController gc)
  {
    if (gp == null)
    {
      gp = (SFBMovingGamePiece)gc.getGamePiece(fromId);
    }

    return gp;
  }
}
