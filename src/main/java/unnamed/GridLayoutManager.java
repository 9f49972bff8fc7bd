package unnamed;

/**
 * Lays out a panel's widgets with a horizontal and a vertical alignment.
 */
public interface GridLayoutManager
{
}
