package pd.adoppelt;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image as GIF; colours are reduced to a palette by the image writer.
 */
public class GIFEncoder {
	BufferedImage image;

	/**
	 * Grabs the image's pixels, waiting for it to load.
	 * @throws AWTException when the pixels cannot be grabbed
	 */
	public GIFEncoder(Image img) throws AWTException {
		// Width and height of -1 take the whole image. Passing true forces the default RGB model,
		// so getPixels returns an int[].
		PixelGrabber grabber = new PixelGrabber(img, 0, 0, -1, -1, true);
		try {
			if (!grabber.grabPixels())
				throw new AWTException("Grabber returned status " + grabber.getStatus());
		} catch (InterruptedException e) {
			throw new AWTException("Interrupted while grabbing pixels");
		}
		int width = grabber.getWidth();
		int height = grabber.getHeight();
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// The scan size equals the width, since the pixel array holds rows back to back.
		image.setRGB(0, 0, width, height, (int[])grabber.getPixels(), 0, width);
	}

	public void Write(OutputStream out) throws IOException {
		// ImageIO.write returns false rather than throwing when no GIF writer is registered.
		if (!ImageIO.write(image, "gif", out))
			throw new IOException("No GIF writer available");
	}
}
