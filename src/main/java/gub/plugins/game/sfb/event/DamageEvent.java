package gub.plugins.game.sfb.event;

import gub.plugins.game.sfb.SSD;

/**
 * One internal hit placed by a damage allocator: the roll that produced it, the hit type, the
 * position inside the box that took it and the box itself.
 */
public class DamageEvent
{
	int roll;
	int hitType;
	/**
	 * The position inside the box that took the hit.
	 */
	int hitOffset;
	SSD.Box box;

	public DamageEvent(int roll, int hitType, int hitOffset, SSD.Box box)
	{
		this.roll = roll;
		this.hitType = hitType;
		this.hitOffset = hitOffset;
		this.box = box;
	}

	/**
	 * Negative for hits that did not come from a die roll (armour).
	 */
	public int getRoll()
	{
		return roll;
	}

	public int getHitType()
	{
		return hitType;
	}

	public int getHitOffset()
	{
		return hitOffset;
	}

	public SSD.Box getBox()
	{
		return box;
	}
}
