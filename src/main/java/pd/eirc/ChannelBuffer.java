package pd.eirc;

import java.util.Hashtable;

/**
 * Chat buffer of a joined channel. It keeps the members with their modes and the topic, and
 * passes the channel's events and shared-object commands to its listeners.
 */
public class ChannelBuffer extends ChatBuffer {

	ServerProcess sp;
	String name;
	/**
	 * Stays "" until a TOPIC or 332 reply arrives.
	 */
	String topic = "";
	/** nick to Integer of ChannelListener.MODE_* bits */
	Hashtable users = new Hashtable();

	ChannelBuffer(ServerProcess serverProcess, String name) {
		// Starts without listeners. The UI adds them through addChannelListener.
		super(null);
		sp = serverProcess;
		this.name = name;
	}

	public void addChannelListener(ChannelListener listener) {
		addListener(listener);
	}

	@Override
	public String getTargetName() {
		return name;
	}

	protected String getNick() {
		return sp.getNick();
	}

	protected String getString(String key) {
		return sp.getString(key);
	}

	/**
	 * Text starting with '/' is sent to the server as a command in this channel; other text goes
	 * to the channel as a privmsg and is echoed locally.
	 */
	public void processText(String text) {
		// A lone "/" is ignored so that no empty command is sent.
		if (text == null || text.length() == 0 || text.equals("/")) {
			return;
		}
		if (text.charAt(0) == '/') {
			sp.sendCommand(text.substring(1), this);
		} else {
			sp.sendMessage("privmsg", new String[] {name, text});
			// IRC does not send a client's own PRIVMSG back to it, so it is shown here.
			printMyPrivmsg(text);
		}
	}

	boolean hasNick(String nick) {
		return users.containsKey(nick);
	}

	void addNick(String nick) {
		// A joining member starts with no modes. An existing entry for the nick is overwritten.
		users.put(nick, Integer.valueOf(ChannelListener.MODE_NONE));
		executeListeners(l -> ((ChannelListener) l).addNick(nick));
	}

	/**
	 * A member from a NAMES reply; one already known is not added again.
	 */
	void addNick(String nick, int mode) {
		if (users.containsKey(nick)) {
			return;
		}
		users.put(nick, Integer.valueOf(mode));
		executeListeners(l -> ((ChannelListener) l).addNick(nick, mode));
	}

	void removeNick(String nick) {
		users.remove(nick);
		executeListeners(l -> ((ChannelListener) l).removeNick(nick));
	}

	void changeNick(String oldNick, String newNick) {
		if (!users.containsKey(oldNick)) {
			return;
		}
		// The member keeps its mode bits under the new nick.
		users.put(newNick, users.remove(oldNick));
		executeListeners(l -> ((ChannelListener) l).changeNick(oldNick, newNick));
		// Unlike ChatBuffer.changeNick, every member's rename is shown in the channel.
		output(newNick, format("nick_change", oldNick, newNick), ChatListener.STYLE_NICK);
	}

	/**
	 * 'o' and 'v' change a member's mode bits; other modes belong to the channel, whose name is
	 * then given as nick.
	 */
	void changeMode(String nick, char mode, boolean addState) {
		Integer bits = (Integer) users.get(nick);
		// Other mode letters give 0. The member's bits then stay as they are, but the listeners
		// still hear of the change.
		int bit = mode == 'o' ? ChannelListener.MODE_OPERATOR : mode == 'v' ? ChannelListener.MODE_VOICE : 0;
		if (bits != null && bit != 0) {
			// For example, bits 3 (operator and voice) with -o give 1.
			users.put(nick, Integer.valueOf(addState ? bits.intValue() | bit : bits.intValue() & ~bit));
		}
		executeListeners(l -> ((ChannelListener) l).changeMode(nick, mode, addState));
	}

	void changeTopic(String topic) {
		this.topic = topic;
		executeListeners(l -> ((ChannelListener) l).changeTopic(topic));
	}

	void addObject(String objId) {
		executeListeners(l -> ((ChannelListener) l).addObject(objId));
	}

	void changeObject(String objId, String attr, String value) {
		executeListeners(l -> ((ChannelListener) l).changeObject(objId, attr, value));
	}

	void activateObject(String objId) {
		executeListeners(l -> ((ChannelListener) l).activateObject(objId));
	}

	void removeObject(String objId) {
		executeListeners(l -> ((ChannelListener) l).removeObject(objId));
	}

	void removeAllObjects() {
		executeListeners(l -> ((ChannelListener) l).removeAllObjects());
	}
}
