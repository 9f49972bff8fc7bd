// Stand-in for the installer host's class com.zerog.ia.api.priv.ZGInstallPanelProxy, which no
// Maven registry serves.
package com.zerog.ia.api.priv;

public class ZGInstallPanelProxy {
}
