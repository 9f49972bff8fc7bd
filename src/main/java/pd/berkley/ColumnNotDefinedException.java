/*
 * Unchecked exception with an optional message; callers need no throws clause.
 */
package pd.berkley;

public class ColumnNotDefinedException extends RuntimeException 
{

	public ColumnNotDefinedException ()
		{ super (); }

	public ColumnNotDefinedException (String msg)
		{ super (msg); }

}
