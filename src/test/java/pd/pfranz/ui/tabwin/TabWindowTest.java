/*
 * At each step of the move, the test checks the tab count, the frame's content pane as the label's
 * parent and the frame no longer being displayable after remove. It also checks that the returned
 * label is the selected tab and that a title change reaches the tab.
 */
package pd.pfranz.ui.tabwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Moves a component from a tab to a window and back, as the game panel does (needs a display). */
public class TabWindowTest {
	@Test
	public void componentMovesBetweenTabAndWindow() throws Exception {
		// Swing components are built and changed on the event dispatch thread; an assertion
		// failure inside run comes back from invokeAndWait as an InvocationTargetException, so the
		// test still fails.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTabbedPane tabs = new JTabbedPane();
				JLabel board = new JLabel("board");
				TabWindow tab = new WindowTab(tabs, "Board", board);
				assertEquals(1, tabs.getTabCount());

				TabFrame frame = new TabFrame(tab.getTitle() + " - room1", tab.getComponent());
				tab.remove();
				frame.makeVisible();
				assertEquals(0, tabs.getTabCount());
				assertTrue(frame.isShowing());
				assertSame(frame.getContentPane(), board.getParent());

				TabWindow back = new WindowTab(tabs, "Board", frame.getComponent());
				back.makeVisible();
				frame.remove();
				assertFalse(frame.isDisplayable());
				assertEquals(1, tabs.getTabCount());
				assertSame(board, tabs.getSelectedComponent());
				back.setTitle("Board 2");
				assertEquals("Board 2", tabs.getTitleAt(0));
			}
		});
	}
}
