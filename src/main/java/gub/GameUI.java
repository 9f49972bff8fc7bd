/*
 * Lets a UI attach plugins, optionally with an icon name, and detach them.
 */
package gub;

import gub.plugins.GUBPlugin;

public interface GameUI 
{
    public void plugin(GUBPlugin plugin);
    public void plugin(GUBPlugin plugin, String iconName);
    public void unplug(GUBPlugin plugin);
}
