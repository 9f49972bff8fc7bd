/*
 * Builds a fixed, non-floating bar of non-focusable buttons that all report to actionPerformed,
 * which passes every command on to the GameBoard. There is one numbered group button for each of
 * GameBoard.MAX_FUNCTION_KEYS, and each carries ACTION_TABLE plus a zero-based index, so F1 sends
 * ACTION_TABLE + "0". With Ctrl held, the index is moved onto ACTION_TABLE_SET. The add, rotate
 * and dot commands call board methods directly, and anything else, such as delete, goes to the
 * board's own actionPerformed.
 */
package gub.board;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The action bar above or below the board: the selection group buttons F1 to F12 and a few board
 * actions. A click on Fn selects group n; a Ctrl-click stores the current selection as group n,
 * as Ctrl+Fn does.
 */
public class GameBoardToolBar extends JToolBar implements ActionListener {
	public static final String ACTION_ADD_PIECE = "ACTION_ADD_PIECE";
	public static final String ACTION_ROTATE_STACK = "ACTION_ROTATE_STACK";
	public static final String ACTION_CENTER_DOT = "ACTION_CENTER_DOT";

	GameBoard board;

	public GameBoardToolBar(GameBoard board) {
		this.board = board;
		setFloatable(false);
		addButton("Add Piece", ACTION_ADD_PIECE, "Add a piece at the dot");
		addButton("Delete", GameBoard.ACTION_DELETE, "Delete the selected pieces");
		addButton("Rotate Stack", ACTION_ROTATE_STACK, "Bring the bottom piece of the stack to the top");
		addButton("Dot", ACTION_CENTER_DOT, "Scroll the board to the dot");
		addSeparator();
		for (int i = 0; i < GameBoard.MAX_FUNCTION_KEYS; i++) {
			addButton("F" + (i + 1), GameBoard.ACTION_TABLE + i,
					"Select group F" + (i + 1) + "; Ctrl-click stores the selection as this group");
		}
	}

	JButton addButton(String label, String cmd, String tip) {
		JButton btn = new JButton(label);
		btn.setActionCommand(cmd);
		btn.setToolTipText(tip);
		btn.setMargin(new Insets(1, 2, 1, 2));
		btn.setFocusable(false);
		btn.addActionListener(this);
		add(btn);
		return btn;
	}

	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		if (cmd.startsWith(GameBoard.ACTION_TABLE)) {
			// Ctrl-click example: F3 sends ACTION_TABLE + "2", which is rewritten to
			// ACTION_TABLE_SET + "2" before the board sees it.
			if ((ae.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
				cmd = GameBoard.ACTION_TABLE_SET + cmd.substring(GameBoard.ACTION_TABLE.length());
			}
			board.actionPerformed(ae, cmd);
		} else if (ACTION_ADD_PIECE.equals(cmd)) {
			board.addPiece();
		} else if (ACTION_ROTATE_STACK.equals(cmd)) {
			board.rotateStack();
		} else if (ACTION_CENTER_DOT.equals(cmd)) {
			board.centerBoardOnDot();
		} else {
			board.actionPerformed(ae, cmd);
		}
	}
}
