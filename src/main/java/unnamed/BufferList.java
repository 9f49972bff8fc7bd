package unnamed;

/**
 * A list of text items.
 */
public interface BufferList
{
}
