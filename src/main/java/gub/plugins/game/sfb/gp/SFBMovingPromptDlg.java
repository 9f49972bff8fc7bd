package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SpeedPlot;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the label, facing, speed and speed plot of a new moving unit. With a speed plot
 * ("10,20@9": speed 10, 20 from impulse 9) the unit takes the plotted speed of the current impulse
 * and follows the plot from impulse to impulse; otherwise it keeps the speed given.
 */
public class SFBMovingPromptDlg extends GamePiecePromptDlg
{
	/**
	 * The index in this array is the facing number the piece stores, so "A" is facing 0.
	 */
	static final String[] FACINGS = { "A", "B", "C", "D", "E", "F" };

	// made in getAdditionalFields, which runs inside the super constructor: no initializers
	JComboBox facing;
	JTextField speed;
	JTextField speedPlot;

	public SFBMovingPromptDlg(Frame frame, String title, GameController gc, GamePiece gp)
	{
		super(frame, title, gc, gp);
	}

	protected SFBMovingGamePiece getMovingPiece()
	{
		return (SFBMovingGamePiece)gp;
	}

	protected JComponent getAdditionalFields()
	{
		facing = new JComboBox(FACINGS);
		// This works because the stored facing is used directly as an index into FACINGS.
		facing.setSelectedIndex(getMovingPiece().getFacing());
		speed = new JTextField("" + getMovingPiece().getActualSpeed(), 3);
		speedPlot = new JTextField(getMovingPiece().getSpeedPlot(), 12);
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(addField("Facing: ", facing));
		panel.add(addField("Speed: ", speed));
		panel.add(addField("Speed Plot (e.g. 10,20@9): ", speedPlot));
		return panel;
	}

	/** The impulse of the turn the game is in, 1 to 32. */
	int getUserImpulse()
	{
		// Without a game or an SFB board, the first impulse, 1, is assumed.
		if (game != null && game.getGameBoard() instanceof SFBGameBoard)
			return ((SFBGameBoard)game.getGameBoard()).getCurrentTurnImpulse().getUserImpulse();
		return 1;
	}

	/** A speed that is not a whole number or a plot that cannot be read keeps the dialog open. */
	public void handleOk(ActionEvent e)
	{
		int value;
		String plot = speedPlot.getText().trim();
		try
		{
			value = Integer.parseInt(speed.getText().trim());
			if (plot.length() > 0)
			{
				int plotted = new SpeedPlot(plot).getSpeed(getUserImpulse());
				// Integer.MIN_VALUE from getSpeed is handled like a plot that cannot be read.
				if (plotted == Integer.MIN_VALUE)
					throw new NumberFormatException();
				// A readable plot overrides the typed speed, but the typed speed must still be a
				// whole number.
				value = plotted;
			}
		}
		catch (NumberFormatException nfe)
		{
			JOptionPane.showMessageDialog(this, "The speed needs to be a whole number and the speed plot speeds like 10,20@9.");
			return;
		}
		// Runs only after both inputs are read, so a rejected entry leaves the piece unchanged.
		super.handleOk(e);
		if (wasCancelled())
			return;
		getMovingPiece().setFacing(facing.getSelectedIndex());
		// The plot is only written when it differs from the stored one.
		if (!plot.equals(getMovingPiece().getSpeedPlot()))
			getMovingPiece().setSpeedPlot(plot);
		getMovingPiece().setActualSpeed(value);
	}
}
