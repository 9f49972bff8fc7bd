/*
 * Exercises three separate parts of the seeking-weapon code: the launcher table's list of ticked
 * launches, the trimming of a pseudo-torpedo type, and the total electronic warfare attribute with
 * its hiding from other owners. Each test builds its own objects, so the tests share no state.
 */
package gub.plugins.game.sfb.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class TargetSelectionTest
{
	@Test
	public void launchIndexesStayInTheOrderTicked()
	{
		// Three racks, A, B and C, wrapped in the raw Vector that the model takes.
		Vector racks = new Vector(Arrays.asList(new Object[] { new ExpendableBox(40, "A"), new ExpendableBox(40, "B"), new ExpendableBox(40, "C") }));
		LauncherTableModel model = new LauncherTableModel(racks, 3, new SFBMovingGamePiece());
		// The expected names D001 and D002 show that launches are named with the prefix "D",
		// numbered from 1 and padded to three digits.
		model.rename("D", 1, "", false, false);
		// Rows are ticked in the order 2, 0, 1, and then 2 is unticked, so the selection must list
		// only rows 0 and 1, with A first.
		model.setValueAt(Boolean.TRUE, 2, LauncherTableModel.LAUNCH_COLUMN);
		model.setValueAt(Boolean.TRUE, 0, LauncherTableModel.LAUNCH_COLUMN);
		model.setValueAt(Boolean.TRUE, 1, LauncherTableModel.LAUNCH_COLUMN);
		model.setValueAt(Boolean.FALSE, 2, LauncherTableModel.LAUNCH_COLUMN);

		ShipTargetSelection[] sel = model.getTargetSelection();
		assertEquals(2, sel.length);
		assertEquals("A", sel[0].getDesignator());
		assertEquals("D001", sel[0].getName());
		assertEquals("B", sel[1].getDesignator());
		assertEquals("D002", sel[1].getName());
		// Row 2 is no longer ticked, so it gives an empty name and index -1.
		assertEquals("", model.getTargetSelection(2).getName());
		assertEquals(-1, model.getTargetSelection(2).getIndex());
		assertFalse("no type chosen yet", model.checkNotTypeSelected());
		assertFalse("no target yet", model.checkNotTargeted());
		assertEquals("the default facing D", 3, sel[0].getNumFacing());
	}

	@Test
	public void pseudoTorpedoesLaunchWithoutTheirPseudoPackage()
	{
		ExpendableTypeDef def = new ExpendableTypeDef("Plasma-F", " ", new Vector(Arrays.asList(new String[] { SFBPlugin.PSEUDO_TORP })));
		assertTrue(SFBSeekingWeaponGamePiece.isPseudo(def));
		// trimPseudo returns a separate definition, and def still reports pseudo afterwards.
		ExpendableTypeDef shown = SFBSeekingWeaponGamePiece.trimPseudo(def);
		assertFalse(SFBSeekingWeaponGamePiece.isPseudo(shown));
		assertEquals("Plasma-F", shown.getContainerType());
		assertTrue("the launcher's load keeps it", SFBSeekingWeaponGamePiece.isPseudo(def));
		assertFalse(SFBSeekingWeaponGamePiece.isECP(def));
	}

	@Test
	public void totalElectronicWarfareAddsTheLoanedAndIsHiddenFromOthers()
	{
		SFBBaseGamePieceAttributes attribs = new SFBBaseGamePieceAttributes();
		attribs.setEWStatus("4/2");
		attribs.setLoanedEWStatus("3/0");
		// 4/2 plus the loaned 3/0 adds part by part to 7/2.
		assertEquals("7/2", attribs.getAttribute(SFBBaseGamePieceAttributes.TOTAL_EW));

		// Once another player owns the piece, the total reads "?" until showEWStatus reveals it.
		attribs.setOwner("someone else");
		assertEquals("?", attribs.getAttribute(SFBBaseGamePieceAttributes.TOTAL_EW));
		attribs.showEWStatus();
		assertEquals("7/2", attribs.getAttribute(SFBBaseGamePieceAttributes.TOTAL_EW));
	}
}
