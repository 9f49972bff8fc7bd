/*
 * A submenu for one terrain piece whose two items send their command strings back to this menu,
 * which then calls the piece's viewInfo or changeLabel.
 */
package gub.tp;

import gub.GameController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The menu of a terrain piece: its information and its name.
 */
public class TerrainPieceMenu extends JMenu implements ActionListener
{
	public static final String ACTION_INFO = "ACTION_TERRAIN_INFO";
	public static final String ACTION_LABEL = "ACTION_TERRAIN_LABEL";

	GameController gc;
	TerrainPiece tp;

	public TerrainPieceMenu(GameController gc, TerrainPiece tp)
	{
		// The title, made of the label and location, is read once here, so a later rename or move
		// does not change it; tp must not be null.
		super(tp.getAttributes().getChatLineID());
		this.gc = gc;
		this.tp = tp;
		addItem("Info...", ACTION_INFO);
		addItem("Change Name...", ACTION_LABEL);
	}

	void addItem(String label, String cmd)
	{
		JMenuItem mi = new JMenuItem(label);
		mi.setActionCommand(cmd);
		mi.addActionListener(this);
		add(mi);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (ACTION_INFO.equals(e.getActionCommand()))
			tp.viewInfo();
		else if (ACTION_LABEL.equals(e.getActionCommand()))
			tp.changeLabel();
	}
}
