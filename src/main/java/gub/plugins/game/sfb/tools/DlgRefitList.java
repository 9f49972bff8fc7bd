/*
 * Shows the refits of the ship open in the owning SSDDefinitionTool in a combo box whose entry 0
 * is the base ship. It lets the user add, rename and delete refits and edit the BPV cost,
 * designator, move cost and turn mode offset of the selected one. The values live in the tool's
 * SSD.RefitInfo records. Each selection change first writes the fields back into the refit named
 * by prevValue, then passes the new index to the tool and reloads the fields from the newly
 * selected refit. Combo entry i is passed to the tool's delete and rename calls as index i-1.
 */
package gub.plugins.game.sfb.tools;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.Util;
import gub.plugins.game.sfb.SSD;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

public class DlgRefitList extends JDialog implements ActionListener, ItemListener
{
    /* member data */
	private JButton add;
	private JButton delete;
	private JButton rename;
	private JCheckBox raceRefit;
	private JComboBox refitList;
	private JTextField bpvCost;
	private JTextField moveCost;
	private JTextField turnModeOffset;
	private JTextField designator;
	/**
	 * Name of the refit whose values the text fields currently show, set by fillRefitInfo;
	 * saveRefitInfo writes the fields back under this name and does nothing while it is null.
	 */
	String prevValue;
	/**
	 * Label of combo entry 0; saveRefitInfo never writes field values under this name.
	 */
	final static String BASE_REFIT = "Base";
	
	SSDDefinitionTool tool;
	
	/************************************************************************
	* DlgRefitList
	************************************************************************/
    public DlgRefitList(Frame owner)
    {
    	super( owner, "Refits", false);
    	// The owner must be an SSDDefinitionTool, or this cast throws ClassCastException; every
    	// add, delete, rename and lookup goes through it.
    	tool = (SSDDefinitionTool ) owner;
		JPanel panel = FoamLoader.loadResource("forms/sfb/tools/RefitList.gui_xml");
        setContentPane(panel);
        
		add             = (JButton   ) DialogResource.getComponentByName(panel, "add");
		rename             = (JButton   ) DialogResource.getComponentByName(panel, "rename");
		delete          = (JButton   ) DialogResource.getComponentByName(panel, "delete");
		raceRefit       = (JCheckBox ) DialogResource.getComponentByName(panel, "raceRefit");
		refitList       = (JComboBox ) DialogResource.getComponentByName(panel, "refitList");
		bpvCost     	= (JTextField ) DialogResource.getComponentByName(panel, "bpvCost");
		moveCost        = (JTextField) DialogResource.getComponentByName(panel, "moveCost");
		turnModeOffset 	= (JTextField) DialogResource.getComponentByName(panel, "turnModeOffset");
		designator     	= (JTextField) DialogResource.getComponentByName(panel, "designator");

		// The base entry takes index 0, which ondelete and onrename refuse to touch, so each tool
		// refit sits one position later in the combo.
		refitList.addItem(BASE_REFIT);
		
	     /* register for events */
		refitList.addItemListener(this);
		add.addActionListener(this);
		delete.addActionListener(this);
		rename.addActionListener(this);
		// All four fields stay read-only until fillRefitInfo finds a refit record for the
		// selection.
		bpvCost.setEditable(false);
		designator.setEditable(false);
		moveCost.setEditable(false);
		turnModeOffset.setEditable(false);
        pack();
        setLocationRelativeTo( owner);
        // Closing is handled by RefListMonitor, which hides rather than disposes, so the dialog
        // and its selection survive to be shown again.
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
		// Runs after pack and centering so that bounds stored by savePosition under the same key
		// can take their place.
		Util.restoreWindowBounds(this, "SSDDefinitionToolWin.RefitList");
		addWindowListener(new RefListMonitor());

    } 
    
	/************************************************************************
	* actionPerformed
	************************************************************************/
    public void actionPerformed( ActionEvent e)
    {
        // Dispatch is left to DlgUtils; the on-prefixed handlers below have no other caller in
        // this file.
        DlgUtils.invokeHandler( this, e );
    }
    
