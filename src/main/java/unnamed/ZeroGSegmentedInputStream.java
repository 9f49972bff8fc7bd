package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what ZeroGSegmentedOutputStream wrote. Each segment reads to its own end (-1); a segment
 * skipped over is passed by. Plain reads give the segments' bytes one after the other.
 */
public class ZeroGSegmentedInputStream extends InputStream
{
	private final DataInputStream in;
	private int segment = 0;
	/**
	 * Bytes left in the current chunk; at 0 the next int in the stream is a chunk length.
	 */
	private int remaining = 0;

	public ZeroGSegmentedInputStream(InputStream in)
	{
		this.in = new DataInputStream(in);
	}

	public int read() throws IOException
	{
		byte b[] = new byte[1];
		// Masking keeps byte 0xff as 255, so it is not taken for end (-1).
		return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
	}

	public int read(byte b[], int off, int len) throws IOException
	{
		// readSegment moves segment on past a finished segment, so this loop walks primary,
		// secondary, then tertiary.
		while(segment < 3)
		{
			int n = readSegment(segment, b, off, len);
			if(n != -1)
				return n;
		}
		return -1;
	}

	public int readPrimary(byte b[], int off, int len) throws IOException
	{
		return readSegment(0, b, off, len);
	}

	public int readSecondary(byte b[], int off, int len) throws IOException
	{
		return readSegment(1, b, off, len);
	}

	public int readTertiary(byte b[], int off, int len) throws IOException
	{
		return readSegment(2, b, off, len);
	}

	public void close() throws IOException
	{
		in.close();
	}

	private int readSegment(int which, byte b[], int off, int len) throws IOException
	{
		// A segment already passed always gives -1.
		if(which < segment)
			return -1;
		// Pass over the rest of the segments before this one.
		while(segment < which)
		{
			// The unread rest of the current chunk is dropped before the next length is read.
			in.skipBytes(remaining);
			if(nextChunk() == -1)
				segment++;
		}
		// Only the zero-length closer ends a segment and moves on to the next one.
		if(remaining == 0 && nextChunk() == -1)
		{
			segment++;
			return -1;
		}
		int n = in.read(b, off, Math.min(len, remaining));
		// The stream ending inside a chunk means the data is cut short.
		if(n == -1)
			throw new IOException("segment ends early");
		remaining -= n;
		return n;
	}

	// Reads the next chunk's length into remaining, or gives -1 at the end of the segment.
	private int nextChunk() throws IOException
	{
		remaining = in.readInt();
		return remaining == 0 ? -1 : remaining;
	}
}
