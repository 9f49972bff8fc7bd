package gub;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Shows a message to confirm with OK or Cancel, and a "do not show this again" choice. Modal;
 * the caller shows it with setVisible(true) and reads the answers afterwards.
 */
public class DlgMessageConfirmation extends JDialog implements ActionListener
{
	JCheckBox doNotShow = new JCheckBox("Do not show this in future");
	boolean cancelled = true;

	public DlgMessageConfirmation(Frame owner, String title, String message)
	{
		super(owner, title, true);
		// Gives one row per line plus one, at most 20: a three-line message gets 4 rows, and
		// longer text scrolls.
		JTextArea text = new JTextArea(message, Math.min(20, message.split("\n").length + 1), 50);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		JPanel south = new JPanel(new BorderLayout());
		south.add(doNotShow, BorderLayout.NORTH);
		south.add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		pack();
		UIUtils.centerDialog(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Any command other than "OK" counts as cancel.
		cancelled = !"OK".equals(e.getActionCommand());
		dispose();
	}

	/** True unless OK was pressed (also when the window was closed). */
	public boolean wasCancelled()
	{
		return cancelled;
	}

	public boolean isDoNotShowInFuture()
	{
		return doNotShow.isSelected();
	}
}
