/*
 * A modeless dialog with three spinners. On Roll, or on Enter since Roll is the default button, it
 * reads the number of rolls, the dice per roll and the sides per die and passes them to the game
 * plugin's rollDice. The dialog stays open after each roll and hides rather than closing, so it
 * can be shown again with the same values.
 */
package gub.board;

import gub.GameController;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Rolls dice for everyone in the room: each roll is the total of the chosen number of dice, and
 * the plugin sends the results to the chat.
 */
public class RollDiceDlg extends JDialog implements ActionListener, RestoreSavePosition {
	GameController gc;
	/**
	 * The ranges are 1 to 20 rolls, 1 to 20 dice and 2 to 100 sides. The defaults give one roll of
	 * two six-sided dice.
	 */
	JSpinner rolls = new JSpinner(new SpinnerNumberModel(1, 1, 20, 1));
	JSpinner dice = new JSpinner(new SpinnerNumberModel(2, 1, 20, 1));
	JSpinner sides = new JSpinner(new SpinnerNumberModel(6, 2, 100, 1));

	public RollDiceDlg(JFrame owner, GameController gc) {
		super(owner, "Roll Dice", false);
		this.gc = gc;
		JPanel fields = new JPanel(new GridLayout(3, 2, 4, 4));
		fields.add(new JLabel("Number of rolls:"));
		fields.add(rolls);
		fields.add(new JLabel("Dice per roll:"));
		fields.add(dice);
		fields.add(new JLabel("Sides per die:"));
		fields.add(sides);
		JButton roll = new JButton("Roll");
		roll.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(roll);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(roll);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
	}

	public String getWindowName() {
		return "RollDiceDlg";
	}

	public void actionPerformed(ActionEvent e) {
		// Integer-based SpinnerNumberModels hold Integer values, so these casts hold. The values
		// are read at the moment of the click.
		gc.getGamePlugin().rollDice(((Integer)rolls.getValue()).intValue(),
				((Integer)dice.getValue()).intValue(), ((Integer)sides.getValue()).intValue());
	}
}
