/*
 * Runs one game in its own window, built on the chat frame with a game panel that the game plugin
 * creates. Menus are set up one of two ways. Without a global menu, initMenuBar gives the window
 * its own bar. With a global menu, the window monitor adds the board's menus to the shared bar
 * when the window is activated and takes them out when it is deactivated. Closing goes through
 * windowClosing and then close(), which offers to save a recording and releases the game
 * controller before the chat frame closes.
 */
package gub;

import gub.plugins.game.GamePlugin;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import pd.pfranz.ui.MenuUtil;

public class GameJFrame extends ChatJFrame implements GameFrame 
{
	Vector floatingWindows = new Vector();
	/**
	 * Set on the first pass through close(), so a later call skips the save prompt and cleanup and
	 * only closes the chat frame.
	 */
	boolean processedClose;

	public GameJFrame(String title, GamePlugin plugin)
	{
		super(title, new GamePanel.Configuration(plugin));
		// The default close is turned off so that windowClosing alone decides, after asking the
		// user, whether the game window closes.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}
	
	public void initMenuBar()
	{
		super.initMenuBar();
		if (!GUBUI.globalMenu())
		{
			JMenuBar jmb = getJMenuBar();
			GameController gc = getGamePanel().getGameController();
			JMenu jmGame = gc.getGameBoard().getMenu();
			JMenu jmMode = gc.getGameBoard().getModeMenu();
			// Board options are inserted at index 0, so they come first in the board's game menu.
			jmGame.insert(GUB.getGUB().getUI().getGUBMenuBar().createBoardOptions(false), 0);
			
			JMenu jmFile = GUB.getGUB().getUI().getGUBMenuBar().createGameMenu(true);
			// The Json action is removed from the file menu for anyone who is not a superuser.
			if (!GUB.isSuperUser())
		    {
			    if (MenuUtil.findActionItem(jmFile, "Json") != null)
			    {
			    	jmFile.remove(MenuUtil.findActionItem(jmFile, "Json"));
			    }			    
		    }
			// The explicit indices put File, Edit and the board's game menu first, in that order.
			// The mode menu, and the team menu when teams are supported, are added after whatever
			// the inherited bar already holds.
			jmb.add(jmFile, 0);
			jmb.add(GUB.getGUB().getUI().getGUBMenuBar().createEditMenu(), 1);
			jmb.add(jmGame, 2);
			jmb.add(jmMode);
			
			if (gc.getGamePlugin().areTeamsSupported())
			{
				JMenu jmTeam = gc.getGameBoard().getTeamMenu();
				jmb.add(jmTeam);
			}
		
			setJMenuBar(jmb);
		}
	}
	protected WindowListener createWindowListener()
	{
		return new GameFrameMonitor();
	}
	protected ChatPanel createChatPanel(ChatPanel.Configuration conf)
	{
		// The cast holds because the constructor always passes a GamePanel.Configuration to the
		// chat frame, and the plugin in it builds the panel.
		return ((GamePanel.Configuration)conf).plugin.createGamePanel(this, (GamePanel.Configuration)conf);
	}
	public GamePanel getGamePanel()
	{
		// The inherited panel is always the one made by createChatPanel, so it can be treated as a
		// GamePanel.
		return (GamePanel)panel;
	}
	public void message(String s)
	{
		getGamePanel().message(s);
	}
	public void message(String s, String style)
	{
		getGamePanel().message(s, style);
	}
	public void message(int chatPanel, String s, String style)
	{
		getGamePanel().message(chatPanel, s, style);
	}

	protected class GameFrameMonitor extends ChatFrameMonitor
	{
	    /**
	     * Remember which board menus were added to the shared menu bar, so that deactivation
	     * removes exactly those.
	     */
	    JMenu m, jmm;
		protected GameFrameMonitor()
		{
			super();
		}
		public void windowActivated(WindowEvent e)
		{
			super.windowActivated(e);
			if (GUBUI.globalMenu())
			{
				GameController gc = getGamePanel().getGameController();
				JMenuBar jmb = GUB.getGUB().getUI().getUIMenuBar();
				m = gc.getGameBoard().getMenu();
				jmm = gc.getGameBoard().getModeMenu();
				// The board's game menu goes in at index 3 of the shared bar and the mode menu at
				// its end. windowDeactivated removes both again.
				jmb.add(m, 3);
				jmb.add(jmm);				
				GUB.getGUB().getUI().setJMenuBar(jmb);
			}
			getGamePanel().setActivated(true);
			getGamePanel().bringGameBoardToFront();
		}
		public void windowClosing(WindowEvent e)
		{
			// A forced close skips the confirmation. Otherwise any answer other than Yes,
			// including closing the dialog, keeps the game open.
			if (!getGamePanel().isForcedClose())
			{
				int val = JOptionPane.showConfirmDialog(GameJFrame.this, "Are you sure you want to exit this game?", "Exit Game", JOptionPane.YES_NO_OPTION);
				if ( val != JOptionPane.YES_OPTION)
				{
					return;
				}
			}
			super.windowClosing(e);
			GameJFrame.this.close();
		}
		public void windowClosed(WindowEvent e)
		{
			getGamePanel().closeFloatingWindows();
		}
		public void windowDeactivated(WindowEvent e)
		{
			super.windowDeactivated(e);
			getGamePanel().setActivated(false);			
			if (GUBUI.globalMenu())
			{
				JMenuBar jmb = GUB.getGUB().getUI().getJMenuBar();
				// If the frame is deactivated before it was ever activated, m is still null and
				// the shared bar is left unchanged.
				if (m != null)
				{
					jmb.remove(m);
					jmb.remove(jmm);
					GUB.getGUB().getUI().setJMenuBar(jmb);
				}
			}
		}
	}
	public void close()
	{
		// A repeated close goes straight to the chat frame's close, so the user is not asked a
		// second time about the recording.
		if (processedClose)
		{
			super.close();
			return;
		}
		processedClose = true;
		GameController gc = getGamePanel().getGameController();
		if (gc.recordNeedsSaving())
		{
			int retval = JOptionPane.showConfirmDialog(this, 
					"Do you wish to save your unsaved recording of " + getGamePanel().getChannelName() + " ?",
							"Save Recording?",
							JOptionPane.YES_NO_OPTION);
			if (retval == JOptionPane.YES_OPTION)
			{
				JFileChooser choose = new JFileChooser();
				retval = choose.showSaveDialog(this);
				if (retval == JFileChooser.APPROVE_OPTION)
				{
					File f = choose.getSelectedFile(); 
					try
					{
						gc.saveRecording(f.toString());
					}
					catch (Throwable t)
					{
						JOptionPane.showMessageDialog(this,
								"The recording had problems saving.",
								"Save Failure",
								JOptionPane.ERROR_MESSAGE);
					}
					f = null;
				}
			}
		}
		getGamePanel().stopAutoSaveTimer();
		getGamePanel().closeFloatingWindows();
		// Cleanup happens whether or not the recording was saved: the auto-save timer stops,
		// floating windows close, and the controller is unregistered before the chat frame closes.
		GUB.getGUB().removeGameController(gc);	
		super.close();
	}
    public void changeUI(String ui)
    {
    	// Any Throwable from setting the look and feel or updating the trees is dropped, so a
    	// failed change gives no sign to the caller.
    	try
    	{
    		UIManager.setLookAndFeel(ui);
    		SwingUtilities.updateComponentTreeUI(this);
    		getGamePanel().changeUI(ui);
    	}
    	catch (Throwable t)
    	{
    		
    	}
    }

}
