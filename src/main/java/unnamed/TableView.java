package unnamed;

/**
 * A table of rows.
 */
public interface TableView
{
}
