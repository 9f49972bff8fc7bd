/*
 * Lets the user edit one unit's free-text status and its condition percentage in a modal dialog.
 * The constructor builds and shows the dialog, so show() blocks until the user presses OK or
 * Cancel. Only OK copies the field values back into the piece, and either button disposes the
 * dialog.
 */
package gub.plugins.game.sfb_campaign;

import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;

public class ChangeStatusDlg extends JDialog implements ActionListener
{
	public ChangeStatusDlg(Frame frame,String title,UnitGamePiece gp)
	{
		super(frame, title, true);
		this.gp = gp;
		init();
	}

	/**
	 * The condition choices are the strings 0 to 100. A stored condition outside that range
	 * matches no item, so the combo keeps its initial selection of 0, and pressing OK would save
	 * 0.
	 */
	protected void init()
	{
		status = new JTextField(10);
		status.setText(gp.getStatus());
		Vector vec = new Vector();
		for (int i = 0; i < 101; i++)
			vec.addElement(""+i);
		condition = new JComboBox(vec);
		condition.setSelectedItem(""+gp.getCondition());

		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
		JPanel panel1 = new JPanel();
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
		JPanel panel2 = new JPanel();
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
		outerPanel.add(panel1);
		outerPanel.add(panel2);

		panel1.add(new JLabel("Status: "));
		panel1.add(status);

		panel2.add(new JLabel("Condition (%): "));
		panel2.add(condition);

		panel1 = new JPanel(new BorderLayout());
		panel1.add(outerPanel, BorderLayout.NORTH);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel1, BorderLayout.CENTER);
		panel2 = new JPanel(new BorderLayout());
		panel2.add(UIUtil.getVerticalOkCancelButtons(this, this), BorderLayout.NORTH);
		getContentPane().add(panel2, BorderLayout.EAST);

		pack();
        show();
	}

	@Override
    public void actionPerformed(ActionEvent e)
	{
		// Any command other than OK, such as Cancel, leaves the piece unchanged.
		if (e.getActionCommand().equals("OK"))
		{
			gp.setStatus(status.getText());
			gp.setCondition(Integer.valueOf((String)condition.getSelectedItem()));
		}
		dispose();
	}

	JTextField status;
	JComboBox condition;
	UnitGamePiece gp;
}
