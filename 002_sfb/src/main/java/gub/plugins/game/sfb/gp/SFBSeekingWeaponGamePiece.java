package gub.plugins.game.sfb.gp;
import gub.gp.GamePieceAttributes;
public class SFBSeekingWeaponGamePiece extends SFBMovingGamePiece {
 public SFBSeekingWeaponGamePiece() { super(); } public SFBSeekingWeaponGamePiece(GamePieceAttributes a) { super(a); }
}
