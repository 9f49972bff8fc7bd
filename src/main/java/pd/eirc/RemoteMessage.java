/*
 * A Message that also remembers the ClientProcess it belongs to. It can be built from a raw line,
 * which may throw ParseException, or from its parts.
 */
package pd.eirc;

import java.text.ParseException;

public class RemoteMessage extends Message {

    /**
     * The client this message belongs to; getClient returns it.
     */
    ClientProcess cp;

    RemoteMessage(String msg, ClientProcess cp) throws ParseException {
        super(msg);
        this.cp = cp;
    }

    RemoteMessage(String command, String[] parameters, ClientProcess cp) {
        super(command, parameters);
        this.cp = cp;
    }

    RemoteMessage(String prefix, String command, String[] parameters, ClientProcess cp) {
        super(prefix, command, parameters);
        this.cp = cp;
    }

    ClientProcess getClient() {
        return cp;
    }
}
