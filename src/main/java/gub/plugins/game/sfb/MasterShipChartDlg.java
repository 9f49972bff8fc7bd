/*
 * Dialog that lists the loaded ship chart one race at a time and lets the user pick an entry. The
 * race combo box drives filterMSCList, which sorts that race's entries and shows their property
 * tables as rows, keeping ships in the same order as the table rows. On OK the selected row index
 * is looked up in ships to set selectedEntry, and wasCancelled is cleared even when no row is
 * selected.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.ui.HashVectorTableModel;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;

public class MasterShipChartDlg extends JDialog implements ActionListener, ItemListener
{
	JTable table;
	JComboBox raceList;
	boolean wasCancelled = true;
	Vector ships;
	MasterShipChart.Entry selectedEntry;

	/**
	 * When selectShip is true the dialog is modal, so show() blocks until OK or Cancel disposes it
	 * and the caller can then read getSelectedEntry.
	 */
	public MasterShipChartDlg(Frame parent, boolean selectShip)
	{
		super(parent, "Master Ship Chart", selectShip);
		init();
		pack();
		show();
	}
	
	protected void init()
	{
		// Requires the chart to be loaded with at least one race, since the first race is shown at
		// start.
		MasterShipChart msc = MasterShipChart.getMasterShipChart();
		Vector races = msc.getRaces();
		// props and names are parallel: column i reads key props[i] from each entry's property
		// table and shows header names[i].
		String[]  props =  {
			"ship_type",                                       // 1
	        "crew_units",                                      // 2
	        "boarding_parties",                                // 3
	        "bpv",                                             // 4
	        "breakdown",                                       // 5
	        "movement_cost",                                   // 6
	        "spare_shuttles",                                  // 7
	        "size_class",                                      // 8
	        "turn_mode",                                       // 9
	        "reference_number",                                // 10
	        "year_in_service",                                 // 11
	        "docking_points",                                  // 12
	        "explosion_strength",                              // 13
	        "f&e_command_rating",                              // 14
	        "msc_notes"                                        // 15
	    };
	    String[]  names =  {
			"<html>Ship<br>Type</html>",                                       // 1
	        "<html>Crew<br>Units</html>",                                      // 2
	        "<html>Boarding<br>Parties</html>",                                // 3
	        "<html>BPV</html>",                                       		   // 4
	        "<html>Breakdown</html>",                                          // 5
	        "<html>Movement<br>Cost</html>",                                   // 6
	        "<html>Spare<br>Shuttles</html>",                                  // 7
	        "<html>Size<br>Class</html>",                                      // 8
	        "<html>Turn<br>Mode</html>",                                       // 9
	        "<html>Reference<br>Number</html>",                                // 10
	        "<html>Year In<br>Service</html>",                                 // 11
	        "<html>Docking<br>Points</html>",                                  // 12
	        "<html>Explosion<br>Strength</html>",                              // 13
	        "<html>F&E Command<br>Rating</html>",                              // 14
	        "<html>Notes</html>"                                               // 15
	    };
		raceList = new JComboBox(races);
		table = new JTable(new HashVectorTableModel(null, props, names));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.add(UIUtil.addField("Race : ", raceList));
		panel.add(UIUtil.getOkCancelButtons(this, this)); 
		getContentPane().add(panel, BorderLayout.SOUTH);
		// The first race is shown directly, matching the combo box's initial selection; the
		// listener is added only afterwards.
		filterMSCList((String)races.elementAt(0));
		raceList.addItemListener(this);
	}
	
	protected void filterMSCList(String race) {
		MasterShipChart msc = MasterShipChart.getMasterShipChart();
		ships = msc.getEntriesForRace(race);
		Vector shipProps = new Vector();
		// Sorting reorders the fresh vector from getEntriesForRace in place; ships must keep this
		// order because table rows index straight back into it.
		SortUtil.bubbleSort(ships, MasterShipChart.getSorting());
		for (int i=0; i<ships.size(); i++)
		{
			shipProps.addElement(((MasterShipChart.Entry)ships.elementAt(i)).getProperties());
		}
		((HashVectorTableModel)table.getModel()).setVector(shipProps);
	}

	/**
	 * Null if the dialog was cancelled or OK was pressed with no row selected.
	 */
	public MasterShipChart.Entry getSelectedEntry()
	{
		return selectedEntry;
	}
	
	public void itemStateChanged(ItemEvent e) {
		filterMSCList((String)raceList.getSelectedItem());
	}


	public void actionPerformed(ActionEvent ae) 
	{
		if (ae.getActionCommand().equals("OK"))
		{
			if (table.getSelectedRow() >= 0) 
			{
		    	selectedEntry = (MasterShipChart.Entry)ships.elementAt(table.getSelectedRow());
			}
			wasCancelled = false;
			dispose();
		} 
		else if (ae.getActionCommand().equals("CANCEL"))
		{
			dispose();
		}
	}
}
