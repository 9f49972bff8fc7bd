package gub.plugins.game.sfb;

import gub.GUB;
import gub.board.GameBoardAttributes;
import gub.Util;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * The state of an SFB board. The turn and impulse are kept among the shared attributes (see
 * SFBGameBoard); this class adds the player's own settings: where the activity window was, which
 * piece windows pop up, what is echoed, the arrow colour, and the last resolved impulse segment.
 */
public class SFBGameBoardAttributes extends GameBoardAttributes
{
	/**
	 * Fixed so that saved attributes stay readable as long as the fields do not change.
	 */
	static final long serialVersionUID = -2713660151203954722L;

	// no initializers: the super constructor fills these in through loadDefaults
	Rectangle activityDlgBounds;
	int impulseUI;
	String lastSegment;
	Color arrowColor;

	boolean impChartWindowPopup;
	boolean ssdWindowPopup;
	boolean eafWindowPopup;
	boolean expendableWindowPopup;
	boolean squadronWindowPopup;
	boolean weaponStatusWindowPopup;
	boolean suppressWaiting;
	boolean suppressMovementEcho;

	public SFBGameBoardAttributes(String pluginId)
	{
		super(pluginId);
	}

	/**
	 * Reads the player's settings from the user preferences, each under this plug-in's key. Every
	 * popup flag but the impulse chart's defaults to true; impulseUI defaults to 0.
	 */
	protected void loadDefaults()
	{
		super.loadDefaults();
		impulseUI = GUB.getUserInfoPropInt(prefKey("impulseUI"), 0);
		impChartWindowPopup = GUB.getUserInfoPropBoolean(prefKey("impChartWindowPopup"), false);
		ssdWindowPopup = GUB.getUserInfoPropBoolean(prefKey("ssdWindowPopup"), true);
		eafWindowPopup = GUB.getUserInfoPropBoolean(prefKey("eafWindowPopup"), true);
		expendableWindowPopup = GUB.getUserInfoPropBoolean(prefKey("expendableWindowPopup"), true);
		squadronWindowPopup = GUB.getUserInfoPropBoolean(prefKey("squadronWindowPopup"), true);
		weaponStatusWindowPopup = GUB.getUserInfoPropBoolean(prefKey("weaponStatusWindowPopup"), true);
		suppressWaiting = GUB.getUserInfoPropBoolean(prefKey("suppressWaiting"), false);
		suppressMovementEcho = GUB.getUserInfoPropBoolean(prefKey("suppressMovementEcho"), false);
	}

	/**
	 * Writes the popup and echo flags back under the same keys that loadDefaults reads.
	 */
	public void saveDefaults()
	{
		super.saveDefaults();
		GUB.setUserInfoProp(prefKey("impChartWindowPopup"), impChartWindowPopup);
		GUB.setUserInfoProp(prefKey("ssdWindowPopup"), ssdWindowPopup);
		GUB.setUserInfoProp(prefKey("eafWindowPopup"), eafWindowPopup);
		GUB.setUserInfoProp(prefKey("expendableWindowPopup"), expendableWindowPopup);
		GUB.setUserInfoProp(prefKey("squadronWindowPopup"), squadronWindowPopup);
		GUB.setUserInfoProp(prefKey("weaponStatusWindowPopup"), weaponStatusWindowPopup);
		GUB.setUserInfoProp(prefKey("suppressWaiting"), suppressWaiting);
		GUB.setUserInfoProp(prefKey("suppressMovementEcho"), suppressMovementEcho);
	}

	public Rectangle getActivityDlgBounds()
	{
		return activityDlgBounds;
	}

	public void setActivityDlgBounds(Rectangle rect)
	{
		activityDlgBounds = rect;
	}

	/** How the next impulse is reached: 0 at once, 1 after an activity round, 2 by everyone agreeing. */
	public int getImpulseUI()
	{
		return impulseUI;
	}

	public String getLastSegment()
	{
		return lastSegment;
	}

	public void setLastSegment(String segment)
	{
		lastSegment = segment;
	}

