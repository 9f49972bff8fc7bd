/*
 * Registers plugin settings under the "StarmadaNova" id using the default settings behaviour.
 */
package gub.plugins.game.starmada_nova;

import gub.plugins.game.DefaultGamePluginSettings;

public class StarmadaSettings extends DefaultGamePluginSettings
{
	
	public StarmadaSettings()
	{
		super ("StarmadaNova");
	}
}
