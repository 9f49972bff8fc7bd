package unnamed;

/**
 * A button that shows an image.
 */
public interface ImageButton
{
}
