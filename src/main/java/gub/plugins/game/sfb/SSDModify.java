package gub.plugins.game.sfb;

/**
 * A view of an SSD that can be pointed at another SSD, refreshed, and switched between modes:
 * 1 editing damage, 2 picking box positions (guards, raids), 4 viewing.
 */
public interface SSDModify
{
	public void setSSD(SSD ssd);

	/**
	 * Brings the view in line after the SSD it shows has changed.
	 */
	public void update();

	public void setMode(int mode);
}
