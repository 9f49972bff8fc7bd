package pd.pfranz.ui.tabwin;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * A TabWindow that is a frame of its own. It is packed around the component but not shown until
 * makeVisible.
 */
public class TabFrame extends JFrame implements TabWindow
{
	JComponent comp;

	public TabFrame(String title, JComponent comp)
	{
		super(title);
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

	/** Disposes the frame; the component stays wherever it has been moved to. */
	public void remove()
	{
		if (comp.getParent() == getContentPane())
			getContentPane().remove(comp);
		dispose();
	}
}
