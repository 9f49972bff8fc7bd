package gub.plugins.game.sfb.gp;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.Vector;

/**
 * A drone, plasma torpedo, missile or mass driver shot on the board. It moves at its own speed
 * (set at launch from its speed type) and keeps what it is (its expendable type, written as a
 * definition line), who launched it from which launcher and when, and its target.
 */
public class SFBSeekingWeaponGamePiece extends SFBMovingGamePiece
{
	public SFBSeekingWeaponGamePiece(String name, String lbl)
	{
		super(name, lbl);
	}

	public SFBSeekingWeaponGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}

	public SFBSeekingWeaponGamePiece()
	{
		super();
	}

	static boolean hasPackage(ExpendableTypeDef def, String name)
	{
		// A null definition has no packages, so each package check below gives false for it.
		return def != null && def.getPackages().contains(name);
	}

	/** A pseudo plasma torpedo. */
	public static boolean isPseudo(ExpendableTypeDef def)
	{
		return hasPackage(def, SFBPlugin.PSEUDO_TORP);
	}

	/** The definition without its pseudo package, as the other players may see it. */
	public static ExpendableTypeDef trimPseudo(ExpendableTypeDef def)
	{
		if (!isPseudo(def))
			return def;
		// Works on a copy, so the packages of the given definition stay as they were.
		Vector packages = new Vector(def.getPackages());
		packages.removeElement(SFBPlugin.PSEUDO_TORP);
		// Only the container type, the speed type and the remaining packages carry over to the new
		// definition.
		return new ExpendableTypeDef(def.getContainerType(), def.getSpeedType(), packages);
	}

	/** An enveloping (ECP) plasma torpedo. */
	public static boolean isECP(ExpendableTypeDef def)
	{
		return hasPackage(def, SFBPlugin.ECP_TORP);
	}

	public static boolean isECMDrone(ExpendableTypeDef def)
	{
		return hasPackage(def, SFBPlugin.ECM_DRONE);
	}

	/** The kind of seeking weapon of a library piece, "Drone" or "Plasma"; also its unit type. */
	public void setSeekingWeaponType(String type)
	{
		attribs.setAttribute("seeking_type", type);
		// The unit type is set along with the seeking type, so the two stay equal.
		setUnitType(type);
	}

	public String getSeekingWeaponType()
	{
		return attribs.getStringAttribute("seeking_type", "");
	}

	/** The expendable type as shown, e.g. "Type-I,Medium,Standard". */
	public void setType(String type)
	{
		attribs.setAttribute("type", type);
	}

	public String getType()
	{
		return attribs.getStringAttribute("type", "");
	}

	/** The expendable type as an ExpendableTypeDef line (createLine). */
	public void setTypeDefLine(String line)
	{
		attribs.setAttribute("type_def_line", line);
	}

	public String getTypeDefLine()
	{
		return attribs.getStringAttribute("type_def_line", "");
	}

	public void setCompleteLoadout(String loadout)
	{
		attribs.setAttribute("complete_loadout", loadout);
	}

	public void setMaxSpeed(int speed)
	{
		attribs.setAttribute("max_speed", new Integer(speed));
	}

	public int getMaxSpeed()
	{
		return attribs.getIntAttribute("max_speed", 0);
	}

	public void setPseudo(boolean pseudo)
	{
		attribs.setAttribute("pseudo", Boolean.valueOf(pseudo));
		// only the owner knows it is a pseudo
		attribs.addHiddenAttribute("pseudo");
	}

	public void setTarget(String target)
	{
		attribs.setAttribute("target", target);
	}

	public String getTarget()
	{
		return attribs.getStringAttribute("target", "");
	}

	public void setTargetId(String id)
	{
		attribs.setAttribute("target_id", id);
	}

	public String getTargetId()
	{
		// Gives null when unset, unlike getTarget, which gives an empty string.
		return (String)attribs.getAttribute("target_id");
	}

	public void setLaunchUnitId(String id)
	{
		attribs.setAttribute("launch_unit_id", id);
	}

	public String getLaunchUnitId()
	{
		// Gives null when no launching unit has been recorded.
		return (String)attribs.getAttribute("launch_unit_id");
	}

	/** The designator of the launcher. */
	public void setLaunchedFrom(String designator)
	{
		attribs.setAttribute("launched_from", designator);
	}

	public void setImpulseLaunched(String turnImpulse)
	{
		attribs.setAttribute("impulse_launched", turnImpulse);
	}

	public String getImpulseLaunched()
	{
		return attribs.getStringAttribute("impulse_launched", "");
	}

	public void setSpecialOrders(String orders)
	{
		attribs.setAttribute("special_orders", orders);
	}

	public String getSinglePieceToolTipText()
	{
		// The type shown is the display text from setType, not the definition line.
		return "<html><body><b>Unit Name: </b>" + getLabel() + "<br><b>Type: </b>" + getType() + "<br><b>Target: </b>" + getTarget()
				+ "<br><b>Speed: </b>" + getCurrentSpeed() + "</body></html>";
	}
}
