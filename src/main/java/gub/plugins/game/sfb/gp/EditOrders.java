/*
 * Shows the given orders, or empty text for null, in a word-wrapping area; OK stores the text in
 * orders, Cancel leaves orders null, and either closes the dialog.
 */
package gub.plugins.game.sfb.gp;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Modal editor of a launched unit's special orders; it returns from the constructor when closed.
 */
public class EditOrders extends JDialog implements ActionListener
{
	JTextArea text;
	/**
	 * Stays null unless OK is pressed, which is how callers tell a cancel from an empty edit.
	 */
	String orders;

	public EditOrders(Frame frame, String title, String orders)
	{
		super(frame, title, true);
		text = new JTextArea(orders == null ? "" : orders, 6, 30);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		JPanel buttons = UIUtil.getOkCancelButtons(this, this);
		if (buttons != null)
			getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		UIUtils.centerDialog(this);
		setVisible(true);
	}

	/** The orders as edited, null when cancelled. */
	public String getOrders()
	{
		return orders;
	}

	public void actionPerformed(ActionEvent e)
	{
		if ("OK".equals(e.getActionCommand()))
			orders = text.getText();
		if ("OK".equals(e.getActionCommand()) || "CANCEL".equals(e.getActionCommand()))
			dispose();
	}
}
