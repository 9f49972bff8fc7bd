/*
 * Modeless feedback dialog that sends a summary and a free-text description through
 * GUB.sendBugReport when OK is pressed; Cancel or the close button just disposes it.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Feedback / bug report: a summary and a description, sent with the debug logs and settings by
 * GUB.sendBugReport. Modeless; it shows itself.
 */
public class FeedbackDlg extends JDialog implements ActionListener
{
	JTextField summary = new JTextField(40);
	JTextArea description = new JTextArea();

	public FeedbackDlg(Frame owner, String title, Dimension initSize)
	{
		super(owner, title, false);
		JPanel top = new JPanel(new BorderLayout());
		top.add(new JLabel("Summary: "), BorderLayout.WEST);
		top.add(summary, BorderLayout.CENTER);
		description.setLineWrap(true);
		description.setWrapStyleWord(true);
		JPanel center = new JPanel(new BorderLayout());
		center.add(new JLabel("Description (what you did, what happened, what you expected):"), BorderLayout.NORTH);
		center.add(new JScrollPane(description), BorderLayout.CENTER);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(initSize);
		UIUtils.centerDialog(this);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if ("OK".equals(e.getActionCommand())) {
			// A blank or all-space summary keeps the dialog open with a warning, and nothing is
			// sent.
			if (summary.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(this, "Please enter a summary.");
				return;
			}
			// The report is sent on the event thread, so the wait cursor shows until sendBugReport
			// returns and the dialog is disposed.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Only the summary is trimmed; the description goes as typed.
			GUB.sendBugReport(summary.getText().trim(), description.getText());
		}
		dispose();
	}
}
