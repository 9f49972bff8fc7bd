/*
 * Writes a blank 12x7 GIF and encodes it through Base64EncodedImage in plain and in compressed
 * form. The plain form must be the standard Base64 of the file bytes, and the compressed form must
 * differ from it. Both texts must decode back to the same bytes and to a 12x7 image. A truncated
 * deflate stream given as text must be rejected with IllegalArgumentException.
 */
package pd.pfranz.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;

public class Base64EncodedImageTest {
	@Test
	public void encodesPlainAndCompressedAndReadsBoth() throws Exception {
		File gif = File.createTempFile("ssd", ".gif");
		try {
			ImageIO.write(new BufferedImage(12, 7, BufferedImage.TYPE_INT_RGB), "gif", gif);
			byte[] fileBytes = Files.readAllBytes(gif.toPath());
			Base64EncodedImage img = new Base64EncodedImage(gif.getPath(), false);

			String plain = img.encode();
			// Plain encoding is exactly the standard Base64 of the file's bytes.
			assertArrayEquals(fileBytes, Base64.getDecoder().decode(plain));
			img.setCompressedEncoding(true);
			String packed = img.encode();
			assertTrue(!packed.equals(plain));

			for (String text : new String[] { plain, packed }) {
				// The text constructor tells plain from compressed input itself, because the same
				// call reads both.
				Base64EncodedImage back = new Base64EncodedImage(text);
				assertArrayEquals(fileBytes, back.getBytes());
				Image image = back.getImage();
				assertEquals(12, image.getWidth(null));
				assertEquals(7, image.getHeight(null));
			}
			// A re-read compressed image is written compressed again.
			assertEquals(packed, new Base64EncodedImage(packed).encode());
		} finally {
			gif.delete();
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void damagedCompressedImageIsRejected() {
		// 1000 zero bytes are deflated and then cut to half length, so the stream ends early. Its
		// Base64 text must then make the constructor throw.
		byte[] zlib = Base64EncodedImage.deflate(new byte[1000]);
		byte[] cut = new byte[zlib.length / 2];
		System.arraycopy(zlib, 0, cut, 0, cut.length);
		new Base64EncodedImage(Base64.getEncoder().encodeToString(cut));
	}
}
