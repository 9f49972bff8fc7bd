package unnamed;

/**
 * Makes widgets for one toolkit.
 */
public interface WidgetFactory
{
}
