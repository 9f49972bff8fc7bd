/*
 * Shows one energy-allocation table per game piece, each in its own tab, and runs the turn cycle:
 * starting a turn fills each ship's starting power from its SSD, and submitting checks the entries
 * before applying them. The tab pane, the attribs list and the eafs list are kept index-aligned,
 * so index i in each refers to the same piece; addPiece, updatePiece and removePiece maintain that
 * alignment. The Start Turn and Submit buttons alternate through enableButtons: StartTurn leaves
 * only Submit enabled, and a successful Submit re-enables only Start Turn. The disableNotification
 * flag stops tab changes made by the panel itself from being reported back to the game board
 * through stateChanged.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.ui.ChangeMultiSpeedPlotTableDlg;
import gub.plugins.game.sfb.ui.MultiSpeedPlotTableDlg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ValueUtil;

/**
 * Implements ChangeListener to watch its own tab pane; the constructor registers it on tabs.
 */
public class MultishipEafPanel extends JPanel implements MultiPiecePanel, ChangeListener {
	SFBPlugin   plugin;
	JTabbedPane tabs;
	/**
	 * Holds the EafTable for each tab, at the same index as the tab and as the piece attributes in
	 * attribs.
	 */
	ArrayList   eafs = new ArrayList();
	/**
	 * Piece attributes in tab order; every lookup matches pieces by getID(), except renamePiece,
	 * which matches tab titles.
	 */
	ArrayList   attribs = new ArrayList();
	/**
	 * Start Turn button; it is enabled only while a turn is in progress, and SetSpeedPlot uses
	 * that state to choose which dialog to open.
	 */
	JButton     button = new JButton("Start Turn");
	JButton     submit = new JButton("Submit EAF");
	JButton     speedplot = new JButton("Set Speed Plot(s)");
	JButton     batteries = new JButton("Use Batteries");

	/**
	 * Turn offset given to EAFs that have no turns yet; it rises by one after each Start Turn and
	 * is overwritten by the offset of any EAF with history when that EAF is added.
	 */
	int         currentTurnOffset = 0;
    /**
     * True while the panel itself changes the selected tab, so stateChanged does not report the
     * change to the game board.
     */
    boolean disableNotification;
    
	/**
	 * With ownShips false only the tab pane is shown: the buttons are never placed and get no
	 * listeners. Submit starts disabled until a turn has been started.
	 */
	public MultishipEafPanel(SFBPlugin plugin, boolean ownShips) {
		this.plugin = plugin;
		
		// Example: at turn 3, impulse 31 the offset becomes 4; at any other impulse of turn 3 it
		// stays 3.
		currentTurnOffset = plugin.getCurrentTurnImpulse().turn;
		// on the last impulse of a turn the next turn is the current one
		if (plugin.getCurrentTurnImpulse().impulse == 31)
			currentTurnOffset++;
		tabs = new JTabbedPane();
		// Listening starts before any tab exists; addTab suppresses the notifications that
		// inserting tabs would cause.
		tabs.addChangeListener(this);
		
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);

