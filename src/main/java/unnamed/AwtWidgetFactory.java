/*
 * The AWT WidgetFactory; it declares no members of its own.
 */
package unnamed;

public class AwtWidgetFactory implements WidgetFactory
{
}
