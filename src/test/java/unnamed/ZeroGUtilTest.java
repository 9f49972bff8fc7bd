package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZeroGUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void zipHelpersReadEntries() throws Exception {
		File zip = tmp.newFile("data.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("docs/readme.txt"));
		out.write("hello".getBytes("UTF-8"));
		out.close();

		ZipFile zf = ZeroGUtil.openZipFile(zip.getPath() + "/");
		assertEquals(5, ZeroGUtil.getZipEntrySize(zf, "/docs/readme.txt"));
		zf.close();
		InputStream in = ZeroGUtil.getZipResourceStream(zip.getPath(), "docs/readme.txt");
		assertEquals("hello", new String(in.readAllBytes(), "UTF-8"));
		in.close();
		assertTrue(ZeroGUtil.zipContainsEntry(zip.getPath(), "/docs/readme.txt"));
		assertFalse(ZeroGUtil.zipContainsEntry(zip.getPath(), "docs/other.txt"));
		try {
			ZeroGUtil.getZipResourceStream(zip.getPath(), "missing.txt");
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("missing.txt is not in"));
		}
	}

	@Test
	public void fileHelpersWorkOnFiles() throws Exception {
		write("tree/a.txt", "abc");
		write("tree/sub/b.txt", "defgh");
		assertEquals(8, ZeroGUtil.directorySize(new File(tmp.getRoot(), "tree").getPath()));

		ZeroGFile part1 = new ZeroGFile(write("p1", "one,").getPath());
		ZeroGFile part2 = new ZeroGFile(write("p2", "two").getPath());
		ZeroGFile joined = new ZeroGFile(tmp.getRoot().getPath(), "joined");
		assertEquals(7, ZeroGUtil.concatenateFiles(joined, part1, part2));
		ZeroGUtil.appendLines(joined, "\n".getBytes(), new String[] {"", "x"});
		assertEquals("one,two\nx\n", new String(Files.readAllBytes(joined.toPath()), "UTF-8"));
	}

	@Test
	public void segmentedCopyKeepsSegments() throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		ZeroGSegmentedOutputStream out = new ZeroGSegmentedOutputStream(raw);
		out.writePrimary("ab".getBytes(), 0, 2);
		out.writeTertiary("c".getBytes(), 0, 1);
		out.close();

		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		ZeroGSegmentedOutputStream copyOut = new ZeroGSegmentedOutputStream(copy);
		assertEquals(3, ZeroGUtil.copyStreamBuffered(new ZeroGSegmentedInputStream(new ByteArrayInputStream(raw.toByteArray())), copyOut));
		assertArrayEquals(raw.toByteArray(), copy.toByteArray());

		ZeroGSegmentedInputStream in = new ZeroGSegmentedInputStream(new ByteArrayInputStream(copy.toByteArray()));
		byte[] b = new byte[4];
		assertEquals(-1, in.readSecondary(b, 0, 4));
		assertEquals(1, in.readTertiary(b, 0, 4));
		assertEquals('c', b[0]);
		assertEquals(-1, in.readPrimary(b, 0, 4));
	}

	@Test
	public void pathHelpers() {
		assertEquals("/a/b/c", ZeroGUtil.collapseSeparators("/a//b///c"));
		assertEquals("a/b", ZeroGUtil.joinPath("a/", "b").replace(File.separatorChar, '/'));
		assertEquals("x/y", ZeroGUtil.stripLeadingSeparators("//x/y"));
		assertEquals("/a/b", ZeroGUtil.canonicalPath("/a/b//"));
		assertEquals("/", ZeroGUtil.getRootPath(new File("/usr/lib")));
		assertEquals("C_/Program Files/@u00E9", ZeroGUtil.buildResourceKey("C:\\Program Files", "\u00e9", true));
	}

	@Test
	public void textHelpers() {
		assertEquals("a|b|c|d", ZeroGUtil.normalizeLineEndingsWith("a\r\nb\rc\nd", true, true, true, "|"));
		assertEquals("line", ZeroGUtil.chompLineEnding("line\r\n"));
		String escaped = ZeroGUtil.escapeUnicode("caf\u00e9 \"x\"", false, true, '\\');
		assertEquals("caf\\u00E9 \\u0022x\\u0022", escaped);
		assertEquals("caf\u00e9 \"x\"", ZeroGUtil.unescapeUnicode(escaped, '\\'));
		assertEquals("\\uZZZZ", ZeroGUtil.unescapeUnicode("\\uZZZZ", '\\'));
		assertArrayEquals(new String[] {"a", "b", "c"}, ZeroGUtil.splitString("a, b,c", ", "));
		assertEquals("1.5M", ZeroGUtil.formatSize(1572864));
		assertEquals(new Locale("sv", "SE"), ZeroGUtil.parseLocale("sv_SE"));
		assertArrayEquals(new String[] {"cp", "C:\\my file", "b c", "d"}, ZeroGUtil.parseCommandLine("cp \"C:\\my file\"  'b c' d"));
	}

	@Test
	public void execCommandWaitsForCommand() throws Exception {
		File made = new File(tmp.getRoot(), "made");
		assertTrue(ZeroGUtil.execCommand(new String[] {"touch", made.getPath()}, true, null, false, false));
		assertTrue(made.exists());
	}
}
