// Stand-in for the installer host's class
// com.zerog.ia.installer.util.magicfolders.InstallDirMF, which no Maven registry serves.
package com.zerog.ia.installer.util.magicfolders;

public class InstallDirMF extends MagicFolder {
}
