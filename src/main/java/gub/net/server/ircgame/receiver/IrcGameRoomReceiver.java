/*
 * Turns IRC room object operations (add, change, activate, remove) into game events for the room's
 * listeners. Each object is a RoomObject held in the room's ObjectStore. The prefix before the
 * first '*' in its id picks the event family, and getId strips that prefix to get the game-side
 * id. The expected call order is addObject, then changeObject to fill attributes, then
 * activateObject, which builds the domain object by reflection from the stored class-name
 * attribute and fires the add event. Every event is wrapped in a "system"/"FIRE_EVENT"
 * GUBNetMessage and handed to the room's notifyObjectRecieved.
 */
package gub.net.server.ircgame.receiver;

import gub.Util;
import gub.board.eventlog.EventLog;
import gub.board.list.BoardListEntry;
import gub.event.BaseGUBEvent;
import gub.event.BoardEvent;
import gub.event.BoardListEntryEvent;
import gub.event.LogEntryEvent;
import gub.event.PieceEvent;
import gub.event.TerrainEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.net.GUBNetMessage;
import gub.net.server.irc.IrcRoom;
import gub.net.server.irc.receiver.IrcRoomReceiver;
import gub.net.server.ircgame.IrcGameRoom;
import gub.net.server.ircgame.ObjectStore;
import gub.net.server.ircgame.RoomObject;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class IrcGameRoomReceiver extends IrcRoomReceiver
{
	/**
	 * Id prefixes are matched with startsWith, so they must not overlap. "board_list*" does not
	 * start with "board*", because the sixth character is '_' and not '*', so board list ids never
	 * fall into the board branch.
	 */
	public static final String GAME_PIECE = "gp*";
	public static final String BOARD_OBJECT = "board*";
	public static final String BOARD_LIST = "board_list*";
	public static final String TERRAIN_PIECE = "terrain*";
	public static final String LOG_ENTRY = "log*";

	/**
	 * Attribute key for the implementation class name; the copy loops below skip it so it never
	 * becomes a game attribute.
	 */
	public static final String OBJECT_CLASSNAME = "obj*ClassName";

	/**
	 * Shared static set of attribute keys skipped by every create*Object loop and by
	 * createGameBoardAttributeList.
	 */
	public static Set excludeAttribs = new HashSet();

	static
	{
		excludeAttribs.add(OBJECT_CLASSNAME);
	}

	public IrcGameRoomReceiver(IrcRoom room)
	{
		super(room);
	}

	/**
	 * The cast assumes the room passed to the constructor is an IrcGameRoom; any other IrcRoom
	 * makes every lookup here throw ClassCastException.
	 */
	public ObjectStore getObjectStore()
	{
		return ((IrcGameRoom)getRoom()).getObjectStore();
	}

	/**
	 * Add an object to the room
	 */

	@Override
	public void addObject(String objId)
	{
		// Only registers an empty object under the id; no event fires until activateObject, so
		// listeners never see a half-filled object.
		RoomObject obj = new RoomObject();
		
		System.err.println("AddObject: objId = " + objId );

		obj.setId(objId);
		getObjectStore().addObject(obj);
	}

	/**
	 * Fire a remove event for an object of the room
	 */

	@Override
	public void removeObject(String objId)
	{
		RoomObject obj = (RoomObject) getObjectStore().getObject(objId);

		// An unknown id is ignored silently, with no log.
		if (obj == null)
			return;

		GUBNetMessage msg = null;

		if (objId.startsWith(GAME_PIECE))
		{
			System.err.println("createRemovePiece: objId = " + objId );
			msg = new GUBNetMessage("system", "FIRE_EVENT", createRemovePieceEvent(objId));
		}
		else if (objId.startsWith(TERRAIN_PIECE))
		{
			msg = new GUBNetMessage("system", "FIRE_EVENT", createRemoveTerrainEvent(objId));
		}
		else if (objId.startsWith(LOG_ENTRY))
		{
			msg = new GUBNetMessage("system", "FIRE_EVENT", createRemoveLogEvent(objId));
		}
		else if (objId.startsWith(BOARD_LIST))
		{
			msg = new GUBNetMessage("system", "FIRE_EVENT", createRemoveBoardListEvent(objId));
		}

		// Ids with the "board*" prefix or no known prefix match no branch, so no remove message is
		// sent for them.
		if (msg != null)
		{
			getRoom().notifyObjectRecieved(msg);
		}
	}

	/**
	 * Remove all objects in the room
	 */

	@Override
	public void removeAllObjects()
	{
		System.err.println("removeAllObjects!!");
		// The wipe event carries no source or values. The store is cleared before listeners are
		// notified, so handlers already see an empty store.
		GUBNetMessage msg = new GUBNetMessage("system", "FIRE_EVENT", 
				new BoardEvent(null, "MsgBoardPcWipe", null, null));
		getObjectStore().removeAllObjects();
		getRoom().notifyObjectRecieved(msg);
	}

	/**
	 * Change an objects attribute
	 */

	@Override
	public void changeObject(String objId, String attr, String value)
	{
		RoomObject obj = (RoomObject) getObjectStore().getObject(objId);
		boolean sendNotification = false;

		if (obj == null)
		{
			System.err.println("changeObject: Object Not Found, objId = " + objId + " attr = " + attr);
			return;
		}

		// The old value is read before the set so the update event can carry both values; reading
		// it afterwards would make both equal.
		Object prevValue = obj.getObjectAttribute(attr);

		obj.setAttribute(attr, value);

		// send events if the object is already active; board objects always send
		if (obj.isActivated())
		{
			sendNotification = true;
		}
		else if (objId.startsWith(BOARD_OBJECT))
		{
			sendNotification = true;
		}

		if (sendNotification)
		{
			// Re-read after the set so the event carries what the store returns for the attribute,
			// not the raw string that was passed in.
			Object newValue = obj.getObjectAttribute(attr);
			GUBNetMessage msg = null;

			if (objId.startsWith(GAME_PIECE))
			{
				msg = new GUBNetMessage("system", "FIRE_EVENT", createChangePieceEvent(objId,
				        attr, prevValue, newValue));
			}
			else if (objId.startsWith(TERRAIN_PIECE))
			{
				msg = new GUBNetMessage("system", "FIRE_EVENT", createChangeTerrainEvent(objId,
				        attr, prevValue, newValue));
			}
			else if (objId.startsWith(BOARD_OBJECT))
			{
				msg = new GUBNetMessage("system", "FIRE_EVENT", createChangeBoardEvent(objId,
				        attr, prevValue, newValue));
			}
			else if (objId.startsWith(LOG_ENTRY))
			{
				msg = new GUBNetMessage("system", "FIRE_EVENT", createChangeLogEvent(objId,
				        attr, prevValue, newValue));
			}
			else if (objId.startsWith(BOARD_LIST))
			{
				msg = new GUBNetMessage("system", "FIRE_EVENT", createChangeBoardListEvent(objId,
				        attr, prevValue, newValue));
			}

			if (msg != null)
			{
				getRoom().notifyObjectRecieved(msg);
			}
		}
	}

	/**
	 * Activate an object in the room, an object in the room is "valid" to use
	 * and send events to listeners of the room
	 */

	@Override
	public void activateObject(String objId)
	{
		RoomObject obj = (RoomObject) getObjectStore().getObject(objId);

		if (obj == null)
		{
			System.err.println("activateObject: Object Not Found, objId = " + objId);
			return;
		}

		// Makes activation idempotent: a second call fires no second add event.
		if (obj.isActivated())
		{
			// already activated, nothing more to do
			return;
		}

		// The flag is set before the event is built. If construction below yields null, the object
		// stays activated with no add event, and later changes still fire update events.
		obj.setActivated(true);

		System.err.println("createAddPiece: objId = " + objId );

		BaseGUBEvent addEvent = null;

		if (objId.startsWith(GAME_PIECE))
		{
			addEvent = createAddPieceEvent(objId);
		}
		else if (objId.startsWith(TERRAIN_PIECE))
		{
			addEvent = createAddTerrainEvent(objId);
		}
		else if (objId.startsWith(LOG_ENTRY))
		{
			addEvent = createAddLogEvent(objId);
		}
		else if (objId.startsWith(BOARD_LIST))
		{
			addEvent = createAddBoardListEvent(objId);
		}

		// Reached for "board*" ids, unknown prefixes, or when the domain object could not be
		// built.
		if (addEvent == null)
			return;

		GUBNetMessage msg = new GUBNetMessage("system", "FIRE_EVENT", addEvent);
		getRoom().notifyObjectRecieved(msg);
	}

	/**
	 * Create a GamePiece attributes object and fill in the attributes
	 */

	protected GamePieceAttributes createGamePieceAttributesObject(String objId)
	{
		RoomObject obj = (RoomObject) getObjectStore().getObject(objId);

		if (obj == null)
			return null;

		if (obj.getObjectClassName() == null)
			return null;

		try
		{
			// The class comes from the stored class-name attribute, which must be set by an
			// earlier changeObject before activation.
			Class cls = Util.loadClass(obj.getObjectClassName());

			if (!GamePieceAttributes.class.isAssignableFrom(cls))
				return null;

			// The class must have a public constructor taking a GamePiece; null is passed, so the
			// attributes are built without a piece attached.
			Constructor con = cls.getConstructor(new Class[]
			{ GamePiece.class });
			GamePieceAttributes attribs = (GamePieceAttributes) con.newInstance(new Object[]
			{ null, });
			Iterator iter = obj.getAttributes().keySet().iterator();
			String name;

			while (iter.hasNext())
			{
				name = (String) iter.next();

				// we do not want to set the class name
				if (excludeAttribs.contains(name))
					continue;

				attribs.setAttribute(name, obj.getObjectAttribute(name), false);
			}

			return attribs;
		}
		catch (InstantiationException ex)
		{
			ex.printStackTrace();
		}
		catch (IllegalAccessException ex)
		{
			ex.printStackTrace();
		}
		catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}
		catch (InvocationTargetException ex)
		{
			ex.printStackTrace();
		}
		catch (NoSuchMethodException ex)
		{
			ex.printStackTrace();
		}
		catch (SecurityException ex)
		{
			ex.printStackTrace();
		}
		catch (ClassNotFoundException ex)
		{
			ex.printStackTrace();
		}

		// Any reflective failure is printed and yields null, which createAddPieceEvent turns into
		// no event.
		return null;
	}

	  /**
	   * Create a TerrainPiece attributes object and fill in the attributes
	   */

	  protected TerrainPieceAttributes createTerrainAttributesObject(String objId)
	  {
	    RoomObject obj = (RoomObject)getObjectStore().getObject(objId);

	    if (obj == null)
	      return null;

	    if (obj.getObjectClassName() == null)
	      return null;

	    try
	    {
	      Class cls = Util.loadClass(obj.getObjectClassName());

	      // Same pattern as the game piece version, but the class must extend
	      // TerrainPieceAttributes and have a public TerrainPiece constructor.
	      if (!TerrainPieceAttributes.class.isAssignableFrom(cls))
	        return null;

	      Constructor con = cls.getConstructor(new Class[] {TerrainPiece.class});
	      TerrainPieceAttributes attribs = (TerrainPieceAttributes)con.newInstance(new Object[] {null,});
	      Iterator iter = obj.getAttributes().keySet().iterator();
	      String name;

	      while(iter.hasNext())
	      {
	        name = (String)iter.next();

	        // we do not want to set the class name
	        if (excludeAttribs.contains(name))
	          continue;

	        attribs.setAttribute(name, obj.getObjectAttribute(name), false);
	      }

	      return attribs;
	    }
	    catch(InstantiationException ex){ex.printStackTrace();}
	    catch(IllegalAccessException ex){ex.printStackTrace();}
	    catch(IllegalArgumentException ex){ex.printStackTrace();}
	    catch(InvocationTargetException ex){ex.printStackTrace();}
	    catch(NoSuchMethodException ex){ex.printStackTrace();}
	    catch(SecurityException ex){ex.printStackTrace();}
	    catch(ClassNotFoundException ex){ex.printStackTrace();}

	    // All failures end here as null, so createAddTerrainEvent sends nothing.
	    return null;
	  }


	/**
	 * Create an EventLog.Entry object and fill in the attributes
	 */

	protected EventLog.Entry createLogEntryObject(String objId)
	{
		RoomObject obj = (RoomObject) getObjectStore().getObject(objId);

		if (obj == null)
			return null;

		// The class name is only checked for presence; the entry built below is always a plain
		// EventLog.Entry, whatever class is named.
		if (obj.getObjectClassName() == null)
			return null;

		try
		{
			EventLog.Entry entry = new EventLog.Entry();
			Iterator iter = obj.getAttributes().keySet().iterator();
			String name;

			while (iter.hasNext())
			{
				name = (String) iter.next();

				// we do not want to set the class name
				if (excludeAttribs.contains(name))
					continue;

				// Each stored attribute except the excluded keys is copied by name.
				entry.setAttribute(name, obj.getObjectAttribute(name));
			}

			return entry;
		}
		catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}
		catch (SecurityException ex)
		{
			ex.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Create an BoardListEntry object and fill in the attributes
	 */

	protected BoardListEntry createBoardListEntryObject(String objId)
	{
		RoomObject obj = (RoomObject) getObjectStore().getObject(objId);

		if (obj == null)
			return null;

		if (obj.getObjectClassName() == null)
			return null;

		try
		{
			Class cls = Util.loadClass(obj.getObjectClassName());

			if (!BoardListEntry.class.isAssignableFrom(cls))
				return null;

			// Needs an accessible no-argument constructor; otherwise InstantiationException or
			// IllegalAccessException is printed and null is returned.
			BoardListEntry entry = (BoardListEntry) cls.newInstance();

			// The entry gets the prefix-stripped id, for example "board_list*7" gives "7".
			entry.setId(getId(objId));

			Iterator iter = obj.getAttributes().keySet().iterator();
			String name;

			while (iter.hasNext())
			{
				name = (String) iter.next();

				// we do not want to set the class name
				if (excludeAttribs.contains(name))
					continue;

				// Attribute names are not passed on. setValue is called once for each remaining
				// attribute, in the map's iteration order.
				entry.setValue(obj.getObjectAttribute(name));
			}

			return entry;
		}
		catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}
		catch (SecurityException ex)
		{
			ex.printStackTrace();
		}
		catch (ClassNotFoundException ex)
		{
			ex.printStackTrace();
		}
		catch (InstantiationException ex)
		{
			ex.printStackTrace();
		}
		catch (IllegalAccessException ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * create a map of the game board attributes
	 */

	protected Map<String, Object> createGameBoardAttributeList(String objId)
	{
		// Unlike the builders above, no class name is required, because board attributes are
		// returned as a plain map.
		RoomObject obj = (RoomObject) getObjectStore().getObject(objId);

		if (obj == null)
			return null;

		try
		{
			// The result is a new HashMap, so the event's map is separate from the object's own
			// attribute map.
			Map<String, Object> attribs = new HashMap<String, Object>();

			Iterator iter = obj.getAttributes().keySet().iterator();
			String name;

			while (iter.hasNext())
			{
				name = (String) iter.next();

				// we do not want to set the class name
				if (excludeAttribs.contains(name))
					continue;

				attribs.put(name, obj.getObjectAttribute(name));
			}

			return attribs;
		}
		catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}
		catch (SecurityException ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Remove, change and add builders for each family share one shape: getId(objId) for the id
	 * plus an event-type constant.
	 */
	protected PieceEvent createRemovePieceEvent(String objId)
	{
		return new PieceEvent(getId(objId), PieceEvent.PIECE_REMOVE);
	}

	protected PieceEvent createChangePieceEvent(String objId, String attr, Object oldValue,
	        Object newValue)
	{
		return new PieceEvent(getId(objId), PieceEvent.PIECE_UPDATE, attr, oldValue, newValue, false);
	}

	protected BoardEvent createChangeBoardEvent(String objId, String attr, Object oldValue,
	        Object newValue)
	{
		// The board event carries no id; the attribute name is set after construction and the old
		// and new values go in the value slots.
		BoardEvent event = new BoardEvent(
				null,	// source
		        "MsgBoardSetAttribute", 
		        oldValue, 
		        newValue);
		        
		event.setAttribute(attr);
		return event;
	}

	protected BoardEvent createListChangeBoardEvent(String objId)
	{
		// The whole attribute map is sent as the new value with a null old value; the map is null
		// if the object is unknown.
		Map<String, Object> list = createGameBoardAttributeList(objId);
		
		BoardEvent event = new BoardEvent(
				null,	// source
				"MsgBoardSetAttributeList", 
				null,
				list);
			
		return event;
	}

	protected PieceEvent createAddPieceEvent(String objId)
	{
		GamePieceAttributes attrs = createGamePieceAttributesObject(objId);

		if (attrs == null)
			return null;

		// The board pile number fills the old-value slot and the full attributes object fills the
		// new-value slot, with no attribute name.
		return new PieceEvent(getId(objId), PieceEvent.PIECE_ADD, null, new Integer(attrs
		        .getBoardPile()), attrs, false);
	}

	protected TerrainEvent createRemoveTerrainEvent(String objId)
	{
		return new TerrainEvent(getId(objId), TerrainEvent.REMOVE);
	}

	protected TerrainEvent createChangeTerrainEvent(String objId, String attr,
			Object oldValue, Object newValue)
	{
		return new TerrainEvent(getId(objId), TerrainEvent.UPDATE, attr,
				oldValue, newValue, false);
	}

	protected TerrainEvent createAddTerrainEvent(String objId)
	{
		TerrainPieceAttributes attrs = createTerrainAttributesObject(objId);

		if (attrs == null)
			return null;

		// Terrain adds pass null for both the attribute name and the old value; the attributes
		// object is the new value.
		return new TerrainEvent(getId(objId), TerrainEvent.ADD, null, null,
				attrs, false);
	}

	protected LogEntryEvent createRemoveLogEvent(String objId)
	{
		return new LogEntryEvent(getId(objId), LogEntryEvent.LOG_REMOVE);
	}

	protected LogEntryEvent createChangeLogEvent(String objId, String attr, Object oldValue,
	        Object newValue)
	{
		return new LogEntryEvent(getId(objId), LogEntryEvent.LOG_UPDATE, attr, oldValue, newValue);
	}

	protected LogEntryEvent createAddLogEvent(String objId)
	{
		EventLog.Entry logEntry = createLogEntryObject(objId);

		if (logEntry == null)
			return null;

		// The built log entry is the new value; the attribute name and old value are null.
		return new LogEntryEvent(getId(objId), LogEntryEvent.LOG_ADD, null, null, logEntry);
	}

	protected BoardListEntryEvent createRemoveBoardListEvent(String objId)
	{
		return new BoardListEntryEvent(getId(objId), BoardListEntryEvent.ITEM_REMOVE);
	}

	protected BoardListEntryEvent createChangeBoardListEvent(String objId, String attr,
	        Object oldValue, Object newValue)
	{
		return new BoardListEntryEvent(getId(objId), BoardListEntryEvent.ITEM_UPDATE, attr,
		        oldValue, newValue);
	}

	protected BoardListEntryEvent createAddBoardListEvent(String objId)
	{
		BoardListEntry entry = createBoardListEntryObject(objId);

		if (entry == null)
			return null;

		// Built from the entry itself rather than an id, because createBoardListEntryObject
		// already set the entry's id.
		return new BoardListEntryEvent(entry, BoardListEntryEvent.ITEM_ADD);
	}

	/**
	 * Returns everything after the first '*'. For "gp*17" the index is 2, giving "17", and
	 * "gp*a*b" gives "a*b". With no '*', or a '*' at position 0 such as "*x", the whole id is
	 * returned unchanged.
	 */
	protected String getId(String objId)
	{
		int index = objId.indexOf('*');

		if (index > 0)
		{
			return objId.substring(index + 1);
		}

		return objId;
	}
}
