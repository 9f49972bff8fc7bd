package pd.pfranz.ui.frame;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JInternalFrame;

import pd.pfranz.ui.UIUtil;

/**
 * A GenericFrame living on a desktop pane.
 */
public class GenericInternalFrame extends JInternalFrame implements GenericFrame
{
	public Container getContainer()
	{
		return this;
	}

	public Frame getFrame()
	{
		return UIUtil.getFirstFrame(this);
	}

	/** Active while it is the selected frame of its desktop. */
	public boolean isActiveWindow()
	{
		return isSelected();
	}

	/** Disposes the frame without firing the closing event, so closing listeners do not run again. */
	public void close()
	{
		dispose();
	}
}
