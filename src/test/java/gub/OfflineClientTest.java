/*
 * Tests the client without building any UI: the class setup points curDir and user.home at a
 * temporary folder and initializes the client once, and the teardown restores both properties
 * through GameWindowTest.restore. One test flips the floating-rooms preference, saves it, checks
 * the properties file, then starts NextStart in a second headless JVM on the same folder to read
 * it back. The other checks that an event log entry refuses edits and deletes made with another
 * key.
 */
package gub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gub.board.eventlog.EventLog;
import gub.board.eventlog.WrongLockKey;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What the client does with no window: preferences across starts and locked event log entries. */
public class OfflineClientTest
{
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	static String oldCurDir, oldHome;

	@BeforeClass
	public static void start()
	{
		oldCurDir = System.getProperty("curDir");
		oldHome = System.getProperty("user.home");
		System.setProperty("curDir", dir.getRoot().getPath());
		System.setProperty("user.home", dir.getRoot().getPath());
		GUB.initializeClient();
	}

	@AfterClass
	public static void stop()
	{
		GameWindowTest.restore("curDir", oldCurDir);
		GameWindowTest.restore("user.home", oldHome);
	}

	/** A later start of the client in the same folder: prints the floating rooms preference it reads. */
	public static class NextStart
	{
		public static void main(String[] args)
		{
			// Both properties are set before initializing, as start() does, so this JVM reads the
			// same folder the test wrote to.
			System.setProperty("curDir", args[0]);
			System.setProperty("user.home", args[0]);
			GUB.initializeClient();
			System.out.println("floating=" + GUB.isFloatingRooms());
		}
	}

	@Test
	public void preferenceIsSavedAndReadBackAtTheNextStart() throws Exception
	{
		// The current value is flipped, so the check proves a change was saved whatever the
		// default is.
		boolean floating = !GUB.isFloatingRooms();
		GUB.setFloatingRooms(floating);
		GUB.saveDefaultUserInfo();
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir.getRoot(), "userinfo.properties"))) {
			saved.load(in);
		}
		// The preference is stored as "1" or "0" under rooms.floating.
		assertEquals(floating ? "1" : "0", saved.getProperty("rooms.floating"));

		File out = new File(dir.getRoot(), "next.txt");
		// The child's output and errors both go to next.txt; it must exit with 0 and print the
		// flipped value.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp",
				System.getProperty("java.class.path"), NextStart.class.getName(), dir.getRoot().getPath())
				.directory(dir.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
		assertEquals(0, p.waitFor());
		assertTrue(new String(Files.readAllBytes(out.toPath()), "UTF-8").contains("floating=" + floating));
	}

	@Test
	public void lockedLogEntryRefusesAnotherKey() throws Exception
	{
		EventLog log = new EventLog();
		EventLog.Entry entry = log.addEntry("turn 1", "1", "Fired", true);
		int index = log.getIndex(entry.getUniqueId());
		// Editing with the key the entry was added with works.
		log.setEvent(index, "Fired twice", "turn 1");
		assertEquals("Fired twice", log.getEvent(index));
		try {
			// Another key must throw WrongLockKey, and so must deleting with no key.
			log.setEvent(index, "Changed later", "turn 2");
			fail("edited with a wrong key");
		} catch (WrongLockKey e) {
		}
		try {
			log.deleteKey(index, null);
			fail("deleted with no key");
		} catch (WrongLockKey e) {
		}
		// The refused calls must leave the text and the single entry as they were.
		assertEquals("Fired twice", log.getEvent(index));
		assertEquals(1, log.numOfEntries());
	}
}
