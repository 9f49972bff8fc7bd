package gub.plugins.game.sfb.gp;
import gub.gp.GamePieceAttributes;
public class SFBMiscGamePiece extends SFBBaseGamePiece {
 public SFBMiscGamePiece() { super(); } public SFBMiscGamePiece(GamePieceAttributes a) { super(a); }
}
