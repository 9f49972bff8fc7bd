/*
 * Small resizable frame that holds plug-in tabs in a top tabbed pane, which callers reach through
 * getTabsSecondary. It is shown at 200 by 400 as soon as it is built.
 */
package gub;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class GamePlugInFrame extends JFrame 
{
    JTabbedPane tabsSecondary;

    public GamePlugInFrame()
    {
        init();
    }
	private void init()
	{
        tabsSecondary = new JTabbedPane(JTabbedPane.TOP);
        tabsSecondary.setMinimumSize(new Dimension(160, 100));
        getContentPane().add(tabsSecondary);
        setVisible(true);
        setSize(200, 400);
        setResizable(true);
        setTitle("Plug-ins");
	}
    public JTabbedPane getTabsSecondary()
    {
        return tabsSecondary;
    }
    
}
