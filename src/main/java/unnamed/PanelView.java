package unnamed;

/**
 * The panel that shows one install panel.
 */
public interface PanelView
{
}
