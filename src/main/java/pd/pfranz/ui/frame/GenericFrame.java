package pd.pfranz.ui.frame;

import java.awt.Container;
import java.awt.Frame;

/**
 * A window that hosts a panel, whether it is a top-level frame or an internal frame.
 */
public interface GenericFrame
{
	/** The window itself, as a parent for dialogs. */
	public Container getContainer();

	/** The top-level frame the window lives in. */
	public Frame getFrame();

	public void setTitle(String title);

	public boolean isActiveWindow();

	public void close();

	public void show();

	public void moveToFront();

	public void dispose();
}
