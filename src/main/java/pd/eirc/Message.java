package pd.eirc;

import java.text.ParseException;
import java.util.Vector;

/**
 * One IRC protocol line: an optional prefix, a command and its parameters. The last parameter is
 * written as a trailing ":text" when it holds spaces, starts with ':' or is empty.
 */
public class Message {

	String prefix;
	String command;
	String[] parameters;

	/**
	 * Parses a raw line such as ":nick!user@host PRIVMSG #room :hello there". The command is
	 * kept upper case. Throws ParseException when the line holds no command.
	 */
	Message(String msg) throws ParseException {
		int pos = 0;
		// A leading ':' marks the prefix, which runs to the first space; a prefixed line with no
		// space has no command and is rejected.
		if (msg.startsWith(":")) {
			pos = msg.indexOf(' ');
			if (pos < 0) {
				throw new ParseException("No command: " + msg, 0);
			}
			prefix = msg.substring(1, pos);
		}
		Vector params = new Vector();
		while (pos < msg.length()) {
			// Runs of spaces between tokens are skipped, so "A  B" still gives a command and one
			// parameter.
			while (pos < msg.length() && msg.charAt(pos) == ' ') {
				pos++;
			}
			if (pos == msg.length()) {
				break;
			}
			// ':' starts the trailing parameter only once the command is read; the rest of the
			// line, spaces included, becomes the last parameter. "PRIVMSG #room :a b" gives
			// "#room" and "a b".
			if (command != null && msg.charAt(pos) == ':') {
				params.add(msg.substring(pos + 1));
				break;
			}
			int end = msg.indexOf(' ', pos);
			if (end < 0) {
				end = msg.length();
			}
			if (command == null) {
				command = msg.substring(pos, end).toUpperCase();
			} else {
				params.add(msg.substring(pos, end));
			}
			pos = end;
		}
		// A line of only spaces, or only a prefix and spaces, ends here with no command.
		if (command == null) {
			throw new ParseException("No command: " + msg, pos);
		}
		parameters = (String[]) params.toArray(new String[params.size()]);
	}

	Message(String command, String[] parameters) {
		this(null, command, parameters);
	}

	Message(String prefix, String command, String[] parameters) {
		this.prefix = prefix;
		this.command = command;
		this.parameters = parameters;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * The nick part of a "nick!user@host" prefix, or the whole prefix (a server name).
	 */
	public String getNick() {
		// A message without a prefix gives an empty nick rather than null.
		if (prefix == null) {
			return "";
		}
		int i = prefix.indexOf('!');
		return i < 0 ? prefix : prefix.substring(0, i);
	}

	public String getCommand() {
		return command;
	}

	public String[] getParameters() {
		return parameters;
	}

	/**
	 * The parameter at the index, or "" when there are fewer.
	 */
	public String getParameter(int i) {
		return i < parameters.length ? parameters[i] : "";
	}

	/**
	 * The line as it goes over the wire, without CR LF.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (prefix != null) {
			sb.append(':').append(prefix).append(' ');
		}
		sb.append(command);
		for (int i = 0; i < parameters.length; i++) {
			String p = parameters[i];
			sb.append(' ');
			// Only the last parameter gets the ':' form, so earlier ones must hold no spaces and
			// not start with ':'.
			if (i == parameters.length - 1 && (p.length() == 0 || p.indexOf(' ') >= 0 || p.startsWith(":"))) {
				sb.append(':');
			}
			sb.append(p);
		}
		return sb.toString();
	}
}
