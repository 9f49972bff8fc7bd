/*
 * An AWT panel with a BorderLayout, holding the install panel proxy it was built for.
 */
package unnamed;

import com.zerog.ia.api.priv.ZGInstallPanelProxy;

import java.awt.BorderLayout;
import java.awt.Panel;

public class AwtPanelView extends Panel implements PanelView
{
	private final ZGInstallPanelProxy panel;

	public AwtPanelView(ZGInstallPanelProxy panel)
	{
		super(new BorderLayout());
		this.panel = panel;
	}
}
