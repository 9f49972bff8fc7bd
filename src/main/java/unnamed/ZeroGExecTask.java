/*
 * Runs the command and reads its standard output line by line on the calling thread, writing each
 * line after its prefix only when logging is on. Unless errors are merged into that output, a
 * second thread reads them, and execute joins that thread before taking the exit code.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Runs a command to its end. When logging is on, each line it prints is copied to outputStream
 * or errorStream after outputPrefix or errorPrefix.
 */
public class ZeroGExecTask
{
	public String outputPrefix = "";
	public String errorPrefix = "";
	public OutputStream outputStream = System.out;
	public OutputStream errorStream = System.err;
	private final String command[];
	private final boolean redirectErrorToOutput;
	private boolean logging = false;

	public ZeroGExecTask(String command[], boolean redirectErrorToOutput)
	{
		this.command = command;
		this.redirectErrorToOutput = redirectErrorToOutput;
	}

	public void setLogging(boolean logging)
	{
		this.logging = logging;
	}

	/**
	 * Returns the command's exit code.
	 */
	public int execute() throws Exception
	{
		Process process = new ProcessBuilder(command).redirectErrorStream(redirectErrorToOutput).start();
		// Closing input at once means a command that reads it sees end of input instead of
		// waiting.
		process.getOutputStream().close();
		Thread errorCopier = null;
		if(!redirectErrorToOutput)
		{
			final InputStream err = process.getErrorStream();
			// Reading errors on their own thread keeps a full error pipe from stalling the output
			// loop.
			errorCopier = new Thread() {
				public void run()
				{
					try
					{
						copyLines(err, errorStream, errorPrefix);
					}
					catch(IOException e) { }
				}
			};
			errorCopier.start();
		}
		copyLines(process.getInputStream(), outputStream, outputPrefix);
		if(errorCopier != null)
			errorCopier.join();
		return process.waitFor();
	}

	private void copyLines(InputStream in, OutputStream out, String prefix) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		// Lines are read even with logging off, so both pipes drain and the command can exit.
		for(String line; (line = reader.readLine()) != null;)
			if(logging)
			{
				out.write((prefix + line + "\n").getBytes());
				out.flush();
			}
	}
}
