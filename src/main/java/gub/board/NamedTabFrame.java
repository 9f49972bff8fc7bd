package gub.board;

import javax.swing.JComponent;

import pd.pfranz.ui.tabwin.TabFrame;

/**
 * A tab turned into a window of its own, whose bounds are saved with the game under its name.
 */
public class NamedTabFrame extends TabFrame implements RestoreSavePosition {
	/**
	 * The key this frame's bounds are saved and restored under.
	 */
	String name;

	public NamedTabFrame(String title, JComponent comp, String name) {
		super(title, comp);
		this.name = name;
	}

	public String getWindowName() {
		return name;
	}
}
