package gub.gp;

/**
 * Attributes of a facing piece whose image for each facing is turned from one base image. The
 * image pattern name holds a '#' where the facing letter goes; the base image is facing "a".
 */
public class CalcFacingGamePieceAttributes extends FacingGamePieceAttributes
{
	static final long serialVersionUID = -5006617327117330409L;

	public CalcFacingGamePieceAttributes()
	{
		super();
	}

	public CalcFacingGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}

	/** The pattern name with '#' replaced by the letter of the given facing, 'a' for facing 0. */
	public String getImageName(int facing)
	{
		String pattern = getImagePatternName();
		if (pattern == null)
			return null;
		// e.g. pattern "tank#.gif" at facing 2 gives "tankc.gif". The facing is not wrapped here,
		// so it must already be in range.
		return pattern.replace('#', (char) ('a' + facing));
	}
}
