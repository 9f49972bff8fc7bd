package gub.plugins.game.sfm;

import gub.plugins.game.DefaultGamePluginSettings;

/**
 * This class "saves" the settings for the plugin.
 */
public class StarFleetMarinesSettings extends DefaultGamePluginSettings 
{
	public StarFleetMarinesSettings() {
		// Name handed to the shared settings base class.
		super("StarFleetMarines");
	}
	
}
