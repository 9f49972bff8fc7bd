/*
 * Holds the target TurnImpulse of an ImpulseAlarm. match is a stateless test on each event, and
 * toString supplies the text the alarm shows in front of its message.
 */
package gub.plugins.game.sfb.alarm;

import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmCriteria;
import gub.event.BaseGUBEvent;
import gub.event.BoardEvent;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGameBoardAttributes;

/**
 * Matches when the game reaches one turn and impulse: the board event setting
 * SFBGameBoard.TURN_IMPULSE to that TurnImpulse.
 */
public class ImpulseAlarmCriteria extends AlarmCriteria {
	private static final long serialVersionUID = -1707381093254926377L;

	SFBGameBoardAttributes.TurnImpulse turnImpulse;

	public ImpulseAlarmCriteria(SFBGameBoardAttributes.TurnImpulse turnImpulse) {
		this.turnImpulse = turnImpulse;
	}

	public SFBGameBoardAttributes.TurnImpulse getTurnImpulse() {
		return turnImpulse;
	}

	public boolean match(Alarm alarm, BaseGUBEvent event) {
		// equals is called on the stored value, so turnImpulse must not be null. A null or
		// different new value just fails the match.
		return event instanceof BoardEvent && SFBGameBoard.TURN_IMPULSE.equals(((BoardEvent)event).getAttribute())
				&& turnImpulse.equals(event.getNewValue());
	}

	public String toString() {
		return turnImpulse.toUserString();
	}
}
