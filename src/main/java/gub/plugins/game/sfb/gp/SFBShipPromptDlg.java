package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Asks for the settings of a new ship: those of a moving unit, and whether its points of turn and
 * slip are tracked with counters.
 */
public class SFBShipPromptDlg extends SFBMovingPromptDlg
{
	// made in getAdditionalFields, which runs inside the super constructor: no initializer
	JCheckBox trackLocation;

	public SFBShipPromptDlg(Frame frame, String title, GameController gc, GamePiece gp)
	{
		super(frame, title, gc, gp);
	}

	protected JComponent getAdditionalFields()
	{
		// gp must be an SFBShipGamePiece. The check box starts from the piece's current tracking
		// setting.
		trackLocation = new JCheckBox("Track Point of Turn/Slip", ((SFBShipGamePiece)gp).getTrackLocation());
		return addSuperComponent(super.getAdditionalFields(), trackLocation);
	}

	public void handleOk(ActionEvent e)
	{
		// The superclass applies the moving-unit settings first. The ship's flag is written only
		// when the dialog was not cancelled.
		super.handleOk(e);
		if (!wasCancelled())
			((SFBShipGamePiece)gp).setTrackLocation(trackLocation.isSelected());
	}
}
