package unnamed;

/**
 * A read-only area that text is written to.
 */
public interface TextSink
{
}
