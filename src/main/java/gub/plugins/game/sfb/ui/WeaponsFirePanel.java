/*
 * Wraps a WeaponsFireTable with Fire Alpha and Clear buttons. Fire Alpha opens a target selection
 * dialog over the table's pieces and weapons. For each chosen firing piece, it asks the piece for
 * weapons able to fire at the target at the current turn and impulse under the dialog's
 * exclusions, and records each one in the table against that target. Clear empties the table only
 * after a yes/no confirmation.
 */
package gub.plugins.game.sfb.ui;

import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.WeaponsFireTable;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WeaponsFirePanel extends JPanel implements ActionListener {

	static final String FIRE_ALPHA = "FIRE_ALPHA";
	static final String CLEAR_FIRE = "CLEAR_FIRE";
	
	SFBPlugin plugin;
	WeaponsFireTable table;
	
	public WeaponsFirePanel(SFBPlugin plugin) {
		this(plugin, null);
	}
	
	/**
	 * init must run first because it creates the table that the given orders are loaded into; the
	 * one-argument constructor passes null here.
	 */
	public WeaponsFirePanel(SFBPlugin plugin, HashMap weaponOrders) {
		this.plugin = plugin;
		init();
		table.setWeaponsFire(weaponOrders);
	}
	
	protected void init() {
		JButton fire = new JButton("Fire Alpha");
		JPanel top = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		fire.setActionCommand(FIRE_ALPHA);
		fire.addActionListener(this);
		
		top.add(fire);
		
		JButton clearFire = new JButton("Clear");
		clearFire.setActionCommand(CLEAR_FIRE);
		clearFire.addActionListener(this);
		
		top.add(clearFire);
		
		setLayout(new BorderLayout());

		table = new WeaponsFireTable(plugin);
		
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(FIRE_ALPHA)) {
			AlphaTargetSelectionDlg dlg = 
				new AlphaTargetSelectionDlg(Util.getFirstFrame(this), plugin, 
					                        table.getPieceList(), table.getWeaponList());
			dlg.show();
			if (!dlg.wasCancelled()) {
				String[] pieceIds = dlg.getFireFromIds();
				SFBGameBoardAttributes.TurnImpulse turnImp = plugin.getCurrentTurnImpulse();
				GamePiece target = dlg.getTarget();
				
				for (int i = 0; i < pieceIds.length; i++) {
					SFBMovingGamePiece gp = (SFBMovingGamePiece) plugin.getGameController().getGamePiece(pieceIds[i]);
					// The fourth argument is the current user turn when the dialog excludes
					// weapons already fired this turn, and -1 otherwise.
					SystemBoxStatus[] weapons = 
						gp.findWeapons(turnImp.getUserTurn(), turnImp.getUserImpulse(), 
									   target.getBoardLocation(), dlg.excludedFiredThisTurn() 
									   ? turnImp.getUserTurn() : -1, dlg.excludedFireInLastImpulse(), 
									   dlg.getExcludedWeapons());
					// Pieces with no matching weapons are skipped without touching the table.
					if (weapons == null || weapons.length == 0) continue;
					for (int j = 0; j < weapons.length; j++) {
						// With the already-selected exclusion on, weapons the table already shows
						// firing for this piece are left as they are.
						if (dlg.excludedAlreadySelection() && 
							table.isWeaponFiring(gp.getID(), weapons[j])) continue;
						table.setWeaponFire(gp.getID(), weapons[j], target);
					}
				}
				
			}
		}
		else if (e.getActionCommand().equals(CLEAR_FIRE)) {
			int result = JOptionPane.showConfirmDialog(this, "Are you sure you want to clear all fire?",
					                                   "Clear All Fire", JOptionPane.YES_NO_OPTION,
					                                   JOptionPane.QUESTION_MESSAGE, null);
			if (result == JOptionPane.YES_OPTION) table.clearFire();
		}
	}
	
	public WeaponsFireTable getTable() {
		return table;
	}
}
