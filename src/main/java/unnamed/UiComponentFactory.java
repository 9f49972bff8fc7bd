package unnamed;

/**
 * Makes the installer's widgets for the toolkit in use.
 */
public interface UiComponentFactory
{
}
