/*
 * An AWT canvas that draws one image, optionally framed by two raised 3D rectangles that make a
 * two-pixel border.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Draws its image, inside a raised two-pixel border when bordered.
 */
public class AwtImageButton extends Canvas implements ImageButton
{
	private final Image image;
	private boolean bordered = false;

	public AwtImageButton(Image image)
	{
		this.image = image;
	}

	public void setBordered(boolean bordered)
	{
		this.bordered = bordered;
		repaint();
	}

	public Dimension getPreferredSize()
	{
		int b = bordered ? 4 : 0;
		// Adds two pixels per side when bordered. The clamp turns the -1 that Image gives for a
		// size not yet known into zero.
		return new Dimension(Math.max(0, image.getWidth(this)) + b, Math.max(0, image.getHeight(this)) + b);
	}

	public void paint(Graphics g)
	{
		int b = bordered ? 2 : 0;
		// The image is drawn first, offset by the border, so the frame is drawn over it.
		g.drawImage(image, b, b, this);
		if(bordered)
		{
			g.setColor(getBackground());
			g.draw3DRect(0, 0, getWidth() - 1, getHeight() - 1, true);
			g.draw3DRect(1, 1, getWidth() - 3, getHeight() - 3, true);
		}
	}
}
