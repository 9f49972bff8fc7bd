package gub.plugins.game.sfb_campaign.gp;

import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.plugins.game.sfb_campaign.ChangeStatusDlg;
import gub.plugins.game.sfb_campaign.ExpendableEntryDlg;
import gub.plugins.game.sfb_campaign.ManageFleets;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.SFBCampaignGamePlugin;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Vector;

import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.util.ColorHandler;

/**
 * A campaign unit: a ship of a race, or a fleet (unit type "Fleet"), a stack piece that holds
 * ships. Besides race and type a unit has a status text, a condition in percent, a list of
 * expendables and its own visibility ranges (see SFBCampaignGameBoard). A fleet carries its
 * units: they are always where the fleet is.
 */
public class UnitGamePiece extends GamePiece
{
	/**
	 * Kept fixed so pieces serialized earlier still deserialize.
	 */
	static final long serialVersionUID = 4630729145117340811L;

	public static final String RACE = "race";
	public static final String UNIT_TYPE = "unit_type";
	public static final String BPV = "bpv";
	public static final String EPV = "epv";
	public static final String STATUS = "status";
	public static final String CONDITION = "condition";
	public static final String EXPENDABLES = "expendables";
	public static final String VISIBILITY = "visibility";
	/**
	 * isFleet matches this exact, case-sensitive unit type.
	 */
	public static final String FLEET_TYPE = "Fleet";

	public static final String ACTION_CHANGE_STATUS = "ACTION_CHANGE_STATUS";
	public static final String ACTION_EXPENDABLES = "ACTION_EXPENDABLES";
	public static final String ACTION_MANAGE_FLEETS = "ACTION_MANAGE_FLEETS";

	public UnitGamePiece()
	{
	}

