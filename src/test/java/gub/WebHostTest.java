/*
 * Exercises the client's network features against a GameWebHost on a system-chosen port. The
 * features covered are the library list, download and upload, the bug report, the game fix,
 * registration and login, external dice and the update check. start() points the client's current
 * directory at root, starts the host serving site, and aims all three server properties at it.
 * Tests shape what the host serves by writing files under site, and check what was posted by
 * reading files the host left there. Since the dice test stops and replaces the host, every test
 * must go through the static host field and useServer rather than a saved port.
 */
package gub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLibrary;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.webhost.GameWebHost;

/** What the client does with its web host, against the stand-in on a free loopback port. */
public class WebHostTest
{
	/**
	 * root is the client's current directory; site is the directory the host serves files from and
	 * stores received posts in.
	 */
	static File root, site;
	/**
	 * Reassigned by the dice test after it stops the host, so stop() shuts down whichever instance
	 * is current.
	 */
	static GameWebHost host;

	@BeforeClass
	public static void start() throws Exception
	{
		root = Files.createTempDirectory("gubroot").toFile();
		site = Files.createTempDirectory("gubsite").toFile();
		// Set before initializeClient runs, so the property is already in place when the client
		// starts.
		System.setProperty("curDir", root.getPath());
		GUB.initializeClient();
		// Port 0 lets the system pick a free port; getPort then returns the one actually bound.
		host = new GameWebHost(0, site);
		host.start();
		useServer("http://127.0.0.1:" + host.getPort());
	}

	/**
	 * Reads, edits and writes back the whole property set so download, service and library traffic
	 * all go to the one URL. It is called again after the host is restarted and around the
	 * refused-path check.
	 */
	static void useServer(String url)
	{
		Properties props = GUB.getGUB().getProperties();
		props.setProperty("downloadServer", url);
		props.setProperty("serviceServer", url);
		props.setProperty("libraryServer", url);
		GUB.getGUB().setProperties(props);
	}

	@AfterClass
	public static void stop()
	{
		host.stop();
		System.clearProperty("curDir");
	}

	static void write(File file, String text) throws Exception
	{
		// Paths such as library/Test/ships do not exist yet in a fresh temp directory.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void libraryListDownloadAndUpload() throws Exception
	{
		write(new File(site, "library/Test/library.csv"), "path,Kind Of File,Description\nships/a.txt,Ship,First\n");
		write(new File(site, "library/Test/ships/a.txt"), "ship a");
		GamePluginLibrary lib = new GamePluginLibrary("Test");
		lib.updateList("u", "p");
		assertEquals(Arrays.asList("path", "Kind Of File", "Description"), Arrays.asList(lib.getVisibleEntryInfo()));
		GamePluginLibrary.LibraryEntry entry = lib.getLibraryEntries()[0];
		// The file is listed but not yet in the local cache before the download below.
		assertFalse(lib.fileExist("ships/a.txt"));

		GUB.setCompressedDownload(true);
		lib.downloadFile("u", "p", entry.getValue("path"));
		// The CSV written above has no checksum column, so the entry's checksum must come from the
		// list the host served.
		assertEquals(Long.parseLong(entry.getValue("checksum")), lib.getCheckSum("ships/a.txt"));
		assertEquals("ship a", new String(lib.getCache().get("ships/a.txt"), "UTF-8"));

		File up = new File(root, "mine.txt");
		write(up, "my counter");
		lib.uploadFile("u", "p", up.getPath(), "My counter, new");
		lib.updateList("u", "p");
		assertEquals(2, lib.getLibraryEntries().length);
		assertEquals("mine.txt", lib.getLibraryEntries()[1].getValue("path"));
		// The comma in "My counter, new" comes back as a space, giving two spaces, so it cannot
		// split the CSV row.
		assertEquals("My counter  new", lib.getLibraryEntries()[1].getValue("Description"));
	}

	@Test
	public void feedbackSendsTheBugReportZip() throws Exception
	{
		// Holds the proxy password so the test can check the zip includes userinfo.properties yet
		// nowhere contains that password.
		write(new File(GUB.getUserDir(), "userinfo.properties"), "proxyUsername=bob\nproxyPassword=hunter2\n");
		write(new File(GUB.getDebugFileDir(), "debug.out"), "out");
		write(new File(GUB.getDebugFileDir(), "debug.err"), "err");
		System.setProperty("http.proxyUser", "bob");
		System.setProperty("http.proxyPassword", "hunter2");
		// Kept so the finally block can restore the streams in case sending the report replaces
		// them.
		PrintStream out = System.out, err = System.err;
		try {
			GUB.sendBugReport("Board froze", "Moved a ship");
		} finally {
			System.setOut(out);
			System.setErr(err);
			System.clearProperty("http.proxyUser");
			System.clearProperty("http.proxyPassword");
		}
		File[] sent = new File(site, "feedback").listFiles((dir, name) -> name.endsWith(".zip"));
		assertEquals(1, sent.length);
		try (ZipFile zip = new ZipFile(sent[0])) {
			String report = new String(zip.getInputStream(zip.getEntry("bug_report.txt")).readAllBytes(), "UTF-8");
			assertTrue(report, report.contains("Summary: Board froze"));
			assertNotNull(zip.getEntry("userinfo.properties"));
			for (Enumeration e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry)e.nextElement();
				// ISO-8859-1 maps every byte to one char, so the search works on any entry, binary
				// or text.
				String text = new String(zip.getInputStream(entry).readAllBytes(), "ISO-8859-1");
				assertFalse(entry.getName(), text.contains("hunter2"));
			}
		}
		// The host writes the posted form fields beside the zip, under the same name with .txt
		// appended.
		String fields = new String(Files.readAllBytes(new File(sent[0].getPath() + ".txt").toPath()), "UTF-8");
		assertTrue(fields, fields.contains("type: bugreport"));
	}

