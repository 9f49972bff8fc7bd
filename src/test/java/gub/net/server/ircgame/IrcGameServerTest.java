/*
 * Runs IrcGameServer clients against a stub IRC server that is created with port 0 before each
 * test and closed after every client has logged out. Each Client wraps one IrcGameServer,
 * registers itself as server and room listener, and turns each callback into an entry in a
 * blocking queue. Tests read those queues in order through take, which fails after 10 s with
 * nothing. Covered are text and split object messages, shared room objects and their replay to a
 * late joiner, nick clashes, and room controls such as topic, invite-only, kick, invite and
 * operator changes.
 */
package gub.net.server.ircgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gub.board.list.BoardListEntry;
import gub.event.BoardListEntryEvent;
import gub.net.GUBNetMessage;
import gub.net.NetworkMsg;
import gub.net.ServerConfiguration;
import gub.net.server.Callback;
import gub.net.server.Result;
import gub.net.server.Room;
import gub.net.server.event.RoomListener;
import gub.net.server.event.ServerListener;
import gub.net.server.ircgame.receiver.IrcGameRoomReceiver;
import gub.net.server.result.LoginResult;
import gub.net.server.result.RoomListResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ircserver.GameIrcServer;

public class IrcGameServerTest
{
	GameIrcServer irc;
	/**
	 * Every Client adds itself here, so tearDown can log each one out.
	 */
	List clients = new ArrayList();

	/** One user: what its server and its rooms report, in queues. */
	class Client implements ServerListener, RoomListener
	{
		IrcGameServer server;
		BlockingQueue logins = new LinkedBlockingQueue();
		BlockingQueue rooms = new LinkedBlockingQueue();
		BlockingQueue errors = new LinkedBlockingQueue();
		BlockingQueue texts = new LinkedBlockingQueue();
		BlockingQueue objects = new LinkedBlockingQueue();
		BlockingQueue users = new LinkedBlockingQueue();
		/** status lines, room closes, modes and topics, as text */
		BlockingQueue events = new LinkedBlockingQueue();

		Client(String nick) throws Exception
		{
			server = new IrcGameServer(new ServerConfiguration("irc", "test", "127.0.0.1:" + irc.getPort()));
			server.addListener(this);
			clients.add(this);
			// The login result arrives through the callback into logins, where loggedIn waits for
			// it.
			server.login(nick, "", "Test User", new Callback() {
				public void call(Result result)
				{
					logins.add(result);
				}
			}, null);
		}

		boolean loggedIn() throws InterruptedException
		{
			return ((LoginResult)take(logins)).isSuccessful();
		}

		IrcGameRoom join(String name) throws InterruptedException
		{
			// The opened room comes back through openRoom; the listener is added only after that,
			// so room events before it do not reach this client.
			server.startRoom(name, false);
			IrcGameRoom room = (IrcGameRoom)take(rooms);
			room.addListener(this);
			return room;
		}

		/** The next FIRE_EVENT the room's object store made. */
		BoardListEntryEvent nextFireEvent() throws InterruptedException
		{
			// Objects of other types are skipped; the event must be authored by "system".
			GUBNetMessage msg;
			do
				msg = (GUBNetMessage)take(objects);
			while (!"FIRE_EVENT".equals(msg.getType()));
			assertEquals("system", msg.getAuthor());
			return (BoardListEntryEvent)msg.getObject();
		}

		public void statusMsgReceived(String user, String text, int type)
		{
			// Type 1 counts as an error, and every status line also goes to events.
			if (type == 1)
				errors.add(text);
			events.add(text);
		}

		public void openRoom(Room room, boolean privateRoom)
		{
			rooms.add(room);
		}

		public void textRecieved(String user, String text, int type)
		{
			texts.add(user + ": " + text);
		}

		public void objectRecieved(GUBNetMessage msg)
		{
			objects.add(msg);
		}

		public void addUser(String user, int mode)
		{
			users.add(user);
		}

		public void removeUser(String user)
		{
		}

		public void changeUsername(String fromUser, String toUser)
		{
		}

