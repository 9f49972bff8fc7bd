/*
 * Mirrors the board's team list as menu items and turns their clicks into board calls. Each team's
 * name is carried in its item's action command after the ACTION_JOIN prefix, and actionPerformed
 * recovers it from there. Menu actions change the board but never rebuild the items, so
 * updateFromBoard has to be called again for the menu to show the change.
 */
package gub.team;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The Team menu of a game window: one check item per team (checked for the team the user is on),
 * then items to create a team and, for the game owner, to remove one.
 */
public class TeamMenu extends JMenu implements ActionListener {
	/**
	 * The team name is appended to this prefix, e.g. "ACTION_JOIN_TEAM_Red".
	 */
	public static final String ACTION_JOIN = "ACTION_JOIN_TEAM_";
	public static final String ACTION_NEW_TEAM = "ACTION_NEW_TEAM";
	public static final String ACTION_REMOVE_TEAM = "ACTION_REMOVE_TEAM";

	GameController gc;

	public TeamMenu(String title, GameController gc) {
		super(title);
		this.gc = gc;
	}

	String getUserName() {
		return GUB.getGUB().getUserName();
	}

	/**
	 * Rebuilds the items from the board's teams.
	 */
	public void updateFromBoard() {
		// Clears the old items first, so repeated calls do not add duplicates.
		removeAll();
		GameBoard board = gc.getGameBoard();
		List<String> teams = board.getTeamList();
		// A null team list gives no team items, just "New Team...".
		for (int i = 0; teams != null && i < teams.size(); i++) {
			String team = teams.get(i);
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(team, board.isOnTeam(team, getUserName()));
			item.setActionCommand(ACTION_JOIN + team);
			item.addActionListener(this);
			add(item);
		}
		// The separator only appears when there are team items above it.
		if (getItemCount() > 0) {
			addSeparator();
		}
		add(makeItem("New Team...", ACTION_NEW_TEAM));
		// Offered only to the owner, and only when at least one team exists, which the removal
		// dialog relies on for its default choice.
		if (board.isGameOwner() && teams != null && teams.size() > 0) {
			add(makeItem("Remove Team...", ACTION_REMOVE_TEAM));
		}
	}

	JMenuItem makeItem(String label, String cmd) {
		JMenuItem item = new JMenuItem(label);
		item.setActionCommand(cmd);
		item.addActionListener(this);
		return item;
	}

	public void actionPerformed(ActionEvent e) {
		GameBoard board = gc.getGameBoard();
		String cmd = e.getActionCommand();
		if (cmd.startsWith(ACTION_JOIN)) {
			String team = cmd.substring(ACTION_JOIN.length());
			// Swing has already toggled the check when the action fires, so checked means join and
			// unchecked means leave.
			if (((JCheckBoxMenuItem)e.getSource()).isSelected()) {
				board.addToTeam(team, getUserName());
			} else {
				board.removeFromTeam(team, getUserName());
			}
		} else if (ACTION_NEW_TEAM.equals(cmd)) {
			// Cancel returns null and blank names are ignored; the creator joins the new team,
			// using the trimmed name for both calls.
			String team = JOptionPane.showInputDialog(board, "Name of the new team:", "New Team", JOptionPane.QUESTION_MESSAGE);
			if (team != null && team.trim().length() > 0) {
				board.addTeam(team.trim());
				board.addToTeam(team.trim(), getUserName());
			}
		} else if (ACTION_REMOVE_TEAM.equals(cmd)) {
			Object[] teams = board.getTeamList().toArray();
			// teams[0] is the default choice, so this needs a non-empty team list; a null result
			// means Cancel was pressed.
			Object team = JOptionPane.showInputDialog(board, "Team to remove:", "Remove Team",
					JOptionPane.QUESTION_MESSAGE, null, teams, teams[0]);
			if (team != null) {
				board.removeTeam((String)team);
			}
		}
	}
}
