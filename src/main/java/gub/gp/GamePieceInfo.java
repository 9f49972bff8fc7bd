package gub.gp;

import javax.swing.ImageIcon;

/**
 * A kind of piece as offered in piece lists and pallettes: a name and a picture.
 */
public interface GamePieceInfo
{
	public String getPieceName();

	/**
	 * A null icon gives the piece no button in a GamePiecePallette.
	 */
	public ImageIcon getImageIcon();
}
