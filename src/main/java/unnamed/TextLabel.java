package unnamed;

/**
 * A line of text with an alignment.
 */
public interface TextLabel
{
}
