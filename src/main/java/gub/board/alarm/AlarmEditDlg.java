package gub.board.alarm;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A modal dialog editing an alarm. The subclass builds its controls in init and writes the alarm
 * only on OK, clearing wasCancelled; the caller shows the dialog and then asks isCancelled.
 */
public abstract class AlarmEditDlg extends JDialog {
	protected Alarm alarm;
	/**
	 * Starts true so closing the dialog any way but OK counts as cancel.
	 */
	protected boolean wasCancelled = true;
	AlarmController ac;

	public AlarmEditDlg(Frame owner, String title, Alarm alarm, AlarmController ac) {
		super(owner, title, true);
		this.alarm = alarm;
		this.ac = ac;
		// init runs inside this constructor, before a subclass's field initializers, so init must
		// not rely on the subclass's own fields.
		init(alarm);
	}

	protected abstract void init(Alarm alarm);

	public AlarmController getAlarmController() {
		return ac;
	}

	public boolean isCancelled() {
		return wasCancelled;
	}
}
