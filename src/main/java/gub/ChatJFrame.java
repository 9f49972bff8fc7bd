package gub;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
 * A room in its own top-level window (floating room), the twin of ChatInternalFrame. Without a
 * global menu the window has its own menu bar with the chat menu; with one, the chat menu is
 * swapped into the main window's bar while the window is active.
 */
public class ChatJFrame extends JFrame implements ChatFrame
{
	String title;
	ChatPanel panel;

	public ChatJFrame(String title, ChatPanel.Configuration conf)
	{
		// The JFrame gets "" for a null title, while the field keeps null so the bounds key falls
		// back to "default".
		super(title == null ? "" : title);
		this.title = title;
		panel = createChatPanel(conf);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		// Needs the panel, since the menu bar holds its chat menu, so it must follow
		// createChatPanel.
		initMenuBar();
		restorePosition();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		WindowListener listener = createWindowListener();
		if (listener != null)
			addWindowListener(listener);
	}

	public ChatPanel getChatPanel()
	{
		return panel;
	}

	protected ChatPanel createChatPanel(ChatPanel.Configuration conf)
	{
		return new ChatPanel(this, conf);
	}

	protected WindowListener createWindowListener()
	{
		return new ChatFrameMonitor();
	}

	public void initMenuBar()
	{
		// With a global menu, the chat menu is swapped in by windowActivated instead.
		if (!GUBUI.globalMenu()) {
			JMenuBar menuBar = new JMenuBar();
			menuBar.add(getChatPanel().getMenu());
			setJMenuBar(menuBar);
		}
	}

	/**
	 * Restores the bounds saved under "rect:<title>"; without them the window is 80% of the main
	 * window, at its position.
	 */
	public void restorePosition()
	{
		Rectangle ui = GUB.getGUB().getUI().getBounds();
		// Fallback at the main window's corner, 80% of its size. For example, 1000x800 gives
		// 800x640.
		Rectangle rect = new Rectangle(ui.x, ui.y, ui.width * 8 / 10, ui.height * 8 / 10);
		setBounds(GUB.getUserInfoPropRectangle("rect:" + (title == null ? "default" : title), rect));
	}

	public void savePosition()
	{
		GUB.setUserInfoProp("rect:" + (title == null ? "default" : title), getBounds());
	}

	public Container getContainer()
	{
		return this;
	}

	public Frame getFrame()
	{
		return this;
	}

	public boolean isActiveWindow()
	{
		return isActive();
	}

	public void moveToFront()
	{
		toFront();
	}

	public void close()
	{
		// dispose does not fire windowClosing, so this path does not save the bounds.
		dispose();
	}

	/** The room closed (left, kicked, logged out): the window goes and leaves the window list. */
	public void close(ChatPanel panel)
	{
		close();
		GUB.getGUB().getUI().removeFromDesktop(this);
	}

	public void requestFocusForCommandLine()
	{
		requestFocus();
		getChatPanel().requestFocusForCommandLine();
	}

	protected class ChatFrameMonitor extends WindowAdapter
	{
		public void windowActivated(WindowEvent e)
		{
			GUB.getGUB().getUI().setCurrentFrame(ChatJFrame.this);
			// The chat menu is inserted at index 2 of the main bar on each activation, and
			// windowDeactivated removes it.
			if (GUBUI.globalMenu()) {
				JMenuBar menuBar = GUB.getGUB().getUI().getUIMenuBar();
				menuBar.add(getChatPanel().getMenu(), 2);
				GUB.getGUB().getUI().setJMenuBar(menuBar);
			}
			getChatPanel().requestFocusForCommandLine();
		}

		public void windowDeactivated(WindowEvent e)
		{
			if (GUBUI.globalMenu() && getChatPanel().getMenu() != null) {
				JMenuBar menuBar = GUB.getGUB().getUI().getJMenuBar();
				menuBar.remove(getChatPanel().getMenu());
				GUB.getGUB().getUI().setJMenuBar(menuBar);
			}
		}

		public void windowClosing(WindowEvent e)
		{
			if (getChatPanel().getRoom() != null) {
				savePosition();
				getChatPanel().getRoom().close();
			}
			// Unlike ChatInternalFrame, closing does not run the deactivation handler itself.
			GUB.getGUB().getUI().setCurrentFrame(null);
			GUB.getGUB().getUI().removeFromDesktop(ChatJFrame.this);
		}
	}
}
