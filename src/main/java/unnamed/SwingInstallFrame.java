/*
 * Swing frame serving as the installer's top-level window, created with the given title.
 */
package unnamed;

import com.zerog.ia.installer.util.InstallFrameConfigurator;

import javax.swing.JFrame;

public class SwingInstallFrame extends JFrame implements InstallFrame
{
	public SwingInstallFrame(String title, InstallFrameConfigurator configurator)
	{
		super(title);
	}
}
