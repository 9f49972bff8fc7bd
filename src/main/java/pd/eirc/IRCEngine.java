package pd.eirc;

import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The client side of one IRC connection. It turns typed commands into protocol lines, and the
 * server's lines into calls on its IRCListener (server output, login, channel list) and on the
 * channel and private buffers it opens. Lines it has no handling for go to
 * IRCListener.processMessage; sendRaw sends any line as it is.
 */
public class IRCEngine extends OutputBuffer implements ServerProcess {

	public static final int DEFAULT_PORT = 6667;

	IRCListener listener;
	ClientProcess client;
	String nick = "";
	boolean registered = false;
	/**
	 * Tells connectionClosed whether this client asked to leave.
	 */
	boolean quitting = false;
	/** lower-case name to ChannelBuffer */
	Hashtable channels = new Hashtable();
	/** lower-case nick to PrivateBuffer */
	Hashtable privates = new Hashtable();
	/** lower-case channel name to the members of its last NAMES reply, until a LIST shows it */
	Hashtable channelNames = new Hashtable();
	/** the buffer the last typed command came from; error replies are shown there */
	OutputBuffer commandBuffer = this;
	Properties conf = new Properties();
	Properties strings = new Properties();

	public IRCEngine(IRCListener listener) {
		this.listener = listener;
		addListener(listener);
		// Used by a QUIT typed without text and by disconnect.
		conf.setProperty("quit_message", "Leaving");
		try {
			strings.load(new StringReader(new String(Resource.getResource("eirc.properties", this), "UTF-8").trim()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the socket to "host" or "host:port" (default port 6667) and starts reading.
	 */
	public void connect(String address) throws IOException {
		String host = address;
		int port = DEFAULT_PORT;
		// "host:7000" gives the host "host" and port 7000. A port that is not a number makes
		// parseInt throw.
		int i = address.lastIndexOf(':');
		if (i >= 0) {
			host = address.substring(0, i);
			port = Integer.parseInt(address.substring(i + 1));
		}
		ClientProcess cp = new ClientProcess(this, new Socket(host, port));
		// client is set before the thread starts, because processMessage drops lines from any
		// other client, including one that was replaced.
		client = cp;
		registered = false;
		quitting = false;
		cp.start();
	}

	/**
	 * Registers with PASS (when a password is given), NICK and USER. The answer comes as
	 * IRCListener.login.
	 */
	public void login(String nick, String password, String realName) {
		// Set before the server confirms it. The 001 reply replaces it with the server's form.
		this.nick = nick;
		if (password != null && password.length() > 0) {
			sendMessage("PASS", new String[] {password});
		}
		sendMessage("NICK", new String[] {nick});
		// USER takes the username, mode 0, an unused "*" and the real name.
		sendMessage("USER", new String[] {nick, "0", "*", realName});
	}

	/**
	 * Text typed into the server window: a command, with or without a leading '/'.
	 */
	public void processText(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		sendCommand(text.charAt(0) == '/' ? text.substring(1) : text, this);
	}

	/**
	 * Sends one protocol line as it is.
	 */
	public void sendRaw(String line) {
		// Copied into a local because the reading thread can set client to null at any time.
		ClientProcess cp = client;
		if (cp == null) {
			output("", getString("not_connected"), ChatListener.STYLE_ERROR);
			return;
		}
		cp.send(line);
	}

	public void sendMessage(String command, String[] parameters) {
		sendRaw(new Message(command.toUpperCase(), parameters).toString());
	}

	/**
	 * Sends a typed command such as "join #x" or "kick bob go away". In a channel buffer the
	 * channel is filled in where PART, TOPIC, NAMES, MODE, KICK and INVITE leave it out. Commands
	 * without a rule here go out as typed.
	 */
	public void sendCommand(String command, OutputBuffer buffer) {
		String cmd = command.trim();
		String rest = "";
		int i = cmd.indexOf(' ');
		if (i > 0) {
			rest = cmd.substring(i + 1).trim();
			cmd = cmd.substring(0, i);
		}
		if (cmd.length() == 0) {
			return;
		}
		cmd = cmd.toUpperCase();
		// Set before sending, so that error replies to this command show in this buffer.
		commandBuffer = buffer;
		String target = buffer instanceof ChatBuffer ? ((ChatBuffer) buffer).getTargetName() : null;
		String channel = buffer instanceof ChannelBuffer ? target : null;
		String first = firstWord(rest);

		switch (cmd) {
			case "MSG":
			case "PRIVMSG":
			case "NOTICE":
				// "msg bob hi there" gives first "bob" and text "hi there". With nothing after the
				// command, both are "".
				String text = rest.substring(first.length()).trim();
				cmd = cmd.equals("NOTICE") ? cmd : "PRIVMSG";
				sendMessage(cmd, new String[] {first, text});
				if (cmd.equals("NOTICE")) {
					buffer.output("-> " + first, text, ChatListener.STYLE_NOTICE);
				} else if (isChannel(first)) {
					// A message to a channel that is not joined is sent but not shown.
					if (getChannel(first) != null) {
						getChannel(first).printMyPrivmsg(text);
					}
				} else {
					openPrivate(first).printMyPrivmsg(text);
				}
				return;
			case "ME":
				if (target == null) {
					buffer.output("", getString("no_target"), ChatListener.STYLE_ERROR);
					return;
				}
				// A CTCP ACTION is the text wrapped in \001 bytes.
				sendMessage("PRIVMSG", new String[] {target, "\001ACTION " + rest + "\001"});
				buffer.output(nick, rest, ChatListener.STYLE_ACTION);
				return;
			case "QUERY":
				openPrivate(first);
				return;
			case "PART":
			case "TOPIC":
			case "NAMES":
			case "MODE":
			case "KICK":
				// In #x, "kick bob bye" becomes "#x bob bye". "topic #y text" is left as it is,
				// because it already names a channel.
				if (channel != null && !isChannel(first)) {
					rest = (channel + " " + rest).trim();
				}
				// KICK keeps channel and nick as words and the rest as its reason. MODE splits
				// every word, and the others keep one word before the rest.
				sendWords(cmd, rest, cmd.equals("KICK") ? 2 : cmd.equals("MODE") ? Integer.MAX_VALUE : 1);
				return;
			case "INVITE":
				// In #x, "invite bob" becomes "bob #x".
				if (channel != null && rest.indexOf(' ') < 0) {
					rest = rest + " " + channel;
				}
				sendWords(cmd, rest, Integer.MAX_VALUE);
				return;
			case "AWAY":
			case "QUIT":
				if (cmd.equals("QUIT")) {
					// Set before sending, so the close that follows counts as asked for.
					quitting = true;
					if (rest.length() == 0) {
						rest = getConfString("quit_message");
					}
				}
				sendMessage(cmd, rest.length() == 0 ? new String[0] : new String[] {rest});
				return;
			default:
				// Unknown commands go out upper-cased, with the rest of the text unchanged.
				sendRaw(rest.length() == 0 ? cmd : cmd + " " + rest);
		}
	}

	/**
	 * Sends the first n words of the text as parameters and the rest of it as the last one.
	 */
	void sendWords(String cmd, String text, int n) {
		Vector params = new Vector();
		while (text.length() > 0) {
			int i = text.indexOf(' ');
			// Once n words are taken, everything left becomes the last parameter. For example,
			// sendWords("KICK", "#x bob go away", 2) sends "#x", "bob", "go away".
			if (i < 0 || params.size() == n) {
				params.add(text);
				break;
			}
			params.add(text.substring(0, i));
			// The trim skips repeated spaces between words.
			text = text.substring(i + 1).trim();
		}
		sendMessage(cmd, (String[]) params.toArray(new String[params.size()]));
	}

	static String firstWord(String text) {
		int i = text.indexOf(' ');
		return i < 0 ? text : text.substring(0, i);
	}

	static boolean isChannel(String name) {
		return name.startsWith("#") || name.startsWith("&");
	}

	boolean isMe(String name) {
		// Nicks are compared ignoring case.
		return name.equalsIgnoreCase(nick);
	}

	String format(String key, String arg0, String arg1, String arg2) {
		return MessageFormat.format(getString(key), new Object[] {arg0, arg1, arg2});
	}

	/**
	 * Handles one line from the server.
	 */
	public void processMessage(RemoteMessage msg) {
		// Lines still arriving from a replaced connection are dropped.
		if (msg.getClient() != client) {
			return;
		}
		String cmd = msg.getCommand();
		String from = msg.getNick();
		String[] p = msg.getParameters();
		// The trailing parameter, or "" when there are none.
		String last = p.length > 0 ? p[p.length - 1] : "";
		ChannelBuffer chan = getChannel(msg.getParameter(0));

		switch (cmd) {
			case "PING":
				// PONG repeats the PING parameters.
				sendMessage("PONG", p);
				return;
			case "001":
				registered = true;
				// p[0] is this client's nick as the server registered it.
				nick = p[0];
				output(from, last, ChatListener.STYLE_INFO);
				listener.login(true);
				return;
			// 432 (bad nick), 433 (nick in use) and 464 (bad password) fail the login only before
			// registration. Later they are only shown.
			case "432":
			case "433":
			case "464":
				output(from, last, ChatListener.STYLE_ERROR);
				if (!registered) {
					listener.login(false);
				}
				return;
			case "ERROR":
				output(from, last, ChatListener.STYLE_ERROR);
				return;
			case "JOIN":
				// This client's own JOIN opens the buffer. Other clients' joins are added only to
				// a buffer that is open.
				if (isMe(from)) {
					chan = openChannel(p[0]);
				} else if (chan != null) {
					chan.addNick(from);
				}
				if (chan != null) {
					chan.output(from, format("join", from, p[0], null), ChatListener.STYLE_INFO);
				}
				return;
			case "PART":
				if (chan == null) {
					return;
				}
				if (isMe(from)) {
					// The buffer is closed first, and the message goes to the server window.
					closeChannel(chan);
					output(from, format("part", from, p[0], msg.getParameter(1)), ChatListener.STYLE_INFO);
				} else {
					chan.removeNick(from);
					chan.output(from, format("part", from, p[0], msg.getParameter(1)), ChatListener.STYLE_INFO);
				}
				return;
			case "KICK":
				if (chan == null) {
					return;
				}
				// p[1] is the kicked nick and p[2] is the reason.
				String kicked = format("kick", p[1], from, msg.getParameter(2));
				if (isMe(p[1])) {
					closeChannel(chan);
					output(from, kicked, ChatListener.STYLE_WARNING);
				} else {
					chan.removeNick(p[1]);
					chan.output(from, kicked, ChatListener.STYLE_INFO);
				}
				return;
			case "QUIT":
				// QUIT names no channel, so every joined channel that has the nick is checked.
				for (Enumeration e = channels.elements(); e.hasMoreElements();) {
					ChannelBuffer cb = (ChannelBuffer) e.nextElement();
					if (cb.hasNick(from)) {
						cb.removeNick(from);
						cb.output(from, format("quit", from, last, null), ChatListener.STYLE_INFO);
					}
				}
				return;
			case "NICK":
				changeNick(from, p[0]);
				return;
			case "PRIVMSG":
			case "NOTICE":
				int style = cmd.equals("NOTICE") ? ChatListener.STYLE_NOTICE : ChatListener.STYLE_PRIVMSG;
				if (last.startsWith("\001ACTION ")) {
					// "\001ACTION waves\001" gives "waves". The 8 characters of "\001ACTION " are
					// cut off, and a trailing \001 is dropped if present.
					last = last.substring(8, last.endsWith("\001") ? last.length() - 1 : last.length());
					style = ChatListener.STYLE_ACTION;
				}
				// A private PRIVMSG opens a buffer, but a NOTICE goes to an active one or to the
				// server window.
				if (isChannel(p[0])) {
					if (chan != null) {
						chan.output(from, last, style);
					}
				} else if (style != ChatListener.STYLE_NOTICE) {
					PrivateBuffer pb = getPrivate(from);
					if (pb == null || !pb.is_active) {
						pb = openPrivate(from);
					}
					pb.output(from, last, style);
				} else if (getPrivate(from) != null && getPrivate(from).is_active) {
					getPrivate(from).output(from, last, style);
				} else {
					output(from, last, style);
				}
				return;
			case "TOPIC":
				if (chan != null) {
					chan.changeTopic(last);
					chan.output(from, format("topic", from, last, null), ChatListener.STYLE_INFO);
				}
				return;
			case "332":
				// In a 332 reply, p[0] is this client's nick and p[1] is the channel.
				chan = getChannel(p[1]);
				if (chan != null) {
					chan.changeTopic(last);
					chan.output(from, format("topic_is", last, null, null), ChatListener.STYLE_INFO);
				}
				return;
			case "353":
				// kept for the LIST entry of the channel; members are added only to joined ones
				channelNames.put(p[2].toLowerCase(), last);
				chan = getChannel(p[2]);
				if (chan == null) {
					return;
				}
				// "@bob +amy carl" gives bob as operator, amy with voice and carl with no mode.
				String[] names = last.trim().split(" +");
				for (int i = 0; i < names.length; i++) {
					String n = names[i];
					int mode = ChannelListener.MODE_NONE;
					if (n.startsWith("@")) {
						mode = ChannelListener.MODE_OPERATOR;
					} else if (n.startsWith("+")) {
						mode = ChannelListener.MODE_VOICE;
					}
					if (mode != ChannelListener.MODE_NONE) {
						n = n.substring(1);
					}
					if (n.length() > 0) {
						chan.addNick(n, mode);
					}
				}
				return;
			case "366":
			// 366 ends a NAMES reply and 321 starts a LIST. Neither has anything to show.
			case "321":
				return;
			case "MODE":
				if (chan == null) {
					// A user mode, or a mode on a channel that is not joined, goes to the server
					// window.
					output(from, format("mode", from, join(p, 1), p[0]), ChatListener.STYLE_INFO);
					return;
				}
				changeModes(chan, p);
				chan.output(from, format("mode", from, join(p, 1), p[0]), ChatListener.STYLE_INFO);
				return;
			case "INVITE":
				output(from, format("invite", from, p[1], null), ChatListener.STYLE_INFO);
				return;
			case "301":
				PrivateBuffer away = getPrivate(p[1]);
				// A 301 away reply goes to the user's open conversation, otherwise to where the
				// command was typed.
				OutputBuffer to = away != null && away.is_active ? away : commandBuffer;
				to.output(p[1], format("away", p[1], last, null), ChatListener.STYLE_INFO);
				return;
			case "322":
				String members = (String) channelNames.remove(p[1].toLowerCase());
				// p[1] is the channel, p[2] the member count and p[3] the topic. A count that is
				// not a number throws, and ClientProcess.run logs that.
				listener.addChannel(p[1], new Channel(p[1], Integer.parseInt(p[2]), msg.getParameter(3), members == null ? "" : members));
				return;
			case "323":
				listener.endOfChannelList();
				return;
			case "OBJADD":
				if (chan != null) {
					chan.addObject(p[1]);
				}
				return;
			case "OBJCHANGE":
				if (chan != null) {
					chan.changeObject(p[1], p[2], msg.getParameter(3));
				}
				return;
			case "OBJACTIVATE":
				if (chan != null) {
					chan.activateObject(p[1]);
				}
				return;
			case "OBJREMOVE":
				if (chan != null) {
					chan.removeObject(p[1]);
				}
				return;
			case "OBJREMOVEALL":
				if (chan != null) {
					chan.removeAllObjects();
				}
				return;
		}

		if (cmd.length() == 3 && Character.isDigit(cmd.charAt(0))) {
			// other replies: those naming a joined channel show in it, errors where the command
			// was typed, the rest in the server window
			boolean error = cmd.charAt(0) >= '4';
			// Parameter 0 of a numeric reply is this client's nick, so parameter 1 is checked for
			// a channel.
			OutputBuffer to = getChannel(msg.getParameter(1));
			if (to == null) {
				to = error ? commandBuffer : this;
			}
			to.output(from, join(p, 1), error ? ChatListener.STYLE_ERROR : ChatListener.STYLE_INFO);
		} else {
			listener.processMessage(cmd, msg.getPrefix(), p);
		}
	}

	/**
	 * Applies a channel MODE line such as "MODE #x +o-i bob". Modes o, v, b and k take an
	 * argument, l only when set.
	 */
	void changeModes(ChannelBuffer chan, String[] p) {
		String modes = p.length > 1 ? p[1] : "";
		boolean add = true;
		int arg = 2;
		for (int i = 0; i < modes.length(); i++) {
			char c = modes.charAt(i);
			if (c == '+' || c == '-') {
				add = c == '+';
			} else if ("ovbk".indexOf(c) >= 0 || (c == 'l' && add)) {
				// A missing argument gives "".
				String who = arg < p.length ? p[arg++] : "";
				chan.changeMode(c == 'o' || c == 'v' ? who : chan.getTargetName(), c, add);
			} else {
				chan.changeMode(chan.getTargetName(), c, add);
			}
		}
	}

	static String join(String[] p, int from) {
		StringBuffer sb = new StringBuffer();
		for (int i = from; i < p.length; i++) {
			sb.append(i > from ? " " : "").append(p[i]);
		}
		return sb.toString();
	}

	/**
	 * A rename seen by every buffer; private buffers are filed under the partner's new nick.
	 */
	void changeNick(String oldNick, String newNick) {
		if (isMe(oldNick)) {
			nick = newNick;
			output(newNick, format("nick_change", oldNick, newNick, null), ChatListener.STYLE_NICK);
		}
		// The table is rebuilt because its keys are partners' nicks, which this rename can change.
		Object[] list = privates.values().toArray();
		privates.clear();
		for (int i = 0; i < list.length; i++) {
			PrivateBuffer pb = (PrivateBuffer) list[i];
			pb.changeNick(oldNick, newNick);
			privates.put(pb.getTargetName().toLowerCase(), pb);
		}
		for (Enumeration e = channels.elements(); e.hasMoreElements();) {
			((ChannelBuffer) e.nextElement()).changeNick(oldNick, newNick);
		}
	}

	void closeChannel(ChannelBuffer chan) {
		channels.remove(chan.getTargetName().toLowerCase());
		// This keeps later error replies from going to a closed buffer.
		if (commandBuffer == chan) {
			commandBuffer = this;
		}
		chan.close();
	}

	/**
	 * Called by the reading thread when the socket is closed: all buffers close and the
	 * listener gets logout, forced unless this client quit.
	 */
	void connectionClosed(ClientProcess cp) {
		if (cp != client) {
			return;
		}
		// Cleared first, so sends made after this report not_connected.
		client = null;
		registered = false;
		// The values are copied because closeChannel removes them from the table.
		Object[] list = channels.values().toArray();
		for (int i = 0; i < list.length; i++) {
			closeChannel((ChannelBuffer) list[i]);
		}
		list = privates.values().toArray();
		privates.clear();
		for (int i = 0; i < list.length; i++) {
			((PrivateBuffer) list[i]).close();
		}
		output("", getString("disconnected"), ChatListener.STYLE_INFO);
		// True means the connection ended without this client asking.
		listener.logout(!quitting);
	}

	/**
	 * Leaves the server: with a QUIT, or at once by closing the socket when forced.
	 */
	public void disconnect(boolean forced) {
		ClientProcess cp = client;
		if (cp == null) {
			return;
		}
		// Set before the socket goes, so connectionClosed reports a voluntary logout.
		quitting = true;
		if (forced) {
			cp.close();
		} else {
			sendMessage("QUIT", new String[] {getConfString("quit_message")});
		}
	}

	public ChannelBuffer getChannel(String name) {
		// Names are matched ignoring case, because keys are stored in lower case.
		return (ChannelBuffer) channels.get(name.toLowerCase());
	}

	public ChannelBuffer openChannel(String name) {
		// Replaces any buffer already held under the same name.
		ChannelBuffer chan = new ChannelBuffer(this, name);
		channels.put(name.toLowerCase(), chan);
		listener.openChannel(name, chan);
		return chan;
	}

	public PrivateBuffer getPrivate(String user) {
		return (PrivateBuffer) privates.get(user.toLowerCase());
	}

	/**
	 * The open conversation with the user, or a new one announced to the listener.
	 */
	public PrivateBuffer openPrivate(String user) {
		PrivateBuffer pb = getPrivate(user);
		// An inactive buffer is replaced by a new one.
		if (pb != null && pb.is_active) {
			return pb;
		}
		pb = new PrivateBuffer(this, user);
		pb.is_active = true;
		privates.put(user.toLowerCase(), pb);
		listener.openPrivate(user, pb);
		return pb;
	}

	public String getNick() {
		return nick;
	}

	public String getString(String key) {
		// A missing string gives its key.
		return strings.getProperty(key, key);
	}

	public boolean getConfBoolean(String key) {
		// An unset key gives false.
		return Boolean.valueOf(conf.getProperty(key)).booleanValue();
	}

	public String getConfString(String key) {
		return conf.getProperty(key);
	}

	public void setConfString(String key, String value) {
		conf.setProperty(key, value);
	}

	public void setConfBoolean(String key, boolean value) {
		conf.setProperty(key, String.valueOf(value));
	}
}
