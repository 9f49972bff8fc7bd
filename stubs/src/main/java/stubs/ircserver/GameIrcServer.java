// Stand-in for the game's IRC server, which is not in this repository. A small IRC server on a
// loopback port for the chat client (pd.eirc) and the game rooms built on it.
//
// Start: java -cp target/classes stubs.ircserver.GameIrcServer PORT [PASSWORD]
// (port 0 picks a free one; it is printed). Without PASSWORD any PASS is accepted.
//
// Serves: PASS, NICK, USER (registration, 001 on success, 464 and a close on a wrong password),
// JOIN (a channel is made on its first JOIN and its creator gets +o; the joiner gets the JOIN,
// topic 332, NAMES 353/366 and the channel's objects), PART, PRIVMSG and NOTICE to a channel
// (relayed to the other members) or to a nick (301 when that nick is away), NAMES, LIST
// (321/322 name, members, topic/323), TOPIC (any member may set it), MODE on a channel (+i/-i,
// +o/-o nick; setting needs +o), INVITE (lets a nick into a +i channel), KICK (needs +o), AWAY,
// NICK changes, QUIT, PING/PONG. Errors are the usual numerics: 401, 403, 404, 411, 412, 421
// (unknown command), 431-433, 441, 442, 443, 451, 461, 462, 464, 472, 473, 482, 501, 502.
// A channel and its objects are dropped when its last member leaves.
//
// Shared objects of a channel (the game room's object store). Each object has an id without
// spaces, an ordered map of attributes (names without spaces, values of one line) and an
// activated flag. Commands from a client, which must be on the channel (else 442; 403 for no
// such channel, 461 for missing parameters):
//   OBJADD #room id              add an empty, inactive object (an existing id is replaced)
//   OBJCHANGE #room id attr :value   set one attribute
//   OBJACTIVATE #room id         mark the object activated
//   OBJREMOVE #room id           remove the object
//   OBJREMOVEALL #room           remove every object of the room
// OBJCHANGE, OBJACTIVATE and OBJREMOVE of an unknown id answer "400 nick CMD :No such object id"
// and change nothing. Each accepted command is relayed unchanged to every member of the room,
// the sender included, with the sender's prefix (":nick!user@127.0.0.1 OBJCHANGE #room id attr
// :value"), so every client applies the same operations in the server's order. A client that
// joins later gets, after the JOIN, topic and NAMES replies, the room's objects in the order
// they were added, each as ":<server> OBJADD #room id", then one ":<server> OBJCHANGE #room id
// attr :value" per attribute, then ":<server> OBJACTIVATE #room id" when it is activated.
package stubs.ircserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class GameIrcServer implements Runnable {

	static final String NAME = "irc.local";

	ServerSocket serverSocket;
	String password;
	/** lower-case nick to Client */
	Map clients = new LinkedHashMap();
	/** lower-case name to Chan */
	Map channels = new LinkedHashMap();

	public static void main(String[] args) throws IOException {
		GameIrcServer server = new GameIrcServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		System.out.println("IRC stand-in listening on 127.0.0.1:" + server.getPort());
		server.run();
	}

	public GameIrcServer(int port, String password) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.password = password;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * Accepts connections on a daemon thread.
	 */
	public void start() {
		Thread t = new Thread(this, "irc server");
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		try {
			while (true) {
				new Client(serverSocket.accept()).start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	public synchronized void close() throws IOException {
		serverSocket.close();
		Iterator it = new Vector(clients.values()).iterator();
		while (it.hasNext()) {
			((Client) it.next()).socket.close();
		}
	}

	static class Obj {
		Map attrs = new LinkedHashMap();
		boolean active;
	}

	class Chan {
		String name;
		String topic = "";
		boolean inviteOnly;
		Set members = new LinkedHashSet();
		Set ops = new HashSet();
		/** lower-case nicks invited in */
		Set invited = new HashSet();
		/** id to Obj, in the order added */
		Map objects = new LinkedHashMap();

		Chan(String name) {
			this.name = name;
		}

		void sendAll(String line) {
			Iterator it = members.iterator();
			while (it.hasNext()) {
				((Client) it.next()).send(line);
			}
		}

		String names() {
			StringBuffer sb = new StringBuffer();
			Iterator it = members.iterator();
			while (it.hasNext()) {
				Client c = (Client) it.next();
				sb.append(sb.length() > 0 ? " " : "").append(ops.contains(c) ? "@" : "").append(c.nick);
			}
			return sb.toString();
		}

		void remove(Client c) {
			members.remove(c);
			ops.remove(c);
			if (members.isEmpty()) {
				channels.remove(name.toLowerCase());
			}
		}
	}

	/**
	 * A protocol line; the last parameter gets a ':' when it needs one.
	 */
	static String line(String prefix, String command, String[] params) {
		StringBuffer sb = new StringBuffer(":" + prefix + " " + command);
		for (int i = 0; i < params.length; i++) {
			String p = params[i];
			boolean trailing = i == params.length - 1 && (p.length() == 0 || p.indexOf(' ') >= 0 || p.startsWith(":"));
			sb.append(trailing ? " :" : " ").append(p);
		}
		return sb.toString();
	}

	/**
	 * Splits a line into the upper-case command followed by its parameters; a prefix is dropped.
	 */
	static String[] parse(String text) {
		Vector v = new Vector();
		int pos = 0;
		if (text.startsWith(":")) {
			pos = text.indexOf(' ');
			if (pos < 0) {
				return new String[0];
			}
		}
		while (pos < text.length()) {
			if (text.charAt(pos) == ' ') {
				pos++;
			} else if (v.size() > 0 && text.charAt(pos) == ':') {
				v.add(text.substring(pos + 1));
				break;
			} else {
				int end = text.indexOf(' ', pos);
				end = end < 0 ? text.length() : end;
				v.add(v.isEmpty() ? text.substring(pos, end).toUpperCase() : text.substring(pos, end));
				pos = end;
			}
		}
		return (String[]) v.toArray(new String[v.size()]);
	}

	class Client extends Thread {
		Socket socket;
		BufferedReader in;
		Writer out;
		String nick;
		String user;
		String pass;
		String away;
		boolean registered;
		boolean gone;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			setDaemon(true);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		}

		String prefix() {
			return nick + "!" + user + "@127.0.0.1";
		}

		void send(String text) {
			try {
				out.write(text + "\r\n");
				out.flush();
			} catch (IOException e) {
				// the reading side ends this client
			}
		}

		void reply(String numeric, String[] params) {
			String[] p = new String[params.length + 1];
			p[0] = nick == null ? "*" : nick;
			System.arraycopy(params, 0, p, 1, params.length);
			send(line(NAME, numeric, p));
		}

		void reply(String numeric, String a) {
			reply(numeric, new String[] {a});
		}

		void reply(String numeric, String a, String b) {
			reply(numeric, new String[] {a, b});
		}

		public void run() {
			try {
				String text;
				while ((text = in.readLine()) != null) {
					String[] m = parse(text);
					if (m.length > 0) {
						synchronized (GameIrcServer.this) {
							String[] p = new String[m.length - 1];
							System.arraycopy(m, 1, p, 0, p.length);
							handle(m[0], p);
						}
					}
				}
			} catch (IOException e) {
				// connection lost
			}
			synchronized (GameIrcServer.this) {
				quit("Connection closed");
			}
		}

		/**
		 * Leaves every channel, tells the other members once, and closes the socket.
		 */
		void quit(String reason) {
			if (gone) {
				return;
			}
			gone = true;
			Set peers = new LinkedHashSet();
			Iterator it = new Vector(channels.values()).iterator();
			while (it.hasNext()) {
				Chan c = (Chan) it.next();
				if (c.members.contains(this)) {
					c.remove(this);
					peers.addAll(c.members);
				}
			}
			it = peers.iterator();
			while (it.hasNext()) {
				((Client) it.next()).send(line(prefix(), "QUIT", new String[] {reason}));
			}
			if (nick != null && clients.get(nick.toLowerCase()) == this) {
				clients.remove(nick.toLowerCase());
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		/**
		 * False, after a 461 reply, when fewer than n parameters came.
		 */
		boolean need(String cmd, String[] p, int n) {
			if (p.length >= n) {
				return true;
			}
			reply("461", cmd, "Not enough parameters");
			return false;
		}

		/**
		 * The channel when it exists and this client is on it; otherwise null after a 403 or 442.
		 */
		Chan memberOf(String name) {
			Chan c = (Chan) channels.get(name.toLowerCase());
			if (c == null) {
				reply("403", name, "No such channel");
			} else if (!c.members.contains(this)) {
				reply("442", name, "You're not on that channel");
				return null;
			}
			return c;
		}

		/**
		 * As memberOf, and null after a 482 when this client is not an operator there.
		 */
		Chan operatorOf(String name) {
			Chan c = memberOf(name);
			if (c != null && !c.ops.contains(this)) {
				reply("482", name, "You're not channel operator");
				return null;
			}
			return c;
		}

		Client member(Chan c, String name) {
			Client t = (Client) clients.get(name.toLowerCase());
			if (t == null || !c.members.contains(t)) {
				reply("441", new String[] {name, c.name, "They aren't on that channel"});
				return null;
			}
			return t;
		}

		void handle(String cmd, String[] p) {
			if (!registered && !cmd.equals("PASS") && !cmd.equals("NICK") && !cmd.equals("USER")
			        && !cmd.equals("PING") && !cmd.equals("PONG") && !cmd.equals("QUIT")) {
				reply("451", "You have not registered");
				return;
			}
			Chan c;
			Client t;
			Iterator it;
			switch (cmd) {
				case "PASS":
					if (registered) {
						reply("462", "You may not reregister");
					} else if (need(cmd, p, 1)) {
						pass = p[0];
					}
					return;
				case "NICK":
					nick(p);
					return;
				case "USER":
					if (registered) {
						reply("462", "You may not reregister");
					} else if (need(cmd, p, 4)) {
						user = p[0];
						register();
					}
					return;
				case "PING":
					if (p.length == 0) {
						reply("409", "No origin specified");
					} else {
						send(line(NAME, "PONG", new String[] {NAME, p[0]}));
					}
					return;
				case "PONG":
					return;
				case "QUIT":
					send("ERROR :Closing link (" + (p.length > 0 ? p[0] : "Client quit") + ")");
					quit(p.length > 0 ? p[0] : "Client quit");
					return;
				case "JOIN":
					if (need(cmd, p, 1)) {
						String[] names = p[0].split(",");
						for (int i = 0; i < names.length; i++) {
							join(names[i]);
						}
					}
					return;
				case "PART":
					if (need(cmd, p, 1)) {
						String[] names = p[0].split(",");
						for (int i = 0; i < names.length; i++) {
							c = memberOf(names[i]);
							if (c != null) {
								c.sendAll(line(prefix(), "PART", p.length > 1 ? new String[] {c.name, p[1]} : new String[] {c.name}));
								c.remove(this);
							}
						}
					}
					return;
				case "PRIVMSG":
				case "NOTICE":
					message(cmd, p);
					return;
				case "NAMES":
					it = new Vector(channels.values()).iterator();
					while (it.hasNext()) {
						c = (Chan) it.next();
						if (p.length == 0 || ("," + p[0].toLowerCase() + ",").indexOf("," + c.name.toLowerCase() + ",") >= 0) {
							reply("353", new String[] {"=", c.name, c.names()});
						}
					}
					reply("366", p.length > 0 ? p[0] : "*", "End of /NAMES list");
					return;
				case "LIST":
					reply("321", "Channel", "Users  Name");
					it = channels.values().iterator();
					while (it.hasNext()) {
						c = (Chan) it.next();
						if (p.length == 0 || ("," + p[0].toLowerCase() + ",").indexOf("," + c.name.toLowerCase() + ",") >= 0) {
							reply("322", new String[] {c.name, String.valueOf(c.members.size()), c.topic});
						}
					}
					reply("323", "End of /LIST");
					return;
				case "TOPIC":
					if (!need(cmd, p, 1)) {
						return;
					}
					c = memberOf(p[0]);
					if (c == null) {
						return;
					}
					if (p.length == 1) {
						if (c.topic.length() == 0) {
							reply("331", c.name, "No topic is set");
						} else {
							reply("332", c.name, c.topic);
						}
						return;
					}
					c.topic = p[1];
					c.sendAll(line(prefix(), "TOPIC", new String[] {c.name, c.topic}));
					return;
				case "MODE":
					if (need(cmd, p, 1)) {
						mode(p);
					}
					return;
				case "INVITE":
					if (!need(cmd, p, 2)) {
						return;
					}
					t = (Client) clients.get(p[0].toLowerCase());
					if (t == null || !t.registered) {
						reply("401", p[0], "No such nick/channel");
						return;
					}
					c = memberOf(p[1]);
					if (c == null) {
						return;
					}
					if (c.members.contains(t)) {
						reply("443", new String[] {t.nick, c.name, "is already on channel"});
					} else if (c.inviteOnly && !c.ops.contains(this)) {
						reply("482", c.name, "You're not channel operator");
					} else {
						c.invited.add(t.nick.toLowerCase());
						reply("341", t.nick, c.name);
						t.send(line(prefix(), "INVITE", new String[] {t.nick, c.name}));
					}
					return;
				case "KICK":
					if (!need(cmd, p, 2) || (c = operatorOf(p[0])) == null || (t = member(c, p[1])) == null) {
						return;
					}
					c.sendAll(line(prefix(), "KICK", new String[] {c.name, t.nick, p.length > 2 ? p[2] : nick}));
					c.remove(t);
					return;
				case "AWAY":
					if (p.length == 0 || p[0].length() == 0) {
						away = null;
						reply("305", "You are no longer marked as being away");
					} else {
						away = p[0];
						reply("306", "You have been marked as being away");
					}
					return;
				case "OBJADD":
				case "OBJCHANGE":
				case "OBJACTIVATE":
				case "OBJREMOVE":
				case "OBJREMOVEALL":
					object(cmd, p);
					return;
				default:
					reply("421", cmd, "Unknown command");
			}
		}

		void nick(String[] p) {
			if (p.length == 0) {
				reply("431", "No nickname given");
				return;
			}
			String n = p[0];
			if (!n.matches("[A-Za-z\\[\\]\\\\`_^{|}][A-Za-z0-9\\[\\]\\\\`_^{|}-]{0,29}")) {
				reply("432", n, "Erroneous nickname");
				return;
			}
			Client other = (Client) clients.get(n.toLowerCase());
			if (other != null && other != this) {
				reply("433", n, "Nickname is already in use");
				return;
			}
			if (nick != null) {
				clients.remove(nick.toLowerCase());
			}
			clients.put(n.toLowerCase(), this);
			if (registered) {
				// this client and everyone sharing a channel with it see the change once
				Set peers = new LinkedHashSet();
				peers.add(this);
				Iterator it = channels.values().iterator();
				while (it.hasNext()) {
					Chan c = (Chan) it.next();
					if (c.members.contains(this)) {
						peers.addAll(c.members);
					}
				}
				String text = line(prefix(), "NICK", new String[] {n});
				nick = n;
				it = peers.iterator();
				while (it.hasNext()) {
					((Client) it.next()).send(text);
				}
			} else {
				nick = n;
				register();
			}
		}

		void register() {
			if (nick == null || user == null) {
				return;
			}
			if (password != null && !password.equals(pass)) {
				reply("464", "Password incorrect");
				send("ERROR :Closing link (Bad password)");
				quit("Bad password");
				return;
			}
			registered = true;
			reply("001", "Welcome to the game IRC stand-in " + prefix());
		}

		void join(String name) {
			if (!name.matches("#[^\\s,\\x07]+")) {
				reply("403", name, "No such channel");
				return;
			}
			Chan c = (Chan) channels.get(name.toLowerCase());
			if (c == null) {
				c = new Chan(name);
				channels.put(name.toLowerCase(), c);
				c.ops.add(this);
			} else if (c.members.contains(this)) {
				return;
			} else if (c.inviteOnly && !c.invited.contains(nick.toLowerCase())) {
				reply("473", c.name, "Cannot join channel (+i)");
				return;
			}
			c.invited.remove(nick.toLowerCase());
			c.members.add(this);
			c.sendAll(line(prefix(), "JOIN", new String[] {c.name}));
			if (c.topic.length() > 0) {
				reply("332", c.name, c.topic);
			}
			reply("353", new String[] {"=", c.name, c.names()});
			reply("366", c.name, "End of /NAMES list");
			Iterator it = c.objects.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				String id = (String) e.getKey();
				Obj o = (Obj) e.getValue();
				send(line(NAME, "OBJADD", new String[] {c.name, id}));
				Iterator a = o.attrs.entrySet().iterator();
				while (a.hasNext()) {
					Map.Entry attr = (Map.Entry) a.next();
					send(line(NAME, "OBJCHANGE", new String[] {c.name, id, (String) attr.getKey(), (String) attr.getValue()}));
				}
				if (o.active) {
					send(line(NAME, "OBJACTIVATE", new String[] {c.name, id}));
				}
			}
		}

		void message(String cmd, String[] p) {
			boolean notice = cmd.equals("NOTICE");
			if (p.length == 0) {
				if (!notice) {
					reply("411", "No recipient given (" + cmd + ")");
				}
				return;
			}
			if (p.length == 1 || p[1].length() == 0) {
				if (!notice) {
					reply("412", "No text to send");
				}
				return;
			}
			String text = line(prefix(), cmd, new String[] {p[0], p[1]});
			if (p[0].startsWith("#")) {
				Chan c = (Chan) channels.get(p[0].toLowerCase());
				if (c == null) {
					if (!notice) {
						reply("401", p[0], "No such nick/channel");
					}
				} else if (!c.members.contains(this)) {
					if (!notice) {
						reply("404", c.name, "Cannot send to channel");
					}
				} else {
					Iterator it = c.members.iterator();
					while (it.hasNext()) {
						Client m = (Client) it.next();
						if (m != this) {
							m.send(text);
						}
					}
				}
				return;
			}
			Client t = (Client) clients.get(p[0].toLowerCase());
			if (t == null || !t.registered) {
				if (!notice) {
					reply("401", p[0], "No such nick/channel");
				}
				return;
			}
			t.send(text);
			if (t.away != null && !notice) {
				reply("301", t.nick, t.away);
			}
		}

		void mode(String[] p) {
			if (!p[0].startsWith("#")) {
				if (!p[0].equalsIgnoreCase(nick)) {
					reply("502", "Cant change mode for other users");
				} else if (p.length == 1) {
					reply("221", "+");
				} else {
					reply("501", "Unknown MODE flag");
				}
				return;
			}
			if (p.length == 1) {
				Chan c = memberOf(p[0]);
				if (c != null) {
					reply("324", c.name, c.inviteOnly ? "+i" : "+");
				}
				return;
			}
			Chan c = operatorOf(p[0]);
			if (c == null) {
				return;
			}
			boolean add = true;
			int arg = 2;
			for (int i = 0; i < p[1].length(); i++) {
				char m = p[1].charAt(i);
				String sign = add ? "+" : "-";
				if (m == '+' || m == '-') {
					add = m == '+';
				} else if (m == 'i') {
					c.inviteOnly = add;
					c.sendAll(line(prefix(), "MODE", new String[] {c.name, sign + "i"}));
				} else if (m == 'o') {
					if (arg >= p.length) {
						reply("461", "MODE", "Not enough parameters");
						return;
					}
					Client t = member(c, p[arg++]);
					if (t != null) {
						if (add) {
							c.ops.add(t);
						} else {
							c.ops.remove(t);
						}
						c.sendAll(line(prefix(), "MODE", new String[] {c.name, sign + "o", t.nick}));
					}
				} else {
					reply("472", String.valueOf(m), "is unknown mode char to me");
				}
			}
		}

		void object(String cmd, String[] p) {
			int n = cmd.equals("OBJREMOVEALL") ? 1 : cmd.equals("OBJCHANGE") ? 4 : 2;
			Chan c;
			if (!need(cmd, p, n) || (c = memberOf(p[0])) == null) {
				return;
			}
			Obj o = n > 1 ? (Obj) c.objects.get(p[1]) : null;
			if (cmd.equals("OBJADD")) {
				c.objects.put(p[1], new Obj());
			} else if (cmd.equals("OBJREMOVEALL")) {
				c.objects.clear();
			} else if (o == null) {
				reply("400", cmd, "No such object " + p[1]);
				return;
			} else if (cmd.equals("OBJCHANGE")) {
				o.attrs.put(p[2], p[3]);
			} else if (cmd.equals("OBJACTIVATE")) {
				o.active = true;
			} else {
				c.objects.remove(p[1]);
			}
			String[] q = new String[n];
			System.arraycopy(p, 0, q, 0, n);
			q[0] = c.name;
			c.sendAll(line(prefix(), cmd, q));
		}
	}
}