	public Color getArrowColor()
	{
		// Red until a colour is set, and red again once it is set to null.
		return arrowColor == null ? Color.red : arrowColor;
	}

	public void setArrowColor(Color color)
	{
		arrowColor = color;
	}

	public boolean isImpChartWindowPopup()
	{
		return impChartWindowPopup;
	}

	public void setImpChartWindowPopup(boolean b)
	{
		impChartWindowPopup = b;
	}

	public boolean isSsdWindowPopup()
	{
		return ssdWindowPopup;
	}

	public void setSsdWindowPopup(boolean b)
	{
		ssdWindowPopup = b;
	}

	public boolean isEafWindowPopup()
	{
		return eafWindowPopup;
	}

	public void setEafWindowPopup(boolean b)
	{
		eafWindowPopup = b;
	}

	public boolean isExpendableWindowPopup()
	{
		return expendableWindowPopup;
	}

	public void setExpendableWindowPopup(boolean b)
	{
		expendableWindowPopup = b;
	}

	public boolean isSquadronWindowPopup()
	{
		return squadronWindowPopup;
	}

	public void setSquadronWindowPopup(boolean b)
	{
		squadronWindowPopup = b;
	}

	public boolean isWeaponStatusWindowPopup()
	{
		return weaponStatusWindowPopup;
	}

	public void setWeaponStatusWindowPopup(boolean b)
	{
		weaponStatusWindowPopup = b;
	}

	public boolean isSuppressWaiting()
	{
		return suppressWaiting;
	}

	public void setSuppressWaiting(boolean b)
	{
		suppressWaiting = b;
	}

	public boolean isSuppressMovementEcho()
	{
		return suppressMovementEcho;
	}

	public void setSuppressMovementEcho(boolean b)
	{
		suppressMovementEcho = b;
	}

	/**
	 * A turn and an impulse of it. Turns count from 1; impulse counts from 0 within the turn, the
	 * player sees it one higher (impulse 0 of turn 3 is "3.1").
	 */
	public static class TurnImpulse implements Serializable, Comparable
	{
		/**
		 * Fixed so that serialized turn and impulse values stay readable as long as the fields do
		 * not change.
		 */
		static final long serialVersionUID = 5236870930127345913L;

		public int turn;
		public int impulse;

		public TurnImpulse(int turn, int impulse)
		{
			this.turn = turn;
			this.impulse = impulse;
		}

		public int getUserTurn()
		{
			return turn;
		}

		public int getUserImpulse()
		{
			// Stored from 0 and shown from 1, so impulse 0 is shown as 1.
			return impulse + 1;
		}

		public String toUserString()
		{
			return getUserTurn() + "." + getUserImpulse();
		}

		/** A key that sorts in game order, e.g. "003.12" for turn 3, impulse 12. */
		public String toEventKey()
		{
			// The widths 3 and 2 keep string order equal to game order, so "002.32" sorts before
			// "003.01".
			return Util.formatInteger(getUserTurn(), 3) + "." + Util.formatInteger(getUserImpulse(), 2);
		}

		public boolean equals(Object obj)
		{
			if (!(obj instanceof TurnImpulse))
				return false;
			// Two values are equal exactly when compareTo finds the same turn and the same
			// impulse.
			return compareTo(obj) == 0;
		}

		public int hashCode()
		{
			// Consistent with equals. Turn 3, impulse 12 gives 3012, and the hash stays distinct
			// while the impulse is below 1000.
			return turn * 1000 + impulse;
		}

		public int compareTo(Object obj)
		{
			// Comparing with anything but a TurnImpulse throws ClassCastException; comparing with
			// null throws NullPointerException.
			TurnImpulse ti = (TurnImpulse)obj;
			if (turn != ti.turn)
				return turn < ti.turn ? -1 : 1;
			// The turn decides first, and the impulse only within one turn, so 2.32 comes before
			// 3.1.
			return impulse < ti.impulse ? -1 : (impulse == ti.impulse ? 0 : 1);
		}

		public String toString()
		{
			return toUserString();
		}
	}
}
