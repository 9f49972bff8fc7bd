package gub.plugins.game.sfb.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import org.junit.Test;

/**
 * The launch table names a bay as the Expendables window does, and a launched fighter brings its
 * systems drawing for the load panel and the squadron window.
 */
public class FighterBayLaunchTest
{
	@Test
	public void launcherIsNamedByTheBayNumberOfItsType()
	{
		// the first fighter bay of a ship with two shuttle bays is the third launcher
		ShuttleTargetSelection sel = new ShuttleTargetSelection(3, new ShuttleBoxAssignment(1, "Fighter"));
		// The designator counts only bays of the fighter type, while the bay number counts all
		// launchers.
		assertEquals("1", sel.getDesignator());
		assertEquals(3, sel.getBayNum());
	}

	@Test
	public void fighterTakesTheEmbeddedImageOfItsDefinition()
	{
		// This class has no shared loader, so it loads the box definitions itself.
		SSD.loadBoxDefinitions("data/sfbol/boxtype.defs");
		SFBShuttleGamePieceAttributes attrs = new SFBShuttleGamePieceAttributes();
		attrs.setFighterDefFilename("Admin.fighter_def", "data/sfbol/shuttles", true);
		// The image comes embedded in the fighter definition, so only the shuttles folder is
		// given.
		assertNotNull(attrs.getFighterSSD().createUI("SFB", "data/sfbol/shuttles", true));
	}
}
