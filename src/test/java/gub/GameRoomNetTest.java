package gub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gub.event.GenericMessageEvent;
import gub.gp.GamePiece;
import gub.net.GUBNetMessage;
import gub.net.ServerConfiguration;
import gub.net.server.Callback;
import gub.net.server.Result;
import gub.net.server.Room;
import gub.net.server.event.RoomListener;
import gub.net.server.event.ServerListener;
import gub.net.server.irc.IrcRoom;
import gub.net.server.ircgame.IrcGameRoom;
import gub.net.server.ircgame.IrcGameServer;
import gub.net.server.result.LoginResult;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.starmada_nova.StarmadaGamePlugin;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.frame.GenericInternalFrame;
import stubs.ircserver.GameIrcServer;

/**
 * Players of one game room on the stand-in server, each with a game panel of its own: what one
 * does to its board reaches the others through the room. The players share this JVM's client,
 * so the test takes each room's objects off the connection and hands them to that player's
 * panel while the client's user is that player.
 */
public class GameRoomNetTest
{
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	static String oldCurDir, oldHome;
	static GameIrcServer irc;

	/** A connection, its game room and a game panel. */
	static class Player implements ServerListener, RoomListener
	{
		String nick;
		IrcGameServer server;
		GamePanel panel;
		BlockingQueue logins = new LinkedBlockingQueue();
		BlockingQueue rooms = new LinkedBlockingQueue();
		BlockingQueue objects = new LinkedBlockingQueue();
		/** the last message handed to the panel */
		GUBNetMessage last;

		Player(String nick) throws Exception
		{
			this.nick = nick;
			server = new IrcGameServer(new ServerConfiguration("irc", "test", "127.0.0.1:" + irc.getPort()));
			server.addListener(this);
			server.login(nick, "", nick, new Callback() {
				public void call(Result result)
				{
					logins.add(result);
				}
			}, null);
			assertTrue(((LoginResult)take(logins)).isSuccessful());
			server.startRoom("starmada_net", false);
			final IrcGameRoom room = (IrcGameRoom)take(rooms);
			room.addListener(this);
			act(new Runnable() {
				public void run()
				{
					panel = new BoardFrame(new StarmadaGamePlugin()).panel;
					panel.setRoom(room);
				}
			});
		}

		GameController gc()
		{
			return panel.getGameController();
		}

		/** Runs the action on the event thread as this player. */
		void act(Runnable action) throws Exception
		{
			GUB.getGUB().userName = nick;
			SwingUtilities.invokeAndWait(action);
		}

		/** Hands what came to this player's room to its panel until the condition holds. */
		void receiveUntil(Callable condition) throws Exception
		{
			while (!((Boolean)condition.call()).booleanValue()) {
				final GUBNetMessage msg = (GUBNetMessage)take(objects);
				last = msg;
				act(new Runnable() {
					public void run()
					{
						panel.objectRecieved(msg);
					}
				});
				// the controller applies the event on the event thread
				act(new Runnable() {
					public void run()
					{
					}
				});
			}
		}

		public void statusMsgReceived(String user, String text, int type)
		{
		}

		public void openRoom(Room room, boolean privateRoom)
		{
			rooms.add(room);
		}

		public void objectRecieved(GUBNetMessage msg)
		{
			objects.add(msg);
		}

		public void textRecieved(String user, String text, int type)
		{
		}

		public void addUser(String user, int mode)
		{
		}

		public void removeUser(String user)
		{
		}

		public void changeUsername(String fromUser, String toUser)
		{
		}

		public void closeRoom()
		{
		}

		public void changeMode(String nick, char mode, boolean addState)
		{
		}

		public void changeTopic(String topic)
		{
		}
	}

	/** The game window, as a plug-in's game frame holds the panel (no main window here). */
	static class BoardFrame extends GenericInternalFrame implements GameFrame
	{
		GamePanel panel;

		BoardFrame(GamePlugin plugin)
		{
			panel = plugin.createGamePanel(this, new GamePanel.Configuration(plugin));
		}

		public ChatPanel getChatPanel()
		{
			return panel;
		}

		public GamePanel getGamePanel()
		{
			return panel;
		}

		public void close(ChatPanel panel)
		{
			close();
		}

