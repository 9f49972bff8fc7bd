// Stand-in for the installer host's class
// com.zerog.ia.installer.util.magicfolders.ShortcutsMF, which no Maven registry serves.
package com.zerog.ia.installer.util.magicfolders;

public class ShortcutsMF extends MagicFolder {
}
