package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.board.GameBoard;
import gub.board.GameBoardPopupMenu;
import gub.gp.GamePiece;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;
import pd.pfranz.util.StringSplitter;

/**
 * The campaign board. It keeps the visibility rules, shared with the room: a number of ranges
 * (range numbers 0 .. getNumOfRanges()-1, e.g. one to spot a unit and one to identify it), and
 * for each range number the distance in hexes up to which a unit can be seen. That distance
 * comes from the unit's own visibility when it has one for the range number, else from its ship
 * type's visibility (0, the same hex, for a type without one), plus the modifier of the hex the
 * unit is in. A side sees an enemy unit at a range number when one of its units is within that
 * distance of it.
 */
public class SFBCampaignGameBoard extends GameBoard
{
	/** Shared attribute: the number of ranges (Integer). */
	public static final String NUM_OF_RANGES = "num_of_ranges";
	/** Shared attribute: the ship type visibilities, one ShipTypeVisibility CSV line each. */
	public static final String SHIP_TYPE_VISIBILITY = "ship_type_visibility";
	/** Shared attribute: the hex modifiers, one HexVisbilityModifer CSV line each. */
	public static final String HEX_MODIFIERS = "hex_visibility_modifiers";

	/**
	 * Menu items carry these commands, and actionPerformed routes on them.
	 */
	public static final String ACTION_CONFLICT_REPORT = "ACTION_CONFLICT_REPORT";
	public static final String ACTION_VISIBILITY = "ACTION_VISIBILITY";

	public SFBCampaignGameBoard(GameController gc)
	{
		super(gc);
	}

	/** The board menu, with the conflict report and the visibility window added. */
	public GameBoardPopupMenu createPopupMenu()
	{
		// The initializer block runs after the superclass constructor, so these items come after
		// whatever that constructor added.
		return new GameBoardPopupMenu(this) {
			{
				addSeparator();
				addItem("Conflict Report...", ACTION_CONFLICT_REPORT);
				addItem("Visibility...", ACTION_VISIBILITY);
			}

			void addItem(String text, String cmd)
			{
				JMenuItem item = new JMenuItem(text);
				item.setActionCommand(cmd);
				item.addActionListener(this);
				add(item);
			}

			public void actionPerformed(ActionEvent ae)
			{
				// Any other command goes to the superclass, so the base menu items keep working.
				if (ACTION_CONFLICT_REPORT.equals(ae.getActionCommand()))
					getGamePanel().addFloatingWindow(new ConflictReportFrame("Conflict Report - "
							+ getGamePanel().getChannelName(), getGameController()));
				else if (ACTION_VISIBILITY.equals(ae.getActionCommand()))
					new VisibilityDlg(getFrame(), SFBCampaignGameBoard.this).setVisible(true);
				else
					super.actionPerformed(ae);
			}
		};
	}

	// ----- pieces

	/** The units on the board (fleets and the units in them included). */
	public Vector getUnits()
	{
		Vector all = getGameController().getGamePieces(false);
		Vector units = new Vector();
		for (int i = 0; i < all.size(); i++) {
			GamePiece gp = (GamePiece) all.elementAt(i);
			// Only pieces that are UnitGamePiece and on the board are counted.
			if (gp instanceof UnitGamePiece && getGameController().isOnBoard(gp.getID()))
				units.addElement(gp);
		}
		return units;
	}

	/** The units at loc: its fleets, the units in them and the units in no fleet. */
	public GamePiece[] getPiecesAt(BoardLocation loc)
	{
		Vector units = getUnits();
		List list = new ArrayList();
		for (int i = 0; i < units.size(); i++) {
			GamePiece gp = (GamePiece) units.elementAt(i);
			if (loc.equals(gp.getBoardLocation()))
				list.add(gp);
		}
		return (GamePiece[]) list.toArray(new GamePiece[list.size()]);
	}

	// ----- visibility rules

	public int getNumOfRanges()
	{
		Object value = getBoardAttributeObject().getSharedAttribute(NUM_OF_RANGES);
		// When the attribute is unset, there is a single range.
		return value == null ? 1 : ((Integer) value).intValue();
	}

	public void setNumOfRanges(int num)
	{
		setSharedAttribute(NUM_OF_RANGES, new Integer(num), true);
	}

	/** Every ship type of the master ship chart with its ranges (0 where none was set). */
	public List getShipTypeVisibility()
	{
		int num = getNumOfRanges();
		// Saved lines are read with the current number of ranges and then applied to the full ship
		// type list.
		List list = ShipTypeVisibility.getShipTypeList(num);
		List saved = new ArrayList();
		String[] lines = getLines(SHIP_TYPE_VISIBILITY);
		for (int i = 0; i < lines.length; i++) {
			ShipTypeVisibility vis = new ShipTypeVisibility(num);
			vis.processCSVString(lines[i]);
			saved.add(vis);
		}
		ShipTypeVisibility.updateShipTypeList(list, saved);
		return list;
	}

