package gub.plugins.game.sfb.alarm;

import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmEditDlg;

import java.awt.Frame;
import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;

/**
 * Tells that bases rotate on this impulse: one alarm per turn and impulse (its key
 * "Rotate<turn>.<impulse>"), shared by every base whose rotation rate turns it there. The bases
 * make and remove these alarms, so there is no edit dialog.
 */
public class BaseRotateAlarm extends ImpulseAlarm {
	private static final long serialVersionUID = -4626153006101694630L;

	/**
	 * Holds BaseRotation entries, which are serialized with the alarm.
	 */
	Vector bases = new Vector();

	public BaseRotateAlarm() {
		// Type 4 tells this alarm from the plain impulse alarm (2) and the speed change alarm (3).
		super((short)4);
	}

	/** Adds the base, replacing an earlier entry of the same piece. */
	public void addBase(BaseRotation base) {
		// Removing first keeps at most one entry per piece id.
		deleteBase(base.id);
		bases.addElement(base);
	}

	public void deleteBase(String id) {
		// Walks backward so removing an entry does not skip the one after it.
		for (int i = bases.size() - 1; i >= 0; i--) {
			if (((BaseRotation)bases.elementAt(i)).id.equals(id))
				bases.removeElementAt(i);
		}
	}

	public int getNumOfBaseRotations() {
		return bases.size();
	}

	public AlarmEditDlg editDialog(Frame frame, AlarmController ac) {
		return null;
	}

	/** E.g. "Bases rotate this impulse: SB (rate 2)". */
	public String getMessage() {
		StringBuffer buf = new StringBuffer("Bases rotate this impulse: " + StringSplitter.join(bases, ", "));
		String msg = super.getMessage();
		// The user's own message, if any, follows on its own line.
		if (msg != null && msg.length() > 0)
			buf.append("\n").append(msg);
		return buf.toString();
	}

	public static class BaseRotation implements Serializable {
		private static final long serialVersionUID = 5064829541213355707L;

		String label;
		String id;
		int rate;

		public BaseRotation(String label, String id, int rate) {
			this.label = label;
			this.id = id;
			this.rate = rate;
		}

		public String toString() {
			return label + " (rate " + rate + ")";
		}
	}
}
