package gub.plugins.game.sfb;

import gub.ChatPanel;
import gub.GameJFrame;
import gub.GamePanel;
import gub.plugins.game.GamePlugin;

/**
 * Top level frame for the SFB game.
 */
public class SFBGameFrame extends GameJFrame
{

  /**
   * Constructor always requires a title and a reference to the game plugin.
   * @param title the title for the frame.
   * @param plugin the game plugin for this game.
   */
  public SFBGameFrame( String title, GamePlugin plugin )
  {
    super( title, plugin );
  }

  /**
   * This creates the main game panel. It has all of the information for the
   * chat functionality and implements all of the buttons which are related
   * to the GUI portion of the game. This overrides the default panel with
   * the SFB game panel.
   * @param conf this identifies the configuration for the chat panel.
   * @see ChatPanel
   */
  protected ChatPanel createChatPanel( ChatPanel.Configuration conf )
  {
    // The cast through Object compiles for any Configuration type. At runtime, conf must be a
    // GamePanel.Configuration or a ClassCastException is thrown.
    return new SFBGamePanel( this, (GamePanel.Configuration)(Object)conf );
  }
}
