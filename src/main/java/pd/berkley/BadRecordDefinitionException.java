/*
 * Checked exception with an optional message; the CSV load and extract methods declare it.
 */
package pd.berkley;

public class BadRecordDefinitionException extends Exception {

	public BadRecordDefinitionException ()
		{ super (); }

	public BadRecordDefinitionException (String msg)
		{ super (msg); }

}
