/*
 * Edits one EafDefinition: its type and two lists of line names, one for weapon lines and one for
 * non-weapon lines. Names are typed into a text field or copied into it by picking from a combo
 * filled with the system box labels of the SSD given to setSSD. The add buttons put the text into
 * the matching list model and, only if it was not already there, into the definition; the remove
 * button deletes the selected names from whichever list last had focus. Every button does nothing
 * until setEafDefinition supplies a definition, and setEafDefinition reloads the lists and type
 * from it.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.EafDefinition;
import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/***************************************************************************
* Panel with JButtons
***************************************************************************/
public class EafLinesPanel extends JPanel implements ActionListener, ItemListener, FocusListener
{
	/**
	 * Action commands that actionPerformed compares against to tell the three buttons apart.
	 */
	public static final String ADD_WEAPON = "ADD_WEAPON";
    public static final String ADD_NON_WEAPON = "ADD_NON_WEAPON";
    public static final String DELETE_FROM_LIST = "DELETE_FROM_LIST";
	/**
	 * Array position is the stored type value: selecting entry k stores k through setEafType, and
	 * getEafType is used directly as an index, so the order must match the stored values.
	 */
	public static final String types[] = { 
			"Standard",
			"Tournament",
			"Andromedan",
			"PF",
			"Orion 2 Engine",
			"Orion 3 Engine",
            "MWP",
            "Ground Base",
            "Base",
            "Interceptor",
            "Pallet/Module",
            "Non Weapon Pallet/Module",
	};
	
    /**
     * Source of the labels in boxList; while null the combo stays empty.
     */
    SSD ssd;
    /**
     * Definition being edited; list and type changes are written straight into it, and while it is
     * null every button is ignored.
     */
    EafDefinition eafDef;
	JTextField nameToBeAdded;
	JComboBox boxList;
	JList weaponList;
	JList nonWeaponList;
    /**
     * Single remove button whose caption follows the focused list.
     */
    JButton listBtn;
    /**
     * Last list to gain focus, null until one does; it is kept after focus leaves, since clicking
     * the remove button takes focus from the list before the action runs.
     */
    JList currentListFocus;
    JComboBox eafType;
    
	/************************************************************************
	* EafLinesPanel
	************************************************************************/
	public EafLinesPanel()
	{
		super();
		init();
	}

