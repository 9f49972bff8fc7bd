package unnamed;

import java.io.IOException;

/**
 * Starts a program, waiting for it when asked.
 */
public class ZeroGWin32Launcher
{
	private final String command[];
	private final boolean wait;
	private final boolean verbose;

	public ZeroGWin32Launcher(String command[], boolean wait, boolean verbose)
	{
		this.command = command;
		this.wait = wait;
		this.verbose = verbose;
	}

	/**
	 * True when the program started and, if waited for, exited with 0.
	 */
	public boolean launch()
	{
		try
		{
			// The child shares this process's standard input, output and error.
			Process process = new ProcessBuilder(command).inheritIO().start();
			// Without wait, success means only that the process started; its exit code is never
			// read.
			return !wait || process.waitFor() == 0;
		}
		catch(IOException | InterruptedException e)
		{
			if(verbose)
				System.err.println("ZeroGWin32Launcher: " + e);
			return false;
		}
	}
}
