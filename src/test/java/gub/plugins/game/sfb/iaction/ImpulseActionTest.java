/*
 * Loads the impulse action table from the data folder and checks lookup by segment, the
 * definitions' factory, text orders and impulse counting. The lookups read static state that
 * loadImpulseActions fills, so the load must come first.
 */
package gub.plugins.game.sfb.iaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileNotFoundException;
import java.util.List;

import org.junit.Test;

public class ImpulseActionTest
{
	@Test
	public void actionsAreLoadedBySegment() throws Exception
	{
		ImpulseAction.loadImpulseActions("data/sfbol/impulse.actions");

		// Segment "6E" holds the file's only action, and "6D1.02" holds none.
		List list = ImpulseAction.getImpulseActions("6E");
		assertEquals(1, list.size());
		assertEquals(0, ImpulseAction.getImpulseActions("6D1.02").size());
		assertEquals(ImpulseAction.getAllImpulseActions().size(), 1);

		ImpulseAction.Definition def = (ImpulseAction.Definition)list.get(0);
		assertEquals("Set Impulse", def.toString());
		ImpulseAction action = def.createImpulseAction();
		assertTrue(action instanceof SetImpulseAction);
		assertTrue(def.isSame(action));
		// The empty definition matches a null action and creates no action.
		assertTrue(ImpulseAction.emptyDef.isSame(null));
		assertNull(ImpulseAction.emptyDef.createImpulseAction());
	}

	@Test(expected = FileNotFoundException.class)
	public void missingFileIsReported() throws Exception
	{
		ImpulseAction.loadImpulseActions("data/sfbol/no_such.actions");
	}

	@Test
	public void textOrderJoinsSummaryAndDetails()
	{
		// Summary and details are joined with a newline, and with no details the summary stands
		// alone.
		assertEquals("Fire\nat B", new ImpulseAction.TextOrder("Fire", "at B").getFullDetails());
		assertEquals("Fire", new ImpulseAction.TextOrder("Fire").getFullDetails());
		assertTrue(new ImpulseAction.TextOrder(" ", null).isEmpty());
	}

	@Test
	public void setImpulseActionCountsImpulsesOverTheGame()
	{
		// There are 32 impulses a turn, counted from 0: 31 is turn 1 impulse 32, and 32 rolls over
		// to turn 2 impulse 1.
		assertEquals("2.1", new SetImpulseAction(32).getTurnImpulse().toUserString());
		assertEquals("1.32", new SetImpulseAction(31).getTurnImpulse().toUserString());
	}
}