	@Test
	public void fixGamePostsTheFile() throws Exception
	{
		File game = new File(root, "game.sav");
		write(game, "saved game");
		File fixed = new File(root, "game.sav.fixed");
		GUB.fixGameFile("alice", game.getPath(), fixed.getPath());
		assertArrayEquals(Files.readAllBytes(game.toPath()), Files.readAllBytes(fixed.toPath()));
		assertEquals(1, new File(site, "fix_game").list().length);
	}

	@Test
	public void registrationIsRefusedUntilATestRegistersTheUser() throws Exception
	{
		// Refused because the host has not yet registered this user.
		assertFalse(GUB.getGUB().pbemLogin("alice", "secret", "Alice", false));

		GUB.setUserInfoProp("username", "alice");
		GUB.setUserInfoProp("password", "secret");
		final GamePluginDefinition def = new GamePluginDefinition();
		def.decode("id=Test");
		def.decode("class=gub.Nothing");
		// A minimal plugin whose only meaningful member is the definition with id Test; demo mode
		// is read before and after registering the user.
		class Plugin extends GamePlugin {
			public String getShownEventKey() { return null; }
			public String getVersion() { return "1"; }
			public void plugin() {}
			protected String getPiecesFilename() { return null; }
			public GamePluginDefinition getGamePluginDefinition() { return def; }
		}
		assertTrue(new Plugin().isDemoMode());
		host.registerUser("alice", "secret");
		assertFalse(new Plugin().isDemoMode());

		// a PBEM login sets the user in the main window
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// CreateUI runs on the event thread and blocks until done; this is why the test needs a
		// display.
		SwingUtilities.invokeAndWait(() -> GUB.getGUB().CreateUI());
		// The password has &, space and + to check that login form encoding keeps them intact.
		host.registerUser("bob", "a&b c+d");
		assertTrue(GUB.getGUB().pbemLogin("bob", "a&b c+d", "Bob", false));
	}

	@Test
	public void externalDiceFromTheHostThenInternalWhenItIsGone() throws Exception
	{
		Util.loadDieRolls();
		GUB.setDieRoller(1);
		// Cleared so the rolls open connections to the current host instead of reusing earlier
		// ones.
		Util.randomConnections.clear();
		int external = Util.getExternalTotalRolls(), internal = Util.getInternalTotalRolls();
		int[] rolls = Util.rollDice(50, 6);
		for (int roll : rolls)
			assertTrue("rolled " + roll, roll >= 1 && roll <= 6);
		assertEquals(external + 50, Util.getExternalTotalRolls());

		// With the host gone, the next roll is expected to fall back to the internal roller and
		// count there.
		host.stop();
		try {
			Util.randomConnections.clear();
			assertEquals(1, Util.rollDice(1, 6).length);
			assertEquals(internal + 1, Util.getInternalTotalRolls());
		} finally {
			host = new GameWebHost(0, site);
			host.start();
			useServer("http://127.0.0.1:" + host.getPort());
			// Reset so internal rolling from the fallback does not carry into later tests.
			Util.useIntRoller = false;
		}
	}

	/** Needs a display: the update check shows a progress dialog. */
	@Test
	public void updateListsAChangedFileDownloadsItAndRefusesOutsidePaths() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		write(new File(site, "update/data/notes.txt"), "release 1");
		// Same content on both sides, so no update should be reported.
		write(new File(root, "data/notes.txt"), "release 1");
		assertFalse(GUB.updateAvailable());

		write(new File(site, "update/data/notes.txt"), "release 2");
		GUB.VersionInfo[] info = GUB.getLatestVersionInfo();
		assertEquals(1, info.length);
		assertEquals("data/notes.txt", info[0].getPath());
		assertTrue(GUB.updateAvailable());
		List list = Arrays.asList(info);
		assertTrue(GUB.grabLatestVersion(list));
		// The new file lands under root/update/, not over root/data/.
		assertEquals("release 2", new String(Files.readAllBytes(new File(root, "update/data/notes.txt").toPath()), "UTF-8"));

		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", ex -> {
			// A one-line listing whose path climbs out of update/.
			byte[] body = "../../outside.txt,1,,3,0\n".getBytes();
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		bad.start();
		useServer("http://127.0.0.1:" + bad.getAddress().getPort());
		try {
			GUB.getLatestVersionInfo();
			fail("a path outside update/ must be refused");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid file path"));
		} finally {
			bad.stop(0);
			useServer("http://127.0.0.1:" + host.getPort());
		}
	}
}
