/*
 * Round-trips a small test picture through the GIF and JPEG encoders and decodes the output with
 * ImageIO to check its size and colours. For JPEG, it also checks that quality 1.0 yields a larger
 * file than quality 0.05.
 */
package pd.pfranz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import pd.adoppelt.GIFEncoder;

public class ImageEncodersTest {

	/**
	 * A 40x30 picture: the left half is solid red and the right half white, with red vertical
	 * lines on even columns 20 to 38, so column 39 stays white.
	 */
	static BufferedImage picture() {
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 40, 30);
		g.setColor(Color.red);
		g.fillRect(0, 0, 20, 30);
		for (int x = 20; x < 40; x += 2)
			g.drawLine(x, 0, x, 30);
		g.dispose();
		return img;
	}

	@Test
	public void gifKeepsSizeAndColours() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GIFEncoder(picture()).Write(out);
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(40, back.getWidth());
		assertEquals(30, back.getHeight());
		assertEquals(Color.red.getRGB(), back.getRGB(5, 5));
		assertEquals(Color.white.getRGB(), back.getRGB(39, 5));
	}

	@Test
	public void jpegQualityTradesSizeForFidelity() throws Exception {
		ByteArrayOutputStream best = new ByteArrayOutputStream();
		ByteArrayOutputStream worst = new ByteArrayOutputStream();
		new JPEGEncoder(picture()).writeFile(best, 1.0);
		new JPEGEncoder(picture()).writeFile(worst, 0.05);
		assertTrue(best.size() > worst.size());
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(best.toByteArray()));
		assertEquals(40, back.getWidth());
		Color c = new Color(back.getRGB(5, 5));
		// JPEG is lossy, so the solid red area is only required to be close to pure red.
		assertTrue(c.toString(), c.getRed() > 240 && c.getGreen() < 20 && c.getBlue() < 20);
	}
}
