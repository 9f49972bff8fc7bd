package gub.exceptions;

/**
 * The load failed exception is thrown if loading an object from disk has failed.
 * 
 */
public class LoadFailedException extends AppException
{
    static final long serialVersionUID = -6111262956980740536L;

    public LoadFailedException()
    {
        super();
    }

    public LoadFailedException(String s)
    {
        super(s);
    }

    public LoadFailedException(String s, Throwable cause)
    {
        // AppException keeps the cause and prints it through printStackTrace(PrintStream).
        super(s, cause);
    }
}
