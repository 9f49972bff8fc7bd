package pd.pfranz.ui.tabwin;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * A TabWindow that is a non-modal dialog owned by a frame, so it stays above that frame.
 */
public class TabDialog extends JDialog implements TabWindow
{
	JComponent comp;

	public TabDialog(Frame owner, String title, JComponent comp)
	{
		super(owner, title, false);
		this.comp = comp;
		getContentPane().add(comp, BorderLayout.CENTER);
		pack();
	}

	public JComponent getComponent()
	{
		return comp;
	}

	public void makeVisible()
	{
		setVisible(true);
		toFront();
	}

	public void remove()
	{
		if (comp.getParent() == getContentPane())
			getContentPane().remove(comp);
		dispose();
	}
}
