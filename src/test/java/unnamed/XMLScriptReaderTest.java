/*
 * Checks that XMLScriptReader turns an XML installer script into a linked object graph. The reader
 * builds instances of the nested Piece, Check and Restorable classes, and the assertions read the
 * public fields that their setters fill. Two tests read the installer-script.xml resource through
 * load, once and then twice, checking values, shared links, rules, cross-references and the
 * restoreContents call. The third reads an inline script that names a missing class and captures
 * System.err to see the reader report it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.zerog.ia.installer.FileAction;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.Rule;
import com.zerog.ia.installer.util.magicfolders.MagicFolder;
import com.zerog.registry.UUID;

public class XMLScriptReaderTest {
	public static class Piece extends InstallPiece {
		public String title;
		public int size;
		public UUID id;
		public MagicFolder folder;
		public Piece partner;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public void setId(UUID id) {
			this.id = id;
		}

		public void setFolder(MagicFolder folder) {
			this.folder = folder;
		}

		public void setPartner(Piece partner) {
			this.partner = partner;
		}
	}

	public static class Check extends Rule {
		public boolean expected;

		public void setExpected(boolean expected) {
			this.expected = expected;
		}
	}

	public static class Restorable extends FileAction {
		public boolean restored;

		public void restoreContents() {
			restored = true;
		}
	}

	/**
	 * The resource sits next to this class on the classpath, and new File(URI) accepts only a
	 * file: URI, so a copy packed inside a jar throws here.
	 */
	private static Installer load() throws Exception {
		return XMLScriptReader.loadInstallerFile(new File(XMLScriptReaderTest.class.getResource("installer-script.xml").toURI()));
	}

	@Test
	public void readsScriptIntoObjectGraph() throws Exception {
		Installer installer = load();
		assertArrayEquals(new byte[] {7, 8, 9}, installer.getAuthorization());
		assertEquals("Ed", Installer.getScriptBuildInfo());

		Piece main = (Piece) installer.getInstallChildren().elementAt(0);
		assertEquals(" Main files ", main.title);
		assertEquals(42, main.size);
		assertEquals("0a1b-2c3d", main.id.toString());
		// assertSame holds only if the reader took the folder from MagicFolder.get, which hands
		// out one instance per id.
		assertSame(MagicFolder.get(3), main.folder);
		assertSame(installer, main.getInstaller());
		// InstallPiece starts with this flag true, so false shows the script set it.
		assertFalse(main.getLogically_AND_Rules());
		assertEquals(1, main.getRules().size());
		assertTrue(((Check) main.getRules().elementAt(0)).expected);

		Restorable payload = (Restorable) installer.getInstallChildren().elementAt(1);
		// Only restoreContents sets restored, so this proves the reader called it after building
		// the object.
		assertTrue(payload.restored);

		Piece docs = (Piece) installer.getVisualChildren().elementAt(0);
		// Both checks need the same instance, not an equal copy: the reference was resolved to the
		// object already built.
		assertSame(main, docs.partner);
		assertSame(main, installer.getVisualChildren().elementAt(1));
	}

	@Test
	public void secondReadGetsOwnObjectsUnderRemappedIds() throws Exception {
		Installer first = load();
		Installer second = load();
		Piece main = (Piece) second.getInstallChildren().elementAt(0);
		assertNotSame(first.getInstallChildren().elementAt(0), main);
		assertSame(main, ((Piece) second.getVisualChildren().elementAt(0)).partner);
		assertTrue(((Restorable) second.getInstallChildren().elementAt(1)).restored);
	}

	@Test
	public void unknownClassIsReported() throws Exception {
		String script = "<s increments='1'><essentialScriptInfo/><installationObjects>"
				+ "<object class='com.zerog.ia.installer.Installer'><installChildren>"
				+ "<object class='unnamed.NoSuchPiece' objectID='lost'/>"
				+ "</installChildren></object></installationObjects></s>";
		PrintStream err = System.err;
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		Installer installer;
		// The PrintStream flushes on each write, so the report is complete before it is read.
		System.setErr(new PrintStream(report, true));
		try {
			installer = XMLScriptReader.readInstaller(new ByteArrayInputStream(script.getBytes("UTF-8")));
		} finally {
			// Restoring in finally keeps stderr from staying redirected for later tests if the
			// read throws.
			System.setErr(err);
		}
		assertTrue(report.toString().contains("class: unnamed.NoSuchPiece"));
		// The unknown object is dropped rather than added, and reading goes on to return an
		// Installer.
		assertTrue(installer.getInstallChildren().isEmpty());
	}
}
