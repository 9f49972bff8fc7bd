/*
 * Hosts one game's panel in an internal frame that the game plugin builds from a
 * GamePanel.Configuration. On activation, GameFrameMonitor adds the game's menus to the main menu
 * bar, and on deactivation it takes them out again. Closing is driven by the monitor: the frame
 * does nothing on its own close. internalFrameClosing confirms unless the close is forced, then
 * close() runs the one-time cleanup: the recording prompt, the autosave stop, floating windows and
 * removal of the controller, before disposing.
 */
package gub;

import gub.plugins.game.GamePlugin;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import pd.pfranz.ui.MenuUtil;

/**
 * Game window on the main window's desktop, the twin of GameJFrame. While it is active its game
 * file menu, board menu and mode menu (and team menu) are in the main window's menu bar.
 * Closing asks for confirmation unless the close is forced, then offers to save an unsaved
 * recording before removing the game controller.
 */
public class GameInternalFrame extends ChatInternalFrame implements GameFrame
{
	/**
	 * Set by the first close(), so the recording prompt and controller removal run once; any later
	 * call only disposes.
	 */
	boolean processedClose;

	public GameInternalFrame(String title, GamePlugin plugin)
	{
		super(title, new GamePanel.Configuration(plugin));
		// The window stays open until internalFrameClosing has the user's answer and calls close()
		// itself.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	protected ChatPanel createChatPanel(ChatPanel.Configuration conf)
	{
		// The cast holds because the constructor passes a GamePanel.Configuration; the plugin
		// decides which GamePanel is built.
		return ((GamePanel.Configuration)conf).plugin.createGamePanel(this, (GamePanel.Configuration)conf);
	}

	protected InternalFrameListener createInternalFrameListener()
	{
		return new GameFrameMonitor();
	}

	public GamePanel getGamePanel()
	{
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
		 * The menus placed on the last activation are kept so that deactivation removes exactly
		 * those; jmt stays set once a team menu was added.
		 */
		JMenu jmFile, m, jmm, jmt;

		public void internalFrameActivated(InternalFrameEvent e)
		{
			super.internalFrameActivated(e);
			GameController gc = getGamePanel().getGameController();
			JMenuBar jmb = GUB.getGUB().getUI().getUIMenuBar();
			// The file menu is built on the first activation and reused afterwards; the Json item
			// is dropped for users who are not super users.
			if (jmFile == null) {
				jmFile = GUB.getGUB().getUI().getGUBMenuBar().createGameMenu(true);
				jmFile.setText("Game File");
				if (!GUB.isSuperUser() && MenuUtil.findActionItem(jmFile, "Json") != null)
					jmFile.remove(MenuUtil.findActionItem(jmFile, "Json"));
			}
			m = gc.getGameBoard().getMenu();
			jmm = gc.getGameBoard().getModeMenu();
			// Both are inserted at index 3, the file menu second, so the file menu ends up at 3
			// and the board menu at 4. The mode and team menus go at the end.
			jmb.add(m, 3);
			jmb.add(jmFile, 3);
			jmb.add(jmm);
			if (gc.getGamePlugin().areTeamsSupported()) {
				jmt = gc.getGameBoard().getTeamMenu();
				jmb.add(jmt);
			}
			GUB.getGUB().getUI().setJMenuBar(jmb);
			getGamePanel().setActivated(true);
			getGamePanel().bringGameBoardToFront();
		}

		public void internalFrameDeactivated(InternalFrameEvent e)
		{
			super.internalFrameDeactivated(e);
			getGamePanel().setActivated(false);
			JMenuBar jmb = GUB.getGUB().getUI().getJMenuBar();
			// m is null only before the first activation, so a deactivation without one touches
			// nothing.
			if (m != null) {
				jmb.remove(jmFile);
				jmb.remove(m);
				jmb.remove(jmm);
				if (jmt != null)
					jmb.remove(jmt);
				GUB.getGUB().getUI().setJMenuBar(jmb);
			}
		}

		public void internalFrameClosing(InternalFrameEvent e)
		{
			// A forced close skips the question. Any answer but Yes, including dismissing the
			// dialog, keeps the game open.
			if (!getGamePanel().isForcedClose()) {
				int val = JOptionPane.showConfirmDialog(GameInternalFrame.this, "Are you sure you want to exit this game?",
					"Exit Game", JOptionPane.YES_NO_OPTION);
				if (val != JOptionPane.YES_OPTION)
					return;
			}
			super.internalFrameClosing(e);
			GameInternalFrame.this.close();
		}

		public void internalFrameClosed(InternalFrameEvent e)
		{
			getGamePanel().closeFloatingWindows();
		}
	}

	/**
	 * The first call prompts and cleans up; later calls only dispose the frame.
	 */
	public void close()
	{
		if (processedClose) {
			super.close();
			return;
		}
		processedClose = true;
		GameController gc = getGamePanel().getGameController();
		// The user is asked only when events were recorded since the last save. A failed or
		// cancelled save still lets the close go on.
		if (gc.recordNeedsSaving()) {
			int retval = JOptionPane.showConfirmDialog(this,
				"Do you wish to save your unsaved recording of " + getGamePanel().getChannelName() + " ?",
				"Save Recording?", JOptionPane.YES_NO_OPTION);
			if (retval == JOptionPane.YES_OPTION) {
				JFileChooser choose = new JFileChooser();
				if (choose.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
					File f = choose.getSelectedFile();
					try {
						gc.saveRecording(f.toString());
					} catch (Throwable t) {
						JOptionPane.showMessageDialog(this, "The recording had problems saving.", "Save Failure",
							JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
		// Runs whatever happened with the recording, so the controller always leaves GUB on the
		// first close.
		getGamePanel().stopAutoSaveTimer();
		getGamePanel().closeFloatingWindows();
		GUB.getGUB().removeGameController(gc);
		super.close();
	}

	public void changeUI(String ui)
	{
		// Any exception is ignored and the remaining steps are skipped, leaving the rest of the UI
		// as it was.
		try {
			UIManager.setLookAndFeel(ui);
			SwingUtilities.updateComponentTreeUI(this);
			getGamePanel().changeUI(ui);
		} catch (Throwable t) {
		}
	}
}
