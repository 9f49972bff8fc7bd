// Stand-in for the installer host's class com.zerog.ia.installer.util.InstallFrameConfigurator,
// which no Maven registry serves.
package com.zerog.ia.installer.util;

public class InstallFrameConfigurator {
}
