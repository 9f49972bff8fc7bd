/*
 * Tests the die generators. Three are checked against reference sequences, and all four in the
 * array are checked for range and rough uniformity over 6000 rolls. RandomOrg is run against a
 * local HTTP server whose address is set in the pd.random.url system property.
 */
package pd.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class RandomTest {
	HttpServer server;

	@After
	public void tearDown() {
		// The URL property is process-wide, so it is cleared after each test and the server is
		// stopped.
		System.clearProperty("pd.random.url");
		if (server != null)
			server.stop(0);
	}

	@Test
	public void generatorsMatchPublishedTestValues() {
		// RANMAR: seeds 1802 and 9373, values 20001-20006 times 2^24
		RanmarRandom ranmar = new RanmarRandom(1, 6, 1802, 9373);
		for (int i = 0; i < 20000; i++)
			ranmar.nextUniform();
		long[] expected = { 6533892, 14220222, 7275067, 6172232, 8354498, 10633180 };
		// Multiplying by 4096 twice scales a uniform value in [0,1) by 2^24, so the result can be
		// compared with the expected integers.
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], (long)(ranmar.nextUniform() * 4096 * 4096));

		// MT19937 seeded with 5489: the 1st and 10000th outputs
		RanMtRandom mt = new RanMtRandom(1, 6, 5489);
		// nextInt32 returns a signed int; masking with 0xffffffffL reads it as unsigned for the
		// comparison.
		assertEquals(3499211612L, mt.nextInt32() & 0xffffffffL);
		for (int i = 2; i < 10000; i++)
			mt.nextInt32();
		assertEquals(4123659995L, mt.nextInt32() & 0xffffffffL);

		// RANLUX, luxury level 3, default seed 314159265
		RanluxRandom ranlux = new RanluxRandom(1, 6, 314159265);
		double[] lux = { 0.53981817, 0.76155043, 0.06029940, 0.79600263, 0.30631220 };
		for (int i = 0; i < lux.length; i++)
			assertEquals(lux[i], ranlux.nextUniform(), 1e-8);
	}

	@Test
	public void dieRollsStayInRangeAndHitEveryFace() throws Exception {
		Random[] generators = { new RanluxRandom(1, 6), new RanmarRandom(1, 6), new RanecuRandom(1, 6),
			new RanMtRandom(1, 6) };
		for (Random random : generators) {
			int[] counts = new int[7];
			for (int i = 0; i < 6000; i++) {
				int roll = random.next();
				assertTrue(random.getClass().getSimpleName() + " rolled " + roll, roll >= 1 && roll <= 6);
				counts[roll]++;
			}
			// With 6000 rolls each face expects 1000, and the 800 to 1200 window is wide enough
			// that a fair generator almost never falls outside it.
			for (int face = 1; face <= 6; face++)
				assertTrue(random.getClass().getSimpleName() + " face " + face + ": " + counts[face],
					counts[face] > 800 && counts[face] < 1200);
		}
	}

	@Test
	public void randomOrgReadsServedNumbersAndFailsWithoutServer() throws Exception {
		// Port 0 binds any free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/integers/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			// Only a query asking for min 1 and max 6 gets numbers; any other range gets text that
			// is not a number.
			byte[] body = (query.contains("min=1&max=6") ? "4\n1\n6\n" : "junk\n").getBytes("US-ASCII");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("pd.random.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/integers/");
		RandomOrg dice = new RandomOrg(1, 6);
		assertEquals(4, dice.next());
		assertEquals(1, dice.next());
		assertEquals(6, dice.next());
		// The fourth roll is 4 again, so once the three served numbers are used up a new request
		// is made.
		assertEquals(4, dice.next());
		try {
			new RandomOrg(1, 20).next();
			fail("an answer that is not numbers must be refused");
		} catch (ServerConnectionException e) {
		}

		int port;
		// Opening and closing a socket finds a port that is then free, so a connection to it is
		// refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("pd.random.url", "http://127.0.0.1:" + port + "/integers/");
		try {
			new RandomOrg(1, 6).next();
			fail("no server must give ServerConnectionException");
		} catch (ServerConnectionException e) {
		}
	}
}
