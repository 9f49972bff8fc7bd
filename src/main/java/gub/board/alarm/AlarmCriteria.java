package gub.board.alarm;

import gub.event.BaseGUBEvent;

import java.io.Serializable;

/**
 * The condition under which an alarm goes off, tested against each event the alarm receives.
 */
public abstract class AlarmCriteria implements Serializable {
	private static final long serialVersionUID = -4530806389431180719L;

	/**
	 * Called for every event the alarm receives; false keeps the alarm quiet.
	 */
	public abstract boolean match(Alarm alarm, BaseGUBEvent event);
}
