package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Asks for the settings of a new shuttle or fighter: those of a moving unit and its mission.
 */
public class SFBShuttlePromptDlg extends SFBMovingPromptDlg
{
	// made in getAdditionalFields, which runs inside the super constructor: no initializer
	JTextField mission;

	public SFBShuttlePromptDlg(Frame frame, String title, GameController gc, GamePiece gp)
	{
		super(frame, title, gc, gp);
	}

	protected JComponent getAdditionalFields()
	{
		// The field starts with the piece's current mission.
		mission = new JTextField(((SFBShuttleGamePiece)gp).getMission(), 12);
		return addSuperComponent(super.getAdditionalFields(), addField("Mission: ", mission));
	}

	public void handleOk(ActionEvent e)
	{
		super.handleOk(e);
		// The mission is stored, trimmed, only after the moving unit's settings are accepted.
		if (!wasCancelled())
			((SFBShuttleGamePiece)gp).setMission(mission.getText().trim());
	}
}
