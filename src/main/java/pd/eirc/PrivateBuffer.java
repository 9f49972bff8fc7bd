/*
 * Holds a private chat with one user and leans on the ServerProcess for the nick, the settings and
 * all sending. processText turns a typed line into either a server command or a PRIVMSG to that
 * user. output counts newlines, trims the history and passes the text to the registered listeners.
 * changeNick keeps the partner's name current.
 */
package pd.eirc;

public class PrivateBuffer extends ChatBuffer implements History {

    /**
     * Limit passed to trimHistory after every output call and whenever setMaximumHistorySize
     * changes it.
     */
    int history_max_size = 200;
    /**
     * Running count of newlines seen by output; only output changes it.
     */
    int rows = 0;
    ServerProcess sp;
    String user;
    boolean is_active = false;

    PrivateBuffer(ServerProcess serverProcess, String userName) {
        this(serverProcess, userName, null);
    }

    PrivateBuffer(ServerProcess serverProcess, String userName, ChatListener listener) {
        super(listener);
        sp = serverProcess;
        user = userName;
    }

    public void addChatListener(ChatListener listener) {
        addListener(listener);
    }

    public void removeChatListener(ChatListener listener) {
        removeListener(listener);
    }

    public void trimHistory(int new_size) {
    }

    public void output(String nick, String text) {
        int i = 0;
        // The search starts at i + 1. For "a\nb\nc" it finds index 1, then index 3, then -1, so
        // rows grows by 2.
        while (-1 != (i = text.indexOf('\n', i + 1))) {
            rows++;
        }
        trimHistory(history_max_size);

        // Only the text goes to the listeners, under an empty name; the nick argument is dropped
        // here.
        executeListeners(new OutputBuffer.ExecOut("", text));
    }

    protected String getNick() {
        return sp.getNick();
    }

    @Override
    public String getTargetName() {
        return user;
    }

    protected boolean getConfBoolean(String key) {
        return sp.getConfBoolean(key);
    }

    protected String getString(String key) {
        return sp.getString(key);
    }

    @Override
    public void close() {
        super.close();
        is_active = false;
    }

    public int getMaximumHistorySize() {
        return history_max_size;
    }

    public void setMaximumHistorySize(int new_size) {
        history_max_size = new_size;
        trimHistory(history_max_size);
    }

    void changeNick(String oldNick, String newNick) {
        // Follows the partner's rename, so replies and getTargetName use the new nick; the rename
        // is then still passed to the superclass.
        if (user.equals(oldNick)) {
            user = newNick;
        }
        super.changeNick(oldNick, newNick);
    }

    public void processText(String text) {
        boolean isCommand = false;

        //skip empty strings
        if (text == null || text.length() == 0) {
            return;
        }

        //is a command if starting with '/'
        if (text.charAt(0) == '/') {
            //skip empty command
            if (1 == text.length()) {
                return;
            }

            isCommand = true;
            // The slash is stripped, so "/join #x" reaches sp.sendCommand as "join #x", with this
            // buffer as the place for output.
            text = text.substring(1);
        }

        if (isCommand) {
            sp.sendCommand(text, this);
        } else {
            // PRIVMSG takes the target user first, then the text; the same text is also shown
            // locally through printMyPrivmsg.
            String[] params = {user, text};
            sp.sendMessage("privmsg", params);
            printMyPrivmsg(text);
        }
    }
}
