/*
 * Checks that ImpulseAlarmCriteria matches only board attribute events for
 * SFBGameBoard.TURN_IMPULSE that carry its own turn and impulse. It also checks that
 * ChangeSpeedAlarm keeps one entry per ship id and builds its message from those entries.
 */
package gub.plugins.game.sfb.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gub.event.BoardEvent;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGameBoardAttributes.TurnImpulse;

import org.junit.Test;

public class ImpulseAlarmTest
{
	static BoardEvent impulseEvent(String attribute, TurnImpulse ti)
	{
		// The TurnImpulse travels as the event's data, and the attribute name is set separately
		// because the criteria checks both.
		BoardEvent e = new BoardEvent(null, "MsgBoardSetAttribute", null, ti);
		e.setAttribute(attribute);
		return e;
	}

	@Test
	public void criteriaMatchesOnlyItsImpulse()
	{
		ImpulseAlarmCriteria crit = new ImpulseAlarmCriteria(new TurnImpulse(2, 7));
		assertTrue(crit.match(null, impulseEvent(SFBGameBoard.TURN_IMPULSE, new TurnImpulse(2, 7))));
		assertFalse(crit.match(null, impulseEvent(SFBGameBoard.TURN_IMPULSE, new TurnImpulse(1, 7))));
		assertFalse(crit.match(null, impulseEvent("SFB.other", new TurnImpulse(2, 7))));
	}

	@Test
	public void shipsShareOneSpeedAlarm()
	{
		ChangeSpeedAlarm alarm = new ChangeSpeedAlarm();
		alarm.addShip(new ChangeSpeedAlarm.ShipSpeed("CA", "1", 24));
		alarm.addShip(new ChangeSpeedAlarm.ShipSpeed("DD", "2", 16));
		// Id "1" again replaces the first CA entry, so the count stays at 2, and the message lists
		// CA after DD with its new speed of 20.
		alarm.addShip(new ChangeSpeedAlarm.ShipSpeed("CA", "1", 20));
		assertEquals(2, alarm.getNumOfShipSpoeds());
		assertEquals("Speed changes next impulse: DD to 16, CA to 20", alarm.getMessage());

		alarm.deleteShip("2");
		// Ships are removed by id, and removing both leaves the alarm empty.
		alarm.deleteShip("1");
		assertEquals(0, alarm.getNumOfShipSpoeds());
	}
}
