package pd.pfranz.ui.tabwin;

import javax.swing.JComponent;

/**
 * Something that shows one component under a title: a tab in a tabbed pane or a window of its
 * own. The component can be moved between the two by building the new holder around
 * getComponent() and then calling remove() on the old one.
 */
public interface TabWindow
{
	public String getTitle();

	public void setTitle(String title);

	public JComponent getComponent();

	/** Brings the component into view: selects the tab, or shows the window in front. */
	public void makeVisible();

	/** Takes the holder away: closes the tab or disposes the window. */
	public void remove();
}
