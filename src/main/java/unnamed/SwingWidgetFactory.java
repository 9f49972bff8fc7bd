/*
 * Widget factory for the Swing toolkit, declaring nothing beyond WidgetFactory.
 */
package unnamed;

public class SwingWidgetFactory implements WidgetFactory
{
}
