/*
 * Runs IRC clients against a GameIrcServer that is started on a free loopback port with password
 * "secret" before each test and closed after it. Each client is a Recorder, which turns every
 * engine, channel and chat callback into one text line in a shared log. Tests drive a client
 * through engine or buffer processText, sendRaw or sendMessage, then block in await until the
 * expected line from another client appears. The tests cover chat, server errors, failed login,
 * shared objects, operator rules, nick change, away and quit.
 */
package pd.eirc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ircserver.GameIrcServer;

/**
 * Clients of the engine against the IRC stand-in on a free loopback port.
 */
public class IRCEngineTest {

	/**
	 * Writes every callback as one line into a log that the test waits on.
	 */
	static class Recorder implements IRCListener, ChannelListener {
		/**
		 * Callbacks append here from engine threads while the test thread reads it, and both go
		 * through the synchronized add and await.
		 */
		Vector log = new Vector();
		/**
		 * Index of the first unread event. It only moves forward, so each event satisfies at most
		 * one await.
		 */
		int cursor = 0;
		/**
		 * Each Recorder gets its own engine, which reports back to this object.
		 */
		IRCEngine engine = new IRCEngine(this);
		/**
		 * The last channel and private buffers opened; tests type into them.
		 */
		ChannelBuffer channel;
		PrivateBuffer priv;

		synchronized void add(String event) {
			log.add(event);
			// Wakes a test thread blocked in await so it can check the new event.
			notifyAll();
		}

