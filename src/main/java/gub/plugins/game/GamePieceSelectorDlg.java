package gub.plugins.game;

import gub.GameController;
import gub.GamePieceSelector;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import pd.pfranz.map.BoardLocation;
import pd.sgbeal.ui.UIUtils;

/**
 * The plain "Add Piece" dialog: the game's piece types in a GamePieceSelector, with Add and Close
 * buttons. Close only hides the dialog, so the plugin can show it again.
 */
public class GamePieceSelectorDlg extends SelectorDlg implements ActionListener {
	static final String ACTION_ADD = "ACTION_ADD";
	static final String ACTION_CLOSE = "ACTION_CLOSE";

	GameController gc;
	GamePieceSelector selector;

	/**
	 * Shows the pieces with their images and the option panel.
	 */
	public GamePieceSelectorDlg(Frame frame, GameController gc, boolean modal) {
		this(frame, gc, modal, false);
	}

	/**
	 * @param hideIcon list the pieces without their images and without the option panel
	 */
	public GamePieceSelectorDlg(Frame frame, GameController gc, boolean modal, boolean hideIcon) {
		super(frame, "Add Piece", modal);
		this.gc = gc;
		selector = new GamePieceSelector(gc, hideIcon);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(selector, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		JButton add = new JButton("Add");
		add.setActionCommand(ACTION_ADD);
		add.addActionListener(this);
		buttons.add(add);
		// Pressing Enter in the dialog triggers Add.
		getRootPane().setDefaultButton(add);
		JButton close = new JButton("Close");
		close.setActionCommand(ACTION_CLOSE);
		close.addActionListener(this);
		buttons.add(close);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		setSize(300, 450);
		UIUtils.centerDialog(this);
		// With a modal dialog the constructor returns only once the dialog is hidden.
		show();
	}

	/**
	 * Lets a board click fill in the position field while the dialog is open.
	 */
	public void selectAddPosition(BoardLocation position) {
		// GamePlugin.selectPiece calls this when it shows the dialog again with a pending add
		// location. The text is whatever the board formats for that location.
		selector.getBoardHex().setText(gc.getGameBoard().formatBoardLocation(position));
	}

	public void actionPerformed(ActionEvent e) {
		if (ACTION_ADD.equals(e.getActionCommand())) {
			// Add leaves the dialog open, so several pieces can be added in a row.
			selector.addSelectedPiece();
		} else if (ACTION_CLOSE.equals(e.getActionCommand())) {
			// Closing clears the pending add location, so a later add does not reuse it.
			gc.getGameBoard().setAddPieceLocation(null);
			setVisible(false);
		}
	}
}
