/*
 * Swing panel with a border layout that holds one install panel proxy as the installer's panel
 * view.
 */
package unnamed;

import com.zerog.ia.api.priv.ZGInstallPanelProxy;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class SwingPanelView extends JPanel implements PanelView
{
	private final ZGInstallPanelProxy panel;

	public SwingPanelView(ZGInstallPanelProxy panel)
	{
		super(new BorderLayout());
		this.panel = panel;
	}
}
