/*
 * Declares one operation for SFB units: setting the library counter image file, which
 * SFBBaseGamePiece then draws instead of its image pattern.
 */
package gub.plugins.game.sfb.gp;
public interface SFBGenericUnit {
 public void setCounterFile(String file);
}
