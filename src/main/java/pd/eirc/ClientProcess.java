package pd.eirc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.text.ParseException;

/**
 * The socket of one connection. Its thread reads the server's lines and hands each to the engine
 * as a RemoteMessage; send writes one line.
 */
class ClientProcess extends Thread {

	IRCEngine engine;
	Socket socket;
	BufferedReader in;
	Writer out;

	ClientProcess(IRCEngine engine, Socket socket) throws IOException {
		super("irc " + socket.getRemoteSocketAddress());
		// As a daemon thread, an open connection does not keep the JVM running.
		setDaemon(true);
		this.engine = engine;
		this.socket = socket;
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
	}

	/**
	 * Synchronized so that lines sent from several threads are not interleaved.
	 */
	synchronized void send(String line) {
		try {
			out.write(line + "\r\n");
			out.flush();
		} catch (IOException e) {
			// Closing the socket ends readLine in run, which then calls connectionClosed.
			close();
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	public void run() {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				try {
					engine.processMessage(new RemoteMessage(line, this));
				} catch (ParseException e) {
					System.err.println("Bad server line: " + line);
				} catch (RuntimeException e) {
					// a failing listener must not end the connection
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
		}
		// Reached on end of stream or an IOException, so connectionClosed runs once for each
		// thread.
		close();
		engine.connectionClosed(this);
	}
}
