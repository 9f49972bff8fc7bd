/*
 * Hosts a ChatPanel in a resizable internal frame on the main UI's desktop. The frame restores its
 * bounds from user settings keyed by its title, and saves them when its room closes. Its listener
 * ties it to the main UI. Activation makes it the current frame and adds the panel's menu to the
 * menu bar, and deactivation removes that menu. Closing closes the room, clears the current frame
 * and takes the frame off the desktop.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.JMenuBar;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import pd.pfranz.ui.frame.GenericInternalFrame;

public class ChatInternalFrame extends GenericInternalFrame 
 implements ChatFrame {

	String title;
	ChatPanel panel;

	public ChatInternalFrame() {
		// With no title, the bounds are stored under the "default" key.
		this(null,new ChatPanel.Configuration(true, false, false));
	}
	
	public ChatInternalFrame(String title,ChatPanel.Configuration conf) {
		this.title = title;
		panel = createChatPanel(conf);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
        setIconifiable( true );
        setMaximizable( true );
        setResizable( true );
        setClosable(true);
		restorePosition();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		InternalFrameListener listener = createInternalFrameListener();
        if( listener != null )
			addInternalFrameListener( listener );
	}
    
    public ChatPanel getChatPanel() { return panel; }
    
    protected ChatPanel createChatPanel(ChatPanel.Configuration conf) { return new ChatPanel(this, conf); }
    protected InternalFrameListener createInternalFrameListener() { return new ChatFrameMonitor(); }
    
	public void requestFocusForCommandLine()
	{
		requestFocus();
		getChatPanel().requestFocusForCommandLine();
	}
	
    /**
       Restores the saved bounds; the default room without saved bounds
       fills the desktop below the launcher.
    */
    public void restorePosition() {
        GUBUI ui = GUB.getGUB().getUI();
		// Without saved bounds, the frame keeps its current location and takes 80% of the main
		// UI's size; for example, a 1000x800 window gives 800x640.
		Rectangle rect = new Rectangle( getLocation().x, getLocation().y, ui.getBounds().width * 8/10, ui.getBounds().height * 8/10 );
		if( GUB.getDefaultRoom().equals( title ) && GUB.getUserInfoPropRectangle("rect:"+title,null) == null ) {			
			int bottom = ui.getLauncher().getBounds().height + ui.getLauncher().getBounds().y;
			// The frame spans the desktop width and starts 2 pixels below the launcher's bottom
			// edge. With the launcher at y 0 and 100 high and a 700-high desktop, this gives y 102
			// and height 602.
			rect = new Rectangle(0,bottom+2,ui.getDesktop().getBounds().width,ui.getDesktop().getBounds().height+2-bottom);
		}
		// A saved rectangle always wins; the computed one is used only when none is stored.
		setBounds( GUB.getUserInfoPropRectangle("rect:"+(title==null?"default":title),rect));
	}
	
    public void savePosition() {
		GUB.setUserInfoProp("rect:"+(title==null?"default":title),getBounds());
	}
    /** The room closed (left, kicked, logged out): the window goes and leaves the window list. */
    public void close( ChatPanel panel ) { close(); GUB.getGUB().getUI().removeFromDesktop(this); }

    public boolean isActiveWindow() {
        // Returns true only when this internal frame and the main UI window are both active; if
        // asking the UI throws, the frame's own active state decides.
        if(super.isActiveWindow()) {
            try {
                if(GUB.getGUB().getUI().isActiveWindow())
                    return true;
                else
                    return false;
            }
            catch( Throwable e) {
            }
            return true;
        }
        return false;
    }
    
	protected class ChatFrameMonitor extends InternalFrameAdapter {
        public void internalFrameActivated( InternalFrameEvent e )
		{
            GUB.getGUB().getUI().setCurrentFrame( ChatInternalFrame.this );
			JMenuBar menuBar = GUB.getGUB().getUI().getUIMenuBar();
            // The panel's menu is inserted at index 2 of the main UI's menu bar.
            menuBar.add(getChatPanel().getMenu(),2);
            GUB.getGUB().getUI().setJMenuBar(menuBar);		
            getChatPanel().requestFocusForCommandLine();	
		}
        public void internalFrameDeactivated( InternalFrameEvent e )
		{
			// The menu is removed only when the panel has one.
			JMenuBar menuBar = GUB.getGUB().getUI().getJMenuBar();
            if( getChatPanel().getMenu() != null ) {
                menuBar.remove(getChatPanel().getMenu());
                GUB.getGUB().getUI().setJMenuBar(menuBar);
            }
        }
        public void internalFrameClosing( InternalFrameEvent e )
		{
            // The position is saved, and the room closed, only for frames that have a room.
            if( getChatPanel().getRoom() != null ) {
                savePosition();
                getChatPanel().getRoom().close();
            }
            // The current-frame reference is cleared before the frame leaves the desktop, and its
            // menus leave the menu bar with it (a closed frame is not deactivated).
            internalFrameDeactivated( e );
            GUB.getGUB().getUI().setCurrentFrame( null );
			GUB.getGUB().getUI().removeFromDesktop(ChatInternalFrame.this);
		}
    }
}