	/************************************************************************
	* init
	************************************************************************/	
	protected void init()
	{
		// Layout: at the top, a row holding a column with the name field, box combo and type
		// selector beside a column with the two add buttons; in the center, the two lists with the
		// remove button between them.
		JPanel outerPanel = new JPanel();
		JPanel panel = new JPanel();
		JPanel tPanel = new JPanel();
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.X_AXIS));
		tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.X_AXIS));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// Add a label, a Combo and a text field to the panel
		nameToBeAdded = new JTextField(10);
		JLabel label = new JLabel("Eaf Line: ");
        label.setDisplayedMnemonic('E');
        label.setLabelFor(nameToBeAdded);
		tPanel.add(label);
		tPanel.add(nameToBeAdded);
		panel.add(tPanel);

		boxList = new JComboBox();
		// Picking a box copies its label into nameToBeAdded through itemStateChanged.
		boxList.addItemListener(this);
		panel.add(boxList);
		outerPanel.add(panel);

        // Add the Type
        eafType = new JComboBox( types);
        eafType.addItemListener(this);
        tPanel = new JPanel( new BorderLayout());
        label = new JLabel("Type: ");
        label.setDisplayedMnemonic('T');
        label.setLabelFor(eafType);
        tPanel.add( label, BorderLayout.WEST);
        tPanel.add( eafType, BorderLayout.CENTER);
        // panel is still the left column here, so the type row sits under the box combo.
        panel.add( tPanel);
        
		// Add the buttons.
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JButton btn = new JButton("Add Weapon Line");
		btn.setActionCommand(ADD_WEAPON);
        btn.setMnemonic('W');
		btn.addActionListener(this);
		panel.add(btn);
        
		btn = new JButton("Add Non-Weapon Line");
		btn.setActionCommand(ADD_NON_WEAPON);
        btn.setMnemonic('N');
		btn.addActionListener(this);
		panel.add(btn);
		outerPanel.add(panel);


		// Add the outer to the main panel.
		setLayout(new BorderLayout());
		add(outerPanel, BorderLayout.NORTH);
 
		// Create the list window with two lists
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		tPanel = new JPanel();
		tPanel.setLayout( new BorderLayout());
		label = new JLabel("Weapon Line(s): ");
		tPanel.add( label, BorderLayout.NORTH);
		// The header entry stays only until the first updateLineLists clears the model; the
		// buttons ignore it while no definition is set.
		weaponList = new JList( new DefaultListModel());
		(( DefaultListModel) weaponList.getModel()).addElement("---Weapon Line(s)---");
		// Focus tracking is what decides which list the remove button acts on.
		weaponList.addFocusListener(this);
		tPanel.add( new JScrollPane(weaponList), BorderLayout.CENTER);
		panel.add( tPanel);
        // Alt+A moves focus to the weapon list and so also retargets the remove button.
        label.setDisplayedMnemonic('A');
        label.setLabelFor(weaponList);
		
		listBtn = new JButton( "Remove From");
		listBtn.setActionCommand(DELETE_FROM_LIST);
        listBtn.setMnemonic('R');
		listBtn.addActionListener(this);
		panel.add(listBtn);

		tPanel = new JPanel();
		tPanel.setLayout( new BorderLayout());
		label = new JLabel("Non Weapon Line(s): ");
		tPanel.add( label, BorderLayout.NORTH);
		nonWeaponList = new JList( new DefaultListModel());
		nonWeaponList.addFocusListener(this);
		(( DefaultListModel) nonWeaponList.getModel()).addElement("---Non Weapon Line(s)---");
		tPanel.add( new JScrollPane(nonWeaponList), BorderLayout.CENTER);
		panel.add( tPanel);
        label.setDisplayedMnemonic('O');
        label.setLabelFor(nonWeaponList);

		add(panel, BorderLayout.CENTER); 
	}

	/************************************************************************
	* setSSD
	************************************************************************/
	public void setSSD( SSD ssd)
	{
		this.ssd = ssd;
        // The combo is refilled at once, and a null SSD just empties it.
        updateBoxList();
	}
    
    /************************************************************************
	* getSSD
	************************************************************************/
	public SSD getSSD()
	{
		return ssd;
	}
    
    /************************************************************************
	* setEafDefinition
	************************************************************************/
	public void setEafDefinition( EafDefinition eaf)
	{
		this.eafDef = eaf;
        // Lists and type are reloaded from the new definition right away.
        updateLineLists();
	}
    /************************************************************************
	* getEafDefinition
	************************************************************************/
	public EafDefinition getEafDefinition()
	{
		return eafDef;
	}
    
	/************************************************************************
	* updateBoxList
	************************************************************************/
	public void updateBoxList()
	{
        // Items are cleared before the null checks so a missing SSD or summary leaves an empty
        // combo rather than stale labels. The first label added to the empty combo becomes
        // selected, which fires itemStateChanged and copies it into nameToBeAdded.
        boxList.removeAllItems();
        
		if ( ssd == null) return;
		
		SSD.SystemBoxSummary[] boxes = ssd.createBoxSummary(SSD.SYSTEM_SUMMARY);
		if ( boxes == null) return;
		
		for (int i = 0; i < boxes.length; i++) {
			boxList.addItem( boxes[i].getLabel());
		}
	}

    
	/************************************************************************
	* updateLineLists
	************************************************************************/
    public void updateLineLists()
    {
        // With no definition both lists lose their headers too and the type returns to entry 0;
        // any item event this fires is ignored because itemStateChanged checks eafDef.
        if ( eafDef == null) {
            (( DefaultListModel) weaponList.getModel()).removeAllElements();
            (( DefaultListModel) nonWeaponList.getModel()).removeAllElements();
            eafType.setSelectedIndex(0);
            return;
        }
        updateList(( DefaultListModel) weaponList.getModel(), eafDef.getWeaponLines());
        updateList(( DefaultListModel) nonWeaponList.getModel(), eafDef.getNonWeaponLines());
        // The stored type is used as the combo index, so a value past the end of types makes
        // JComboBox throw IllegalArgumentException; the item event this may fire writes the same
        // value back through setEafType.
        eafType.setSelectedIndex(eafDef.getEafType());
    }
    
	/************************************************************************
	* updateList
	************************************************************************/
    protected void updateList( DefaultListModel model, Vector vec)
    {
    	// The model gets the vector's elements in order, replacing what it held, and a null vector
    	// leaves it empty. The vector itself is not kept, so later edits reach the definition only
    	// through the add and remove methods.
    	model.removeAllElements();
        if ( vec == null) return;
            
        for (int i = 0; i < vec.size(); i++)
            model.addElement( vec.elementAt(i));
    }
    
	/************************************************************************
	* addToWeaponList
	************************************************************************/
    protected void addToWeaponList( String str)
    {
        // The definition changes only when the model accepted the name, so a rejected duplicate
        // never reaches it.
        if ( addToList(( DefaultListModel) weaponList.getModel(), str))
            eafDef.addWeaponLine(str);
    }
    
	/************************************************************************
	* addToNonWeaponList
	************************************************************************/
    protected void addToNonWeaponList( String str)
    {
        if ( addToList(( DefaultListModel) nonWeaponList.getModel(), str))
            eafDef.addNonWeaponLine(str);
    }
    
	/************************************************************************
	* addToList
	************************************************************************/
    protected boolean addToList( DefaultListModel model, String str)
    {
        // contains compares with equals, so "X" added twice is refused with a message and false;
        // an empty name is not refused.
        if ( model.contains(str)) {
            JOptionPane.showMessageDialog(this, str + " has already been added to the lines.");
            return false;
        }
        
        model.addElement(str);
        return true;
    }
    
	/************************************************************************
	* removeFromWeaponList
	************************************************************************/
    protected void removeFromWeaponList( String str)
    {
        // The definition is told only when the name was actually in the model.
        if ( removeFromList(( DefaultListModel) weaponList.getModel(), str))
            eafDef.removeWeaponLine(str);
    }
    
	/************************************************************************
	* removeFromNonWeaponList
	************************************************************************/
    protected void removeFromNonWeaponList( String str)
    {
        if ( removeFromList(( DefaultListModel) nonWeaponList.getModel(), str))
            eafDef.removeNonWeaponLine(str);
    }
    
	/************************************************************************
	* removeFromList
	************************************************************************/
    protected boolean removeFromList( DefaultListModel model, String str)
    {
        // Mirror of addToList: a missing name shows a message and returns false.
        if ( !model.contains(str)) {
            JOptionPane.showMessageDialog(this, str + " does not exist in the lines");
            return false;
        }
        
        model.removeElement(str);
        return true;
    }
    
	/************************************************************************
	 * focusGained
	 ************************************************************************/
	public void focusGained( FocusEvent e)
	{
        // Only the caption depends on which list it is; the cast below holds because this listener
        // is registered only on the two lists.
        if ( e.getComponent() == weaponList)
            listBtn.setText("Remove Weapon");
        else if ( e.getComponent() == nonWeaponList)
            listBtn.setText("Remove Non-Weapon");
            
        currentListFocus = ( JList) e.getComponent();
	}
    
  	/************************************************************************
	 * focusLost
	 ************************************************************************/
	public void focusLost( FocusEvent e)
	{
	}
    
	/************************************************************************
	 * itemStateChanged
	 ************************************************************************/
	public void itemStateChanged(ItemEvent e)
	{
		// Only SELECTED events count, so the DESELECTED event of a change does nothing.
		if ((e.getStateChange() == ItemEvent.SELECTED) && (e.getSource() == boxList)) {
			nameToBeAdded.setText( ( String) boxList.getSelectedItem());
        }
        else if ((e.getStateChange() == ItemEvent.SELECTED) && (e.getSource() == eafType) && (eafDef != null)) {
            // Type changes reach the definition only when one is set; otherwise the selection is
            // just shown.
            eafDef.setEafType( eafType.getSelectedIndex());
        }
	}

	/************************************************************************
	 * actionPerformed
	 ************************************************************************/
	public void actionPerformed(ActionEvent e)
	{        
        // Without a definition there is nowhere to store lines, so all three buttons do nothing.
        if ( eafDef == null) return;
         if ( e.getActionCommand().equals(ADD_WEAPON)) {
            addToWeaponList(nameToBeAdded.getText()); 
        }
        else if ( e.getActionCommand().equals(ADD_NON_WEAPON)) {
            addToNonWeaponList(nameToBeAdded.getText()); 
        }
        else if ( e.getActionCommand().equals(DELETE_FROM_LIST)) {
            // No list has had focus yet, so there is nothing to remove from.
            if ( currentListFocus == null)
                return;
            
            // The selected values arrive as an array before removal starts, so deleting from the
            // model inside the loop does not disturb it; with nothing selected the loop does not
            // run.
            Object[] obj = currentListFocus.getSelectedValues();
            if ( obj == null) return;
            
            for (int i = 0; i < obj.length; i++) {
                // Any list other than weaponList is treated as the non-weapon list.
                if ( currentListFocus == weaponList)
                    removeFromWeaponList(( String) obj[i]);
                else
                    removeFromNonWeaponList(( String) obj[i]);
            }
        }
	}
}
