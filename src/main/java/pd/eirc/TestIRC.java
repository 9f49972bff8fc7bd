/*
 * Console test for IRCEngine. It connects to the server named in the first argument, or the
 * irc.server property, or localhost, then logs in. Each stdin line goes to the last opened
 * channel, or to the engine if no channel is open yet. Events from the engine, channels and
 * private chats are printed to stdout.
 */
package pd.eirc;

import java.io.DataInputStream;

/**
 * This programm is just to make sure the interface of IRCEngine work
 * @See IRCEngine
 */
public class TestIRC implements IRCListener, ChannelListener {

    /**
     * The input target. openChannel sets it, and once it is set, stdin lines no longer reach the
     * engine.
     */
    public static ChannelBuffer current_buffer = null;

    public static void main(String args[]) {
        IRCListener ircTester = new TestIRC();

        IRCEngine ircServer = new IRCEngine(ircTester);
        try {
            String serverAddr = args.length > 0 ? args[0] : System.getProperty("irc.server", "localhost");

            ircServer.connect(serverAddr);
            ircServer.login("SampleNick", "PASSWORD", "Sample User");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //Get command from input
        try {
            DataInputStream data = new DataInputStream(System.in);
            String line;

            while ((line = data.readLine()) != null) {
                // The channel buffer gets first claim on the line, so '/' commands typed after
                // joining go through that channel.
                if (current_buffer != null) {
                    current_buffer.processText(line);
                    continue;
                }

                //delegate input to IRCEngine
                ircServer.processText(line);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void openChannel(String name, ChannelBuffer channel) {
        System.out.println("Open Channel :" + name);
        channel.addChannelListener(this);
        current_buffer = channel;
    }

    /**
     * Private chats are shown but never become current_buffer, so typed lines keep going to the
     * channel or the engine.
     */
    public void openPrivate(String name, PrivateBuffer privChannel) {
        System.out.println("Open Private Chat :" + name);
        privChannel.addChatListener(this);
    }

    public void addChannel(String name, Channel channel) {
        System.out.println("Add Channel :" + name);
    }

    /**
     * Turns the style number into a label for the printout; a number outside 1 to 8 gives an empty
     * label.
     */
    public void output(String nick, String text, int style) {
        String strStyle = "";

        switch (style) {
            case 1:
                strStyle = "Error";
                break;
            case 2:
                strStyle = "Info";
                break;
            case 3:
                strStyle = "Waring";
                break;
            case 4:
                strStyle = "Nick";
                break;
            case 5:
                strStyle = "Notice";
                break;
            case 6:
                strStyle = "MyNick";
                break;
            case 7:
                strStyle = "Action";
                break;
            case 8:
                strStyle = "PrivMsg";
                break;
        }
        System.out.println(strStyle + "(" + nick + "):" + text);
    }

    public void output(String nick, String text) {
        System.out.println("(" + nick + ")" + text);
    }

    public void close() {
    }

    public void endOfChannelList() {
    }

    public void addNick(String nick) {
        System.out.println("addNick " + nick);
    }

    public void addNick(String nick, int mode) {
        System.out.println("addNick " + nick + "with mode " + mode);
    }

    public void removeNick(String nick) {
        System.out.println("removeNick " + nick);
    }

    public void changeNick(String fromNick, String toNick) {
        System.out.println("changeNick from: " + fromNick + " to: " + toNick);
    }

    public void changeMode(String nick, char mode, boolean addState) {
        System.out.println("changeMode " + nick + " mode " + mode + " add: " + addState);
    }

    public void changeTopic(String topic) {
        System.out.println("changeTopic " + topic);
    }

    public void messageNotify(boolean notify) {
    }

    public void login(boolean success) {
    }

    public void logout(boolean forced) {
    }

    public void processMessage(String command, String prefix, String[] params) {
    }

    /**
     * The object-tracking callbacks in this class all throw, so this tester can't take those
     * events.
     */
    public void addObject(String objId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeObject(String objId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeAllObjects() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void changeObject(String objId, String attr, String value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void activateObject(String objId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
