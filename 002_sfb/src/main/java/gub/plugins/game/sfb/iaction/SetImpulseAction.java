package gub.plugins.game.sfb.iaction;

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
 * Moves the game to a given impulse. The impulse is held as one number, turn * NUM_OF_IMPULSES +
 * impulse, so every client carrying out its own copy lands on the same impulse.
 */
public class SetImpulseAction extends ImpulseAction {
	static final long serialVersionUID = -2871935404632251748L;

	int absImpulse = -1;
	/** The user's turn number minus the stored one, for the turn shown in the UI. */
	transient int turnOffset;

	/** For the activity dialog: the impulse is chosen in the UI, starting at the next one. */
	public SetImpulseAction() {
	}

	public SetImpulseAction(int absImpulse) {
		this.absImpulse = absImpulse;
	}

	public int getImpulse() {
		return absImpulse;
	}

	public SFBGameBoardAttributes.TurnImpulse getTurnImpulse() {
		return new SFBGameBoardAttributes.TurnImpulse(absImpulse / SFBPlugin.NUM_OF_IMPULSES, absImpulse % SFBPlugin.NUM_OF_IMPULSES);
	}

	public JComponent getUI(SFBGameBoardController gc) {
		if (absImpulse < 0) {
			SFBGameBoardAttributes.TurnImpulse ti = ((SFBPlugin)gc.getGamePlugin()).getCurrentTurnImpulse();
			absImpulse = ti.turn * SFBPlugin.NUM_OF_IMPULSES + ti.impulse + 1;
		}
		SFBGameBoardAttributes.TurnImpulse ti = getTurnImpulse();
		turnOffset = ti.getUserTurn() - ti.turn;
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel("Set the game to turn"));
		panel.add(new JSpinner(new SpinnerNumberModel(ti.getUserTurn(), turnOffset, 999, 1)));
		panel.add(new JLabel("impulse"));
		panel.add(new JSpinner(new SpinnerNumberModel(ti.impulse + 1, 1, SFBPlugin.NUM_OF_IMPULSES, 1)));
		return panel;
	}

	public boolean validate(SFBGameBoardController gc, JComponent ui) {
		return true;
	}

	public TextOrder save(SFBGameBoardController gc, JComponent ui, boolean privateInfo) {
		if (ui != null && ui.getComponentCount() == 4) {
			int turn = ((Number)((JSpinner)ui.getComponent(1)).getValue()).intValue() - turnOffset;
			int impulse = ((Number)((JSpinner)ui.getComponent(3)).getValue()).intValue() - 1;
			absImpulse = turn * SFBPlugin.NUM_OF_IMPULSES + impulse;
		}
		return new TextOrder("Set Impulse", "Set the game to impulse " + getTurnImpulse().toUserString());
	}

	public void execute(SFBGameBoardController gc) {
		SFBPlugin plugin = (SFBPlugin)gc.getGamePlugin();
		plugin.setTurnImpulse(getTurnImpulse(), false);
		plugin.clearImpulseStatus();
		plugin.clearCurrentSegment();
	}
}
