/*
 * Loads a form resource and checks that components can be found by name: the initial text of a
 * text field, the type of a group box, and a table inside a scroll pane on the first of two tabs.
 * An unknown name gives null. Clicking two buttons then shows that DlgUtils.invokeHandler passes
 * each ActionEvent to the Handler method whose name is "on" followed by the button's name.
 */
package pd.foam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;
import com.cim.util.swing.beans.GroupBox;

public class FoamLoaderTest {
	public static class Handler implements ActionListener {
		/**
		 * Handler methods append in call order, so "reset ok " confirms both which methods ran and
		 * their order.
		 */
		public String called = "";

		public void actionPerformed(ActionEvent e) {
			DlgUtils.invokeHandler(this, e);
		}

		public void onok() {
			called += "ok ";
		}

		public void onbtnReset() {
			called += "reset ";
		}
	}

	@Test
	public void formLoadsAndButtonsDispatchByName() {
		JPanel panel = FoamLoader.loadResource("forms/test/Sample.gui_xml");

		JTextField message = (JTextField) DialogResource.getComponentByName(panel, "message");
		assertEquals("hello", message.getText());
		assertTrue(DialogResource.getComponentByName(panel, "filterGroup") instanceof GroupBox);
		// The table sits in a scroll pane on the first tab of the tabbed pane.
		JTable orders = (JTable) DialogResource.getComponentByName(panel, "orders");
		JTabbedPane tabs = (JTabbedPane) DialogResource.getComponentByName(panel, "orderPane");
		assertEquals(2, tabs.getTabCount());
		assertEquals("Orders", tabs.getTitleAt(0));
		// A JTable's parent is the scroll pane's viewport, and the viewport's parent is the scroll
		// pane placed on tab 0.
		assertTrue(orders.getParent().getParent() == tabs.getComponentAt(0));
		assertNull(DialogResource.getComponentByName(panel, "nothing"));

		Handler handler = new Handler();
		((JButton) DialogResource.getComponentByName(panel, "btnReset")).addActionListener(handler);
		((JButton) DialogResource.getComponentByName(panel, "ok")).addActionListener(handler);
		((JButton) DialogResource.getComponentByName(panel, "btnReset")).doClick(0);
		((JButton) DialogResource.getComponentByName(panel, "ok")).doClick(0);
		assertEquals("reset ok ", handler.called);
	}
}
