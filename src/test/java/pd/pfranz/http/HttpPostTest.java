/*
 * Starts a JDK HttpServer on a loopback port chosen by the system and posts one text field and one
 * File through HttpPost.post. The handler records the request's Content-Type and body and answers
 * "fixed". The test reads that response and then checks that the captured body is multipart form
 * data. Each part must be followed by the boundary, the file part must carry its file name and
 * octet-stream type, and the body must end with the closing boundary.
 */
package pd.pfranz.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import pd.pfranz.util.StreamUtil;

public class HttpPostTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
	}

	@Test
	public void postsFieldsAndUploadsFileAsMultipart() throws Exception {
		// Slot 0 holds the Content-Type header and slot 1 holds the body. An array is used because
		// the lambda can write into it but cannot reassign a local.
		final String[] received = new String[2];
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/fix", exchange -> {
			received[0] = exchange.getRequestHeaders().getFirst("Content-Type");
			received[1] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			byte[] body = "fixed".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		File game = tmp.newFile("game.sav");
		Files.write(game.toPath(), "saved game".getBytes("UTF-8"));
		Hashtable fields = new Hashtable();
		fields.put("user", "kirk");
		// A File value is sent as an upload part carrying the file's name and contents.
		fields.put("file", game);

		InputStream response = HttpPost.post("http://127.0.0.1:" + server.getAddress().getPort() + "/fix", fields);
		assertEquals("fixed", new String(StreamUtil.downloadUrl(response, false, null), "UTF-8"));

		// The boundary is the header text after "boundary=", which is 9 characters long.
		String boundary = received[0].substring(received[0].indexOf("boundary=") + 9);
		String body = received[1];
		assertTrue(body, body.contains("Content-Disposition: form-data; name=\"user\"\r\n\r\nkirk\r\n--" + boundary));
		assertTrue(body, body.contains("name=\"file\"; filename=\"game.sav\"\r\nContent-Type: application/octet-stream\r\n\r\nsaved game\r\n--" + boundary));
		assertTrue(body, body.endsWith("--" + boundary + "--\r\n"));
	}
}
