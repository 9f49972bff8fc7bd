package gub;

/**
 * Marker for the classes that read the client's settings (GUB, Util, the game boards).
 */
public interface GUBProperties
{
}
