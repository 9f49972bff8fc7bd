/*
 * Displays an SSD's boxes over an optional background image in a Swing component and turns mouse
 * releases into box edits. The constructor loads the image and sizes the component, and each scale
 * or size setter reruns resize so the preferred, minimum and actual sizes follow the scale
 * factors. Clicks are divided back into unscaled coordinates before the box lookup, painting uses
 * the same factors, and the mode field decides whether clicks edit and whether picked positions
 * are drawn.
 */
package gub.plugins.game.sfb;

import gub.gp.ImageFileDefinition;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;

import javax.swing.ImageIcon;

/**
 * Shows an SSD over its image. In mode 1 a click damages a box one more step (a box with nothing
 * left comes back intact); in mode 2 a click picks or drops one position of a box; in mode 4 it
 * only shows.
 */
public class SSDComponent extends BaseSSDComponent
    implements SSDModify
{
	SSD ssd;
	/**
	 * Null when the SSD names no image or the file is missing; sizing then falls back to the
	 * stated size or the box bounds.
	 */
	ImageIcon image;
	/**
	 * Starts at 4, so clicks change nothing until setMode picks 1 or 2.
	 */
	int mode = 4;
	double scaling = 1.0;
	/**
	 * While false, both scale factors are 1.0, whatever scaling or the image size hold.
	 */
	boolean scale;
	/**
	 * -1 means no target size; a positive width or height replaces the zoom on that axis only.
	 */
	int imageWidth = -1;
	int imageHeight = -1;

	public SSDComponent(SSD ssd, String pluginId, String baseDir, boolean loadAsResource)
	{
		this.ssd = ssd;
		image = loadImage(ssd, baseDir, loadAsResource);
		setBackground(Color.white);
		setOpaque(true);
		addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				boxClicked(e.getX(), e.getY());
			}
		});
		// Runs after the image is loaded, because the natural size prefers the image's own size.
		resize();
	}

	static ImageIcon loadImage(SSD ssd, String baseDir, boolean loadAsResource)
	{
		ImageFileDefinition def = ssd.getImageFileDefinition();

		// An empty filename or "none" means the SSD has no image.
		if((def == null) && !SSD.isEmptyString(ssd.getImageFilename()) && !"none".equals(ssd.getImageFilename()))
			def = new ImageFileDefinition(ssd.getImageFilename());

		if(def == null)
			return null;

		try
		{
			return def.getImage(baseDir, loadAsResource);
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Size of the SSD unscaled: its image, else its stated image size, else what its boxes cover.
	 */
	Dimension getNaturalSize()
	{
		if((image != null) && (image.getIconWidth() > 0))
			return new Dimension(image.getIconWidth(), image.getIconHeight());

		if((ssd.getImageSizeX() > 0) && (ssd.getImageSizeY() > 0))
			return new Dimension(ssd.getImageSizeX(), ssd.getImageSizeY());

		// Starting at (0,0) keeps the origin inside the bounds, so boxes spanning x 20..120 give a
		// width of 120 + 10 = 130.
		Rectangle bounds = new Rectangle(0, 0, 1, 1);
		SSD.Box[] boxes = ssd.getBoxes();

		if(boxes != null)
		{
			for(int i = 0; i < boxes.length; i++)
			{
				bounds.add(boxes[i].getBoundRectangle());
			}
		}

		return new Dimension(bounds.x + bounds.width + 10, bounds.y + bounds.height + 10);
	}

	double getScaleX()
	{
		if(scale && (imageWidth > 0))
			return (double)imageWidth / getNaturalSize().width;

		return scale ? scaling : 1.0;
	}

	double getScaleY()
	{
		if(scale && (imageHeight > 0))
			return (double)imageHeight / getNaturalSize().height;

		return scale ? scaling : 1.0;
	}

	void resize()
	{
		Dimension natural = getNaturalSize();
		// Rounds up so the last partial pixel fits: 401 * 1.5 = 601.5 becomes 602.
		Dimension dim = new Dimension((int)Math.ceil(natural.width * getScaleX()), (int)Math.ceil(natural.height * getScaleY()));

		setPreferredSize(dim);
		setMinimumSize(dim);
		setSize(dim);
		revalidate();
		repaint();
	}

	/**
	 * The zoom used when scaling is on.
	 */
	public void setScaling(double scaling)
	{
		this.scaling = scaling;
		resize();
	}

	public void setScale(boolean scale)
	{
		this.scale = scale;
		resize();
	}

	/**
	 * Stretches the SSD to this size (scaling must be on).
	 */
	public void setImageSize(int width, int height)
	{
		imageWidth = width;
		imageHeight = height;
		resize();
	}

	public void setSSD(SSD ssd)
	{
		this.ssd = ssd;
	}

	public void update()
	{
		resize();
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	void boxClicked(int x, int y)
	{
		if((mode != 1) && (mode != 2))
			return;

		// Maps the click back to SSD coordinates, e.g. x 150 at scale 1.5 becomes 100.
		int sx = (int)(x / getScaleX());
		int sy = (int)(y / getScaleY());
		SSD.Box box = ssd.findBoxByLocation(sx, sy);

		if(box == null)
			return;

		if(mode == 1)
		{
			box.incrementState();
		}
		else
		{
			boolean[] selected = box.getSelectedBoxes();

			if(selected.length == 0)
				return;

			int index;

			// Positions run along the longer side; a box 40 wide with 4 positions, clicked 25 in,
			// gives 25 * 4 / 40 = 2.
			if(box.getWidth() >= box.getHeight())
				index = (sx - box.getX()) * selected.length / Math.max(1, box.getWidth());
			else
				index = (sy - box.getY()) * selected.length / Math.max(1, box.getHeight());

			// A click on the far edge gives index == length, so it is clamped to the last
			// position.
			index = Math.max(0, Math.min(selected.length - 1, index));
			selected[index] = !selected[index];
		}

		repaint();
	}

	protected void paintComponent(Graphics g)
	{
		double sx = getScaleX();
		double sy = getScaleY();
		Dimension natural = getNaturalSize();

		g.setColor(getBackground());
		g.fillRect(0, 0, (int)Math.ceil(natural.width * sx), (int)Math.ceil(natural.height * sy));

		if(image != null)
			g.drawImage(image.getImage(), 0, 0, (int)(natural.width * sx), (int)(natural.height * sy), null);

		// The clip bounds let the SSD skip boxes outside the repainted area.
		ssd.paint(g, g.getClipBounds(), sx, sy);

		if(mode == 2)
			paintPositions(g, sx, sy);
	}

	/**
	 * Marks the picked positions: a dot in each picked part of a box.
	 */
	void paintPositions(Graphics g, double sx, double sy)
	{
		SSD.Box[] boxes = ssd.getBoxes();

		if(boxes == null)
			return;

		g.setColor(ssd.selectionColor);

		for(int i = 0; i < boxes.length; i++)
		{
			boolean[] selected = boxes[i].getSelectedBoxes();
			boolean across = boxes[i].getWidth() >= boxes[i].getHeight();

			for(int j = 0; j < selected.length; j++)
			{
				if(!selected[j])
					continue;

				// Each position gets an equal share of the longer side; the dot sits at its
				// centre, e.g. width 40 with 4 positions puts dot 2 at x + 25.
				double part = (across ? boxes[i].getWidth() : boxes[i].getHeight()) / (double)selected.length;
				double px = boxes[i].getX() + (across ? part * (j + 0.5) : boxes[i].getWidth() / 2.0);
				double py = boxes[i].getY() + (across ? boxes[i].getHeight() / 2.0 : part * (j + 0.5));
				// The dot is half the smaller side, scaled, and at least 4 pixels.
				int size = (int)Math.max(4, Math.min(boxes[i].getWidth(), boxes[i].getHeight()) * sx / 2);

				g.fillOval((int)(px * sx) - size / 2, (int)(py * sy) - size / 2, size, size);
			}
		}
	}
}
