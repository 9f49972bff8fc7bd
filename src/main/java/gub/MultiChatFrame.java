package gub;

import javax.swing.JTabbedPane;

/** This interface defines the methods required to make use of the tabbed chat window.
 */
public interface MultiChatFrame extends ChatFrame
{
    /** Adds a chat room.
     */
    public void              addChatRoom(String chatID)
    ;


    /**
     * Variant that also takes a ChatPanel configuration and whether the theme may be switched.
     */
    public void              addChatRoom(String chatID, ChatPanel.Configuration config, 
					 boolean allowSwitchTheme)
    ;

    public void              addChatRoom(String chatID, ChatPanel.Configuration config)
    ;

    public JTabbedPane       getTabbedPane(boolean showFlag)
    ;

    public void              setChatPanel(ChatPanel panel)
    ;

    public void              updateChatPanelName(ChatPanel panel, String panelName)
    ;
}
