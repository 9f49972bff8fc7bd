package gub.plugins.game.sfb.gp;
import gub.gp.GamePiece;
public class SFBShuttleGamePieceAttributes extends SFBMovingGamePieceAttributes {
 public SFBShuttleGamePieceAttributes() { super(); } public SFBShuttleGamePieceAttributes(GamePiece gp) { super(gp); }
}