		/**
		 * Waits up to 5 s for the next event equal to the text, skipping others.
		 */
		synchronized void await(String event) throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			while (true) {
				while (cursor < log.size()) {
					// Non-matching events are consumed as well. For a log "a", "b", await("b") and
					// then await("a") fails, because the cursor is already past "a".
					if (log.get(cursor++).equals(event)) {
						return;
					}
				}
				// The remaining time is recomputed after every wake-up, so the whole wait stays
				// within 5 s.
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError("no '" + event + "' in " + log);
				}
				// wait releases the monitor so that add can append while the test waits.
				wait(left);
			}
		}

		public void openChannel(String name, ChannelBuffer c) {
			// The recorder registers for channel events before the open event is logged.
			c.addChannelListener(this);
			channel = c;
			add("open " + name);
		}

		public void openPrivate(String name, PrivateBuffer p) {
			p.addChatListener(this);
			priv = p;
			add("private " + name);
		}

		public void addChannel(String name, Channel c) {
			// This gives lines such as "list #game 1 a new topic".
			add("list " + name + " " + c.getUserCount() + " " + c.getTopic());
		}

		public void endOfChannelList() {
			add("end of list");
		}

		public void login(boolean success) {
			add("login " + success);
		}

		public void logout(boolean forced) {
			add("logout " + forced);
		}

		public void processMessage(String command, String prefix, String[] params) {
			add("other " + command);
		}

		public void output(String nick, String text) {
			add("out " + nick + ": " + text);
		}

		public void output(String nick, String text, int style) {
			// The style number follows "out" directly, as in "out8 bob: hello all".
			add("out" + style + " " + nick + ": " + text);
		}

		public void close() {
			add("close");
		}

		public void addNick(String nick) {
			add("add " + nick);
		}

		public void addNick(String nick, int mode) {
			add("add " + nick + " " + mode);
		}

		public void removeNick(String nick) {
			add("remove " + nick);
		}

		public void changeNick(String fromNick, String toNick) {
			add("nick " + fromNick + " " + toNick);
		}

		public void changeMode(String nick, char mode, boolean addState) {
			add("mode " + nick + " " + (addState ? "+" : "-") + mode);
		}

		public void changeTopic(String topic) {
			add("topic " + topic);
		}

		public void addObject(String objId) {
			add("addObject " + objId);
		}

		public void removeObject(String objId) {
			add("removeObject " + objId);
		}

		public void removeAllObjects() {
			add("removeAllObjects");
		}

		public void changeObject(String objId, String attr, String value) {
			add("changeObject " + objId + " " + attr + " " + value);
		}

		public void activateObject(String objId) {
			add("activateObject " + objId);
		}
	}

	GameIrcServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which getPort then reports to login.
		server = new GameIrcServer(0, "secret");
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	Recorder login(String nick) throws Exception {
		Recorder r = new Recorder();
		r.engine.connect("127.0.0.1:" + server.getPort());
		r.engine.login(nick, "secret", nick + " user");
		// Blocks until a successful login is reported, or fails after 5 s.
		r.await("login true");
		return r;
	}

	Recorder join(String nick, String channel) throws Exception {
		Recorder r = login(nick);
		r.engine.processText("/join " + channel);
		r.await("open " + channel);
		return r;
	}

	@Test
	public void channelLineAndPrivateMessageReachTheOtherClient() throws Exception {
		Recorder alice = join("alice", "#game");
		Recorder bob = join("bob", "#game");
		// Bob learns of alice through addNick with mode 2, and alice learns of bob through the
		// one-argument addNick.
		bob.await("add alice 2");
		alice.await("add bob");

		bob.channel.processText("hello all");
		alice.await("out8 bob: hello all");
		// The sender also receives its own channel line, with style 6 instead of 8.
		bob.await("out6 bob: hello all");

		bob.engine.processText("/msg alice just you");
		alice.await("private bob");
		alice.await("out8 bob: just you");
		// The private buffer is named after the sender of the first private message.
		assertEquals("bob", alice.priv.getTargetName());

		alice.priv.processText("got it");
		bob.await("out8 alice: got it");
	}

	@Test
	public void wrongCommandShowsTheServerErrorAndTheSessionGoesOn() throws Exception {
		Recorder alice = join("alice", "#game");
		alice.channel.processText("/frobnicate now");
		// An unknown command produces a server error line, and the /topic and list commands that
		// follow still work.
		alice.await("out1 irc.local: FROBNICATE Unknown command");

		alice.channel.processText("/topic a new topic");
		alice.await("topic a new topic");
		// "list" goes through the engine without a slash and yields one list line per channel,
		// then an end marker.
		alice.engine.processText("list");
		alice.await("list #game 1 a new topic");
		alice.await("end of list");
	}

	@Test
	public void wrongPasswordFailsTheLogin() throws Exception {
		Recorder r = new Recorder();
		r.engine.connect("127.0.0.1:" + server.getPort());
		r.engine.login("mallory", "guess", "M");
		// A wrong password gives a failed login followed by a forced logout.
		r.await("login false");
		r.await("logout true");
	}

	@Test
	public void sharedObjectsAreRelayedAndReplayedToALateJoiner() throws Exception {
		Recorder alice = join("alice", "#room");
		alice.engine.sendRaw("OBJADD #room gp*1");
		// The message form passes each parameter separately, so "Two words" arrives with its space
		// intact.
		alice.engine.sendMessage("OBJCHANGE", new String[] {"#room", "gp*1", "obj*ClassName", "a.B"});
		alice.engine.sendMessage("OBJCHANGE", new String[] {"#room", "gp*1", "name", "Two words"});
		alice.engine.sendRaw("OBJACTIVATE #room gp*1");
		alice.engine.sendRaw("OBJADD #room gp*2");
		alice.engine.sendRaw("OBJREMOVE #room gp*2");
		alice.await("addObject gp*1");
		alice.await("changeObject gp*1 name Two words");
		alice.await("activateObject gp*1");
		alice.await("removeObject gp*2");

		alice.engine.sendRaw("OBJCHANGE #room gp*9 x 1");
		// Changing an object id that was never added is answered with an error naming that id.
		alice.await("out1 irc.local: OBJCHANGE No such object gp*9");

		// Bob joins after all the object commands, so his events come only from the server's
		// replay of the objects still present.
		Recorder bob = join("bob", "#room");
		bob.await("addObject gp*1");
		bob.await("changeObject gp*1 obj*ClassName a.B");
		bob.await("changeObject gp*1 name Two words");
		bob.await("activateObject gp*1");
		bob.channel.processText("/topic");
		bob.await("out2 irc.local: #room No topic is set");
		// gp*2 was added and removed before bob joined, so the replay never mentions it.
		assertFalse(bob.log.toString().contains("gp*2"));

		bob.engine.sendRaw("OBJREMOVEALL #room");
		alice.await("removeAllObjects");
		bob.await("removeAllObjects");
	}

	@Test
	public void operatorRulesForModeInviteAndKick() throws Exception {
		Recorder alice = join("alice", "#op");
		Recorder bob = join("bob", "#op");
		bob.channel.processText("/kick alice");
		// Bob cannot kick until alice gives him +o below.
		bob.await("out1 irc.local: #op You're not channel operator");

		alice.channel.processText("/mode +o bob");
		bob.await("mode bob +o");
		bob.channel.processText("/mode -o alice");
		alice.await("mode alice -o");
		// Once +i is set, alice's rejoin after /part is refused until bob invites her.
		bob.channel.processText("/mode +i");
		alice.await("mode #op +i");
		alice.channel.processText("/part");
		alice.await("close");
		alice.engine.processText("/join #op");
		alice.await("out1 irc.local: #op Cannot join channel (+i)");

		bob.channel.processText("/invite alice");
		alice.await("out2 bob: bob invites you to #op");
		alice.engine.processText("/join #op");
		alice.await("open #op");
		// The kick closes alice's channel buffer and removes her from bob's nick list.
		bob.channel.processText("/kick alice enough");
		alice.await("close");
		alice.await("out3 bob: alice was kicked by bob (enough)");
		bob.await("remove alice");
	}

	@Test
	public void nickChangeAwayAndQuitAreReported() throws Exception {
		Recorder alice = join("alice", "#game");
		Recorder bob = join("bob", "#game");
		bob.engine.processText("/msg alice hi");
		alice.await("private bob");
		// The nick change renames both alice's private buffer target and her channel nick list.
		bob.engine.processText("/nick robert");
		alice.await("nick bob robert");
		assertEquals("robert", alice.priv.getTargetName());
		assertTrue(alice.channel.hasNick("robert"));

		alice.engine.processText("/away lunch");
		alice.await("out2 irc.local: You have been marked as being away");
		bob.engine.processText("/msg alice back?");
		// A message to an away user returns the away text to the sender.
		bob.await("out2 alice: alice is away: lunch");

		bob.engine.processText("/quit bye");
		// A voluntary quit is reported as logout false, and the remaining member sees the quit
		// with its reason.
		bob.await("logout false");
		alice.await("remove robert");
		alice.await("out2 robert: robert has quit (bye)");
	}
}
