package pd.eirc;

import java.text.MessageFormat;

/**
 * A buffer of a conversation with one target, a channel or a user. Text typed into it goes
 * through processText.
 */
public abstract class ChatBuffer extends OutputBuffer {

	ChatBuffer(ChatListener listener) {
		// Null is allowed, and ChannelBuffer passes null.
		if (listener != null) {
			addListener(listener);
		}
	}

	/**
	 * The channel or user this buffer talks to.
	 */
	public abstract String getTargetName();

	public abstract void processText(String text);

	protected abstract String getNick();

	protected abstract String getString(String key);

	/**
	 * Tells the listeners the buffer is closed.
	 */
	public void close() {
		executeListeners(l -> l.close());
	}

	/**
	 * Shows a rename of the target or of this client.
	 */
	void changeNick(String oldNick, String newNick) {
		// Renames of anyone other than the target or this client are not shown.
		if (newNick.equals(getTargetName()) || newNick.equals(getNick())) {
			output(newNick, format("nick_change", oldNick, newNick), ChatListener.STYLE_NICK);
		}
	}

	void printMyPrivmsg(String text) {
		output(getNick(), text, ChatListener.STYLE_MY_NICK);
	}

	/**
	 * The text of the string resource with {0} and {1} filled in.
	 */
	String format(String key, String arg0, String arg1) {
		// MessageFormat treats a single quote in the resource text as the start of a quoted
		// section.
		return MessageFormat.format(getString(key), new Object[] {arg0, arg1});
	}
}
