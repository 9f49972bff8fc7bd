package gub;

/**
 * Marker for the panels whose settings are saved with the game files.
 */
public interface FileKeys
{
}
