package gub.plugins.game.sfb.gp;
import gub.gp.FacingGamePieceAttributes; import gub.gp.GamePiece;
public class SFBBaseGamePieceAttributes extends FacingGamePieceAttributes {
 public SFBBaseGamePieceAttributes() { super(); } public SFBBaseGamePieceAttributes(GamePiece gp) { super(gp); }
}
