package unnamed;

/**
 * Orders two objects for PlatformInfo.sortWithComparator.
 */
public interface Comparer extends ZeroGComparator
{
}
