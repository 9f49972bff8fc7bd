/*
 * Builds the client's about panel: a read-only, monospaced text area in a scroll pane. It shows
 * the client version, one line per game plugin version, the Java version and a fixed credits
 * string. getPluginsVersion builds the plugin lines by instantiating each registered plugin
 * definition and sorting the results. The constructor calls it once, so the panel shows the
 * versions present when it was built. AboutDlg places this panel in its centre.
 */
package gub;

import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

import pd.pfranz.util.SortUtil;

class AboutSFBOL extends JPanel
{
	public AboutSFBOL()
	{
		super(new BorderLayout());
		setBorder(new BevelBorder(BevelBorder.LOWERED));
		JTextArea jtaAbout = new JTextArea();
		jtaAbout.setEditable(false);
		jtaAbout.setLineWrap(false);
		jtaAbout.setFont(new java.awt.Font("MonoSpaced", java.awt.Font.PLAIN, 13));
		add(BorderLayout.CENTER, new JScrollPane(jtaAbout));
		String javaVersion = "Java Version = " + System.getProperty("java.version") + "\n";
		// The MS JVM line is added only when Util reports a version; otherwise only the
		// java.version line appears.
		if (Util.getMSVersion() != null)
			javaVersion += "MS JVM Version = " + Util.getMSVersion() + "\n";
		jtaAbout.setText("==================================================================\n" + 
			"SFB Online Client: The Client for all online SFU Games\n" + "Version " + GameBoardController.getClientVersion() + "\n\nPlugin Versions:\n" + getPluginsVersion() + "\n" + javaVersion + "\n" + "==================================================================\n");
		jtaAbout.append(strReadMe);
	}
	
	/**
	   Returns one sorted line per loadable game plugin with its name and version.
	*/
	public String getPluginsVersion() {
		// A null definition array yields an empty string, which leaves the plugin section of the
		// about text empty.
		GamePluginDefinition[] defs = GUB.getGamePluginDefinitionArray();
		StringBuffer buf = new StringBuffer();
		if(defs==null)
			return buf.toString();
		ArrayList versions = new ArrayList();
		for(int i=0;i<defs.length;i++) {
			// Each definition creates a fresh plugin just so its version can be read; a definition
			// whose createPlugin returns null is left out of the list.
			GamePlugin plugin = defs[i].createPlugin();
			if(plugin!=null)
				versions.add("  "+ defs[i].getName() + ": "+plugin.getVersion());
		}

		// Every line starts with the same two spaces, so sorting with the string comparison orders
		// the lines by plugin name; for example, "  Alpha: 1.2" comes before "  Beta: 0.9".
		SortUtil.bubbleSort(versions, SortUtil.stringCompare);
			
		for(int i=0;i<versions.size();i++) {
			buf.append(versions.get(i));
			buf.append("\n");
		}
		return buf.toString();
	}
	
	static String strReadMe = "by Sam Writer (author@client.example)\n\n" 
			+ "Contributors include (but are not limited to):\n" 
			+ "Alex Rivers (Graphic Artists)\n" 
			+ "Sam Carter\n" 
			+ "Jordan Lee\n"
			+ "Casey Moore\n"
			+"Taylor Brooks\n"
			+ "Morgan Hale (who in addition to other things \n"
			+ " provided many of the graphics that you see)\n\n"
			+ "This product is available thanks to all of the hard work of \n"
			+ "many people including Beta testers .\nCopyright (c) 2016 Example Games, LLC\n"
			;
}
