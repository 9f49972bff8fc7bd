package gub.plugins.game.sfb;
import gub.ChatFrame; import gub.GamePanel;
public class SFBGamePanel extends GamePanel {
 public SFBGamePanel(ChatFrame c, GamePanel.Configuration conf) { super(c, conf); }
}
