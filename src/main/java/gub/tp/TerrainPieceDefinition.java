package gub.tp;

/**
 * A kind of terrain piece from the plugin's terrain list: a line
 * "name,class,breakdown,sample image=decode string".
 */
public class TerrainPieceDefinition
{
	String name;
	String className;
	String breakDown;
	String sampleImage;
	/**
	 * Held in the format TerrainPieceAttributes.decode reads:
	 * "type|color|image|outlineWidth|outlineColor|transparent".
	 */
	String decodeStr;

	public TerrainPieceDefinition(String name, String className, String breakDown, String sampleImage, String decodeStr)
	{
		this.name = name;
		this.className = className;
		this.breakDown = breakDown;
		this.sampleImage = sampleImage;
		this.decodeStr = decodeStr;
	}

	public String getPieceName()
	{
		return name;
	}

	public String getClassName()
	{
		return className;
	}

	/** The place of the kind in the menus, e.g. "Natural/Forest". */
	public String getTotalBreakdown()
	{
		return breakDown;
	}

	public String getSampleImageName()
	{
		return sampleImage;
	}

	public String getDecodeString()
	{
		return decodeStr;
	}

	public String toString()
	{
		// A null name shows as empty text in lists and menus.
		return name == null ? "" : name;
	}
}
