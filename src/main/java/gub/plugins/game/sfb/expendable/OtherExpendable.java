/*
 * Lazily fills an expendable box's ammo list with every combination of container, package and
 * speed that its definition's expendable type offers, skipping containers larger than the box.
 * getAmmo and getNumOfExpendables build the list on first use, when the inherited count is zero.
 * If the box definition or the type lookup fails, a message goes to standard error and the list
 * stays empty.
 */
package gub.plugins.game.sfb.expendable;

import java.util.Vector;

public class OtherExpendable extends ExpendableBox {

	static final long serialVersionUID = 2840111211420634038L;

	public OtherExpendable(int boxType, String desig) {
		super(boxType, desig);
	}

	public String getDesignator() {
		return (designator);
	}

	public java.util.Vector getAmmo() {
		getNumOfExpendables();
		return (super.getAmmo());
	}

	/**
	 * The list is rebuilt only while the inherited count is zero, so a failed lookup is retried on
	 * every later call.
	 */
	public int getNumOfExpendables() {
		if (super.getNumOfExpendables() > 0)
			return (super.getNumOfExpendables());

		buildAmmoList();
		return (super.getNumOfExpendables());
	}

	protected void buildAmmoList() {
		ExpendableBoxDef def;
		ExpendableType type;
		ContainerType cont;
		PackageType pack;
		SpeedType speed;
		Vector pkg;
		ExpendableTypeDef typeDef;
		Vector speeds;
		Vector conts;
		Vector packs;
		int i, j, k;

		def = ExpendableBoxDef.getDefinition(getBoxType());

		if (def == null) {
			System.err.println("Other: def = null, boxType = " + getBoxType());
			return;
		}

		type = ExpendableType.getType(def.getExpendableType());

		if (type == null) {
			System.err.println("Other: type = null, expType = "
					+ def.getExpendableType());
			return;
		}

		speeds = type.getSpeeds();
		conts = type.getContainerTypes();
		packs = type.getPackageTypes();

		for (i = 0; i < conts.size(); ++i) {
			cont = (ContainerType) conts.elementAt(i);

			if (cont.getSize() > def.getSize())
				continue;

			for (j = 0; j < packs.size(); ++j) {
				pack = (PackageType) packs.elementAt(j);
				// One package vector is made per container and package pair and passed to the
				// entry for each speed.
				pkg = new Vector();

				pkg.addElement(pack.getName());

				for (k = 0; k < speeds.size(); ++k) {
					speed = (SpeedType) speeds.elementAt(k);

					typeDef = new ExpendableTypeDef(cont.getName(), speed
							.getName(), pkg);
					addExpendable(typeDef);
				}
			}
		}
	}

}
