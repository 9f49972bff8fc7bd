package gub.event;

import gub.plugins.game.GamePlugin;

/**
 * A GamePluginEvent.
 * 
 */
public class GamePluginEvent extends BaseGUBEvent
{
    static final long serialVersionUID = -3954927871921353097L;

    /**
     * Default constructor
     */
    public GamePluginEvent()
    {
        // Leaves id, type and both values null.
        super(null, null, null, null);
    }

    /**
     * Creates a new instance of Event
     */
    public GamePluginEvent(GamePlugin plugin, String type, Object old, Object o)
    {
        super(null, type, old, o);

        // Without a plugin the id stays null; otherwise all events from one plugin share its id.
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
    public GamePluginEvent(GamePlugin plugin, String type)
    {
        this(plugin, type, null, null);
    }
}
