package gub.plugins.game.sfb;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A component showing an SSD that can be captured as an image.
 */
public abstract class BaseSSDComponent extends JComponent
{
	/**
	 * The component painted into an image of its preferred size.
	 */
	public Image capture()
	{
		Dimension dim = getPreferredSize();
		// At least 1x1, because BufferedImage rejects a zero size; an empty preferred size gives
		// one black pixel, since nothing is filled.
		BufferedImage img = new BufferedImage(Math.max(1, dim.width), Math.max(1, dim.height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();

		g.setColor(getBackground() == null ? java.awt.Color.white : getBackground());
		g.fillRect(0, 0, dim.width, dim.height);
		g.setClip(0, 0, dim.width, dim.height);
		paintComponent(g);
		g.dispose();

		return img;
	}
}
