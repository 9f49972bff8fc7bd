package pd.eirc;

/**
 * A channel as a LIST reply shows it: name, number of members and topic.
 */
public class Channel {

	String name;
	int users;
	String topic;

	Channel(String name, int users, String topic) {
		this.name = name;
		this.users = users;
		this.topic = topic;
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
}
