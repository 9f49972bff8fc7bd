package gub.plugins.game.sfb;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Box searches over the SSDs of several ships at once.
 */
public class MultiSSD
{
	/**
	 * The boxes of every SSD in ssds, in that order, that can take the hit type.
	 * @return null when there are none
	 */
	public static SSD.Box[] findBoxByHit(Vector ssds, int hit, boolean onlyUndestroyed)
	{
		return findBoxByHit(ssds, hit, onlyUndestroyed, false);
	}

	/**
	 * As above; with primaryOnly, only boxes whose first hit type is hit (the shield boxes for a
	 * shield hit, not other boxes that may also absorb one).
	 */
	public static SSD.Box[] findBoxByHit(Vector ssds, int hit, boolean onlyUndestroyed, boolean primaryOnly)
	{
		ArrayList list = new ArrayList();

		for(int i = 0; i < ssds.size(); i++)
		{
			SSD.Box[] boxes = ((SSD)ssds.elementAt(i)).findBoxByHit(hit, onlyUndestroyed);

			// An SSD with no matching box adds nothing, and the remaining SSDs are still searched.
			if(boxes == null)
				continue;

			for(int j = 0; j < boxes.length; j++)
			{
				if(!primaryOnly || (boxes[j].getPossibleHits()[0] == hit))
					list.add(boxes[j]);
			}
		}

		// Null rather than an empty array when no SSD had a match, so callers test for null as
		// with a single SSD.
		if(list.size() == 0)
			return null;

		return (SSD.Box[])list.toArray(new SSD.Box[list.size()]);
	}
}
