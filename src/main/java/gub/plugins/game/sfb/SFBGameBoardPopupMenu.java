/*
 * Drives the SFB game board's context menu, menu-bar menu and toolbar, on top of the generic board
 * menu, which the superclass builds from the XML file named by getMenuFilename. After
 * construction, check items are looked up by action id and cached in fields. show and the SetState
 * listener copy the board's window and suppression flags into them each time the menu opens.
 * actionPerformed first lets the superclass handle the event, then routes SFB action commands to
 * the board, the plugin or launch dialogs. Chart frames are created lazily on first request and
 * reused, and a toolbar label shows the current turn and impulse.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.board.GameBoard;
import gub.board.GameBoardPopupMenu;
import gub.charts.ChartsDlg;
import gub.charts.WeaponChartsDlg;
import gub.plugins.game.sfb.gp.MultiShipShuttleLaunchDlg;
import gub.plugins.game.sfb.gp.MultiUnitLaunchSeekingWeaponDlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.MenuUtil;

public class SFBGameBoardPopupMenu extends GameBoardPopupMenu {
	/**
	 * Action ids for the check items that switch the board's automatic popup windows; each must
	 * match an action id in the menu file so the lookups in the constructor find it.
	 */
	public static final String TOGGLE_POPUP_IMP_CHART = "TOGGLE_POPUP_IMP_CHART";
	public static final String TOGGLE_POPUP_SSD = "TOGGLE_POPUP_SSD";
	public static final String TOGGLE_POPUP_EAF = "TOGGLE_POPUP_EAF";
	public static final String TOGGLE_POPUP_EXPENDABLE = "TOGGLE_POPUP_EXPENDABLE";
	public static final String TOGGLE_POPUP_SQUADRONS = "TOGGLE_POPUP_SQUADRONS";
	public static final String TOGGLE_POPUP_SYSTEM_STATUS = "TOGGLE_POPUP_SYSTEM_STATUS";
	
	public static final String FLOATING_WINDOWS = "FLOATING_WINDOWS";
	
	/**
	 * Action commands compared by exact string equality in actionPerformed; several also serve as
	 * toolbar ids in getToolbarItems.
	 */
	public static final String ACTION_WEAPON_CHART_POPUP              = "ACTION_WEAPON_CHART_POPUP";
	public static final String ACTION_OMEGA_WEAPON_CHART_POPUP        = "ACTION_OMEGA_WEAPON_CHART_POPUP";
	public static final String ACTION_LMC_WEAPON_CHART_POPUP          = "ACTION_LMC_WEAPON_CHART_POPUP";
	public static final String ACTION_E2_WEAPON_CHART_POPUP           = "ACTION_E2_WEAPON_CHART_POPUP";
	public static final String ACTION_E3_WEAPON_CHART_POPUP           = "ACTION_E3_WEAPON_CHART_POPUP";
	public static final String ACTION_Y_WEAPON_CHART_POPUP            = "ACTION_Y_WEAPON_CHART_POPUP";
	public static final String ACTION_ROLL_2DICE                      = "ACTION_ROLL_2DICE";
	public static final String ACTION_ROLL_1DIE                       = "ACTION_ROLL_1DIE";
	public static final String ACTION_SUPPRESS_WAITING                = "ACTION_SUPPRESS_WAITING";
	public static final String ACTION_FLEET_INFO                      = "ACTION_FLEET_INFO";
	public static final String ACTION_SUPPRESS_MOVEMENT_ECHO          = "ACTION_SUPPRESS_MOVEMENT_ECHO";
	
	public static final String ACTION_MISC_CHART_POPUP                = "ACTION_MISC_CHART_POPUP";

	// toolbar actions
	public static final String ACTION_SNAPSHOT                        = "ACTION_SNAPSHOT";
	/**
	 * Toolbar button that asks for confirmation and then reveals initial EW, doubling status and
	 * initial speed through the plugin.
	 */
	public static final String ACTION_START_TURN                      = "ACTION_START_TURN";
	
	// launching of expendables
	public static final String ACTION_LAUNCH_DRONES                   = "ACTION_LAUNCH_DRONES";
	/**
	 * The launch commands each open a multi-unit launch dialog, and differ only in title and in
	 * the numeric argument passed to it.
	 */
	public static final String ACTION_LAUNCH_PLASMA                   = "ACTION_LAUNCH_PLASMA";
	public static final String ACTION_LAUNCH_MISSILE                  = "ACTION_LAUNCH_MISSILE";
	public static final String ACTION_LAUNCH_MASS_DRIVER              = "ACTION_LAUNCH_MASS_DRIVER";
	public static final String ACTION_LAUNCH_PLASMA_RACK              = "ACTION_LAUNCH_PLASMA_RACK";
	public static final String ACTION_LAUNCH_SHUTTLE                  = "ACTION_LAUNCH_SHUTTLE";	
	public static final String ACTION_LAUNCH_FIGHTER                  = "ACTION_LAUNCH_FIGHTER";	
	
	// arrow color
	public static final String ACTION_ARROW_COLOR_POPUP               = "ACTION_ARROW_COLOR_POPUP";	
	/**
	 * Used as the prefix handed to colorHandler for the arrow-colour submenu, and also as the
	 * exact command the arrow-colour branch of actionPerformed compares against.
	 */
	public static final String ACTION_ARROW_COLOR                     = "ACTION_ARROW_COLOR_";
	
	
	/**
	 * Cached check items, kept in step with the board's flags before each display; show and
	 * SetState call setState on them without null checks, so each lookup must find a
	 * JCheckBoxMenuItem.
	 */
	JCheckBoxMenuItem jcmSuppressMovementEcho;
	/**
	 * This field initializer runs right after super(gb) returns and before the constructor body,
	 * so the lookup happens at the same point in construction as the lookups in the constructor.
	 */
	JCheckBoxMenuItem jcmSuppressWaiting = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, ACTION_SUPPRESS_WAITING);
	JCheckBoxMenuItem jcmImpChartPopup;
	JCheckBoxMenuItem jcmSsdPopup;
	JCheckBoxMenuItem jcmEafPopup;
	JCheckBoxMenuItem jcmExpendablePopup;
	JCheckBoxMenuItem jcmSquadronPopup;
	JCheckBoxMenuItem jcmWeaponStatusPopup;
	
	/**
	 * Number of rolls chosen on the toolbar, holding the strings "1" to "10"; it stays null until
	 * getToolbarItems runs, and the dice actions do nothing while it is null.
	 */
	JComboBox        numOfDice;
	/**
	 * Toolbar label showing the turn and impulse; it is null until getToolbarItems creates it.
	 */
	JLabel           imp;
	
	/**
	 * Chart frames, each created on its first request in actionPerformed and then reused for later
	 * requests.
	 */
	JFrame weaponsDlg;
	JFrame omegaWeaponsDlg;
	JFrame lmcWeaponsDlg;
	JFrame e2WeaponsDlg;
	JFrame e3WeaponsDlg;
	JFrame yWeaponsDlg;
	
	JFrame miscDlg;
	/**
	 * The last values given to the setters; both are kept so that either setter can redraw the
	 * full "turn.impulse" text.
	 */
	int currentImpulse;
	int currentTurn;
	
	/**
	 * The items are looked up in the menu built by the superclass, and the arrow-colour submenu is
	 * handed to colorHandler so that its entries fire ACTION_ARROW_COLOR back into this listener.
	 */
	public SFBGameBoardPopupMenu(GameBoard gb) {
		super(gb);
		jcmSuppressMovementEcho         = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, ACTION_SUPPRESS_MOVEMENT_ECHO);
		jcmImpChartPopup   = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_IMP_CHART);
		jcmSsdPopup        = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_SSD);
		jcmEafPopup        = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_EAF);
		jcmExpendablePopup = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_EXPENDABLE);
		jcmSquadronPopup   = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_SQUADRONS);
		jcmWeaponStatusPopup= (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_SYSTEM_STATUS);
		
		JMenu menu = (JMenu)MenuUtil.findActionItem(this, ACTION_ARROW_COLOR_POPUP);
		colorHandler.addMenu(menu, this, ACTION_ARROW_COLOR);
	}
	/**
	 * Relative path of the menu definition from which the superclass builds the items looked up in
	 * the constructor.
	 */
	public String getMenuFilename() {
		return "data/sfbol/menu/sfb_board_popup.xml";
	}
	/**
	 * Copies the board's current popup and suppression flags into the check items before showing,
	 * so that the ticks reflect changes made elsewhere since the last display.
	 */
	public void show(Component origin, int x, int y) {
		jcmImpChartPopup.setState(((SFBGameBoard)board).isImpChartWindowPopup());
		jcmSsdPopup.setState(((SFBGameBoard)board).isSsdWindowPopup());
		jcmEafPopup.setState(((SFBGameBoard)board).isEafWindowPopup());
		jcmExpendablePopup.setState(((SFBGameBoard)board).isExpendableWindowPopup());
		jcmSquadronPopup.setState(((SFBGameBoard)board).isSquadronWindowPopup());
		jcmWeaponStatusPopup.setState(((SFBGameBoard)board).isWeaponStatusWindowPopup());
		
		jcmSuppressWaiting.setState(((SFBGameBoard)board).isSuppressWaiting());
		jcmSuppressMovementEcho.setState(((SFBGameBoard)board).isSuppressMovementEcho());
		super.show(origin, x, y);
	}
	
	/**
	 * Stores the impulse and refreshes the label if the toolbar exists; for example turn 3 and
	 * impulse 12 give " Imp : 3.12". Calls made before the toolbar is built only store the value,
	 * which appears on the next setter call after the label exists.
	 */
	public void setCurrentImpulse(int impulse) {
		currentImpulse =impulse;
		if(imp!=null) {
			imp.setText(" Imp : "+currentTurn+"."+currentImpulse);
		}
	}
	/**
	 * Same as setCurrentImpulse with the roles swapped, because the label text always combines
	 * both stored values.
	 */
	public void setCurrentTurn(int turn) {
		currentTurn =turn;
		if(imp!=null) {
			imp.setText(" Imp : "+currentTurn+"."+currentImpulse);
		}
	}
	/**
	 * Builds the SFB toolbar from the generic one: it removes the generic dice button and a
	 * separator, then adds chart, snapshot, start-turn, dice, roll-count, impulse and feedback
	 * items. Each call creates a new numOfDice and imp, replacing the ones the fields held.
	 */
	protected Vector getToolbarItems() {
		Vector vec=super.getToolbarItems();
		Vector numOfRolls = new Vector();
		// Adds the labels "1" to "10"; the dice handler parses the selected label back to an int.
		for(int i=0; i<10; i++) {
			numOfRolls.addElement(""+(i+1));
		}
		numOfDice=new JComboBox(numOfRolls);
		// Caps the combo at its minimum size so it does not stretch across the toolbar.
		numOfDice.setMaximumSize(numOfDice.getMinimumSize());
		numOfDice.setPreferredSize(numOfDice.getMinimumSize());
		numOfDice.setFocusable(false);
		// Starts with no numbers; the turn and impulse appear only after setCurrentTurn or
		// setCurrentImpulse runs.
		imp   = new JLabel(" Imp : ");
		
		
		// Any Throwable here is printed and swallowed, so the returned vector holds whatever items
		// were added before the failure.
		try {
			// replace the generic dice button with the SFB toolbar items
			super.removeToolbarItem(vec, "ACTION_ROLL_DICE");			
			super.removeToolbarItemSeparator(vec, 3);
			
			super.addToolbarItemSeparator(vec);
			super.addToolbarItem(vec, ACTION_WEAPON_CHART_POPUP, Util.loadImage("toolbar/WeaponsChart.jpg", true));					
			super.addToolbarNonMenuItem(vec, ACTION_SNAPSHOT, "Take a snapshot",Util.loadImage("toolbar/SaveImage.jpg", true));					
			super.addToolbarItem(vec, ACTION_START_TURN, Util.loadImage("toolbar/RevealEW.jpg", true));

			super.addToolbarItemSeparator(vec);
			super.addToolbarNonMenuItem(vec, ACTION_ROLL_1DIE, "Roll 1 6-sided die", Util.loadImage("toolbar/Dice1.jpg", true));
			super.addToolbarNonMenuItem(vec, ACTION_ROLL_2DICE, "Roll 2 6-sided dice", Util.loadImage("toolbar/Dice.jpg", true));
			// The combo and label are added with an empty action id, so they are plain components
			// and fire no menu action.
			super.addToolbarItem(vec, "", numOfDice);
			super.addToolbarItem(vec, "", imp);
			JPanel panel=new JPanel(new BorderLayout());
			// The button fires ACTION_FEEDBACK into this listener; this class's actionPerformed
			// has no branch for it, so any handling comes from super.actionPerformed.
			JButton btn = new JButton("<html><body><center>Send<br>Feedback</center></body></html>");
			btn.addActionListener(this);
			btn.setActionCommand("ACTION_FEEDBACK");
			// Only the maximum size is capped at 100x100; the panel places the button at its east
			// edge.
			Dimension dim = new Dimension(100,100);
			btn.setMaximumSize(dim);
			panel.add(btn, BorderLayout.EAST);
			super.addToolbarItem(vec, "ACTION_FEEDBACK", panel);
		} catch(Throwable e) {
		    e.printStackTrace();
		}
		return vec;
	}
	/**
	 * Wraps the superclass menu with a listener that re-syncs the check items whenever the menu
	 * opens, the menu-bar counterpart of show.
	 */
	public JMenu createMenu() {
	    JMenu menu = super.createMenu();
	    menu.addMenuListener(new SetState((SFBGameBoard)board));
	    return menu;
	}
	/**
	 * Reads the flags from the board it was given and writes them into the outer class's cached
	 * check items when the menu is selected.
	 */
	class SetState implements MenuListener {
	    SFBGameBoard board;
	    public SetState(SFBGameBoard board) {
	        this.board = board;
	    }
    	public void menuSelected(MenuEvent e) {
			jcmImpChartPopup.setState(board.isImpChartWindowPopup());
			jcmSsdPopup.setState(board.isSsdWindowPopup());
			jcmEafPopup.setState(board.isEafWindowPopup());
			jcmExpendablePopup.setState(board.isExpendableWindowPopup());
			jcmSquadronPopup.setState(board.isSquadronWindowPopup());
			jcmSuppressWaiting.setState(board.isSuppressWaiting());
			jcmSuppressMovementEcho.setState(board.isSuppressMovementEcho());
    		
		}

		/**
		 * Closing or cancelling the menu needs no action, because the state is read again on the
		 * next selection.
		 */
		public void menuDeselected(MenuEvent e) {
			
		}

		public void menuCanceled(MenuEvent e) {
			
		}

	}

    /**
     * Two separate if-chains run after the superclass handler. Each command matches at most one
     * branch, and commands matching neither chain are left to the superclass.
     */
    public void actionPerformed(ActionEvent ae) {
        super.actionPerformed(ae);
        // Every source is cast to JComponent; its background colour is read here for the
        // arrow-colour branch, where it is the colour of the entry that was clicked.
        JComponent jmi = (JComponent)ae.getSource();
        Color color = jmi.getBackground();
        if(ae.getActionCommand().equals(ACTION_FLEET_INFO)) {
        	((SFBGameBoard)board).showFleetInfoDlg();
        } else if(ae.getActionCommand().equals(ACTION_LAUNCH_SHUTTLE)) {
        	// wasCancelled is checked right after the constructor returns; only when it reports
        	// false are the chosen targets passed back to the same dialog's launchExpendables.
        	MultiShipShuttleLaunchDlg dlg = new MultiShipShuttleLaunchDlg(board.getFrame(),"Launch Shuttles", board.getGameController(), "Shuttle");
        	if(!dlg.wasCancelled()) {
        		Map map = dlg.getTargetSelection();
            	dlg.launchExpendables(map);	
        	}
        } else if(ae.getActionCommand().equals(ACTION_LAUNCH_FIGHTER)) {
        	// Same flow as the shuttle launch, with the fighter title and type string.
        	MultiShipShuttleLaunchDlg dlg = new MultiShipShuttleLaunchDlg(board.getFrame(),"Launch Fighters", board.getGameController(), "Fighter");
        	if(!dlg.wasCancelled()) {
        		Map map = dlg.getTargetSelection();
            	dlg.launchExpendables(map);	
        	}
        } else if(ae.getActionCommand().equals(ACTION_ARROW_COLOR)) {
        	((SFBGameBoard)getGameBoard()).setArrowColor(color);
        } else if(ae.getActionCommand().equals(ACTION_LAUNCH_DRONES)) {
        	// Seeking-weapon launches use the plugin rather than the controller, plus a numeric
        	// argument that differs per launch type; the flow is the same as for shuttles.
        	MultiUnitLaunchSeekingWeaponDlg dlg = new MultiUnitLaunchSeekingWeaponDlg(board.getFrame(),"Launch Drones", (SFBPlugin)board.getGamePlugin(), 3);
        	if(!dlg.wasCancelled()) {
        		Map map = dlg.getTargetSelection();
            	dlg.launchExpendables(map);	
        	}
        } else if(ae.getActionCommand().equals(ACTION_LAUNCH_MASS_DRIVER)) {
        	// Same dialog flow as drones, with a different title and argument.
        	MultiUnitLaunchSeekingWeaponDlg dlg = new MultiUnitLaunchSeekingWeaponDlg(board.getFrame(),"Launch Mass Drivers", (SFBPlugin)board.getGamePlugin(), 15);
        	if(!dlg.wasCancelled()) {
        		Map map = dlg.getTargetSelection();
            	dlg.launchExpendables(map);	
        	}
        } else if(ae.getActionCommand().equals(ACTION_LAUNCH_PLASMA)) {
        	// Same dialog flow as drones, with a different title and argument.
        	MultiUnitLaunchSeekingWeaponDlg dlg = new MultiUnitLaunchSeekingWeaponDlg(board.getFrame(),"Launch Plasma", (SFBPlugin)board.getGamePlugin(), 2);
        	if(!dlg.wasCancelled()) {
        		Map map = dlg.getTargetSelection();
            	dlg.launchExpendables(map);	
        	}
        } else if(ae.getActionCommand().equals(ACTION_LAUNCH_PLASMA_RACK)) {
        	// Same dialog flow as drones, with a different title and argument.
        	MultiUnitLaunchSeekingWeaponDlg dlg = new MultiUnitLaunchSeekingWeaponDlg(board.getFrame(),"Launch from Plasma Rack(s)", (SFBPlugin)board.getGamePlugin(), 13);
        	if(!dlg.wasCancelled()) {
        		Map map = dlg.getTargetSelection();
            	dlg.launchExpendables(map);	
        	}
        } else if(ae.getActionCommand().equals(ACTION_LAUNCH_MISSILE)) {
        	// Same dialog flow as drones, with a different title and argument.
        	MultiUnitLaunchSeekingWeaponDlg dlg = new MultiUnitLaunchSeekingWeaponDlg(board.getFrame(),"Launch Missile(s)", (SFBPlugin)board.getGamePlugin(), 4);
        	if(!dlg.wasCancelled()) {
        		Map map = dlg.getTargetSelection();
            	dlg.launchExpendables(map);	
        	}
        } else if(ae.getActionCommand().equals(ACTION_SNAPSHOT)) {
        	((SFBGameBoard)board).takeSnapshot();
		} else if(ae.getActionCommand().equals(ACTION_ROLL_1DIE) || 
				ae.getActionCommand().equals(ACTION_ROLL_2DICE)) {
			// num is the number of six-sided dice per roll and numOfRolls is how many rolls to
			// make; for example, Roll 2 with "3" selected calls rollDice(3, 2, 6).
			int num=1;
			if(ae.getActionCommand().equals(ACTION_ROLL_2DICE)) num=2;
			if(numOfDice!=null) {
				int numOfRolls=Integer.valueOf((String)numOfDice.getSelectedItem());
				board.getGamePlugin().rollDice(numOfRolls, num, 6);
			}
		} else if(ae.getActionCommand().equals(ACTION_START_TURN)) {
			// Reveals happen only on OK, which is JOptionPane.OK_OPTION with the value 0; cancel
			// or closing the dialog does nothing.
			int	result = JOptionPane.showConfirmDialog(board, "Are you sure you are ready to reveal Initial EW and Speeds?", "Confirm Action", JOptionPane.OK_CANCEL_OPTION);
			if(result==0) {
				(((SFBPlugin)board.getGamePlugin())).revealEW();
				(((SFBPlugin)board.getGamePlugin())).revealDoublingStatus();
				(((SFBPlugin)board.getGamePlugin())).revealInitialSpeed();
			}
		} 
 		
        // Second chain: each chart frame is created once with the current channel name in its
        // title, registered as a floating window with the game panel, and then brought forward on
        // every request.
        if(ae.getActionCommand().equals(ACTION_MISC_CHART_POPUP)) {
			if(miscDlg == null) {
				miscDlg = new ChartsDlg("Miscellaneous Charts - "+board.getGamePanel().getChannelName(), "SFB:misc_chart");
				board.getGamePanel().addFloatingWindow(miscDlg);				
			}
			miscDlg.show();
			miscDlg.toFront();			
        }
        else if(ae.getActionCommand().equals(ACTION_WEAPON_CHART_POPUP)) {
			if(weaponsDlg == null) {
				weaponsDlg = new WeaponChartsDlg("Weapon Charts - "+board.getGamePanel().getChannelName(), "SFB:weapons", board.getGamePlugin(), "Damage Allocation");
				board.getGamePanel().addFloatingWindow(weaponsDlg);
				
			}
			// Hiding and then showing the frame forces a fresh show even when it is already
			// visible, before raising it.
			weaponsDlg.setVisible(false);
			weaponsDlg.setVisible(true);
			weaponsDlg.toFront();			
        }
        else if(ae.getActionCommand().equals(ACTION_Y_WEAPON_CHART_POPUP)) {
			// Same lazy create, register and raise pattern, with the early-years chart key.
			if(yWeaponsDlg == null) {
				yWeaponsDlg = new WeaponChartsDlg("Early Years Weapon Charts - "+board.getGamePanel().getChannelName(), "SFB:y_weapons", board.getGamePlugin(), "Damage Allocation");
				board.getGamePanel().addFloatingWindow(yWeaponsDlg);				
			}
			yWeaponsDlg.show();
			yWeaponsDlg.toFront();			
        }
        else if(ae.getActionCommand().equals(ACTION_E2_WEAPON_CHART_POPUP)) {
			// Same pattern, with the Module E2 chart key.
			if(e2WeaponsDlg == null) {
				e2WeaponsDlg = new WeaponChartsDlg("Module E2 Weapon Charts - "+board.getGamePanel().getChannelName(), "SFB:e2_weapons", board.getGamePlugin(), "Damage Allocation");
				board.getGamePanel().addFloatingWindow(e2WeaponsDlg);				
			}
			e2WeaponsDlg.show();
			e2WeaponsDlg.toFront();			
        }
        else if(ae.getActionCommand().equals(ACTION_E3_WEAPON_CHART_POPUP)) {
			// Same pattern, with the Module E3 chart key; here it is made visible directly rather
			// than through show.
			if(e3WeaponsDlg == null) {
				e3WeaponsDlg = new WeaponChartsDlg("Module E3 Weapon Charts - "+board.getGamePanel().getChannelName(), "SFB:e3_weapons", board.getGamePlugin(), "Damage Allocation");
				board.getGamePanel().addFloatingWindow(e3WeaponsDlg);				
			}
			e3WeaponsDlg.setVisible(true);
			e3WeaponsDlg.toFront();			
        }
        else if(ae.getActionCommand().equals(ACTION_LMC_WEAPON_CHART_POPUP)) {
			// Same pattern, with the LMC chart key.
			if(lmcWeaponsDlg == null) {
				lmcWeaponsDlg = new WeaponChartsDlg("LMC Weapon Charts - "+board.getGamePanel().getChannelName(), "SFB:lmc_weapons", board.getGamePlugin(), "Damage Allocation");
				board.getGamePanel().addFloatingWindow(lmcWeaponsDlg);				
			}
			lmcWeaponsDlg.show();
			lmcWeaponsDlg.toFront();			
        }
        else if(ae.getActionCommand().equals(ACTION_OMEGA_WEAPON_CHART_POPUP)) {
			// Same pattern, with the Omega chart key.
			if(omegaWeaponsDlg == null) {
				omegaWeaponsDlg = new WeaponChartsDlg("Omega Weapon Charts - "+board.getGamePanel().getChannelName(), "SFB:omega_weapons", board.getGamePlugin(), "Damage Allocation");
				board.getGamePanel().addFloatingWindow(omegaWeaponsDlg);				
			}
			omegaWeaponsDlg.show();
			omegaWeaponsDlg.toFront();			
        }
        else if(ae.getActionCommand().equals(TOGGLE_POPUP_IMP_CHART) && ae.getSource() instanceof JCheckBoxMenuItem) {
            // Toggle branches react only when the event comes from a check item, whose new state
            // is copied into the matching board flag; the same command from another kind of source
            // is ignored here.
            JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
            ((SFBGameBoard)board).setImpChartWindowPopup(jcm.getState());
        } else if(ae.getActionCommand().equals(TOGGLE_POPUP_SYSTEM_STATUS) && ae.getSource() instanceof JCheckBoxMenuItem) {
            // Writes the check item's state to the board's weapon-status popup flag, which show
            // reads back into jcmWeaponStatusPopup.
            JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
            ((SFBGameBoard)board).setWeaponStatusWindowPopup(jcm.getState());
        } else if(ae.getActionCommand().equals(TOGGLE_POPUP_SSD) && ae.getSource() instanceof JCheckBoxMenuItem) {
            JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
            ((SFBGameBoard)board).setSsdWindowPopup(jcm.getState());
        } else if(ae.getActionCommand().equals(TOGGLE_POPUP_EAF) && ae.getSource() instanceof JCheckBoxMenuItem) {
            JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
            ((SFBGameBoard)board).setEafWindowPopup(jcm.getState());
        } else if(ae.getActionCommand().equals(TOGGLE_POPUP_EXPENDABLE) && ae.getSource() instanceof JCheckBoxMenuItem) {
            JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
            ((SFBGameBoard)board).setExpendableWindowPopup(jcm.getState());
        } else if(ae.getActionCommand().equals(TOGGLE_POPUP_SQUADRONS) && ae.getSource() instanceof JCheckBoxMenuItem) {
            JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
            ((SFBGameBoard)board).setSquadronWindowPopup(jcm.getState());
        }  else if(ae.getActionCommand().equals(ACTION_SUPPRESS_WAITING) && ae.getSource() instanceof JCheckBoxMenuItem) {
            // Suppression flags follow the same rule; show and SetState read them back into the
            // check items when the menu next opens.
            JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
            ((SFBGameBoard)board).setSuppressWaiting(jcm.getState());
        } else if(ae.getActionCommand().equals(ACTION_SUPPRESS_MOVEMENT_ECHO) && ae.getSource() instanceof JCheckBoxMenuItem) {
            JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
            ((SFBGameBoard)board).setSuppressMovementEcho(jcm.getState());
        }
    }
}
