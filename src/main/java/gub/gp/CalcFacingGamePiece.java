package gub.gp;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * A facing piece with one image, the image of facing 0 (pattern '#' replaced by 'a'); the images
 * of the other facings are turned from it and kept in the image holder.
 */
public class CalcFacingGamePiece extends FacingGamePiece
{
	static final long serialVersionUID = -6893130476853880613L;

	public CalcFacingGamePiece()
	{
		super();
	}

	public CalcFacingGamePiece(String name, String label)
	{
		super(name, label);
	}

	public CalcFacingGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}

	protected GamePieceAttributes createAttributes()
	{
		return new CalcFacingGamePieceAttributes(this);
	}

	/** The image file of facing 0, which the other facings are turned from. */
	protected String getBaseImageFilename()
	{
		String pattern = getImagePatternName();
		if (pattern == null)
			return null;
		// Facing 0 is the letter 'a', so "ship#.gif" gives "shipa.gif".
		return getImageFilename(pattern.replace('#', 'a'));
	}

	/** Reads the base image into the image holder. */
	protected void loadBaseImage()
	{
		getImageHolder().getImage(getBaseImageFilename(), true);
	}

	/** The image of the current facing, turned from the base image the first time it is needed. */
	protected Image getCurrentImage()
	{
		loadBaseImage();
		String pattern = getImagePatternName();
		if (pattern == null)
			return null;
		// A pattern without '#' has one image for every facing, and it is not turned.
		if (pattern.indexOf('#') < 0)
			return getImageHolder().getImage(getImageFilename(pattern), true);
		ImageHolder holder = getImageHolder();
		// Facing n takes the letter 'a' + n; for example, facing 2 reads "shipc.gif".
		String name = getImageFilename(pattern.replace('#', (char) ('a' + getFacing())));
		Image img = holder.getImage(name);
		if (img != null)
			return img;
		Image base = holder.getImage(getBaseImageFilename(), true);
		if (base == null)
			return null;
		// For example, facing 2 of 6 turns the base image by 360 * 2 / 6 = 120 degrees.
		img = rotate(base, 360.0 * getFacing() / getNumberOfFacings());
		// Kept under the facing's own name, so each facing is turned only once.
		holder.addImage(img, name);
		return img;
	}

	/** The image turned clockwise by degrees about its centre, at the same size. */
	public static Image rotate(Image img, double degrees)
	{
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		// An image whose size is not yet known reports -1 and is returned unturned.
		if (w <= 0 || h <= 0)
			return img;
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.rotate(Math.toRadians(degrees), w / 2.0, h / 2.0);
			g.drawImage(img, 0, 0, null);
		} finally {
			g.dispose();
		}
		return out;
	}
}
