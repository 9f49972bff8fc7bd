package gub.debug;

import bsh.Console;

/**
 * This class starts the bean shell console (BSHell).
 * 
 */
public class DebugConsole
{
    /**
     * Starts the console.
     */
    public static void startTool()
    {
        // Delegates to the BeanShell console entry point with an empty argument list.
        Console.main(new String[]{});
    }
}
