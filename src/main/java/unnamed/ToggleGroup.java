package unnamed;

/**
 * A text area with one toggle: exclusive (wrapped lines) or not.
 */
public interface ToggleGroup
{
}
