/*
 * Text area serving as a FileBuffer, starting out with the given text.
 */
package unnamed;

public class SwingFileBuffer extends SwingTextBuffer implements FileBuffer
{
	public SwingFileBuffer(String text)
	{
		super(text);
	}
}