	/************************************************************************
	* onadd
	************************************************************************/
    public void onadd()
    {
    	// A cancelled prompt returns null and adds nothing; an empty or already used name is not
    	// rejected here.
    	String result = JOptionPane.showInputDialog(refitList, "Enter Refit Name");
    	if (result != null) {
    		// Stores the fields of the refit being left before the tool and combo change;
    		// itemStateChanged saves again when the selection moves.
    		saveRefitInfo();
    		// The tool learns the refit before it is selected, so fillRefitInfo can find its
    		// record when the selection event arrives.
    		tool.addRefit(result);
    		refitList.addItem(result);
    		// Selecting the new last entry fires itemStateChanged, which loads the new refit's
    		// fields and makes it prevValue.
    		refitList.setSelectedIndex(refitList.getItemCount()-1);
    	}
    }
    
	/************************************************************************
	* ondelete
	************************************************************************/
    public void ondelete()
    {
    	int selected = refitList.getSelectedIndex();
    	
    	// -1 means nothing is selected.
    	if ( selected < 0) return;
    	if ( selected == 0) {
    		JOptionPane.showMessageDialog(refitList, "Sorry you are not allowed to delete the Base ship.");
    		return;
    	}
			
    	int result = JOptionPane.showConfirmDialog(refitList, "Are you sure you want to delete " + refitList.getSelectedItem(), "Confirm Refit Deletion", JOptionPane.OK_CANCEL_OPTION);
    	if (result == JOptionPane.OK_OPTION) {
    		// Combo index minus one gives the tool's index: with entries Base, A, B, deleting B at
    		// index 2 removes tool refit 1. The tool changes before the combo, whose removal of
    		// the selected entry moves the selection and reaches itemStateChanged.
    		tool.deleteRefit(selected-1);
    		refitList.removeItemAt(selected);
    	}
    }

	/************************************************************************
	* onrename
	************************************************************************/
    public void onrename()
    {
    	int selected = refitList.getSelectedIndex();
    	
    	if ( selected < 0) return;
    	
    	if ( selected == 0) {
    		JOptionPane.showMessageDialog(refitList, "Sorry you are not allowed to rename the Base ship.");
    		return;
    	}
    	
    	// The prompt starts with the current name; cancel returns null and changes nothing.
    	String result = JOptionPane.showInputDialog(refitList, "Enter Refit Name", refitList.getSelectedItem());
    	if (result != null) {
    		// Fields are stored under the old name before prevValue moves to the new one.
    		saveRefitInfo();
    		prevValue = result;
    		// Removing and reinserting the entry can move the selection and fire itemStateChanged;
    		// setSelectedIndex at the end puts the selection back on the renamed entry at the same
    		// position and reloads its fields.
    		refitList.removeItemAt(selected);
    		refitList.insertItemAt(result, selected);
    		// Same index shift as in ondelete: combo entry 3 is tool refit 2.
    		tool.renameRefit(result, selected-1);
    		refitList.setSelectedIndex(selected);
    	}
    }
    
	
	/************************************************************************
	* saveRefitInfo
	************************************************************************/
    public void saveRefitInfo()
    {
    	// Nothing is saved before the first fillRefitInfo, for the base entry, or for a name the
    	// tool has no record for.
    	if ( prevValue == null) return;
    	
    	if (BASE_REFIT.equals(prevValue)) return;  // base ship refit information cannot be saved!
    	
		SSD.RefitInfo rInfo = tool.getRefitInfo(prevValue);
		if ( rInfo == null) return;

		// Each number is parsed on its own, so one bad field leaves only that value unchanged: a
		// move cost of "x" fails Double.valueOf while BPV, designator and turn offset are still
		// stored. A bad BPV is dropped silently; the other two print a stack trace.
		try {
			rInfo.setBpvCost(Integer.valueOf(bpvCost.getText().trim()));
		}
		catch (Throwable t) {}
		rInfo.setDesignator(designator.getText());
		
		try {
			// Integer.valueOf rejects decimals, so an offset of 1.5 leaves the stored value as it
			// was.
			rInfo.setTurnMoveOffset(Integer.valueOf(turnModeOffset.getText().trim()));
		}
		catch ( Throwable t) {
			t.printStackTrace();
		}
		try {
			rInfo.setMoveCost(Double.valueOf(moveCost.getText().trim()));
		}
		catch ( Throwable t) {
			t.printStackTrace();
		}
		
    }
    
