package gub.plugins.game.starmada_nova.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Asks for the label and the starting speed of a new moving piece.
 */
public class StarmadaMovingPromptDlg extends GamePiecePromptDlg
{
	/**
	 * Made in getAdditionalFields, which runs inside the super constructor, so it has no
	 * initializer (one would overwrite it afterwards).
	 */
	JTextField speedField;


	public StarmadaMovingPromptDlg (Frame frame, String title, GameController gc, GamePiece gp)
	{
		super (frame, title, gc, gp);
	}


	/**
	 * Assumes the piece's attributes are moving attributes; otherwise this throws
	 * ClassCastException.
	 */
	protected StarmadaMovingGamePieceAttributes getMovingAttributes()
	{
		return (StarmadaMovingGamePieceAttributes)gp.getAttributeObject();
	}

	protected JComponent getAdditionalFields()
	{
		// Starts with the current speed, in a field three columns wide.
		speedField = new JTextField ("" + getMovingAttributes().getCurrentSpeed(), 3);
		return addField ("Speed: ", speedField);
	}	/*end getAdditionalFields*/


	/**
	 * A speed that is not a whole number keeps the dialog open.
	 */
	public void handleOk (ActionEvent e)
	{
		int speed;
		try
		{
			// Parsed before the superclass accepts the dialog. parseInt takes a leading sign, so a
			// negative speed is accepted.
			speed = Integer.parseInt (speedField.getText().trim());
		}
		catch (NumberFormatException nfe)
		{
			JOptionPane.showMessageDialog (this, "The speed needs to be a whole number.");
			return;
		}
		super.handleOk (e);
		// The speed is stored only when the dialog was not cancelled.
		if (!wasCancelled())
			getMovingAttributes().setCurrentSpeed (speed);
	}	/*end handleOk*/
}
