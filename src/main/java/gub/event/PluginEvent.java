package gub.event;

import gub.plugins.GUBPlugin;

/**
 * A PluginEvent.
 * 
 */
public class PluginEvent extends BaseGUBEvent
{
    static final long serialVersionUID = -3492925062633412712L;

    /**
     * Creates a new instance.
     * 
     * @param plugin
     *            the plugin
     */
    public PluginEvent(GUBPlugin plugin, String type, Object old, Object o)
    {
        // A null plugin leaves the id null; otherwise all events from one plugin share its id.
        super(null, type, old, o);
        if (plugin != null)
        {
            setId(plugin.getPluginId());
        }
    }

    /**
     * Another constructor
     * 
     * @param plugin
     *            the plugin
     * @param type
     *            the type
     */
    public PluginEvent(GUBPlugin plugin, String type)
    {
        this(plugin, type, null, null);
    }
}
