package gub.plugins.game.sfb.iaction;

import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBGameBoardController;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Moves the game to a given impulse. The impulse is held as its number counted over the game,
 * (turn - 1) * NUM_OF_IMPULSES + impulse, so every client carrying out its own copy lands on the
 * same impulse.
 */
public class SetImpulseAction extends ImpulseAction {
	static final long serialVersionUID = -2871935404632251748L;

	/**
	 * -1 means not chosen yet; getUI then fills in the board's next impulse.
	 */
	int impulseNumber = -1;

	/** For the activity dialog: the impulse is chosen in the UI, starting at the next one. */
	public SetImpulseAction() {
	}

	public SetImpulseAction(int impulseNumber) {
		this.impulseNumber = impulseNumber;
	}

	public SFBGameBoardAttributes.TurnImpulse getTurnImpulse() {
		// The impulse within the turn is zero-based: number 0 is turn 1 impulse 0, and number
		// NUM_OF_IMPULSES is turn 2 impulse 0.
		return new SFBGameBoardAttributes.TurnImpulse(impulseNumber / SFBPlugin.NUM_OF_IMPULSES + 1, impulseNumber % SFBPlugin.NUM_OF_IMPULSES);
	}

	public JComponent getUI(SFBGameBoardController gc) {
		if (impulseNumber < 0)
			impulseNumber = ((SFBGameBoard)gc.getGameBoard()).getNextImpulse();
		SFBGameBoardAttributes.TurnImpulse ti = getTurnImpulse();
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel("Set the game to turn"));
		// The turn spinner stops at 999.
		panel.add(new JSpinner(new SpinnerNumberModel(ti.getUserTurn(), 1, 999, 1)));
		panel.add(new JLabel("impulse"));
		panel.add(new JSpinner(new SpinnerNumberModel(ti.getUserImpulse(), 1, SFBPlugin.NUM_OF_IMPULSES, 1)));
		return panel;
	}

	public boolean validate(SFBGameBoardController gc, JComponent ui) {
		return true;
	}

	public TextOrder save(SFBGameBoardController gc, JComponent ui, boolean privateInfo) {
		// Only the panel from getUI has four components, with the spinners at positions 1 and 3;
		// with any other ui the stored number stays as it is.
		if (ui != null && ui.getComponentCount() == 4) {
			int turn = ((Number)((JSpinner)ui.getComponent(1)).getValue()).intValue();
			int impulse = ((Number)((JSpinner)ui.getComponent(3)).getValue()).intValue();
			// The user's impulse starts at 1, so 1 is taken off. Example: turn 2, impulse 1 gives
			// NUM_OF_IMPULSES.
			impulseNumber = (turn - 1) * SFBPlugin.NUM_OF_IMPULSES + impulse - 1;
		}
		return new TextOrder("Set Impulse", "Set the game to impulse " + getTurnImpulse().toUserString());
	}

	public void execute(SFBGameBoardController gc) {
		((SFBGameBoard)gc.getGameBoard()).gotoImpulse(impulseNumber);
		SFBPlugin plugin = (SFBPlugin)gc.getGamePlugin();
		// Cleared after the move so the status of the impulse left behind does not carry over.
		plugin.clearImpulseStatus();
		plugin.clearCurrentSegment();
	}
}
