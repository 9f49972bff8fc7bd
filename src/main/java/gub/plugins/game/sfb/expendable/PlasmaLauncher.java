/*
 * Models a plasma launcher box that tracks the expendable it is loaded with, plus a total and a
 * remaining count. buildAmmoList lazily fills the inherited ammo list with plasma options.
 * getAvailableToLaunch assembles the choices offered at launch time. launch consumes the loaded
 * entry and, for Pseudo or ECP packages, one of the remaining count. addExpendable and
 * setExpendable also set the loaded entry. selectPlasmaKind picks a loaded entry from the ammo
 * list by container and package name.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.sfb.SSD;

import java.util.List;
import java.util.Vector;

public class PlasmaLauncher extends ExpendableBox {

	static final long serialVersionUID = 2840111211420634036L;

	public static final String STANDARD = "Standard";

	public static final String ECP = "ECP";

	public static final String PSEUDO = "Pseudo";

	public static final String ENVELOPED = "Envelope";

	public static final String PLASMA_F = "Plasma-F";

	public static final String PLASMA_G = "Plasma-G";

	public static final String PLASMA_S = "Plasma-S";

	public static final String PLASMA_R = "Plasma-R";

	public static final String ROLLING_DELAY = "Rolling Delay";

	public static final int PLASMA_G_SIZE = 20;

	public static final int PLASMA_F_CONTAINER_SIZE = 20;

	public static final int PLASMA_G_CONTAINER_SIZE = 25;

	public static final int ROLLING_DELAY_CONTAINER_SIZE = 1;

	/**
	 * The entry currently in the tube, or null when empty; launch clears it when the launched
	 * entry equals it.
	 */
	ExpendableTypeDef loaded;

	/**
	 * Total count returned by getTotalPpts; the table model shows total minus numLeft as used.
	 */
	int total;

	/**
	 * Remaining count; launch decrements it for Pseudo or ECP packages, and getAvailableToLaunch
	 * offers those packages only while it is above zero.
	 */
	int numLeft;

	public PlasmaLauncher(int boxType, String desig, int total, int left) {
		super(boxType, desig);

		this.total = total;
		numLeft = left;
	}

	public String getDesignator() {
		return (designator);
	}

	public int getTotalPpts() {
		return (total);
	}

	public int getNumPptsLeft() {
		return (numLeft);
	}

	public void setNumPptsLeft(int left) {
		numLeft = left;
	}

	/**
	 * Returns unchanged on a null entry or a null package list. The count drops only for Pseudo or
	 * ECP packages and stops at zero: with numLeft 1, launching [ECP] gives 0, and a second such
	 * launch leaves 0. The loaded entry is cleared only if it equals the launched one.
	 */
	public void launch(ExpendableTypeDef def) {
		Vector packs;

		if (def == null)
			return;

		packs = def.getPackages();

		if (packs == null)
			return;

		// reduce the number left
		if ((packs.contains(PSEUDO) || packs.contains(ECP)) && (numLeft > 0))
			--numLeft;

		if ((loaded != null) && (loaded.equals(def)))
			loaded = null;
	}

	/**
	 * Returns the size of the loaded entry's container as found in the box's expendable type.
	 * Returns 0 when nothing is loaded, when either lookup fails, or when the container name is
	 * unknown.
	 */
	public float getTotalSizeUsed() {
		ExpendableTypeDef typeDef = getLoadedWith();

		if (typeDef == null)
			return (0);

		ExpendableBoxDef def = ExpendableBoxDef.getDefinition(getBoxType());

		if (def == null)
			return (0);

		ExpendableType type = ExpendableType.getType(def.getExpendableType());

		if (type == null)
			return (0);

		ContainerType contType = type.getContainerType(typeDef
				.getContainerType());

		if (contType != null)
			return (contType.getSize());
		else
			return (0);
	}

	/**
	 * Each added entry also becomes the loaded one, so after buildAmmoList adds entries the tube
	 * is loaded with the last combination generated.
	 */
	public void addExpendable(ExpendableTypeDef def) {
		super.addExpendable(def);
		setLoadedWith(def);
	}

	/**
	 * Reads the inherited vector directly without the lazy build, so an index is valid only after
	 * getAmmo or getNumOfExpendables has filled the list.
	 */
	public ExpendableTypeDef getExpendable(int index) {
		return ((ExpendableTypeDef) ammo.elementAt(index));
	}

	public void setExpendable(int index, ExpendableTypeDef def) {
		super.setExpendable(index, def);
		setLoadedWith(def);
	}

	public ExpendableTypeDef getLoadedWith() {
		return (loaded);
	}

	public ExpendableTypeDef getLoadedWithExpendable() {
		return (loaded);
	}

	public void setLoadedWith(ExpendableTypeDef loadedWith) {
		loaded = loadedWith;
	}

	/**
	 * Builds a fresh list in three parts: Standard-package options, then the loaded entry, then
	 * Pseudo and ECP options. The list comes back empty if the definition or type lookup fails.
	 */
	public java.util.Vector getAvailableToLaunch() {
		ExpendableBoxDef def;
		Vector vec = new Vector();
		ExpendableType type;
		ContainerType cont;
		ContainerType loadedContainer;
		PackageType pack;
		PackageType standardPack;
		SpeedType speed;
		Vector pkg;
		ExpendableTypeDef typeDef;
		Vector speeds;
		Vector conts;
		Vector packs;
		boolean alreadyAdded; // loaded def is already among the standard entries
		boolean addStandard;
		int i, j, k;

		def = ExpendableBoxDef.getDefinition(getBoxType());

		if (def == null)
			return vec;

		type = ExpendableType.getType(def.getExpendableType());

		if (type == null)
			return vec;

		speeds = type.getSpeeds();
		conts = type.getContainerTypes();
		packs = type.getPackageTypes();

		standardPack = null;
		loadedContainer = null;
		alreadyAdded = false;
		addStandard = true;

		// Without a package named Standard, no standard entries are added.
		for (j = 0; j < packs.size(); ++j) {
			pack = (PackageType) packs.elementAt(j);

			if (pack.getName().equals(STANDARD)) {
				standardPack = pack;
				break;
			}
		}

		if (loaded != null) {
			for (i = 0; i < conts.size(); ++i) {
				cont = (ContainerType) conts.elementAt(i);

				if (cont.getName().equals(loaded.getContainerType())) {
					loadedContainer = cont;
					break;
				}
			}

			// Standard options are skipped when the loaded entry's container is found and is not
			// itself named Standard.
			if ((loadedContainer != null)
					&& !loadedContainer.getName().equals(STANDARD))
				addStandard = false;
		}

		if ((standardPack != null) && addStandard) {
			for (i = 0; i < conts.size(); ++i) {
				cont = (ContainerType) conts.elementAt(i);

				if (cont.getSize() > def.getSize())
					continue;

				// When a loaded container was found, only containers at least its size are
				// offered; with a loaded size of 20, a size-1 container is dropped while sizes 20
				// and 25 stay if the box allows them.
				if ((loadedContainer != null)
						&& (cont.getSize() < loadedContainer.getSize()))
					continue;

				pkg = new Vector();

				pkg.addElement(standardPack.getName());

				for (k = 0; k < speeds.size(); ++k) {
					speed = (SpeedType) speeds.elementAt(k);

					typeDef = new ExpendableTypeDef(cont.getName(), speed
							.getName(), pkg);

					// Noting that the loaded entry is already listed keeps it from being appended
					// a second time below.
					if (typeDef.equals(loaded))
						alreadyAdded = true;

					vec.addElement(typeDef);
				}
			}
		}

		// The loaded entry is appended unless it was already listed, its container was not found
		// (which includes nothing being loaded), or its container is Rolling Delay.
		if (!alreadyAdded && (loadedContainer != null)
				&& !loadedContainer.getName().equals(ROLLING_DELAY))
			vec.addElement(loaded);

		// Pseudo and ECP options appear only in containers whose size equals the launcher size
		// exactly; a size-20 launcher with containers of 1, 20 and 25 offers them only in the
		// size-20 one.
		if (numLeft > 0) {
			for (i = 0; i < conts.size(); ++i) {
				cont = (ContainerType) conts.elementAt(i);

				if (cont.getSize() == def.getSize()) {
					for (j = 0; j < packs.size(); ++j) {
						pack = (PackageType) packs.elementAt(j);

						if (pack.getName().equals(PSEUDO)
								|| pack.getName().equals(ECP)) {
							pkg = new Vector();

							pkg.addElement(pack.getName());

							for (k = 0; k < speeds.size(); ++k) {
								speed = (SpeedType) speeds.elementAt(k);

								typeDef = new ExpendableTypeDef(cont.getName(),
										speed.getName(), pkg);
								vec.addElement(typeDef);
							}
						}
					}
				}
			}
		}

		return vec;
	}

	/**
	 * Calls getNumOfExpendables first so the list is built on first access.
	 */
	public java.util.Vector getAmmo() {
		getNumOfExpendables();
		return (super.getAmmo());
	}

	public int getNumOfExpendables() {
		if (super.getNumOfExpendables() > 0)
			return (super.getNumOfExpendables());

		buildAmmoList();
		return (super.getNumOfExpendables());
	}

	/**
	 * Returns -1 when the box definition is missing; otherwise the definition size truncated to
	 * int.
	 */
	public int getLauncherSize() {
		ExpendableBoxDef def = ExpendableBoxDef.getDefinition(getBoxType());

		if (def == null)
			return (-1);

		return ((int) def.getSize());
	}

	/**
	 * Generates container, package and speed entries for containers no larger than the box. Pseudo
	 * and ECP packages are excluded here and offered only through getAvailableToLaunch. The
	 * Envelope package is excluded for Plasma-F and Rolling Delay containers.
	 */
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
			System.err
					.println("Plasma: def = null, boxType = " + getBoxType());
			return;
		}

		type = ExpendableType.getType(def.getExpendableType());

		if (type == null) {
			System.err.println("Plasma: type = null, expType = "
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

				if (pack.getName().equals(PSEUDO)
						|| pack.getName().equals(ECP))
					continue;

				if ((cont.getName().equals(PLASMA_F) || cont.getName().equals(
						ROLLING_DELAY))
						&& pack.getName().equals(ENVELOPED))
					continue;

				// A new package vector per container and package pair is shared by the entries for
				// every speed.
				pkg = new Vector();

				// use empty string instead of Standard for Rolling Delay
				if (cont.getName().equals(ROLLING_DELAY)
						&& pack.getName().equals(STANDARD))
					pkg.addElement("");
				else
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

	/**
	 * Searches the ammo list, built on demand, for an entry to load and returns true on a match.
	 * The containerType argument is used either as the Rolling Delay container name or as a
	 * package name. plasmaKind overrides the default kind from SSD.getKindName. With ("Envelope",
	 * null) and a kind of Plasma-G, it loads the first Plasma-G entry whose packages include
	 * Envelope.
	 */
	public boolean selectPlasmaKind(String containerType, String plasmaKind) {
		List ammoList;
		ExpendableTypeDef def;
		List pkgs;
		String pack;
		String kind = SSD.getKindName(getBoxType());
		int a, p;

		ammoList = getAmmo();

		if (plasmaKind != null)
			kind = plasmaKind;

		for (a = 0; a < ammoList.size(); ++a) {
			def = (ExpendableTypeDef) ammoList.get(a);

			// Rolling Delay matches on the container name alone and takes the first such entry,
			// whatever its package or speed.
			if (def.getContainerType().equals(containerType)
					&& containerType.equals(ROLLING_DELAY)) {
				setLoadedWith(def);
				return (true);
			}

			// Entries whose container is not the chosen kind are skipped, and a Rolling Delay
			// argument never reaches the package search.
			if (!def.getContainerType().equals(kind)
					|| containerType.equals(ROLLING_DELAY))
				continue;

			pkgs = def.getPackages();

			for (p = 0; p < pkgs.size(); ++p) {
				pack = (String) pkgs.get(p);

				if (pack.equals(containerType)) {
					setLoadedWith(def);
					return (true);
				}
			}
		}

		return (false);
	}

}
