package gub.board.alarm;

import gub.event.BaseGUBEvent;

import java.awt.Frame;
import java.io.Serializable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A notice shown to the player when an event matches the alarm's criteria. Alarms are saved with
 * the game board; a subclass listens for the events it needs while registered with an
 * AlarmController and passes them to testCriteriaAndDisplay. A non-repeating alarm deletes itself
 * after going off once. Subclasses need a no-argument constructor for AlarmDefinition.
 */
public abstract class Alarm implements Serializable {
	private static final long serialVersionUID = 2301950337214286911L;

	short type;
	String key;
	String message;
	boolean repeating;
	AlarmCriteria criteria;
	/**
	 * Not saved with the game; registerAlarms sets it again after loading through
	 * registeredHandler.
	 */
	transient AlarmController ac;

	/**
	 * @param type the type of the AlarmDefinition that creates this kind of alarm
	 */
	public Alarm(short type) {
		this.type = type;
	}

	public short getType() {
		return type;
	}

	/** The key AlarmController.findAlarms looks alarms up by. */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isRepeating() {
		return repeating;
	}

	public void setRepeating(boolean repeating) {
		this.repeating = repeating;
	}

	public AlarmCriteria getCriteria() {
		return criteria;
	}

	public void setCriteria(AlarmCriteria criteria) {
		this.criteria = criteria;
	}

	/** Null while the alarm is not registered. */
	public AlarmController getAlarmController() {
		return ac;
	}

	/**
	 * Called by the controller when the alarm is added or the game is loaded; subclasses start
	 * listening for their events here.
	 */
	public void registeredHandler(AlarmController ac) {
		this.ac = ac;
	}

	/**
	 * Called by the controller when the alarm is deleted; subclasses stop listening here.
	 */
	public void unregisteredHandler(AlarmController ac) {
		this.ac = null;
	}

	/**
	 * The dialog editing this alarm, or null when this kind of alarm has none.
	 */
	public AlarmEditDlg editDialog(Frame frame, AlarmController ac) {
		return null;
	}

	/**
	 * Shows the alarm and, unless it repeats, deletes it when the event matches the criteria. Both
	 * happen later on the event thread, so the event being delivered is not disturbed.
	 */
	public void testCriteriaAndDisplay(BaseGUBEvent event) {
		// An alarm with no criteria, or one not registered, never goes off.
		if (criteria == null || ac == null || !criteria.match(this, event)) {
			return;
		}
		// Captured now because ac may be cleared by the time the Runnable runs.
		final AlarmController controller = ac;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Deleting before the modal message clears ac, so events handled while the message
				// is open cannot set off a non-repeating alarm again.
				if (!repeating) {
					controller.deleteAlarm(Alarm.this);
				}
				display(controller);
			}
		});
	}

	/**
	 * Shows the message to the player.
	 */
	public void display(AlarmController controller) {
		// The board's notify frame owns the message so it appears over the game.
		JOptionPane.showMessageDialog(controller.getGameController().getGameBoard().notifyFrame(),
				getMessage(), "Alarm", JOptionPane.INFORMATION_MESSAGE);
	}

	public String toString() {
		// An alarm with no message shows as an empty string.
		return message == null ? "" : message;
	}
}
