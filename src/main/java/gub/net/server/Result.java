package gub.net.server;

/**
 * The answer a server hands to a Callback; the callback casts it to the result type it asked for.
 */
public interface Result
{
}
