package pd.eirc;

/**
 * A buffer that keeps a limited history of its output.
 */
public interface History {

	void trimHistory(int new_size);

	int getMaximumHistorySize();

	void setMaximumHistorySize(int new_size);
}
