/*
 * Tests directory creation for an installer. Created directories are recorded in the uninstall log
 * and given a set modification time. UninstallCleanup removes them again, with or without the
 * ZeroGUtil active flag. The test also checks that an existing file blocks creation and that
 * probing a missing directory for write access leaves nothing behind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zerog.ia.installer.InstallComponent;
import com.zerog.ia.installer.Installer;

public class InstallerUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// The logged paths that lie in this test's temporary folder.
	private String[] loggedHere() throws Exception {
		// The log is a shared singleton that may hold paths from other tests, so only entries
		// under this test's canonical temporary root, with a trailing separator, are kept.
		String root = tmp.getRoot().getCanonicalPath() + File.separator;
		Vector here = new Vector();
		String[] paths = UninstallLog.getInstance().getPaths();
		for (int i = 0; i < paths.length; i++)
			if (paths[i].startsWith(root))
				here.add(paths[i]);
		return (String[]) here.toArray(new String[0]);
	}

	private File install() throws Exception {
		File plugins = new File(tmp.getRoot(), "app/lib/plugins");
		assertTrue(InstallerUtil.createDirectory(plugins, new InstallComponent(), true, false, false, true, false, 1000000000000L));
		return plugins;
	}

	@Test
	public void createsLogsAndCleansUpInstallDirectory() throws Exception {
		File plugins = install();
		assertTrue(plugins.isDirectory());
		assertEquals(1000000000000L, plugins.lastModified());
		File app = new File(tmp.getRoot(), "app");
		List logged = Arrays.asList(loggedHere());
		// Three entries, app, app/lib and app/lib/plugins, each of which did not exist before the
		// call.
		assertEquals(3, logged.size());
		assertTrue(logged.contains(app.getCanonicalPath()));
		assertTrue(logged.contains(plugins.getCanonicalPath()));
		assertEquals(plugins.getAbsolutePath(), InstallerUtil.createInstallDirectory(new Installer(), plugins).getDestinationPath());

		// Cleanup removes app and everything below it but keeps the temporary root, which was
		// never logged.
		UninstallCleanup.cleanUp(loggedHere());
		assertFalse(app.exists());
		assertTrue(tmp.getRoot().exists());
	}

	@Test
	public void cleanUpWhileActiveDeletesFromJavaAlone() throws Exception {
		File plugins = install();
		ZeroGUtil.setActive(true);
		try {
			UninstallCleanup.cleanUp(loggedHere());
		} finally {
			ZeroGUtil.setActive(false);
		}
		assertFalse(new File(tmp.getRoot(), "app").exists());
	}

	@Test
	public void existingFileIsNotReplacedByDirectory() throws Exception {
		File file = tmp.newFile("taken");
		try {
			InstallerUtil.createDirectory(file, null, true, false, false, true, false, -1L);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Cannot replace existing file"));
		}
	}

	@Test
	public void writableProbeLeavesNoTrace() throws Exception {
		File missing = new File(tmp.getRoot(), "a/b");
		assertTrue(InstallerUtil.ensureWritableDirectory(missing.getPath()));
		// Whatever the probe creates under the root is gone again, which leaves the root with no
		// entries.
		assertEquals(0, tmp.getRoot().list().length);
	}
}
