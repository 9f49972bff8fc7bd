package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import pd.sgbeal.ui.UIUtils;

/**
 * Window in which a player writes his fire orders for a simultaneous fire decision. It ends with
 * action code FIRE (with the orders), NO_FIRE or CANCEL_DLG, and hands over to the plugin's
 * endFireDlg when it closes.
 */
public class FireDecisionDlg extends DecisionDlg implements ActionListener {
	/**
	 * Action codes used with DecisionDlg's CANCEL_DLG.
	 */
	public static final int NO_FIRE = 2;
	public static final int FIRE = 3;

	static final String ACTION_FIRE = "ACTION_FIRE";
	static final String ACTION_NO_FIRE = "ACTION_NO_FIRE";
	static final String ACTION_CANCEL = "ACTION_CANCEL";

	protected SFBPlugin plugin;
	protected JTextArea fireOrders = new JTextArea(6, 40);
	protected String fireOrder = "";

	public FireDecisionDlg(SFBPlugin plugin) {
		// Not modal; the title keeps the impulse current when the dialog opened.
		super(plugin.getGameBoard().notifyFrame(), "Fire Decision (Impulse " + plugin.getCurrentTurnImpulse().toUserString() + ")", false);
		this.plugin = plugin;
		// Closing the window without a button counts as a cancel.
		setActionCode(CANCEL_DLG);

		fireOrders.setLineWrap(true);
		fireOrders.setWrapStyleWord(true);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		addButton(buttons, "Fire", 'F', ACTION_FIRE);
		addButton(buttons, "No Fire", 'N', ACTION_NO_FIRE);
		addButton(buttons, "Cancel", 'C', ACTION_CANCEL);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel("Enter Fire Orders:"), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(fireOrders), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		UIUtils.centerFrame(this);
	}

	void addButton(JPanel panel, String label, char mnemonic, String cmd) {
		JButton btn = new JButton(label);
		btn.setMnemonic(mnemonic);
		btn.setActionCommand(cmd);
		btn.addActionListener(this);
		panel.add(btn);
	}

	/** The orders written; empty unless the player fired. */
	public String getFireOrder() {
		return fireOrder;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (ACTION_FIRE.equals(cmd)) {
			// Blank orders keep the dialog open with an error, so FIRE always comes with text.
			String text = fireOrders.getText().trim();
			if (text.length() == 0) {
				JOptionPane.showMessageDialog(this, "Please enter fire orders or press 'No Fire'.", "User Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			fireOrder = text;
			setActionCode(FIRE);
		} else if (ACTION_NO_FIRE.equals(cmd)) {
			// No Fire always leaves the orders empty.
			fireOrder = "";
			setActionCode(NO_FIRE);
		} else {
			// Any other command, including Cancel, is a cancel.
			setActionCode(CANCEL_DLG);
		}
		// Every path that sets a code closes the dialog, which calls endFireDlg only once.
		closeDlg();
	}

	public void closeDlg() {
		// Cleared first, so a second close (e.g. the window closing after a button) does nothing.
		SFBPlugin p = plugin;
		plugin = null;
		// The window is closed before the plugin is told.
		super.closeDlg();
		if (p != null)
			p.endFireDlg();
	}
}
