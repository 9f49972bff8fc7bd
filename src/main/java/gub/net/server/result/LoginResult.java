/*
 * Reports to the login Callback whether the server accepted the login.
 */
package gub.net.server.result;

import gub.net.server.Result;

public class LoginResult implements Result
{
	boolean successful;

	public LoginResult(boolean successful)
	{
		this.successful = successful;
	}

	public boolean isSuccessful()
	{
		return successful;
	}
}
