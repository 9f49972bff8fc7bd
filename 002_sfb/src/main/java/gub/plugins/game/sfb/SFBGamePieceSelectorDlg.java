package gub.plugins.game.sfb;
import gub.GameController; import gub.plugins.game.SelectorDlg; import java.awt.Frame; import pd.pfranz.map.BoardLocation;
public class SFBGamePieceSelectorDlg extends SelectorDlg {
 public SFBGamePieceSelectorDlg(Frame f, GameController gc, boolean modal) { super(f, "Add Piece", modal); }
 public void selectAddPosition(BoardLocation p) {}
}