		public void closeRoom()
		{
			// The tests expect "closed", so a room close has to be reported on the event dispatch
			// thread.
			events.add(SwingUtilities.isEventDispatchThread() ? "closed" : "closed off the event thread");
		}

		public void changeMode(String nick, char mode, boolean addState)
		{
			// Recorded like "+o bob" or "-i #ctl".
			events.add((addState ? "+" : "-") + mode + " " + nick);
		}

		public void changeTopic(String topic)
		{
			events.add("topic " + topic);
		}
	}

	static Object take(BlockingQueue queue) throws InterruptedException
	{
		Object o = queue.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing came", o);
		return o;
	}

	/** Waits for the event, skipping others. */
	static void expect(Client c, String event) throws InterruptedException
	{
		// Events before the wanted one are dropped; if it never comes, take fails after 10 s.
		while (!event.equals(take(c.events)))
			;
	}

	static String nextText(Client c, String prefix) throws InterruptedException
	{
		String text;
		do
			text = (String)take(c.texts);
		while (!text.startsWith(prefix));
		return text;
	}

	@Before
	public void setUp() throws Exception
	{
		irc = new GameIrcServer(0, null);
		irc.start();
	}

	@After
	public void tearDown() throws Exception
	{
		// Every client logs out before the stub closes.
		for (int i = 0; i < clients.size(); i++)
			((Client)clients.get(i)).server.logout();
		irc.close();
	}

	@Test(timeout = 30000)
	public void roomsCarryTextObjectsAndSharedObjects() throws Exception
	{
		Client alice = new Client("alice");
		assertTrue(alice.loggedIn());
		IrcGameRoom a = alice.join("sfb_test");
		// The name is given without '#' and comes back with it; findRoom must return this same
		// room object.
		assertEquals("#sfb_test", a.getName());
		assertTrue(alice.server.findRoom("#sfb_test") == a);

		Client bob = new Client("bob");
		assertTrue(bob.loggedIn());
		IrcGameRoom b = bob.join("sfb_test");
		String user;
		// Waits until bob shows up in alice's user list, so bob is in the room before text is
		// sent.
		do
			user = (String)take(alice.users);
		while (!user.equals("bob"));

		b.sendTextMessage("hello all");
		// Both sender and receiver get the text, prefixed with the author and ending in a newline.
		assertEquals("bob: hello all\n", nextText(alice, "bob:"));
		assertEquals("bob: hello all\n", nextText(bob, "bob:"));

		// longer than one part: it is split and put back together
		StringBuffer command = new StringBuffer();
		// Text like "move ship 0;move ship 12;…" grows until at least 3 × SPLIT_SIZE characters,
		// so it is sent in several parts and must arrive as one equal command.
		while (command.length() < 3 * IrcGameRoom.SPLIT_SIZE)
			command.append("move ship ").append(command.length()).append(';');
		a.sendObjectMessage(new GUBNetMessage("NET_MSG", new NetworkMsg(command.toString())));
		GUBNetMessage msg = (GUBNetMessage)take(bob.objects);
		assertEquals("alice", msg.getAuthor());
		assertEquals("NET_MSG", msg.getType());
		assertEquals(command.toString(), ((NetworkMsg)msg.getObject()).getCommand());

		// a shared board-list entry, relayed to everyone in the room
		String id = IrcGameRoomReceiver.BOARD_LIST + "scores~alice";
		a.addObject(id);
		a.changeObject(id, IrcGameRoomReceiver.OBJECT_CLASSNAME, BoardListEntry.class.getName());
		a.changeObject(id, "value", Integer.valueOf(7));
		a.activateObject(id);
		// "gp*9" is added but never activated.
		a.addObject("gp*9");
		BoardListEntryEvent added = bob.nextFireEvent();
		assertEquals(BoardListEntryEvent.ITEM_ADD, added.getType());
		// The event reports the id without the prefix; alice gets her own ITEM_ADD too.
		assertEquals("scores~alice", added.getId());
		assertEquals(Integer.valueOf(7), ((BoardListEntry)added.getNewValue()).getValue());
		assertEquals(BoardListEntryEvent.ITEM_ADD, alice.nextFireEvent().getType());

		// a late joiner gets the objects replayed, even before it listens to the room
		Client carol = new Client("carol");
		assertTrue(carol.loggedIn());
		carol.server.startRoom("sfb_test", false);
		IrcGameRoom c = (IrcGameRoom)take(carol.rooms);
		// Polls until "gp*9", the last object added, reached carol's store before listening, so
		// the replayed event below comes only from objects already stored.
		do
			Thread.sleep(50);
		while (c.getObjectStore().getObject("gp*9") == null);
		c.addListener(carol);
		added = carol.nextFireEvent();
		assertEquals("scores~alice", added.getId());
		assertEquals(Integer.valueOf(7), ((BoardListEntry)added.getNewValue()).getValue());
		RoomObject stored = c.getObjectStore().getObject(id);
		assertTrue(stored.isActivated());
		assertEquals(BoardListEntry.class.getName(), stored.getObjectClassName());
		// The replay keeps the activated state, so "gp*9" stays inactive.
		assertFalse(c.getObjectStore().getObject("gp*9").isActivated());

		// changes of an activated object come as events with the new value
		a.changeObject(id, "value", Integer.valueOf(8));
		// A change is delivered as an event carrying the new value, and the store holds it too.
		assertEquals(Integer.valueOf(8), carol.nextFireEvent().getNewValue());
		assertEquals(Integer.valueOf(8), c.getObjectStore().getObject(id).getObjectAttribute("value"));
	}

