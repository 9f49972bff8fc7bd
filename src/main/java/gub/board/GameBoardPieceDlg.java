/*
 * Wraps the game plugin's control panel in a non-modal dialog owned by the board's frame and
 * forwards the control calls shown here to that panel. Closing only hides the dialog, so the same
 * panel and its chat buffer are still there when it is shown again.
 */
package gub.board;

import gub.ChatFrame;
import gub.GameController;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * The piece list/game control window as a dialog, which stays above the board.
 */
public class GameBoardPieceDlg extends JDialog implements GameControlUI, RestoreSavePosition {
	GameControlPanel panel;

	public GameBoardPieceDlg(Frame owner, GameController gc, String title) {
		super(owner, title, false);
		// The plugin's game frame must be a ChatFrame, or this cast throws ClassCastException.
		panel = gc.getGamePlugin().createGameControlPanel((ChatFrame)gc.getGamePlugin().getGameFrame());
		setContentPane(panel);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
	}

	public String getWindowName() {
		return "GameBoardPieceDlg";
	}

	public void moveToFront() {
		toFront();
	}

	public void setEnabledActionButtons(boolean enable) {
		panel.setEnabledActionButtons(enable);
	}

	public void gameRestored() {
		panel.refresh();
	}

	public void initChatBuffer() {
		panel.initChatBuffer();
	}

	public void updateChatStyles() {
		panel.updateChatStyles();
	}

	public GameControlPanel getGameControlPanel() {
		return panel;
	}
}
