package gub.board.alarm;

import gub.GameController;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a game's alarms. The alarms themselves live in the game board, so they are saved and
 * loaded with the game; the controller registers them so they can listen for events.
 */
public class AlarmController {
	GameController gc;

	public AlarmController(GameController gc) {
		this.gc = gc;
	}

	public GameController getGameController() {
		return gc;
	}

	/** The board's alarm list itself. */
	public List getAlarms() {
		// Created on first use and stored in the board, so later calls and saving see the same
		// list.
		ArrayList alarms = gc.getGameBoard().getAlarms();
		if (alarms == null) {
			alarms = new ArrayList();
			gc.getGameBoard().setAlarms(alarms);
		}
		return alarms;
	}

	public void addAlarm(Alarm alarm) {
		getAlarms().add(alarm);
		// Added first, so the alarm is already in the list when it starts listening.
		alarm.registeredHandler(this);
	}

	public void deleteAlarm(Alarm alarm) {
		// Only an alarm that was in the list is unregistered, so deleting it twice calls
		// unregisteredHandler once.
		if (getAlarms().remove(alarm)) {
			alarm.unregisteredHandler(this);
		}
	}

	/**
	 * Registers every alarm on the board, e.g. after a game is loaded.
	 */
	public void registerAlarms() {
		List alarms = getAlarms();
		// Calls registeredHandler on every alarm, whether or not it is registered already.
		for (int i = 0; i < alarms.size(); i++) {
			((Alarm)alarms.get(i)).registeredHandler(this);
		}
	}

	/**
	 * The alarms whose key is key; an empty list if there are none.
	 */
	public List findAlarms(String key) {
		ArrayList found = new ArrayList();
		List alarms = getAlarms();
		for (int i = 0; i < alarms.size(); i++) {
			Alarm alarm = (Alarm)alarms.get(i);
			// An alarm with a null key never matches; a null key argument throws
			// NullPointerException.
			if (key.equals(alarm.getKey())) {
				found.add(alarm);
			}
		}
		return found;
	}
}
