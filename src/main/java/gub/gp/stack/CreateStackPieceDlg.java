/*
 * Modal dialog that asks for a new stack piece's name and for its definition, chosen from the
 * GamePieceDefinition list passed in. The constructor builds the form and shows it. Because the
 * dialog is modal, show() blocks until the dialog is disposed, so a caller should read
 * wasCancelled, getPieceName and getDefinition only after the constructor returns.
 */
package gub.gp.stack;

import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class CreateStackPieceDlg extends JDialog implements ActionListener
{
	JTextField name;
	JComboBox defs;
	/**
	 * Starts true, so closing the window any way other than the OK button counts as a cancel.
	 */
	boolean wasCancelled=true;
	
	public CreateStackPieceDlg(Frame frame, String title, List defs) 
	{
		super(frame, title, true);
		init(defs);
	}
	
	protected void init(List defs)
	{
		// The typed array makes toArray throw ArrayStoreException if the list holds anything other
		// than GamePieceDefinition objects.
		GamePlugin.GamePieceDefinition[] list = (GamePlugin.GamePieceDefinition[]) defs.toArray(new GamePlugin.GamePieceDefinition[0]);
		this.defs = new JComboBox(list);
		name = new JTextField(50);
		
		BoxLayout layout = new BoxLayout(getContentPane(), BoxLayout.Y_AXIS);
		
		getContentPane().setLayout(layout);
		getContentPane().add(createLabelPanel('N',"Name:",name));
		getContentPane().add(createLabelPanel('T',"Type:",this.defs));
		getContentPane().add(UIUtil.getOkCancelButtons(this, this));
		pack();
		UIUtils.centerDialog(this);
		show();
	}

	public void actionPerformed(ActionEvent ae)
	{
		// Only the OK command clears the flag. Both buttons dispose the dialog, which lets the
		// blocked show() call return.
		if (ae.getActionCommand().equals("OK")) wasCancelled = false;
		dispose();
	}

	public boolean wasCancelled() {return wasCancelled;}
	public String getPieceName() {return name.getText();}
	public GamePlugin.GamePieceDefinition getDefinition() {return (GamePlugin.GamePieceDefinition) defs.getSelectedItem();}
	
	/**
	 * Puts the label west of the component and ties the mnemonic to it, so pressing Alt with ch
	 * moves focus to comp.
	 */
	protected JPanel createLabelPanel(char ch, String name, JComponent comp)
	{
		JPanel panel = new JPanel(new BorderLayout());
		JLabel label = new JLabel(name);
		label.setLabelFor(comp);
		label.setDisplayedMnemonic(ch);
		panel.add(label, BorderLayout.WEST);
		panel.add(comp, BorderLayout.CENTER);
		return panel;
	}
}
