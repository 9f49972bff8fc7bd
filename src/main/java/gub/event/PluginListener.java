package gub.event;

/**
 * PluginListener is an interface which receives events concerning the plugin manager. A plugin is a dynamically loadable piece of program which adds new
 * functionality. The plugin manager handles loading, reloading, starting, and stopping plugin.
 * 
 */
public interface PluginListener
{
    /**
     * The method that is called if an event occurs.
     * 
     * @param evt
     *            the PluginEvent
     */
    public void pluginEvent(PluginEvent evt);
}
