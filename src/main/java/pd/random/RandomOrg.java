package pd.random;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

/**
 * Integers from an HTTP random number service, fetched in batches. The service
 * is asked with GET base?num=N&min=A&max=B&col=1&base=10&format=plain&rnd=new
 * and answers with one integer per line. The base URL comes from the system
 * property "pd.random.url" (the client sets it from its game host setting), or
 * else DEFAULT_URL, the game host's dice service.
 */
public class RandomOrg extends Random {
	public static final String DEFAULT_URL = "http://www.game-host.example/cgi-bin/random.cgi";
	static final int BATCH = 100;
	static final int TIMEOUT = 10000;

	LinkedList<Integer> numbers = new LinkedList<Integer>();

	public RandomOrg(int min, int max) {
		super(min, max);
	}

	/**
	 * @throws ServerConnectionException when the service cannot be reached or
	 * its answer is not integers in range
	 */
	public int next() throws ServerConnectionException {
		// Refills only when the batch is used up, so one request serves up to BATCH calls.
		if (numbers.isEmpty())
			fetch();
		return numbers.removeFirst();
	}

	void fetch() throws ServerConnectionException {
		// min and max go into the query so that the service picks numbers in range itself.
		String url = System.getProperty("pd.random.url", DEFAULT_URL) + "?num=" + BATCH + "&min=" + min + "&max=" + max
			+ "&col=1&base=10&format=plain&rnd=new";
		LinkedList<Integer> list = new LinkedList<Integer>();
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			// Both timeouts are TIMEOUT milliseconds, 10 seconds, so a stalled service ends in an
			// exception instead of blocking.
			conn.setReadTimeout(TIMEOUT);
			try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "US-ASCII"))) {
				String line;
				while ((line = in.readLine()) != null) {
					// Blank lines are skipped; any other line must be a whole integer.
					if (line.trim().length() == 0)
						continue;
					int n = Integer.parseInt(line.trim());
					// ServerConnectionException is neither an IOException nor a RuntimeException,
					// so the catch below passes it on unwrapped.
					if (n < min || n > max)
						throw new ServerConnectionException("Number out of range: " + n, null);
					list.add(n);
				}
			}
		} catch (IOException | RuntimeException e) {
			// A line that is not an integer arrives here as NumberFormatException.
			throw new ServerConnectionException("Cannot get random numbers from " + url, e);
		}
		if (list.isEmpty())
			throw new ServerConnectionException("No random numbers from " + url, null);
		// numbers is replaced only after a full, non-empty answer, so after a failed fetch the
		// next call tries again.
		numbers = list;
	}
}
