package gub.plugins.game.sfb.tools;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Non-modal note shown while a ship is imported box by box: it names the refit being filled and
 * the box the next click on the SSD image places.
 */
public class AbbrevImportBoxDlg extends JDialog
{
	JLabel refit = new JLabel();
	JLabel boxType = new JLabel();

	public AbbrevImportBoxDlg(Frame owner)
	{
		// Non-modal, so the user can still click on the SSD image while the note is open.
		super(owner, "Import Ship", false);
		JPanel panel = new JPanel(new GridLayout(3, 1));
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		panel.add(refit);
		panel.add(boxType);
		panel.add(new JLabel("Click on the image where the box goes."));
		setContentPane(panel);
		// Set before pack so the first size already fits the prefixes.
		setRefit("");
		setBoxType("");
		pack();
		setLocationRelativeTo(owner);
		// Closing the note does not end the import.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	public void setRefit(String name)
	{
		refit.setText("Refit: " + name);
	}

	public void setBoxType(String label)
	{
		boxType.setText("Place box: " + label);
		// Repacks because the label width changes with each box; setRefit does not repack.
		pack();
	}
}
