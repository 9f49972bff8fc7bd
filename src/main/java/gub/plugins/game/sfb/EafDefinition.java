package gub.plugins.game.sfb;

import java.io.Serializable;
import java.util.Vector;

/**
 * How a ship's energy allocation form is laid out: the form type (an index into
 * tools.EafLinesPanel.types: 0 Standard, 1 Tournament, 2 Andromedan, 3 PF, 4 Orion 2 Engine,
 * 5 Orion 3 Engine, 6 MWP, 7 Ground Base, 8 Base, 9 Interceptor, 10 Pallet/Module, 11 Non Weapon
 * Pallet/Module) and the ship's own weapon and non-weapon lines, by name.
 */
public class EafDefinition implements Serializable
{
	static final long serialVersionUID = -6047731924625823308L;

	/**
	 * Defaults to 0, the standard form.
	 */
	int eafType;
	Vector weaponLines = new Vector();
	Vector nonWeaponLines = new Vector();

	public int getEafType()
	{
		return eafType;
	}

	public void setEafType(int type)
	{
		eafType = type;
	}

	/** The live list of weapon line names. */
	public Vector getWeaponLines()
	{
		// The Eaf constructor reads these lists once, so later changes here do not alter a form
		// already built.
		return weaponLines;
	}

	/** The live list of non-weapon line names. */
	public Vector getNonWeaponLines()
	{
		return nonWeaponLines;
	}

	public void addWeaponLine(String line)
	{
		weaponLines.addElement(line);
	}

	public void removeWeaponLine(String line)
	{
		// Only the first entry with an equal name is removed.
		weaponLines.removeElement(line);
	}

	public void addNonWeaponLine(String line)
	{
		nonWeaponLines.addElement(line);
	}

	public void removeNonWeaponLine(String line)
	{
		nonWeaponLines.removeElement(line);
	}
}
