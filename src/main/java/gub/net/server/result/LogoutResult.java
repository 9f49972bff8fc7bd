package gub.net.server.result;

import gub.net.server.Result;

/**
 * Reply to a logout. Whether it was forced is fixed when the object is created.
 */
public class LogoutResult implements Result
{
	boolean forced;

	/**
	 * @param forced true when the connection was lost rather than closed by the user
	 */
	public LogoutResult(boolean forced)
	{
		this.forced = forced;
	}

	public boolean isForced()
	{
		return forced;
	}
}
