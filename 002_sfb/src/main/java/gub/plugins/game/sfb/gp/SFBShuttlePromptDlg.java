package gub.plugins.game.sfb.gp;
import gub.GameController; import gub.gp.GamePiece; import gub.gp.GamePiecePromptDlg; import java.awt.Frame;
public class SFBShuttlePromptDlg extends GamePiecePromptDlg {
 public SFBShuttlePromptDlg(Frame f, String t, GameController gc, GamePiece gp) { super(f,t,gc,gp); }
}
