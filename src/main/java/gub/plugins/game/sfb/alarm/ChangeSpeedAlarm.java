package gub.plugins.game.sfb.alarm;

import gub.GameController;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmEditDlg;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.ui.ChangeSpeedPanel;

import java.awt.Frame;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JOptionPane;

import pd.pfranz.util.StringSplitter;

/**
 * Warns, on the impulse before it, that ships change speed: one alarm per turn and impulse (its key
 * "Impulse<turn>.<impulse>"), shared by every ship whose speed plot changes there. The ships'
 * speed plots make and remove these alarms, so there is no edit dialog. It shows the player's own
 * ships in a ChangeSpeedPanel, where their plots can still be changed.
 */
public class ChangeSpeedAlarm extends ImpulseAlarm {
	private static final long serialVersionUID = 2816604151520117410L;

	Vector ships = new Vector();

	public ChangeSpeedAlarm() {
		// Type 3 tells this alarm from the plain impulse alarm (2) and the base rotation alarm
		// (4).
		super((short)3);
	}

	/** Adds the ship, replacing an earlier entry of the same piece. */
	public void addShip(ShipSpeed ship) {
		// Removing first keeps at most one entry per piece id, with the latest speed.
		deleteShip(ship.id);
		ships.addElement(ship);
	}

	public void deleteShip(String id) {
		// Walks backward so removing an entry does not skip the one after it.
		for (int i = ships.size() - 1; i >= 0; i--) {
			if (((ShipSpeed)ships.elementAt(i)).id.equals(id))
				ships.removeElementAt(i);
		}
	}

	public int getNumOfShipSpoeds() {
		return ships.size();
	}

	public AlarmEditDlg editDialog(Frame frame, AlarmController ac) {
		return null;
	}

	public void display(AlarmController controller) {
		GameController gc = controller.getGameController();
		Vector units = new Vector();
		for (int i = 0; i < ships.size(); i++) {
			GamePiece gp = gc.getGamePiece(((ShipSpeed)ships.elementAt(i)).id);
			// Only the local player's moving units go to the panel. Other players' ships and
			// anything else, null included, are skipped.
			if (gp instanceof SFBMovingGamePiece && gp.isLocalOwner())
				units.addElement(gp);
		}
		// The panel gets the alarm's impulse as the user counts it, from 1.
		int impulse = ((ImpulseAlarmCriteria)getCriteria()).getTurnImpulse().getUserImpulse();
		JOptionPane.showMessageDialog(gc.getGameBoard().notifyFrame(), new Object[] {getMessage(), new ChangeSpeedPanel(units, impulse)},
				"Alarm", JOptionPane.INFORMATION_MESSAGE);
	}

	/** E.g. "Speed changes next impulse: CA to 24, DD to 16". */
	public String getMessage() {
		StringBuffer buf = new StringBuffer("Speed changes next impulse: " + StringSplitter.join(ships, ", "));
		String msg = super.getMessage();
		// The user's own message, if any, follows on its own line.
		if (msg != null && msg.length() > 0)
			buf.append("\n").append(msg);
		return buf.toString();
	}

	public static class ShipSpeed implements Serializable {
		private static final long serialVersionUID = -3305468735218418226L;

		String label;
		String id;
		int speed;

		public ShipSpeed(String label, String id, int speed) {
			this.label = label;
			this.id = id;
			this.speed = speed;
		}

		public String toString() {
			return label + " to " + speed;
		}
	}
}
