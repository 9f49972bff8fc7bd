package pd.eirc;

import java.util.Vector;

/**
 * Something that shows text to its chat listeners: the server window or a chat buffer.
 */
public abstract class OutputBuffer {

	/**
	 * A call made on each listener.
	 */
	interface Exec {
		void exec(ChatListener listener);
	}

	/**
	 * Outputs a text, styled when a style is given.
	 */
	static class ExecOut implements Exec {
		String nick;
		String text;
		/**
		 * -1 means unstyled, so exec calls the two-argument output; any value of 0 or more is
		 * passed on as the style.
		 */
		int style = -1;

		ExecOut(String nick, String text) {
			this.nick = nick;
			this.text = text;
		}

		ExecOut(String nick, String text, int style) {
			this(nick, text);
			this.style = style;
		}

		public void exec(ChatListener listener) {
			if (style < 0) {
				listener.output(nick, text);
			} else {
				listener.output(nick, text, style);
			}
		}
	}

	Vector listeners = new Vector();

	void addListener(ChatListener listener) {
		// Adding the same listener twice makes it called twice; removeListener drops one
		// occurrence per call.
		listeners.add(listener);
	}

	void removeListener(ChatListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Runs the call on a copy of the listener list, so listeners may add or remove themselves.
	 */
	void executeListeners(Exec exec) {
		Object[] list = listeners.toArray();
		for (int i = 0; i < list.length; i++) {
			exec.exec((ChatListener) list[i]);
		}
	}

	public void output(String nick, String text) {
		executeListeners(new ExecOut(nick, text));
	}

	public void output(String nick, String text, int style) {
		executeListeners(new ExecOut(nick, text, style));
	}
}
