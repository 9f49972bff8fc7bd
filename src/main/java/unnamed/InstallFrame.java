package unnamed;

/**
 * The installer's top-level window.
 */
public interface InstallFrame
{
}