	public void setShipTypeVisibility(List list)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
			buf.append(((ShipTypeVisibility) list.get(i)).getCSVString()).append('\n');
		setSharedAttribute(SHIP_TYPE_VISIBILITY, buf.toString(), true);
	}

	public List getHexModifiers()
	{
		List list = new ArrayList();
		String[] lines = getLines(HEX_MODIFIERS);
		for (int i = 0; i < lines.length; i++) {
			HexVisbilityModifer mod = new HexVisbilityModifer();
			mod.processCSVString(getMap(), lines[i]);
			list.add(mod);
		}
		return list;
	}

	public void setHexModifiers(List list)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
			buf.append(((HexVisbilityModifer) list.get(i)).getCSVString(getMap())).append('\n');
		setSharedAttribute(HEX_MODIFIERS, buf.toString(), true);
	}

	String[] getLines(String attribute)
	{
		Object value = getBoardAttributeObject().getSharedAttribute(attribute);
		List lines = new ArrayList();
		// An unset attribute reads as no lines, and empty or whitespace-only lines are skipped.
		Vector parts = StringSplitter.splitString(value == null ? "" : (String) value, "\n");
		for (int i = 0; i < parts.size(); i++) {
			if (((String) parts.elementAt(i)).trim().length() > 0)
				lines.add(parts.elementAt(i));
		}
		return (String[]) lines.toArray(new String[lines.size()]);
	}

	/** The distance in hexes up to which the unit can be seen at range number rangeNum. */
	public int getVisibleRange(UnitGamePiece unit, int rangeNum, List shipTypes, List hexModifiers)
	{
		int[] own = unit.getVisibility();
		int range = 0;
		// Integer.MIN_VALUE in the unit's own visibility marks a range number as unset. That
		// value, or a rangeNum past the array, falls back to the ship type.
		if (own != null && rangeNum < own.length && own[rangeNum] != Integer.MIN_VALUE) {
			range = own[rangeNum];
		} else {
			// The lookup uses indexOf with this probe, so matching follows
			// ShipTypeVisibility.equals on race and unit type.
			int index = shipTypes.indexOf(new ShipTypeVisibility(unit.getRace(), unit.getUnitType(), 0));
			if (index >= 0)
				range = ((ShipTypeVisibility) shipTypes.get(index)).getRange(rangeNum);
		}
		// The hex modifier is added whichever source gave the base. For example, a ship type range
		// of 3 in a hex with modifier -1 gives 2.
		HexVisbilityModifer here = new HexVisbilityModifer();
		here.setLocation(unit.getBoardLocation());
		int index = hexModifiers.indexOf(here);
		if (index >= 0)
			range += ((HexVisbilityModifer) hexModifiers.get(index)).getModifier();
		return range;
	}

	/**
	 * The enemy units the side sees at range number rangeNum. A side is a race (byRace) or a
	 * player (the owner of the units). Fleets are not counted, only the units in them.
	 */
	public Vector getVisibleEnemyUnits(boolean byRace, String side, int rangeNum)
	{
		// The rules are read once per call and reused for every unit pair.
		List shipTypes = getShipTypeVisibility();
		List hexModifiers = getHexModifiers();
		Vector units = getUnits();
		Vector seen = new Vector();
		for (int i = 0; i < units.size(); i++) {
			UnitGamePiece unit = (UnitGamePiece) units.elementAt(i);
			// A fleet is never a target, but the side's own fleets still count as observers in the
			// inner loop.
			if (unit.isFleet() || side.equals(getSide(unit, byRace)))
				continue;
			int range = getVisibleRange(unit, rangeNum, shipTypes, hexModifiers);
			for (int j = 0; j < units.size(); j++) {
				UnitGamePiece own = (UnitGamePiece) units.elementAt(j);
				if (side.equals(getSide(own, byRace))
						&& HexMapUtil.range(own.getBoardLocation(), unit.getBoardLocation(), getMap().getOddTop()) <= range) {
					seen.addElement(unit);
					// Stopping at the first observer adds each seen unit only once.
					break;
				}
			}
		}
		return seen;
	}

	static String getSide(UnitGamePiece unit, boolean byRace)
	{
		// A unit whose race or owner is null never equals side, so it is always treated as an
		// enemy and never as an observer.
		return byRace ? unit.getRace() : unit.getOwner();
	}
}
