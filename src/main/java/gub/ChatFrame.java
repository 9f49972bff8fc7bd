package gub;

import pd.pfranz.ui.frame.GenericFrame;

/**
 * A generic frame that holds a ChatPanel and can be closed on that panel's behalf.
 */
public interface ChatFrame extends GenericFrame {
    ChatPanel getChatPanel();    
    void close( ChatPanel panel );
}
