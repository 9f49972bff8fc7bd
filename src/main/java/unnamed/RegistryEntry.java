package unnamed;

/**
 * An entry of the installer's registry.
 */
public interface RegistryEntry
{
}