	/************************************************************************
	* fillRefitInfo
	************************************************************************/
    public void fillRefitInfo()
    {
    	// Records which refit the fields now belong to, so the next saveRefitInfo writes them back
    	// there.
    	prevValue = (String ) refitList.getSelectedItem();
		SSD.RefitInfo rInfo = tool.getRefitInfo(prevValue);
		// With no record for the name, BPV and designator are cleared and all four fields are
		// locked; move cost and turn offset keep their text.
		if ( rInfo == null) {
			bpvCost.setText("");
			designator.setText("");
			bpvCost.setEditable(false);
			designator.setEditable(false);
			moveCost.setEditable(false);
			turnModeOffset.setEditable(false);
			return;
			
		}
		bpvCost.setText("" + rInfo.getBpvCost());
		designator.setText( rInfo.getDesignator());
		moveCost.setText("" + rInfo.getMoveCost());
		turnModeOffset.setText("" + rInfo.getTurnModeOffset());
		
		bpvCost.setEditable(true);
  		designator.setEditable(true);
		moveCost.setEditable(true);
		turnModeOffset.setEditable(true);
    }
    
	/************************************************************************
	* getSelectedRefit
	************************************************************************/
    public int getSelectedRefit()
    {
        // Returns the combo index, so 0 is the base entry and tool refit k is at k+1; -1 when
        // nothing is selected.
        return refitList.getSelectedIndex();
    }

	
	/************************************************************************
	* isRaceBasedRefit
	************************************************************************/
    public boolean isRaceBasedRefit()
    {
        return raceRefit.isSelected();
    }
    
	
	/************************************************************************
	* setRaceBasedRefit
	************************************************************************/
    public void setRaceBasedRefit( boolean b)
    {
        raceRefit.setSelected(b);
    }
    
	/************************************************************************
	* itemStateChanged
	************************************************************************/
    public void itemStateChanged( ItemEvent e)
    {
    	// Save must run before fill, since fillRefitInfo replaces prevValue and the field text.
    	// Item events come for both the deselected and the selected entry, so this runs twice per
    	// change; the second run writes back the values just loaded and reloads them.
    	saveRefitInfo();
        tool.setSelectedRefit( refitList.getSelectedIndex());
		fillRefitInfo();
    }
    
   
	class RefListMonitor  extends WindowAdapter {
	   public void windowClosing(WindowEvent e)
	    {
	    	savePosition();
	    	// Bounds are saved before hiding so the next restore sees them; hide keeps the dialog
	    	// alive for reuse.
	    	hide();
	    }
	}
	/************************************************************************
	* setListOfRefits
	************************************************************************/
    public void setListOfRefits( String[] refits)
    {
    	// The array replaces all entries; ondelete and onrename treat its first entry as the base,
    	// and an empty array makes setSelectedIndex(0) throw IllegalArgumentException.
    	refitList.setModel(new DefaultComboBoxModel(refits));
        refitList.setSelectedIndex(0);
        // The new list fires no selection change, so the fields of the previous ship are cleared here.
        fillRefitInfo();
    }
    
	/************************************************************************
	* savePosition
	************************************************************************/
    public void savePosition()
    {
        // Same key as restoreWindowBounds in the constructor.
        Util.saveWindowBounds(this, "SSDDefinitionToolWin.RefitList");
   }
   
}