	@Test(timeout = 30000)
	public void takenNickIsRefused() throws Exception
	{
		Client first = new Client("dave");
		assertTrue(first.loggedIn());
		Client second = new Client("Dave");
		// "Dave" differs from "dave" only in case and still counts as taken.
		assertFalse(second.loggedIn());
		assertEquals("Nickname is already in use", take(second.errors));
	}

	@Test(timeout = 30000)
	public void roomControlsReachTheOtherMember() throws Exception
	{
		Client alice = new Client("alice");
		assertTrue(alice.loggedIn());
		IrcGameRoom a = alice.join("ctl");
		Client bob = new Client("bob");
		assertTrue(bob.loggedIn());
		bob.join("ctl");

		a.setRoomDescription("Two_players");
		// The topic set by alice reaches bob as a topic event.
		expect(bob, "topic Two_players");
		a.makePrivate();
		// Making the room private shows up as mode +i on the channel.
		expect(bob, "+i #ctl");
		a.kickUser("bob");
		expect(bob, "closed");
		bob.server.startRoom("ctl", false);
		// While invite-only, rejoining after the kick is refused with this error.
		assertEquals("#ctl Cannot join channel (+i)", take(bob.errors));
		a.inviteUser("bob");
		expect(bob, "alice invites you to #ctl");
		IrcGameRoom b = bob.join("ctl");

		// Handing over ownership must give bob +o before alice loses hers, in that order.
		a.changeRoomOwnership("bob");
		expect(alice, "+o bob");
		expect(alice, "-o alice");
		// Bob, now operator, can make the room public again.
		b.makePublic();
		expect(alice, "-i #ctl");

		// the room list shows the rooms with their users, the owner marked
		final BlockingQueue lists = new LinkedBlockingQueue();
		alice.server.getListOfRooms(new Callback() {
			public void call(Result result)
			{
				lists.add(result);
			}
		});
		RoomListResult list = (RoomListResult)take(lists);
		assertEquals(1, list.getRooms().size());
		// The room list shows the topic with underscores as spaces and the members in brackets.
		assertEquals("#ctl - Two players (alice, bob)", list.getRooms().get(0).toString());
		// The user at index 1 must hold the operator mode after the handover.
		RoomListResult.RoomUser owner = (RoomListResult.RoomUser)list.getRoom("#ctl").getUsers().get(1);
		assertEquals(RoomListResult.RoomUser.MODE_OPERATOR, owner.getModes());
	}
}
