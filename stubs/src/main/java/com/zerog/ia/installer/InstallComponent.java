// Stand-in for the installer host's class com.zerog.ia.installer.InstallComponent, which no Maven
// registry serves.
package com.zerog.ia.installer;

public class InstallComponent extends InstallPiece {
}