	public UnitGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}

	protected GamePieceAttributes createAttributes()
	{
		return new UnitAttributes(this);
	}

	public String getRace()
	{
		return attribs.getStringAttribute(RACE, "");
	}

	public String getUnitType()
	{
		return attribs.getStringAttribute(UNIT_TYPE, "");
	}

	public boolean isFleet()
	{
		return FLEET_TYPE.equals(getUnitType());
	}

	public String getStatus()
	{
		return attribs.getStringAttribute(STATUS, "");
	}

	public void setStatus(String status)
	{
		attribs.setAttribute(STATUS, status);
	}

	/** The condition in percent, 100 for an undamaged unit. */
	public int getCondition()
	{
		return attribs.getIntAttribute(CONDITION, 100);
	}

	public void setCondition(int condition)
	{
		attribs.setIntAttribute(CONDITION, condition);
	}

	/**
	 * A copy of the unit's ExpendableEntry list: an editor may change it freely and hand it back
	 * with setExpendables, or drop it.
	 */
	public Vector getExpendables()
	{
		Vector vec = (Vector) attribs.getAttribute(EXPENDABLES);
		// The serialization round trip copies the entries too, so they must be serializable; a
		// missing list gives a new empty one.
		return vec == null ? new Vector() : (Vector) StreamUtil.cloneViaSerialization(vec);
	}

	/** Stores the list; the game hears of it with fireExpendablesChange. */
	public void setExpendables(Vector vec)
	{
		attribs.setAttribute(EXPENDABLES, vec, false);
	}

	public void fireExpendablesChange()
	{
		attribs.firePieceChangeEvent(EXPENDABLES);
	}

	/**
	 * The unit's own visible range for each range number, Integer.MIN_VALUE where its ship type
	 * decides; null when none is set.
	 */
	public int[] getVisibility()
	{
		return (int[]) attribs.getAttribute(VISIBILITY);
	}

	public void setVisibility(int[] ranges)
	{
		attribs.setAttribute(VISIBILITY, ranges);
	}

	/** The counter image, or the plugin's default counter when the unit's image is missing. */
	protected Image getCurrentImage()
	{
		Image img = super.getCurrentImage();
		return img == null ? SFBCampaignGamePlugin.getDefaultCounterImage() : img;
	}

	protected GamePiecePopupMenu createPopupMenu()
	{
		return new UnitMenu(attribs);
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// Each command opens its dialog on this piece. Manage Fleets works on every piece at this
		// unit's location, and any other command goes to the base piece.
		if (ACTION_CHANGE_STATUS.equals(cmd))
			new ChangeStatusDlg(notifyFrame(), "Status Of " + getLabel(), this);
		else if (ACTION_EXPENDABLES.equals(cmd))
			new ExpendableEntryDlg(notifyFrame(), "Expendables Of " + getLabel(), this);
		else if (ACTION_MANAGE_FLEETS.equals(cmd))
			new ManageFleets(notifyFrame(), ((SFBCampaignGameBoard) getGameBoard()).getPiecesAt(getBoardLocation()),
					getGameController()).setVisible(true);
		else
			super.actionPerformed(e);
	}

	/** The piece menu with the campaign commands, which the menu passes on to the piece. */
	public static class UnitMenu extends GamePieceMenu
	{
		public UnitMenu(GamePieceAttributes attribs)
		{
			super(attribs);
			addSeparator();
			addItem("Change Status...", ACTION_CHANGE_STATUS);
			addItem("Expendables...", ACTION_EXPENDABLES);
			addItem("Manage Fleets...", ACTION_MANAGE_FLEETS);
		}
	}

	/**
	 * The unit's values. The pieces-file string is
	 * "||image|size|text colour|border colour|background colour|...|race|unit type|BPV|EPV".
	 */
	public static class UnitAttributes extends GamePieceAttributes
	{
		static final long serialVersionUID = -1832954806113645570L;

		public UnitAttributes(GamePiece gp)
		{
			super(gp);
		}

		protected void initAttributes()
		{
			super.initAttributes();
			setAttribute(STATUS, "");
			// Stored as an Integer to agree with getCondition's default of 100.
			setAttribute(CONDITION, new Integer(100));
		}

		public boolean decode(String value, String pluginId)
		{
			Vector parts = StringSplitter.splitString(value, "|");
			// With fewer than 11 fields nothing is set and decoding fails.
			if (parts == null || parts.size() < 11)
				return false;
			// Race, type, BPV and EPV are counted from the end and the colours from the start.
			// With 11 fields the colours are at 4 to 6, race at 7, type at 8, BPV at 9 and EPV at
			// 10.
			int n = parts.size();
			setAttribute(RACE, parts.elementAt(n - 4));
			setAttribute(UNIT_TYPE, parts.elementAt(n - 3));
			// A non-numeric BPV or EPV throws NumberFormatException after race and type are
			// already set.
			setIntAttribute(BPV, Integer.parseInt((String) parts.elementAt(n - 2)));
			setIntAttribute(EPV, Integer.parseInt((String) parts.elementAt(n - 1)));
			setAttribute(COLOR_TEXT, ColorHandler.getColorFromString((String) parts.elementAt(4)));
			setAttribute(COLOR_BORDER, ColorHandler.getColorFromString((String) parts.elementAt(5)));
			setAttribute(COLOR_BACKGROUND, ColorHandler.getColorFromString((String) parts.elementAt(6)));
			// Only a fleet becomes a stack piece, which lets it hold ships.
			if (FLEET_TYPE.equals(parts.elementAt(n - 3)))
				setIsStackPiece(true);
			// Only field 2 goes to the base decoding, and its result is the result of this method.
			return super.decode((String) parts.elementAt(2), pluginId);
		}

		public Vector getInfoColumns()
		{
			Vector vec = super.getInfoColumns();
			vec.addElement(RACE);
			vec.addElement(UNIT_TYPE);
			vec.addElement(BPV);
			vec.addElement(EPV);
			vec.addElement(STATUS);
			vec.addElement(CONDITION);
			return vec;
		}
	}
}