		public void message(String s)
		{
			panel.message(s);
		}

		public void message(String s, String style)
		{
			panel.message(s, style);
		}

		public void message(int chatPanel, String s, String style)
		{
			panel.message(chatPanel, s, style);
		}
	}

	static Object take(BlockingQueue queue) throws InterruptedException
	{
		Object o = queue.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing came", o);
		return o;
	}

	/** An online client with its files in a temporary folder, and the stand-in server. */
	@BeforeClass
	public static void setUp() throws Exception
	{
		oldCurDir = System.getProperty("curDir");
		oldHome = System.getProperty("user.home");
		System.setProperty("curDir", dir.getRoot().getPath());
		System.setProperty("user.home", dir.getRoot().getPath());
		GUB.initializeClient();
		GUB.setFloatingRooms(false);
		GUB.setMode(GUB.MODE_ONLINE);
		irc = new GameIrcServer(0, null);
		irc.start();
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		irc.close();
		GUB.setMode(GUB.MODE_NOT_LOGGED);
		GUB.getGUB().userName = "nobody";
		GameWindowTest.restore("curDir", oldCurDir);
		GameWindowTest.restore("user.home", oldHome);
	}

	@Test(timeout = 60000)
	public void piecesAddedMovedAndRemovedReachTheOtherBoard() throws Exception
	{
		final Player alice = new Player("alice");
		final Player bob = new Player("bob");
		final GamePiece[] valor = new GamePiece[1];

		alice.act(new Runnable() {
			public void run()
			{
				valor[0] = new GamePiece("Cruiser", "Valor");
				valor[0].setBoardLocation(new BoardLocation(5, 3));
				alice.gc().addPieceToBoard(valor[0]);
			}
		});
		final String id = valor[0].getID();
		bob.receiveUntil(new Callable() {
			public Object call()
			{
				return Boolean.valueOf(bob.gc().getGamePiece(id) != null);
			}
		});
		assertEquals("Valor", bob.gc().getGamePiece(id).getLabel());
		assertEquals(new BoardLocation(5, 3), bob.gc().getGamePiece(id).getBoardLocation());
		assertEquals("alice", bob.gc().getGamePiece(id).getAttributeObject().getAttribute("owner"));

		alice.act(new Runnable() {
			public void run()
			{
				valor[0].setBoardLocation(new BoardLocation(7, 5));
			}
		});
		bob.receiveUntil(new Callable() {
			public Object call()
			{
				return Boolean.valueOf(new BoardLocation(7, 5).equals(bob.gc().getGamePiece(id).getBoardLocation()));
			}
		});

		// a player who joins late asks for the game and gets the board as it stands
		final Player carol = new Player("carol");
		carol.act(new Runnable() {
			public void run()
			{
				carol.gc().syncEverything();
			}
		});
		alice.receiveUntil(new Callable() {
			public Object call()
			{
				return Boolean.valueOf(alice.last != null && alice.last.getObject() instanceof GenericMessageEvent
					&& GameBoardController.MSG_SYNC_REQUEST.equals(((GenericMessageEvent)alice.last.getObject()).getType()));
			}
		});
		carol.receiveUntil(new Callable() {
			public Object call()
			{
				return Boolean.valueOf(carol.gc().getGamePiece(id) != null);
			}
		});
		assertEquals(new BoardLocation(7, 5), carol.gc().getGamePiece(id).getBoardLocation());

		alice.act(new Runnable() {
			public void run()
			{
				alice.gc().removePieceFromBoard(valor[0]);
			}
		});
		bob.receiveUntil(new Callable() {
			public Object call()
			{
				return Boolean.valueOf(bob.gc().getGamePiece(id) == null);
			}
		});
		assertNull(alice.gc().getGamePiece(id));
	}

	/** Object messages are read back into the program's own classes and the Java classes they hold, no others. */
	@Test
	public void objectsOfOtherClassesAreNotReadFromARoom()
	{
		assertEquals(new BoardLocation(5, 3), IrcRoom.decodeObject(IrcRoom.encodeObject(new BoardLocation(5, 3))));
		assertNull(IrcRoom.decodeObject(IrcRoom.encodeObject(new File("notes.txt"))));
	}
}
