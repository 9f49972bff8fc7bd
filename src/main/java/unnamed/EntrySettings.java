package unnamed;

/**
 * The settings a registry entry carries.
 */
public interface EntrySettings
{
}
