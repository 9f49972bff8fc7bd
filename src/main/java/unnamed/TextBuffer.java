package unnamed;

/**
 * An area that holds editable text.
 */
public interface TextBuffer
{
}
