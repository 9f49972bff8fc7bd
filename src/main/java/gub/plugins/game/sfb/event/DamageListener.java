package gub.plugins.game.sfb.event;

/**
 * Told by a damage allocator when a series of hits starts, for each hit placed, and when the
 * series ends.
 */
public interface DamageListener
{
	public void startDamage();

	public void endDamage();

	/**
	 * Called once per hit, between startDamage and endDamage.
	 */
	public void hitAllocated(DamageEvent e);
}
