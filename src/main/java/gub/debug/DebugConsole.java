package gub.debug;

import javax.swing.JFrame;

import bsh.Interpreter;
import bsh.util.JConsole;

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
        // A plain frame around the BeanShell console: bsh's own desktop() fails on Java 9+ (it reflects into sun.java2d).
        JConsole console = new JConsole();
        JFrame frame = new JFrame("BeanShell Console");
        frame.getContentPane().add(console);
        frame.setSize(600, 400);
        frame.setVisible(true);
        new Thread(new Interpreter(console)).start();
    }
}
