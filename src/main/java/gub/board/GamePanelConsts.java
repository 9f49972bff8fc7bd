package gub.board;

/**
 * Marker for the game board panel classes.
 */
public interface GamePanelConsts
{
}
