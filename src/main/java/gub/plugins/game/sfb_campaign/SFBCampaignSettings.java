package gub.plugins.game.sfb_campaign;

import gub.plugins.game.DefaultGamePluginSettings;

/**
 * Settings specific for SFB.
 * 
 */
public class SFBCampaignSettings extends DefaultGamePluginSettings {

	/**
	 * Creates a new SFBCampaignSettings.
	 */
	public SFBCampaignSettings() {
		// Settings are keyed by the plugin's identifier.
		super(SFBCampaignGamePlugin.PLUGIN_ID);
	}
}
