package gub.exceptions;

import java.io.PrintStream;

/**
 * The application exception is the base class of the other application specific exceptions.
 * 
 */
public class AppException extends Exception
{
    static final long serialVersionUID = -3587571853166765237L;

    /** The exception that originally got caught. */
    private Throwable causedBy;

    /**
     * Constructor.
     */
    public AppException()
    {
        super();
        causedBy = null;
    }

    /**
     * Constructor.
     * 
     * @param s
     *            the error text
     */
    public AppException(String s)
    {
        super(s);
        causedBy = null;
    }

    /**
     * Constructor.
     * 
     * @param s
     *            the error text
     * @param cause
     *            an exception that has been caught
     */
    public AppException(String s, Throwable cause)
    {
        super(s);
        // The cause is kept in its own field, not passed to Exception, so getCause returns null.
        // Only getCausedBy and printStackTrace(PrintStream) expose it.
        causedBy = cause;
    }

    /**
     * Prints the stack trace.
     * 
     * @param s
     *            the print stream
     */
    public void printStackTrace(PrintStream s)
    {
        // Only the PrintStream form is overridden, and printStackTrace() also uses it. A
        // PrintWriter target gets no "Caused By" section.
        super.printStackTrace(s);

        if (causedBy != null)
        {
            s.println("Caused By: ");
            causedBy.printStackTrace(s);
        }
    } // printStackTrace()

    /**
     * Returns the exception that this application exception encapsulates.
     * 
     * @return Throwable
     */
    public Throwable getCausedBy()
    {
        return causedBy;
    }

}
