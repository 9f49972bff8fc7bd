package pd.eirc;

/**
 * Receives the output of a buffer. Styles are the STYLE_* codes.
 */
public interface ChatListener {

	int STYLE_NONE = 0;
	int STYLE_ERROR = 1;
	int STYLE_INFO = 2;
	int STYLE_WARNING = 3;
	int STYLE_NICK = 4;
	int STYLE_NOTICE = 5;
	/**
	 * Marks text this client sent itself, as printMyPrivmsg uses it.
	 */
	int STYLE_MY_NICK = 6;
	int STYLE_ACTION = 7;
	int STYLE_PRIVMSG = 8;

	void output(String nick, String text);

	void output(String nick, String text, int style);

	/**
	 * The buffer was closed: the channel was left, or the connection ended.
	 */
	void close();
}