		if (ownShips) {
			JPanel panel = new JPanel();
			
			JPanel centerPanel = new JPanel();
			centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
			
			speedplot.setMnemonic('P');
			speedplot.addActionListener(new SetSpeedPlot());
			centerPanel.add(Box.createHorizontalGlue());
			centerPanel.add(speedplot);
			centerPanel.add(Box.createHorizontalGlue());
			
			panel.setLayout(new BorderLayout());
			panel.add(centerPanel, BorderLayout.CENTER);
		
			button.setMnemonic('T');
			button.addActionListener(new StartTurn());
			panel.add(button, BorderLayout.WEST);
			submit.setMnemonic('S');
			submit.addActionListener(new Submit());
			panel.add(submit, BorderLayout.EAST);
			submit.setEnabled(false);
			
			add(panel, BorderLayout.NORTH);
		}
	}
	
	public int getNumOfPieces() {
		return tabs.getTabCount();
	}

	/**
	 * Ignores pieces without an Eaf attribute. The list entries are appended before addTab, so the
	 * new tab's index equals the new list index.
	 */
	public void addPiece(GamePieceAttributes attribs) {
		if (attribs == null)
			return;
		Eaf eaf = (Eaf)attribs.getAttribute("Eaf");
		if (eaf == null)
			return;
		int []widths = (int [])attribs.getAttribute("eaColumnWidths");
		String shipName = attribs.getLabel();
		
		EafTableModel eafModel = new EafTableModel(eaf);
		JTable eafTable = new EafTable(eafModel, widths);

		JPanel        panel = new JPanel();
		// A fresh EAF takes the panel's offset. An EAF with history instead sets the panel's
		// offset and the button state from its own offset and during-turn flag, so the last such
		// piece added decides both.
		if (eaf.getNumberOfTurns() == 0) {
			eaf.setTurnOffset(currentTurnOffset);
		}
		else {
			currentTurnOffset = eaf.getTurnOffset();
			enableButtons(eaf.getDuringTurn());
		}
		JScrollPane   scroller = new JScrollPane(eafTable);
		
		panel.setLayout(new BorderLayout());
		panel.add(scroller, BorderLayout.CENTER);
		eafTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		this.attribs.add(attribs);
		eafs.add(eafTable);
		addTab(shipName, panel);	
		UIUtil.optimizeTable(eafTable);
		((EafTable)eafTable).saveWidths();
	}

	/**
	 * Finds the tab by piece ID. When nothing matches, i ends at attribs.size(), the piece is
	 * added, and that same i is then the index of its new tab.
	 */
	public void selectPiece(GamePieceAttributes attribs) {
		if (attribs == null)
			return;
		Eaf eaf = (Eaf)attribs.getAttribute("Eaf");
		if (eaf == null)
			return;
		int i;
		
		for (i = 0; i < this.attribs.size(); i++) {
			GamePieceAttributes gp = (GamePieceAttributes)this.attribs.get(i);
			if (gp.getID().equals(attribs.getID())) {
				break;
			}
		}
		if (i >= tabs.getTabCount())
			addPiece(attribs);
		// Saves and restores the previous flag, so a selection made inside an already guarded
		// block stays guarded.
		boolean b = disableNotification;
		try {
			disableNotification = true;
			tabs.setSelectedIndex(i);
		} finally {
			disableNotification = b;
		}
		
	}

	/**
	 * Replaces the stored attributes, puts the new Eaf into the existing table model instead of
	 * rebuilding the tab, and reapplies the saved column widths. Returns true only when the piece
	 * was unknown and had to be added.
	 */
	public boolean updatePiece(GamePieceAttributes attribs) {
		if (attribs == null)
			return false;
		Eaf eaf = (Eaf)attribs.getAttribute("Eaf");
		if (eaf == null)
			return false;
		boolean added = false;
		EafTableModel eafModel = null;
		JTable  comp = null;
		
		for (int i = 0; i < this.attribs.size(); i++) {
			GamePieceAttributes gp = (GamePieceAttributes)this.attribs.get(i);
			if (gp.getID().equals(attribs.getID())) {
				this.attribs.set(i, attribs);
				comp = (JTable)eafs.get(i);
				break;
			}
		}
		if (comp == null) {
			addPiece(attribs);
			// addPiece appends, so the new table is the last entry.
			comp = (JTable)eafs.get(eafs.size()-1);
			added = true;
		}
		eafModel = (EafTableModel)comp.getModel();
		eafModel.setEaf((Eaf)attribs.getAttribute("Eaf"));
		((EafTable)comp).setColumnWidths((int [])attribs.getAttribute("eaColumnWidths"));
		return added;
	}

	/**
	 * Copies each table's current column widths into its piece's eaColumnWidths attribute, which
	 * addPiece and updatePiece read back.
	 */
	public void saveColumnsWidths() {
		for (int i = 0; i < attribs.size(); i++) {
			GamePieceAttributes gp = (GamePieceAttributes)attribs.get(i);
			EafTable   table = (EafTable)eafs.get(i);
			gp.setAttribute("eaColumnWidths", table.getColumnWidths());
		}
	}
	
	/**
	 * Matches by tab title, not by ID, and retitles only the first match. When no tab has the old
	 * name, every title is reset from the piece labels instead.
	 */
	public void renamePiece(String fromShipName, String toShipName) {
		if (fromShipName == null || toShipName == null)
			return;
		for (int i = 0; i < tabs.getTabCount(); i++) {
			String tabName = tabs.getTitleAt(i);
			if (fromShipName.equals(tabName)) {
				tabs.setTitleAt(i, toShipName);
				return;
			}
		}
		updateAllTabs(); //update everything
	}
	
	protected void updateAllTabs() {
		for (int i = 0; i < attribs.size(); i++) {
			GamePieceAttributes gp = (GamePieceAttributes)attribs.get(i);
			tabs.setTitleAt(i, gp.getLabel());
		}
	}
	
	/**
	 * Removes the tab and both list entries at the same index to keep the three aligned; does
	 * nothing when no ID matches.
	 */
	public void removePiece(GamePieceAttributes attribs) {
		if (attribs == null)
			return;
		String fromShipName = attribs.getLabel();
		int i = 0;

		for (i = 0; i < tabs.getTabCount(); i++) {
			GamePieceAttributes attrib = (GamePieceAttributes)this.attribs.get(i);
			if (attrib.getID().equals(attribs.getID())) {
				tabs.removeTabAt(i);
				this.attribs.remove(i);
				eafs.remove(i);
				break;
			}
		}
	}

	/**
	 * During a turn only Start Turn is enabled; between turns only Submit is.
	 */
	protected void enableButtons(boolean duringTurn) {
		submit.setEnabled(!duringTurn);
		button.setEnabled(duringTurn);
	}

	/**
	 * Reports the user's tab choice to the game board by piece ID. The bounds check skips the -1
	 * index of an empty pane and any tab without a list entry.
	 */
	public void stateChanged(ChangeEvent e) {
		if (!disableNotification && tabs.getSelectedIndex() < attribs.size() && tabs.getSelectedIndex() >= 0) {
			GamePieceAttributes attrib = (GamePieceAttributes)attribs.get(tabs.getSelectedIndex());
			plugin.getGameBoard().firePieceAuxilaryWindowSelected(attrib.getID());
		}
	}

	/**
	 * Sets disableNotification back to false afterwards, not to its earlier value.
	 */
	protected void addTab(String name, JComponent comp) {
		try {
			disableNotification = true;
			tabs.addTab(name, comp);
		} finally {
			disableNotification = false;
		}
	}
							 								
	/**
	 * Dialog callback that, once speed plots are accepted, writes each piece's movement power into
	 * its Movement line.
	 */
	class SetMovementCost implements MultiSpeedPlotTableDlg.NotifyChange {

		public void cancelPressed() {
		}

		public void okPressed() {
			// Cost is the move count of the piece's speed plot times its movement cost; with
			// impulse movement, one move is paid with a single point instead. Example: 10 moves at
			// 0.5 gives 5.5, written as "5.5i" with impulse, or 5.0 without. Results are rounded
			// to three places.
			for (int i = 0; i < attribs.size(); i++) {
				JTable     comp = (JTable)eafs.get(i);
				SFBMovingGamePieceAttributes attrib = (SFBMovingGamePieceAttributes)attribs.get(i);
				double       energyCost = 0;
				SpeedPlot speedPlot = new SpeedPlot(attrib.getSpeedPlot());
				double     movementCount = speedPlot.numOfMoves();
				
				if (comp == null)
					continue;
				if (attrib.getUseImpulse())  
					energyCost = Util.round((movementCount-1) * attrib.getMovementCost() + 1, 3);
				else 
					energyCost = Util.round(movementCount * attrib.getMovementCost(), 3);
				EafTableModel eafModel = (EafTableModel)comp.getModel();
				Eaf           eaf = eafModel.getEaf();
				int row = -1;
				int col = -1;
				
				// If the Movement cell is being edited, editing is stopped first so the editor's
				// text does not replace the new value, and the same cell is reopened afterwards.
				if (comp.isEditing() && eaf.getLineNo("Movement") == comp.getSelectedRow()) {
					row = comp.getSelectedRow();
					col = comp.getSelectedColumn();
					comp.getCellEditor().stopCellEditing();
				}
				if (attrib.getUseImpulse()) 
					eaf.setValue("Movement", "" + energyCost + "i");
				else
					eaf.setValue("Movement", "" + energyCost);
				if (row >= 0 && col >= 0) {
					comp.editCellAt(row, col);
				}
				comp.repaint();
			}
		}
	}

	
	/**
	 * Opens one dialog covering all pieces, starting on the selected tab's title.
	 */
	class SetSpeedPlot implements ActionListener {	   
		MultiSpeedPlotTableDlg.NotifyChange listener;
		
		public void actionPerformed(ActionEvent e) {
            Vector vec = new Vector();
            String initialTab = null;
            
            if (tabs.getSelectedIndex() >= 0) {
                initialTab = tabs.getTitleAt(tabs.getSelectedIndex());
            }
            vec.addAll(attribs);
            // An enabled Start Turn button means a turn is in progress. In that case the change
            // dialog opens with the current impulse and no callback; otherwise the set dialog
            // opens and recomputes movement power through SetMovementCost.
            if (button.isEnabled())
            new ChangeMultiSpeedPlotTableDlg(Util.getFirstFrame(MultishipEafPanel.this), "Change Ship Speed Plot(s)", false, plugin.getGameBoard(), vec, null, plugin.getCurrentImpulse(), initialTab);
            else {
                // The callback is created once and reused by later dialogs.
                if (listener == null)
                    listener = new SetMovementCost();
                new MultiSpeedPlotTableDlg(Util.getFirstFrame(MultishipEafPanel.this), "Set Ship Speed Plot(s)", false, plugin.getGameBoard(), vec, listener, initialTab);
            }
		}
	}
	
	/**
	 * After confirmation, opens a new turn on every EAF and fills in its starting power lines. It
	 * then advances currentTurnOffset and switches the buttons to the between-turns state.
	 */
	class StartTurn implements ActionListener {	   
		
		public void actionPerformed(ActionEvent e) {
			
			int result = JOptionPane.showConfirmDialog(MultishipEafPanel.this, "Are you ready to start a new turn?", "Start Turn", JOptionPane.YES_NO_OPTION);
			
			if (result != JOptionPane.YES_OPTION)
				return;
			
			for (int i = 0; i < tabs.getTabCount(); i++) {
				JTable     comp = (JTable)eafs.get(i);
				SFBShipGamePieceAttributes attrib = (SFBShipGamePieceAttributes)attribs.get(i);
				SSD ssd = (SSD)attrib.getAttribute("SSD"); 			
				
				if (comp == null)
					continue;
				attrib.hideEWStatus();
				attrib.hideDoublingStatus();
				
				EafTableModel eafModel = (EafTableModel)comp.getModel();
				Eaf           eaf = eafModel.getEaf();
				// A negative offset counts as unset and is replaced by the panel's offset.
				if (eaf.getTurnOffset() < 0) {
					eaf.setTurnOffset(currentTurnOffset);
				}
				// Written before eafModel.startTurn(), so the plot is stored against the turn
				// being closed.
				if (eaf.getNumberOfTurns() > 0 && ((SFBMovingGamePieceAttributes)attrib).getSpeedPlot()!= null) {
					eaf.setValue("EndingSpeedPlot", ((SFBMovingGamePieceAttributes)attrib).getSpeedPlot());
				}
				eafModel.startTurn();
				if (attrib instanceof SFBShipGamePieceAttributes) {
					SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes)attrib;
					// A turn count of one after startTurn means this is the EAF's first turn.
					if (eaf.getNumberOfTurns() == 1) {
						// first turn: batteries start full
						double energy = 0;
						if (ssd != null) { 
							// Battery capacity counts boxes of kinds 18 and 96 once each and kind
							// 305 three times, then multiplies by the per-box capacity. Example:
							// two kind-18 boxes and one kind-305 box give 5, so a capacity of 1
							// writes "5.0".
							SSD.Box[] boxes = ssd.findBoxByKind(18, true);
							if (boxes != null)
								for (SSD.Box b : boxes) {
									energy += b.getNumOfBoxes();
								}

							boxes = ssd.findBoxByKind(96, true);
							if (boxes != null)
								for (SSD.Box b : boxes) {
									energy += b.getNumOfBoxes();
								}

							boxes = ssd.findBoxByKind(305, true);
							if (boxes != null)
								for (SSD.Box b : boxes) {
									energy += b.getNumOfBoxes()*3;
								}
						
						}
						energy *= shipAttr.getBatteryCapacityPer();
						eaf.setValue("Btty", "" + energy);
                        
                        if (ssd != null) { 
                            // The starting phaser capacitor sums each phaser box's defined
                            // starting capacity times its box count; kinds without a definition
                            // add nothing.
                            SSD.Box[] boxes = ssd.findPhaserBoxes(true);
                            double phaserCap = 0;
                            if (boxes != null) {
                                for (SSD.Box box : boxes) {
                                    SSD.BoxDefinition def = SSD.getBoxDefinition(box.getKind());
                                    if (def == null)
                                        continue;
                                    phaserCap += def.getPhaserStartingCapacity() * box.getNumOfBoxes();                                    
                                }    
                            }
                            eaf.setValue("PhaserCap", "" + phaserCap);
                        }
						eaf.setValue("LifeSup", "" + shipAttr.getLifesupportCost());
						eaf.setValue("ActivateShields", "" + shipAttr.getFullShieldCost());
						eaf.setValue("AFC", "1");
					} else {
						int numOfBoxes = 0;
						
						// Later turns copy life support, shield activation and AFC from the
						// previous turn's column.
						eaf.setValue("LifeSup", eaf.getValue("LifeSup", eaf.getCurrentTurn()-1));
						eaf.setValue("ActivateShields", eaf.getValue("ActivateShields", eaf.getCurrentTurn()-1));
						eaf.setValue("AFC", eaf.getValue("AFC", eaf.getCurrentTurn()-1));
						
						// count battery boxes to cap the carried-over battery power
						if (ssd != null) {  
							SSD.Box[] boxes = ssd.findBoxByKind(18, true);
							if (boxes != null)
								for (SSD.Box b : boxes) {
									numOfBoxes += b.getNumOfBoxes();
								}

							boxes = ssd.findBoxByKind(96, true);
							if (boxes != null)
								for (SSD.Box b : boxes) {
									numOfBoxes += b.getNumOfBoxes();
								}

							boxes = ssd.findBoxByKind(305, true);
							if (boxes != null)
								for (SSD.Box b : boxes) {
									numOfBoxes += b.getNumOfBoxes()*3;
								}
						}

						double energy = 0;
						
						// Carried-over battery power is the previous turn's RPA value, or 0 when
						// that value is missing or not a number, capped at box count times
						// capacity. Example: RPA 6 with four boxes at capacity 1 gives 4.0.
						try {
							energy = Double.valueOf(eaf.getValue("RPA",eaf.getCurrentTurn()-1));
						}catch (Throwable ex) {};
						if (numOfBoxes*shipAttr.getBatteryCapacityPer() < energy)
							energy = numOfBoxes*shipAttr.getBatteryCapacityPer();
						eaf.setValue("Btty", "" + energy);
                        
						double startPhaserCapacitor = 0;
						
						//check to see if there is an ending phaser capacitor entry
						if (eaf.getValue("EndPhaserCap", eaf.getCurrentTurn()-1) == null) {
							// Without an ending entry, the start value is the previous capacitor
							// minus the amount used from it, each falling back to 0 when
							// unreadable. Example: 3 minus 1.5 gives 1.5.
							double phaserCapacitor = 0;
							double   phaserCapacitorUsed = 0;
							
							try {
								phaserCapacitor = Double.valueOf(eaf.getValue("PhaserCap",eaf.getCurrentTurn()-1));
							}catch (Throwable ex) {};
							
							try {
								phaserCapacitorUsed = Double.valueOf(eaf.getValue("PhaserCapUsed",eaf.getCurrentTurn()-1));
							}catch (Throwable ex) {};
							startPhaserCapacitor = phaserCapacitor - phaserCapacitorUsed;
						} else {
							try {
								startPhaserCapacitor = Double.valueOf(eaf.getValue("EndPhaserCap",eaf.getCurrentTurn()-1));
							}catch (Throwable ex) {};
						}						
						eaf.setValue("PhaserCap",  "" + startPhaserCapacitor);
					}
				}
				if (ssd != null) {
					//set the warp, impulse & APR entries from the SSD
					String []types = new String [] {"Warp", "Impulse", "APR"};
					// Each line's power is the total count of the box kinds that SSD.getPowerBoxes
					// lists for it; Warp also adds two per kind-306 box.
					for (int k = 0; k < types.length; k++) {
						Vector vec = SSD.getPowerBoxes(types[k]);
						int numOfBoxes = 0;
							
						for (int j = 0; j < vec.size(); j++) {
							Integer boxType = (Integer)vec.elementAt(j);
							
							SSD.Box[] boxes = ssd.findBoxByKind(boxType.intValue(), true);
					
							if (boxes != null)
								for (SSD.Box b : boxes) {
									numOfBoxes += b.getNumOfBoxes();
								}
						}
						if (types[k] == "Warp") {
							SSD.Box[] xBoxes = ssd.findBoxByKind(306, true);
							if (xBoxes != null)
								for (SSD.Box b : xBoxes) {
									numOfBoxes += b.getNumOfBoxes()*2;
								}
							
						}
						// When the EAF has separate left, center and right warp lines instead of
						// one Warp line, each side is counted from its own box kinds, and the
						// single Warp value is not written. Kind-306 boxes are added twice to the
						// first side line present, and countedAwr stops later sides from adding
						// them again.
						if (k == 0 && eaf.getLineNo("Warp") < 0) {
							boolean countedAwr = false;
							if (eaf.getLineNo("LWarp") >= 0) {  // left warp
								numOfBoxes = 0;
								SSD.Box[] boxes = ssd.findBoxByKind(6, true);
								if (boxes != null)
									for (SSD.Box b : boxes) {
										numOfBoxes += b.getNumOfBoxes();
									}
								boxes = ssd.findBoxByKind(189, true);
								if (boxes != null)
									for (SSD.Box b : boxes) {
										numOfBoxes += b.getNumOfBoxes();
									}
								SSD.Box[] xBoxes = ssd.findBoxByKind(306, true);
								if (xBoxes != null) {
									for (SSD.Box b : xBoxes) {
										numOfBoxes += b.getNumOfBoxes()*2;
									}
									countedAwr = true;
								}
								eaf.setValue("LWarp", ""+numOfBoxes);
							}
							if (eaf.getLineNo("CWarp") >= 0) {  // center warp
								numOfBoxes = 0;
								SSD.Box[] boxes = ssd.findBoxByKind(17, true);
								if (boxes != null)
									for (SSD.Box b : boxes) {
										numOfBoxes += b.getNumOfBoxes();
									}
								boxes = ssd.findBoxByKind(191, true);
								if (boxes != null)
									for (SSD.Box b : boxes) {
										numOfBoxes += b.getNumOfBoxes();
									}
								SSD.Box[] xBoxes = ssd.findBoxByKind(306, true);
								if (xBoxes != null && !countedAwr) {
									for (SSD.Box b : xBoxes) {
										numOfBoxes += b.getNumOfBoxes()*2;
									}
									countedAwr = true;
								}
								eaf.setValue("CWarp", ""+numOfBoxes);
							}
							if (eaf.getLineNo("RWarp") >= 0) {  // right warp
								numOfBoxes = 0;
								SSD.Box[] boxes = ssd.findBoxByKind(12, true);
								if (boxes != null)
									for (SSD.Box b : boxes) {
										numOfBoxes += b.getNumOfBoxes();
									}
								boxes = ssd.findBoxByKind(190, true);
								if (boxes != null)
									for (SSD.Box b : boxes) {
										numOfBoxes += b.getNumOfBoxes();
									}
								SSD.Box[] xBoxes = ssd.findBoxByKind(306, true);
								if (xBoxes != null && !countedAwr) {
	                                for (SSD.Box b : xBoxes) {
	                                    numOfBoxes += b.getNumOfBoxes()*2;
	                                }
								}
								eaf.setValue("RWarp", ""+numOfBoxes);
							}
						} else if (types[k] == "APR") {
							//look for standing JPR's
							SSD.Box[] existBoxes = ssd.findBoxByKind(108, false);
							int       numOfExistBoxes = 0;
							SSD.Box[] boxes = ssd.findBoxByKind(108, true);
							int       numOfJprBoxes = 0;
							SSD.Box[] xBoxes = ssd.findBoxByKind(307, true);
							if (xBoxes != null)
								for (SSD.Box b : xBoxes) {
									numOfBoxes += b.getNumOfBoxes()*2;
								}
							if (boxes != null)
								for (SSD.Box b : boxes) {
									numOfJprBoxes += b.getNumOfBoxes();
								}
							if (existBoxes != null)
								for (SSD.Box b : existBoxes) {
									numOfExistBoxes += b.getNumOfBoxes();
								}
							if (existBoxes != null && numOfExistBoxes > 0) {
								if (boxes != null && numOfJprBoxes > 0)    
									eaf.setValue(types[k], ""+numOfBoxes + "(" + numOfJprBoxes + ")");
								else 
									eaf.setValue(types[k], ""+numOfBoxes + "(0)");
							}
							else {
								eaf.setValue(types[k], ""+numOfBoxes);
							}
						} else
							eaf.setValue(types[k], ""+numOfBoxes);
					}
				}
				// Notifies listeners once per piece, after all of its lines are filled.
				attrib.fireEafChange();				
			}
			// One increment per Start Turn, however many pieces there are.
			currentTurnOffset++;
			
			enableButtons(false);
			plugin.sendStartOfEafMessage();
			plugin.cleanupSpeedAlarms();
		}		
	};    
	
	static final int [] warpPower = new int [] {
	};

	static final int []impulsePower = new int [] {
	};
	
	

	/**
	 * Validates every EAF. Only when all of them pass does it apply plasma loading, engine
	 * doubling and EW status and mark each EAF as during-turn.
	 */
	class Submit implements ActionListener {	   

		public void actionPerformed(ActionEvent e) {
			// Pushes text still in the selected table's open editor into the model so the checks
			// see it; the editor component is cast to JTextField.
			if (tabs.getSelectedIndex() >= 0) {
				JTable     table = (JTable)eafs.get(tabs.getSelectedIndex());
				JTextField jt = (JTextField)table.getEditorComponent();
			
				if (jt != null) {
					table.getModel().setValueAt(jt.getText(), table.getSelectedRow(), table.getSelectedColumn());
				}
			}
			int result = JOptionPane.showConfirmDialog(MultishipEafPanel.this, "No changes can be made after submitting your EAF(s). Are you sure?", "Submit EAF", JOptionPane.YES_NO_OPTION);
			boolean errorFound = false;
			
			if (result != JOptionPane.YES_OPTION)			
				return;
			
			//check for errors first!
			for (int i = 0; i < tabs.getTabCount(); i++) {
				JTable     comp = (JTable)eafs.get(i);
				if (comp == null)
					continue;
				EafTableModel eafModel = (EafTableModel)comp.getModel();
				Eaf           eaf = eafModel.getEaf();
				// Every unit is checked, and each error gets its own dialog before the submit is
				// abandoned.
				double        totalAvail = ValueUtil.getDoubleValue(eaf.getValue("TPA"));
				double        totalUsed = ValueUtil.getDoubleValue(eaf.getValue("TPU"));
				
				if (totalUsed > totalAvail) {
					JOptionPane.showMessageDialog(MultishipEafPanel.this, "The total power used (" + totalUsed +
												  ") is more then the total power available (" + totalAvail + ")\nfor unit " + tabs.getTitleAt(i)+ "\nPlease correct and re-submit EAF", "EAF Error", JOptionPane.ERROR_MESSAGE);
					errorFound = true;
				} else { //check to see if speed plot energy levels match
					SFBMovingGamePieceAttributes attrib = (SFBMovingGamePieceAttributes)attribs.get(i);
					
					if (attrib.getSpeedPlot() == null || "".equals(attrib.getSpeedPlot())) //there is no speed plot!
						continue;
					SpeedPlot speedPlot = new SpeedPlot(attrib.getSpeedPlot());
					int     movementCount = speedPlot.numOfMoves();
					
					int impMovement = 0;
					String energy = eaf.getValue("Movement");
					double movementEnergy = ValueUtil.getDoubleValue(energy);
					double movementCost = 0;
					double impEnergy = 0;
					
					if (energy != null && (energy.indexOf((int)'i') >= 0 || energy.indexOf((int)'I') >= 0)) {
						if (movementEnergy < 1) {
							JOptionPane.showMessageDialog(MultishipEafPanel.this, "You need at least 1 point of power needs to entered for \"Energy for Movement\" to use \nimpulse for unit " + tabs.getTitleAt(i)+ "\nPlease correct and re-submit EAF", "EAF Error", JOptionPane.ERROR_MESSAGE);
							errorFound = true;
							continue;
						}
						impMovement = 1;
						impEnergy = 1;
						attrib.setUseImpulse(true);
					}
					// Required power is the remaining moves times movement cost, plus the impulse
					// point. Example: 8 moves at 0.5 with "4.5i" needs 7×0.5+1 = 4.5, which
					// passes.
					movementCost = (movementCount-impMovement) * attrib.getMovementCost();
					movementCost += impEnergy;                    
					
					if (Util.compare(movementCost, movementEnergy, 2) > 0) {
						JOptionPane.showMessageDialog(MultishipEafPanel.this, "You need at least " + movementCost + " point(s) of power needs to entered for \"Energy for Movement\"\n for the current speed plot for unit " + tabs.getTitleAt(i)+ ". Please correct and re-submit EAF", "EAF/Speed Plot Error", JOptionPane.ERROR_MESSAGE);
						errorFound = true;
					} else
						eaf.setValue("StartingSpeedPlot", attrib.getSpeedPlot());
				}
			}
			if (errorFound)
				return;
			
			// Reached only when every unit passed.
			for (int i = 0; i < tabs.getTabCount(); i++) {
				JTable     comp = (JTable)eafs.get(i);
				SFBShipGamePieceAttributes attrib = (SFBShipGamePieceAttributes)attribs.get(i);
				if (comp == null || comp == null)
					continue;
				SSD ssd = attrib.getSSD();
				EafTableModel eafModel = (EafTableModel)comp.getModel();
				Eaf           eaf = eafModel.getEaf();
				int ecm = 0;
				int eccm = 0;
				
				attrib.hideEWStatus();
				attrib.hideDoublingStatus();
				// ECM and ECCM default to 0 when missing or not integers.
				try { 
					ecm = Integer.valueOf(eaf.getValue("ECM"));
				} catch (Throwable ex) {};
				
				try { 
					eccm = Integer.valueOf(eaf.getValue("ECCM"));
				} catch (Throwable ex) {};
				
		 
				int numOfLines = eaf.getNumberOfLines();
				boolean launchersModifed = false;
				SFBShipGamePiece ship = (SFBShipGamePiece)attrib.getGamePiece(); 
				for (int n = 0; n < numOfLines; n++) {
					String name = eaf.getLine(n).getName();
					String refName = eaf.getLine(n).getRefName();
					String value = eaf.getValue(n);
					if (value != null) {
						value = value.toLowerCase();
						// Plasma weapon lines whose value holds s, r or e request a launcher
						// loading. The container is chosen by the first of s, r, e present, and
						// the plasma kind by the first of f, g, s, r found after that letter.
						// Example: "sf" gives a Standard container of Plasma-F; "r" alone gives
						// Rolling Delay with no kind.
						if ((refName.startsWith("Weapon") || refName.startsWith("Torp")) && name.startsWith("Plasma-") && 
							 (value.indexOf((int)'s') >= 0 ||
							  value.indexOf((int)'r') >= 0 ||
							  value.indexOf((int)'e') >= 0
								 ))  {
							int index = name.indexOf("(");
							int lastIndex = name.lastIndexOf(" -");
							String containerType = null;
							int    valueIndex = value.indexOf((int)'s');
				     
							if (valueIndex < 0) 
								valueIndex = value.indexOf((int)'r');
							if (valueIndex < 0) 
								valueIndex = value.indexOf((int)'e');  

							int kindIndex = value.indexOf((int)'f', valueIndex+1) ;
							if (kindIndex < 0) 
								kindIndex = value.indexOf((int)'g', valueIndex+1);
							if (kindIndex < 0) 
								kindIndex = value.indexOf((int)'s', valueIndex+1);
							if (kindIndex < 0) 
								kindIndex = value.indexOf((int)'r', valueIndex+1); 
							String kindPlasma = null;
							if (kindIndex >= 0) {
								String str = value.substring(kindIndex, kindIndex+1);
								if ("f".equals(str)) 
									kindPlasma = "Plasma-F";
								if ("g".equals(str)) 
									kindPlasma = "Plasma-G";
								if ("s".equals(str)) 
									kindPlasma = "Plasma-S";
								if ("r".equals(str)) 
									kindPlasma = "Plasma-R";       
							}
							if (value.indexOf((int)'s') >= 0) 
								containerType = "Standard";
							else if (value.indexOf((int)'r') >= 0) 
								containerType = "Rolling Delay";
							else if (value.indexOf((int)'e') >= 0) 
								containerType = "Envelope";
							// The designator is the text inside the first parentheses, or, when
							// there is no opening parenthesis, everything after the last " -".
							// Example: "Plasma-F (A)" gives "A".
							if (index >= 0 || lastIndex >= 0) {
								String desig = null;
								if (index > 0) {
									lastIndex = name.indexOf(")", index+1);
									if (lastIndex >= 0)
										desig = name.substring(index+1, lastIndex).trim();
								} else {
									desig = name.substring(lastIndex+2).trim();
								}
								System.out.println("desig = " + desig + " container = " + containerType);
								if (desig != null && desig.length() > 0) {
									// Every launcher with that designator is asked to load.
									// launchersModifed records whether any selection reported a
									// change, so the change event fires at most once per ship.
									List launchers = ship.getPlasmaLaunchers();
									for (int l = 0; l < launchers.size(); l++) {
										ExpendableBox box = (ExpendableBox)launchers.get(l);
										if (box.getDesignator().equals(desig)) {
											boolean selectResult = ((PlasmaLauncher)box).selectPlasmaKind(containerType, kindPlasma);
											launchersModifed = launchersModifed || selectResult;
										}
										
									}
								}
							}
						}
					}
				}
				
				if (launchersModifed) 
					attrib.firePlasmaLaunchersChange();
				
				// An engine line whose entry exceeds its counted boxes is reported as doubled.
				// Without a single Warp line, each side line is compared with its own side's box
				// kinds. Unlike in StartTurn, kind 306 is not included here, and impulse counts
				// kind 16 only.
				if (eaf.getLineNo("Warp") < 0) {
					//check for doubled warp engines
					int numOfBoxes = 0;
					StringBuffer buf = new StringBuffer();

					if (eaf.getLineNo("LWarp") >= 0) {  // left warp
						numOfBoxes = 0;
						SSD.Box[] boxes = ssd.findBoxByKind(6, true);
						if (boxes != null)
							for (SSD.Box b : boxes) {
								numOfBoxes += b.getNumOfBoxes();
							}
						boxes = ssd.findBoxByKind(189, true);
						if (boxes != null)
							for (SSD.Box b : boxes) {
								numOfBoxes += b.getNumOfBoxes();
							}
						double eaValue = 0;
						try {
							eaValue = Double.valueOf(eaf.getValue("LWarp"));
						} catch (Throwable ex) {};
						
							
						if (eaValue > numOfBoxes) 
							buf.append("Left Warp Doubled");
					}
					if (eaf.getLineNo("CWarp") >= 0) {  // center warp
						numOfBoxes = 0;
						SSD.Box[] boxes = ssd.findBoxByKind(17, true);
						if (boxes != null)
							for (SSD.Box b : boxes) {
								numOfBoxes += b.getNumOfBoxes();
							}
						boxes = ssd.findBoxByKind(191, true);
						if (boxes != null)
							for (SSD.Box b : boxes) {
								numOfBoxes += b.getNumOfBoxes();
							}
						double eaValue = 0;
						try {
							eaValue = Double.valueOf(eaf.getValue("CWarp"));
						} catch (Throwable ex) {};
						if (eaValue > numOfBoxes) {
							if (buf.length() > 0) buf.append(",");
							buf.append("Center Warp Doubled");
						}
					}
					if (eaf.getLineNo("RWarp") >= 0) {  // right warp
						numOfBoxes = 0;
						SSD.Box[] boxes = ssd.findBoxByKind(12, true);
						if (boxes != null)
							for (SSD.Box b : boxes) {
								numOfBoxes += b.getNumOfBoxes();
							}
						boxes = ssd.findBoxByKind(190, true);
						if (boxes != null)
							for (SSD.Box b : boxes) {
								numOfBoxes += b.getNumOfBoxes();
							}
						double eaValue = 0;
						try {
							eaValue = Double.valueOf(eaf.getValue("RWarp"));
						} catch (Throwable ex) {};
						if (eaValue > numOfBoxes) {
							if (buf.length() > 0) buf.append(",");
							buf.append("Right Warp Doubled");
						}
					}
					if (eaf.getLineNo("Impulse") >= 0) {
						numOfBoxes = 0;
						SSD.Box[] boxes = ssd.findBoxByKind(16, true);
						if (boxes != null)
							for (SSD.Box b : boxes) {
								numOfBoxes += b.getNumOfBoxes();
							}
						double eaValue = 0;
						try {
							eaValue = Double.valueOf(eaf.getValue("Impulse"));
						} catch (Throwable ex) {};
			      
						System.out.println("imp: boxes = " + numOfBoxes + " ea = " + eaValue);
						if (eaValue > numOfBoxes) {
							if (buf.length() > 0) buf.append(",");
							buf.append("Impulse Doubled");
						}
					}
					// Results are joined by commas, for example "Left Warp Doubled,Impulse
					// Doubled". An empty status means nothing is doubled, except that Orion units
					// get an explicit message.
					attrib.setDoublingStatus(buf.toString());
					if ("Orion".equals(attrib.getRace()) && buf.length() == 0) {
						attrib.setDoublingStatus("No Engines are Doubled");
					}
				} else {
					//check for doubled warp engines
					int numOfBoxes = 0;
					StringBuffer buf = new StringBuffer();

					numOfBoxes = 0;
					// With a single Warp line, the counts come from SSD.getPowerBoxes for Warp
					// and, when that line is present, for Impulse.
					Vector vec = SSD.getPowerBoxes("Warp");
				
					for (int j = 0; j < vec.size(); j++) {
						Integer boxType = (Integer)vec.elementAt(j);
						
						SSD.Box[] boxes = ssd.findBoxByKind(boxType.intValue(), true);
				
						if (boxes != null)
							for (SSD.Box b : boxes) {
								numOfBoxes += b.getNumOfBoxes();
							}
					}
					double eaValue = 0;
					try {
						eaValue = Double.valueOf(eaf.getValue("Warp"));
					} catch (Throwable ex) {};
						
							
					if (eaValue > numOfBoxes) 
						buf.append("Warp Engines Doubled");
      
					if (eaf.getLineNo("Impulse") >= 0) {
						numOfBoxes = 0;
						vec = SSD.getPowerBoxes("Impulse");
						for (int j = 0; j < vec.size(); j++) {
							Integer boxType = (Integer)vec.elementAt(j);
							
							SSD.Box[] boxes = ssd.findBoxByKind(boxType.intValue(), true);
				
							if (boxes != null)
								for (SSD.Box b : boxes) {
									numOfBoxes += b.getNumOfBoxes();
								}
						}
						eaValue = 0;
						try {
							eaValue = Double.valueOf(eaf.getValue("Impulse"));
						} catch (Throwable ex) {};
			      
						System.out.println("imp: boxes = " + numOfBoxes + " ea = " + eaValue);
						if (eaValue > numOfBoxes) {
							if (buf.length() > 0) buf.append(",");
							buf.append("Impulse Doubled");
						}
					}
					attrib.setDoublingStatus(buf.toString());
					if ("Orion".equals(attrib.getRace()) && buf.length() == 0) {
						attrib.setDoublingStatus("No Engines are Doubled");
					}
				}
				// EW status reads as ECM/ECCM, for example "2/1".
				attrib.setEWStatus(""+ecm + "/" + eccm);	

				
				// Marking the model during-turn here, and re-enabling Start Turn after the loop,
				// completes the submit.
				eafModel.setDuringTurn(true);
				attrib.fireEafChange();
				attrib.recreateBaseRotationAlarms();
			}
			enableButtons(true);
			plugin.sendSubmitEafMessage();
		}		
	};
	
	

}
