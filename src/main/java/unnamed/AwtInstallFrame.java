/*
 * An AWT top-level frame for the installer, titled by the caller.
 */
package unnamed;

import com.zerog.ia.installer.util.InstallFrameConfigurator;

import java.awt.Frame;

public class AwtInstallFrame extends Frame implements InstallFrame
{
	public AwtInstallFrame(String title, InstallFrameConfigurator configurator)
	{
		super(title);
	}
}
