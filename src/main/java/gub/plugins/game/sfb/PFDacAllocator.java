package gub.plugins.game.sfb;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Allocator for fast patrol ships (the "pf_dac.table"). Damage to a group of attached PFs is not
 * spread over the group: each hit type goes to the first PF in priority order that still has a
 * box for it, and only when that PF has none left does the next one take it.
 */
public class PFDacAllocator extends DACAllocator {

	public PFDacAllocator(String filename, Vector ssds, Hashtable shipNames) {
		super(filename, ssds, shipNames);
	}

	protected SSD.Box[] findBoxesToHit(int hitType) {
		// The order of ssds is the priority order. The first SSD with any box for this hit gets
		// the hit. The result is null when none has one.
		for (int i = 0; i < ssds.size(); i++) {
			SSD.Box[] boxes = ((SSD)ssds.elementAt(i)).findBoxByHit(hitType, true);
			if (boxes != null && boxes.length > 0)
				return boxes;
		}
		return null;
	}
}
