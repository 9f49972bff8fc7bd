package unnamed;

/**
 * A view of a helper process: it shows the command line it runs.
 */
public interface ProcessRunner
{
}
