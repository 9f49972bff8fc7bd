/*
 * An alarm that goes off when the game reaches a chosen turn and impulse. Registering it with an
 * AlarmController adds it as a board listener on that controller's game controller, and
 * unregistering removes it. Each board event is handed to the inherited testCriteriaAndDisplay,
 * and the ImpulseAlarmCriteria decides which event counts as a match. The nested dialog fills that
 * criteria from two spinners that count impulses from 1, and it stores the impulse counted from 0.
 */
package gub.plugins.game.sfb.alarm;

import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmEditDlg;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import pd.pfranz.ui.UIUtil;

/**
 * Goes off when the game reaches a turn and impulse (an ImpulseAlarmCriteria). While registered
 * it listens to the board events, where the board announces each impulse change.
 */
public class ImpulseAlarm extends Alarm implements BoardListener {
	private static final long serialVersionUID = 6124190863071838817L;

	public ImpulseAlarm() {
		// Passes alarm type 2 to Alarm. Subclasses can give their own type through the protected
		// constructor.
		super((short)2);
	}

	protected ImpulseAlarm(short type) {
		super(type);
	}

	public void registeredHandler(AlarmController ac) {
		// The listener is added after the base registration, and it is removed in
		// unregisteredHandler before the base cleanup, so the two steps mirror each other.
		super.registeredHandler(ac);
		ac.getGameController().addBoardListener(this);
	}

	public void unregisteredHandler(AlarmController ac) {
		// Without this removal the game controller would keep sending board events to an alarm
		// that is no longer registered.
		ac.getGameController().removeBoardListener(this);
		super.unregisteredHandler(ac);
	}

	public void boardEvent(BoardEvent evt) {
		// Every board event arrives here, not only impulse changes. The filtering is done in
		// ImpulseAlarmCriteria.match, which checks the attribute and the new value.
		testCriteriaAndDisplay(evt);
	}

	public AlarmEditDlg editDialog(Frame frame, AlarmController ac) {
		return new ImpulseAlarmDlg(frame, this, ac);
	}

	/** "Impulse turn.impulse: " and the message, as getMessage gives it. */
	public String toString() {
		// With no criteria and no message the result is an empty string. With only a message, the
		// message is shown without the "Impulse" prefix.
		String when = (getCriteria() == null) ? "" : "Impulse " + getCriteria() + ": ";
		return when + ((getMessage() == null) ? "" : getMessage());
	}

	/**
	 * Edits the turn, the impulse (as the user counts them) and the message.
	 */
	static class ImpulseAlarmDlg extends AlarmEditDlg implements ActionListener {
		JSpinner turn;
		JSpinner impulse;
		JTextField message;

		ImpulseAlarmDlg(Frame frame, Alarm alarm, AlarmController ac) {
			super(frame, "Impulse Alarm", alarm, ac);
		}

		protected void init(Alarm alarm) {
			SFBGameBoardAttributes.TurnImpulse ti;
			// An existing alarm reopens on its own turn and impulse. A new alarm starts at the
			// game's current one, which requires the game plugin to be an SFBPlugin.
			if (alarm.getCriteria() != null)
				ti = ((ImpulseAlarmCriteria)alarm.getCriteria()).getTurnImpulse();
			else
				ti = ((SFBPlugin)getAlarmController().getGameController().getGamePlugin()).getCurrentTurnImpulse();
			// The spinners use the user counts, starting at 1. The starting values must lie inside
			// these ranges, or SpinnerNumberModel throws IllegalArgumentException.
			turn = new JSpinner(new SpinnerNumberModel(ti.getUserTurn(), 1, 999, 1));
			impulse = new JSpinner(new SpinnerNumberModel(ti.getUserImpulse(), 1, SFBPlugin.NUM_OF_IMPULSES, 1));
			message = new JTextField(alarm.getMessage() == null ? "" : alarm.getMessage(), 25);

			JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
			fields.add(new JLabel("Turn:"));
			fields.add(turn);
			fields.add(new JLabel("Impulse:"));
			fields.add(impulse);
			fields.add(new JLabel("Message:"));
			fields.add(message);

			JPanel buttons = UIUtil.getOkCancelButtons(this, this);

			getContentPane().add(fields, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setLocationRelativeTo(getOwner());
		}

		public void actionPerformed(ActionEvent e) {
			if ("OK".equals(e.getActionCommand())) {
				// A blank message returns before dispose, so the dialog stays open and the alarm
				// is left unchanged.
				if (message.getText().trim().length() == 0) {
					JOptionPane.showMessageDialog(this, "You must specify a notification message.");
					return;
				}
				alarm.setMessage(message.getText());
				// The impulse is converted back to a count from 0, so picking impulse 1 stores 0.
				// The turn is passed on unchanged.
				alarm.setCriteria(new ImpulseAlarmCriteria(new SFBGameBoardAttributes.TurnImpulse(
						((Number)turn.getValue()).intValue(), ((Number)impulse.getValue()).intValue() - 1)));
				// Only a valid OK clears wasCancelled. Cancel or closing the window leaves the
				// value AlarmEditDlg set.
				wasCancelled = false;
			}
			// Reached for OK and for any other command such as Cancel, so the dialog always closes
			// here.
			dispose();
		}
	}
}
