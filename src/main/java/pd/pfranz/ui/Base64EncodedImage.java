package pd.pfranz.ui;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * An image file (GIF, JPEG, ...) held as its raw bytes, so it can be written into a text file as
 * one line of base64. With compressed encoding the bytes are deflated (zlib) before encoding;
 * decoding tells the two apart by the zlib header, which no image format starts with.
 */
public class Base64EncodedImage
{
	byte[] bytes;
	boolean compressed;
	Image image;

	/**
	 * From the text written by encode(), compressed or not; line breaks are skipped. A damaged
	 * compressed image throws IllegalArgumentException.
	 */
	public Base64EncodedImage(String encoded)
	{
		byte[] data = Base64.getMimeDecoder().decode(encoded);
		// A zlib header starts with 0x78 and its first two bytes, read as one big-endian number,
		// are a multiple of 31. For example, 0x78 0xDA gives 120 * 256 + 218 = 30938 = 31 * 998.
		if (data.length > 1 && (data[0] & 0xff) == 0x78 && ((data[0] & 0xff) * 256 + (data[1] & 0xff)) % 31 == 0) {
			compressed = true;
			data = inflate(data);
		}
		bytes = data;
	}

	/** From an image file; compressed chooses the encoding encode() writes. */
	public Base64EncodedImage(String path, boolean compressed) throws IOException
	{
		// The file is read whole and kept as is; nothing checks here that it is an image.
		bytes = Files.readAllBytes(Paths.get(path));
		this.compressed = compressed;
	}

	public void setCompressedEncoding(boolean b)
	{
		compressed = b;
	}

	/** The image file's bytes. */
	public byte[] getBytes()
	{
		return bytes;
	}

	/** The image, fully loaded. Bytes that are no image give an image of width -1. */
	public Image getImage()
	{
		if (image == null) {
			// Created once and cached, so later calls return the same image even if the bytes
			// array is changed.
			image = Toolkit.getDefaultToolkit().createImage(bytes);
			UIUtil.waitToBeLoaded(image);
		}
		return image;
	}

	public String encode()
	{
		// The compressed flag is read on each call, so setCompressedEncoding takes effect at the
		// next encode.
		return Base64.getEncoder().encodeToString(compressed ? deflate(bytes) : bytes);
	}

	static byte[] deflate(byte[] data)
	{
		Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
		d.setInput(data);
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// After finish(), deflate is called until finished(), so output larger than the buffer
		// comes out over several passes.
		while (!d.finished())
			out.write(buf, 0, d.deflate(buf));
		d.end();
		return out.toByteArray();
	}

	static byte[] inflate(byte[] data)
	{
		Inflater inf = new Inflater();
		inf.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			while (!inf.finished()) {
				int n = inf.inflate(buf);
				// A zero return while the inflater wants more input or a dictionary means the data
				// ended early; without this check the loop would never end.
				if (n == 0 && (inf.needsInput() || inf.needsDictionary()))
					throw new IllegalArgumentException("Truncated compressed image");
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			throw new IllegalArgumentException("Bad compressed image: " + e.getMessage());
		} finally {
			// In finally so the inflater's native memory is released on errors too.
			inf.end();
		}
		return out.toByteArray();
	}
}
