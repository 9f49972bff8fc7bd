package gub.net.server;

/**
 * Receives the answer to a server request. It may be called on the network thread.
 */
public interface Callback
{
	/**
	 * Callers that touch Swing must pass their work to the event thread themselves.
	 */
	public void call(Result result);
}
