package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes three segments, primary, secondary and tertiary, one after the other. Each segment is a
 * run of chunks, each an int length and that many bytes, closed by a chunk of length 0. Plain
 * writes go to the segment not yet finished.
 */
public class ZeroGSegmentedOutputStream extends OutputStream
{
	private final DataOutputStream out;
	private int segment = 0;

	public ZeroGSegmentedOutputStream(OutputStream out)
	{
		this.out = new DataOutputStream(out);
	}

	public void write(int b) throws IOException
	{
		write(new byte[] {(byte)b}, 0, 1);
	}

	public void write(byte b[], int off, int len) throws IOException
	{
		// Bytes written after the tertiary closer are never read back.
		if(segment > 2)
			throw new IOException("all segments are finished");
		// A 0 length would close the segment, so an empty write puts nothing out.
		if(len > 0)
		{
			out.writeInt(len);
			out.write(b, off, len);
		}
	}

	public void writePrimary(byte b[], int off, int len) throws IOException
	{
		writeSegment(0, b, off, len);
	}

	public void writeSecondary(byte b[], int off, int len) throws IOException
	{
		writeSegment(1, b, off, len);
	}

	public void writeTertiary(byte b[], int off, int len) throws IOException
	{
		writeSegment(2, b, off, len);
	}

	public void finishPrimary() throws IOException
	{
		finishTo(0);
	}

	public void finishSecondary() throws IOException
	{
		finishTo(1);
	}

	public void finishTertiary() throws IOException
	{
		finishTo(2);
	}

	public void flush() throws IOException
	{
		out.flush();
	}

	/**
	 * Finishes the segments still open, then closes.
	 */
	public void close() throws IOException
	{
		// After finishTertiary, segment is 3, so this writes no further closers.
		finishTo(2);
		out.close();
	}

	private void writeSegment(int which, byte b[], int off, int len) throws IOException
	{
		// A finished segment cannot be reopened.
		if(which < segment)
			throw new IOException("segment " + which + " is finished");
		// Earlier open segments are closed first; for example, writeTertiary on a new stream first
		// writes two 0 lengths.
		finishTo(which - 1);
		write(b, off, len);
	}

	// Closes every segment up to and including last.
	private void finishTo(int last) throws IOException
	{
		while(segment <= last)
		{
			out.writeInt(0);
			segment++;
		}
	}
}
