/*
 * Non-modal dialog that hosts the expendables table for one unit. On OK it commits any cell still
 * being edited, stores the table's entry Vector on the piece and fires the piece's expendables
 * change. Cancel just disposes, and other commands are ignored.
 */
package gub.plugins.game.sfb_campaign;

import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class ExpendableEntryDlg extends JDialog implements ActionListener
{
	public ExpendableEntryDlg(Frame frame, String title, UnitGamePiece gp)
	{
		super(frame, title);
		init(gp);
	}

	protected void init(UnitGamePiece gp)
	{
		expPanel = new ExpendableEntryPanel(gp);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(expPanel, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		UIUtils.centerDialog(this);
        show();
	}

	@Override
    public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("OK"))
		{
			// Committing first keeps a half-typed cell value from being lost.
			expPanel.saveCurrentEdit();
			expPanel.getGamePiece().setExpendables(expPanel.getEntries());
			expPanel.getGamePiece().fireExpendablesChange();
			dispose();
		}
		else if (e.getActionCommand().equals("CANCEL"))
			dispose();

	}

	ExpendableEntryPanel expPanel;
}
