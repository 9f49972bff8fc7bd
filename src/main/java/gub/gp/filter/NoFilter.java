package gub.gp.filter;

import gub.gp.GamePiece;

/** A filter which returns the constant "true" for all pieces
 */

public class NoFilter extends Filter {

	/**
	 * Version UID.  Update after ANY change in serialized variables (i.e. constructor or data)
	 */
	private static final long serialVersionUID = 3018471500701081952L;

	/** Creates an empty instance.
	 */
	public NoFilter() {
		super(true);
		// The table finds filters by this name, shown there as "FILTER: No Filter".
		setName("No Filter");
	}

/**
 * Selects every piece.
 */
	public boolean isSelected(GamePiece gamePiece) throws Exception {
		return true;
	}
	
}
