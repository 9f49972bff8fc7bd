package pd.sgbeal.ui;

import java.awt.Frame;
import java.awt.Window;

/**
 * Placement of windows on screen.
 */
public class UIUtils
{
	/**
	 * Only static methods; no instances.
	 */
	private UIUtils()
	{
	}

	/**
	 * Centres a dialog over its owner, or on the screen when the owner is missing or not
	 * showing. Call it after the dialog has its size.
	 */
	public static void centerDialog(Window dialog)
	{
		Window owner = dialog.getOwner();
		// An owner that is not showing is treated like no owner, and the dialog is centred on the
		// screen.
		dialog.setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
	}

	/**
	 * Centres a frame on the screen. Call it after the frame has its size.
	 */
	public static void centerFrame(Frame frame)
	{
		frame.setLocationRelativeTo(null);
	}
}
