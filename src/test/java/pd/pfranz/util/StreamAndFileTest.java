/*
 * Tests the stream, checksum, download, log rotation, zip and run-length helpers against files in
 * a temporary folder that JUnit creates and deletes around each test. Two small helpers write and
 * read UTF-8 text files in that folder by name.
 */
package pd.pfranz.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pd.pfranz.zip.ZipUtil;

public class StreamAndFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), "UTF-8");
	}

	@Test
	public void objectsSurviveTextAndGzipRoundTrips() throws Exception {
		Hashtable table = new Hashtable();
		table.put("ship", new int[] { 1, 2, 3 });
		// saved games are read back after all whitespace has been stripped
		String text = StreamUtil.streamObjectToString(table).replaceAll("\\s", "");
		Hashtable back = (Hashtable)StreamUtil.streamStringBufferToObject(new StringBuffer(text), false);
		assertArrayEquals(new int[] { 1, 2, 3 }, (int[])back.get("ship"));

		File file = tmp.newFile("overlay.bin");
		Files.write(file.toPath(), StreamUtil.toBytes("overlay", true));
		assertEquals("overlay", StreamUtil.streamFileToObject(file.getPath(), true));
		// Three bytes that are not a serialized object give null rather than an exception.
		assertNull(StreamUtil.streamByteArrayToObject(new byte[] { 1, 2, 3 }, true));
		assertEquals(Arrays.asList(1, 2), StreamUtil.cloneViaSerialization(new java.util.ArrayList(Arrays.asList(1, 2))));
	}

	@Test
	public void checksumIsCrc32AndMissingFileNeverMatches() throws Exception {
		// 123456789 is the standard CRC-32 check input, with checksum 0xCBF43926; a missing file
		// yields -1, which lies outside the range 0 to 2^32-1 of CRC-32 values.
		assertEquals(0xCBF43926L, StreamUtil.getCheckSum(write("data", "123456789").getPath()));
		assertEquals(-1, StreamUtil.getCheckSum(new File(tmp.getRoot(), "missing").getPath()));
	}

	@Test
	public void downloadInflatesAndSavesToFile() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
			gz.write("fixed game".getBytes("UTF-8"));
		}
		String dest = new File(tmp.getRoot(), "fixed").getPath();
		// The gzipped bytes come back inflated, both in the returned array and in the file written
		// at dest.
		byte[] bytes = StreamUtil.downloadUrl(new ByteArrayInputStream(zipped.toByteArray()), dest, true, null);
		assertEquals("fixed game", new String(bytes, "UTF-8"));
		assertEquals("fixed game", read("fixed"));
	}

	@Test
	public void rotationKeepsNewestFirstAndDropsOldest() throws Exception {
		String log = new File(tmp.getRoot(), "debug.out").getPath();
		// Each pass writes a fresh debug.out and rotates it with a limit of 2. After run 3,
		// debug.out.1 holds run3 and debug.out.2 holds run2, run1 has been dropped, and debug.out
		// itself is gone.
		for (int i = 1; i <= 3; i++) {
			write("debug.out", "run" + i);
			RotateUtil.rotateLogs(log, 2);
		}
		assertFalse(new File(log).exists());
		assertEquals("run3", read("debug.out.1"));
		assertEquals("run2", read("debug.out.2"));
		assertFalse(new File(log + ".3").exists());

		// the autosave pushes the main file, then the backup file
		String bak = new File(tmp.getRoot(), "game.bak").getPath();
		write("game", "main");
		write("game.bak", "backup");
		RotateUtil.pushRotateLogs(bak, 10, new String[] { new File(tmp.getRoot(), "game").getPath() });
		RotateUtil.pushRotateLogs(bak, 10, null);
		// The end state, with the backup in .1 and main in .2, shows that the most recent push
		// takes the lowest number.
		assertEquals("backup", read("game.bak.1"));
		assertEquals("main", read("game.bak.2"));
	}

	@Test
	public void zipHoldsFilesUnderEntryNames() throws Exception {
		File a = write("a.txt", "alpha");
		File zip = new File(tmp.getRoot(), "report.zip");
		// The third array gives each file's entry name inside the zip, so a.txt is stored as
		// debug.err.1 and the archive has exactly one entry.
		ZipUtil.zipFiles(zip.getPath(), new String[] { a.getPath() }, new String[] { "debug.err.1" });
		try (ZipFile zf = new ZipFile(zip)) {
			assertEquals("alpha", new String(zf.getInputStream(zf.getEntry("debug.err.1")).readAllBytes(), "UTF-8"));
			assertEquals(1, zf.size());
		}
	}

	@Test
	public void runLengthEncodingRestoresPixels() {
		int[] pixels = { 5, 5, 5, 0, 7, 7 };
		RunLengthEncode encoded = new RunLengthEncode(pixels);
		// Decoding returns the original pixels, equality compares contents rather than identity,
		// as the clone shows, and an empty array encodes and decodes to empty.
		assertArrayEquals(pixels, encoded.getBytes());
		assertTrue(encoded.equals(new RunLengthEncode(pixels.clone())));
		assertFalse(encoded.equals(new RunLengthEncode(new int[] { 5, 5, 0, 0, 7, 7 })));
		assertEquals(0, new RunLengthEncode(new int[0]).getBytes().length);
	}
}
