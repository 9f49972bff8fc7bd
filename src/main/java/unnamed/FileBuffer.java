package unnamed;

/**
 * An area that holds the text of a file.
 */
public interface FileBuffer extends TextBuffer
{
}
