package pd.eirc;

/**
 * A channel as a LIST reply shows it: name, number of members and topic, with the members of
 * the last NAMES reply for it.
 */
public class Channel {

	String name;
	/**
	 * The count the LIST reply gave, which can differ from the number of entries in names.
	 */
	int users;
	String topic;
	String names;

	Channel(String name, int users, String topic, String names) {
		this.name = name;
		this.users = users;
		this.topic = topic;
		this.names = names;
	}

	public String getName() {
		return name;
	}

	public int getUserCount() {
		return users;
	}

	public String getTopic() {
		return topic;
	}

	/**
	 * The members as the NAMES reply gave them ("@op +voiced plain"), or "" without one.
	 */
	public String getNames() {
		return names;
	}
}
