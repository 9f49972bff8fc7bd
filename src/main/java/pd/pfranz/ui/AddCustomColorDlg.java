/*
 * Gathers a color from the chooser and a trimmed name from the text field. The OK and Cancel
 * buttons both call actionPerformed, which sets the cancelled flag and then disposes the dialog,
 * so callers read the getters after the constructor returns.
 */
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.sgbeal.ui.UIUtils;

/**
 * Modal dialog that asks for a new named color. The constructor returns once the dialog is
 * closed; OK with an empty name counts as cancelled.
 */
public class AddCustomColorDlg extends JDialog implements ActionListener
{
	JTextField name = new JTextField(20);
	JColorChooser chooser = new JColorChooser();
	/**
	 * Starts true because closing the window by its frame fires no action event, and that close
	 * must count as a cancel.
	 */
	boolean cancelled = true;

	public AddCustomColorDlg(Frame owner)
	{
		super(owner, "Add Color", true);
		JPanel south = new JPanel(new BorderLayout());
		south.add(UIUtil.addField("Color Name: ", name), BorderLayout.CENTER);
		south.add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(chooser, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		UIUtils.centerDialog(this);
		// Because the dialog is modal, this call blocks until dispose(), so it has to come last.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		// The command is either "OK" or "CANCEL", as set by UIUtil.createOkCancel. A name of only
		// spaces trims to empty and so also counts as cancelled.
		cancelled = !e.getActionCommand().equals("OK") || getColorName().length() == 0;
		dispose();
	}

	public boolean wasCancelled()
	{
		return cancelled;
	}

	public String getColorName()
	{
		return name.getText().trim();
	}

	public Color getChooseColor()
	{
		return chooser.getColor();
	}
}
