package pd.pfranz.ui.tabwin;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * A TabWindow that is a tab of a tabbed pane; the tab is added on construction.
 */
public class WindowTab implements TabWindow
{
	JTabbedPane pane;
	String title;
	JComponent comp;

	public WindowTab(JTabbedPane pane, String title, JComponent comp)
	{
		this.pane = pane;
		this.title = title;
		this.comp = comp;
		pane.addTab(title, comp);
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
		int index = pane.indexOfComponent(comp);
		if (index >= 0)
			pane.setTitleAt(index, title);
	}

	public JComponent getComponent()
	{
		return comp;
	}

	public void makeVisible()
	{
		pane.setSelectedComponent(comp);
	}

	/** Removes the tab, unless the component has already moved elsewhere. */
	public void remove()
	{
		int index = pane.indexOfComponent(comp);
		if (index >= 0)
			pane.removeTabAt(index);
	}
}
