// Stand-in for the outside dialog-editor library's com.cim.util.swing.DlgKeyHandler, which no
// Maven registry serves.
package com.cim.util.swing;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

public class DlgKeyHandler {
	private DlgKeyHandler() {
	}

	/**
	 * Binds Enter to a click on ok and Escape to a click on cancel anywhere in the window, which
	 * must be a Swing window (JDialog, JFrame, ...).
	 */
	public static void addDefaultKeysHandler(Window window, final JButton ok, final JButton cancel) {
		JRootPane root = ((RootPaneContainer) window).getRootPane();
		InputMap keys = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "dlgOk");
		keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "dlgCancel");
		root.getActionMap().put("dlgOk", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				ok.doClick();
			}
		});
		root.getActionMap().put("dlgCancel", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				cancel.doClick();
			}
		});
	}
}
