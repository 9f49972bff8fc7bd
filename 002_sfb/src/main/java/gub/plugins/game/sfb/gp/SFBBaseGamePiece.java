package gub.plugins.game.sfb.gp;
import gub.gp.FacingGamePiece; import gub.gp.GamePieceAttributes;
public class SFBBaseGamePiece extends FacingGamePiece implements SFBGenericUnit {
 public SFBBaseGamePiece(String n, String l) { super(n,l); } public SFBBaseGamePiece(GamePieceAttributes a) { super(a); } public SFBBaseGamePiece() { super(); }
 public void setCounterFile(String file) {}
 public class SFBBaseGamePieceMenu extends FacingGamePiece.FacingGamePieceMenu { public SFBBaseGamePieceMenu(GamePieceAttributes a) { super(a); } }
}
