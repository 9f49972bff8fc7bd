package gub.exceptions;

/**
 * The save failed exception is thrown if saving an object to disk has failed.
 * 
 */
public class SaveFailedException extends AppException
{
    static final long serialVersionUID = 480198351458469568L;

    public SaveFailedException()
    {
        super();
    }

    public SaveFailedException(String s)
    {
        super(s);
    }

    public SaveFailedException(String s, Throwable cause)
    {
        // AppException keeps the cause and prints it through printStackTrace(PrintStream).
        super(s, cause);
    }
}
