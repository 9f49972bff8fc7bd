/*
 * Serves a 20000-byte pattern from an HttpServer on loopback. /file sends all of it, and /slow
 * sends half and then stalls until released. A modal download must end with status OK, the bytes
 * in memory and on disk, and the dialog disposed. A path the server does not know gives an error
 * status, null bytes and a message naming the path. A non-modal download of /slow that is
 * cancelled must call its listener, report CANCELLED and leave no file.
 */
package pd.pfranz.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Downloads from a server on 127.0.0.1 (needs a display). */
public class DownloadProgressDlgTest {
	HttpServer server;
	String base;
	byte[] data = new byte[20000];
	/**
	 * The /slow handler blocks on this latch, and stop releases it.
	 */
	CountDownLatch release = new CountDownLatch(1);

	@Before
	public void start() throws Exception {
		for (int i = 0; i < data.length; i++)
			data[i] = (byte)i;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file", ex -> {
			ex.sendResponseHeaders(200, data.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		});
		// Sends half the data, then waits until the test lets go.
		server.createContext("/slow", ex -> {
			// The full length is announced even though only half is sent, so the client keeps
			// waiting for the rest.
			ex.sendResponseHeaders(200, data.length);
			OutputStream out = ex.getResponseBody();
			out.write(data, 0, data.length / 2);
			out.flush();
			try {
				// The handler waits at most 20 s, then closes the exchange.
				release.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// Counting down first lets any stalled /slow handler finish before the server stops.
		release.countDown();
		server.stop(0);
	}

	@Test
	public void modalDownloadWritesTheFile() throws Exception {
		File file = File.createTempFile("download", ".bin");
		try {
			// With modal set to true, the constructor returns only after the download has finished
			// and the dialog has closed, so the status can be read at once.
			DownloadProgressDlg dlg = new DownloadProgressDlg(null, "Downloading", true, base + "/file",
				file.getPath(), false, data.length, null);
			assertEquals(DownloadProgressDlg.STATUS_OK, dlg.getStatus());
			assertArrayEquals(data, dlg.getBytes());
			assertArrayEquals(data, Files.readAllBytes(file.toPath()));
			assertFalse(dlg.isDisplayable());
		} finally {
			file.delete();
		}
	}

	@Test
	public void missingFileIsAnError() {
		// No context serves /nothing, so the server answers with an error status. No target file
		// is given.
		DownloadProgressDlg dlg = new DownloadProgressDlg(null, "Checking", true, base + "/nothing",
			null, false, 3000L, null);
		assertEquals(DownloadProgressDlg.STATUS_ERROR, dlg.getStatus());
		assertNull(dlg.getBytes());
		assertTrue(dlg.getMessage(), dlg.getMessage().contains("/nothing"));
	}

	@Test
	public void cancelStopsAndWritesNoFile() throws Exception {
		File file = new File(Files.createTempDirectory("download").toFile(), "part.bin");
		final CountDownLatch done = new CountDownLatch(1);
		final DownloadProgressDlg[] dlg = new DownloadProgressDlg[1];
		// The dialog is built on the event thread. In non-modal mode the constructor returns at
		// once, and the last argument counts down done when the dialog reports back.
		SwingUtilities.invokeAndWait(() -> dlg[0] = new DownloadProgressDlg(null, "Downloading", false,
			base + "/slow", file.getPath(), false, data.length, e -> done.countDown()));
		// Gives the download time to start and receive the first half before cancel is called.
		Thread.sleep(500);
		dlg[0].cancel();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(DownloadProgressDlg.STATUS_CANCELLED, dlg[0].getStatus());
		// After a cancel, the partly downloaded data is not written to the target file.
		assertFalse(file.exists());
		// Removes the temporary directory, which succeeds only because it is empty.
		file.getParentFile().delete();
	}
}
