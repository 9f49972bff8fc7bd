/*
 * Runs the ship definition tool's batch modes on the Federation CA definition copied into a
 * temporary folder. -verify runs in a child JVM whose exit code and merged output are read back,
 * and -summary runs in this JVM with System.out captured.
 */
package gub.plugins.game.sfb.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pd.pfranz.util.StreamUtil;

/**
 * The tool's batch modes on a ship definition, as run from the command line.
 */
public class AbbrevSSDDefinitionToolTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String ship() throws Exception
	{
		// ISO-8859-1 maps each byte to one char, so writing the text back with the same charset
		// keeps every unedited byte as it was.
		return new String(StreamUtil.getResourceStream("data/sfbol/ships/Federation_CA.def").readAllBytes(),
			StandardCharsets.ISO_8859_1);
	}

	/** -verify ends the JVM with its verdict, so it runs in a child JVM. */
	int verify(String text, StringBuilder out) throws Exception
	{
		File def = new File(tmp.getRoot(), "ship.def");
		Files.write(def.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		File log = tmp.newFile();
		// The child uses this JVM's java binary and class path, runs headless in the temp folder,
		// and sends stdout and stderr to one log file.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
			"-cp", System.getProperty("java.class.path"), AbbrevSSDDefinitionTool.class.getName(), "-verify", def.getPath())
			.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(log).start();
		// The child gets 60 seconds, so a hung verify fails the test instead of blocking it.
		assertTrue("verify did not end", p.waitFor(60, TimeUnit.SECONDS));
		out.append(new String(Files.readAllBytes(log.toPath())));
		return p.exitValue();
	}

	@Test
	public void verifyTellsGoodFromMalformed() throws Exception
	{
		StringBuilder out = new StringBuilder();
		// Exit code 0 means valid, and 2 means invalid, as the second check expects.
		assertEquals(0, verify(ship(), out));
		assertTrue(out.toString(), out.toString().contains("File is valid"));

		out.setLength(0);
		// Replacing the 50 in one box line with x makes that field unparsable.
		assertEquals(2, verify(ship().replace("box:10,50,6,", "box:10,x,6,"), out));
		assertTrue(out.toString(), out.toString().contains("File is invalid"));
	}

	@Test
	public void summaryCountsBaseAndRefitBoxes() throws Exception
	{
		Files.write(new File(tmp.getRoot(), "ship.def").toPath(), ship().getBytes(StandardCharsets.ISO_8859_1));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// System.out is swapped so the printed summary lands in bytes, and the finally block puts
		// it back even if main throws.
		PrintStream old = System.out;
		System.setOut(new PrintStream(bytes, true));
		try {
			AbbrevSSDDefinitionTool.main(new String[] { "-summary", tmp.getRoot().getPath(), "ship.def" });
		} finally {
			System.setOut(old);
		}
		String out = bytes.toString();
		// Each line holds a section, a count and a box name: 4 base Beam-1 boxes, and 2 more under
		// Plus.
		assertTrue(out, out.contains("Base:4,Beam-1\n"));
		assertTrue(out, out.contains("Base:6,Hull\n"));
		assertTrue(out, out.contains("Plus:2,Beam-1\n"));
	}
}
