package gub.plugins.game.sfb;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Shows a fighter's SSD image at its natural size, with the boxes the SSD paints over it.
 */
public class FighterSSDComponent extends JComponent
{
	FighterSSD ssd;
	ImageIcon image;

	public FighterSSDComponent(FighterSSD ssd, ImageIcon image)
	{
		this.ssd = ssd;
		this.image = image;
		// Both sizes are the image's own size, so a layout keeps room for the whole image at 1:1.
		Dimension dim = new Dimension(image.getIconWidth(), image.getIconHeight());
		setPreferredSize(dim);
		setMinimumSize(dim);
	}

	public FighterSSD getSSD()
	{
		return ssd;
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.drawImage(image.getImage(), 0, 0, this);
		// Boxes are painted after the image so they lie on top; the 1.0 scales match the unscaled
		// image.
		ssd.paintBoxes(g, g.getClipBounds(), 1.0, 1.0);
	}
}
