/*
 * Gives the plugin's control panel a top-level frame of its own instead of an owned dialog.
 * Otherwise it behaves like GameBoardPieceDlg: it forwards its calls to the panel and hides rather
 * than disposes on close.
 */
package gub.board;

import gub.ChatFrame;
import gub.GameController;

import javax.swing.JFrame;

/**
 * The piece list/game control window as a frame of its own, which the board may cover.
 */
public class GameBoardPieceFrame extends JFrame implements GameControlUI, RestoreSavePosition {
	GameControlPanel panel;

	public GameBoardPieceFrame(GameController gc, String title) {
		super(title);
		panel = gc.getGamePlugin().createGameControlPanel((ChatFrame)gc.getGamePlugin().getGameFrame());
		setContentPane(panel);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
	}

	public String getWindowName() {
		// Returns the same window name as the dialog form.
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
