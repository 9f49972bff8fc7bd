/*
 * Scopes user info properties to one game plug-in by prefixing each key with its id.
 */
package gub.plugins.game;

import gub.GUB;

/**
 * Settings of one game plug-in, kept in userinfo.properties under "<pluginId>.<key>".
 */
public class DefaultGamePluginSettings
{
	String pluginId;

	public DefaultGamePluginSettings(String pluginId)
	{
		this.pluginId = pluginId;
	}

	public String getPluginId()
	{
		return pluginId;
	}

	public String getProperty(String key, String defaultValue)
	{
		// With id "SFB", getProperty("zoom", "1") looks up "SFB.zoom", passing "1" as the default.
		return GUB.getUserInfoProp(pluginId + "." + key, defaultValue);
	}

	public void setProperty(String key, String value)
	{
		GUB.setUserInfoProp(pluginId + "." + key, value);
	}
}
