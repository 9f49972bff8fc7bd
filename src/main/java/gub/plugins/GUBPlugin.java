package gub.plugins;

/**
 * A plug-in known to the client by its id (the id of its definition).
 */
public interface GUBPlugin
{
	/**
	 * GamePlugin has a getPluginId of the same form but does not declare this interface.
	 */
	public String getPluginId();
}
