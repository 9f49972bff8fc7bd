package gub.plugins.game.sfb;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class PanelManagementDlg extends JDialog implements ActionListener 
                           ,TableModelListener {
    
    /**
     * Action command for resetting the dialog.
     */
    public static final String ACTION_RESET = "ACTION_RESET";

    /**
     * True unless the "OK" button was clicked.
     */
    private boolean cancelled = true;
    /**
     * SSD for the current ship.
     */
    SSD ssd;
    /**
     * Current ship.
     */
    GamePieceAttributes attribs;
    /**
     * Current panel level for the ship.
     */
    int currentLevel = 0;
    /**
     * Combo box for selecting the panel level.
     */
    JComboBox panelLevel;
    /**
     * True if we are processing a reset operation.
     */
    boolean processReset = false;
    /**
     * Working copy of the ship's panel groups data.
     */
    PaPanelUtil.PanelGroup[] panelGroups;

    /**
     * This is one row of the dialog per ship panel group. panelGroup points into the working
     * panelGroups array, and model covers the panels from the group's start panel to its end
     * panel.
     */
    class PanelGroup {
        public String name;
        public JTable table;
        public JComboBox onOff; 
        PaPanelUtil.PanelGroup panelGroup;
        public PaPanelDamageModel model;
    }
    
    /**
     * Holds PanelGroup entries in the same order as panelGroups.
     */
    Vector groups = new Vector();

    JTextField energyReleased = new JTextField(5);
    SFBPlugin plugin;

    /**
     * Constructor.
     * @param frame Parent frame of this dialog.
     * @param attribs Data for the ship this dialog will allow configuring.
     * @param plugin Game Plugin for this game.
     */
    public PanelManagementDlg(Frame frame, GamePieceAttributes attribs, 
                              SFBPlugin plugin) {
        // The dialog is modal, so a caller's setVisible returns only after dispose. wasCancelled
        // is read after that.
        super(frame, "PA Panel Management", true);
        ssd = (SSD)attribs.getAttribute("SSD");
        this.attribs = attribs;
        this.plugin = plugin;
        init();
    }

    /**
     * Resets the data in the dialog. That is, return it to the state
     * it was when the dialog was created.
     */
    protected void reset()
    {
        // This guards the programmatic setSelectedIndex calls below. Without it, both item
        // listeners would run releaseEnergy during a reset and add to the released total. It must
        // be cleared again at the end.
        processReset = true;
        int levelNum = ((SFBShipGamePieceAttributes)attribs).getPanelLevel();
        
        int selected = 0;
        //Set the current overall panel level
        panelGroups = ((SFBShipGamePieceAttributes)attribs).getPanelGroupsCopy();
        currentLevel = 0;
        // Stored panel level 1 maps to level 6 at combo index 1, and 2 maps to 10 at index 2. Any
        // other value is treated as Off. PanelLevelSwitch uses the same mapping.
        if (levelNum == 1) {
            currentLevel = 6;
            selected=1;
        } else if (levelNum == 2 ) {
            currentLevel = 10;
            selected=2;
        }
        panelLevel.setSelectedIndex(selected);
        //Set the individual panel group levels
        for(int i=0;i<groups.size();i++) {
            PanelGroup group = (PanelGroup)groups.elementAt(i);
            // groups and panelGroups are parallel by index. The fresh copy needs at least as many
            // entries as groups, and each row is re-bound to it so later status changes land in
            // the new copy.
            group.panelGroup = panelGroups[i];
            group.model.reset();
            group.onOff.setSelectedIndex((group.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF)?0:1);
            int l = currentLevel;
            group.table.clearSelection();
            if ( group.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF ) {
                // An off group shows level 0 whatever the overall level is.
                l = 0;
            }
            group.model.setCurrentLevel(l);
        }
        // The released total counts only from the last reset.
        energyReleased.setText("0");
        processReset = false;
    }

    /**
     * Initializes the dialog.
     */
    public void init() {
        JPanel panelPanel = new JPanel();
        panelPanel.setLayout(new BoxLayout(panelPanel,BoxLayout.X_AXIS));
        String[] toggle = { "Off", "On" };
        String[] levels = { "Off", "Standard", "Reinforced" };
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panelPanel,BorderLayout.CENTER);
        //Create the working copy
        panelGroups = ((SFBShipGamePieceAttributes)attribs).getPanelGroupsCopy();
        
        //Create the overall panel level select box.
        panelLevel = new JComboBox(levels);
        panelLevel.addItemListener(new PanelLevelSwitch());
        Dimension tableSize = null;
        //Create the panel groups display
        for(int i=0;i<panelGroups.length;i++) {
            JPanel innerPanel = new JPanel(new BorderLayout());
            
            JPanel actionPanel = new JPanel(new BorderLayout());
            PanelGroup group = new PanelGroup();
            group.panelGroup = panelGroups[i];
            group.model = new PaPanelDamageModel(
                ssd, panelGroups[i].getStartPanel(), panelGroups[i].getEndPanel());
            
            group.table = new PaPanelTable(group.model);
            
            JScrollPane scroller = new JScrollPane(group.table);
            
            tableSize = group.table.getPreferredSize();
            group.table.setPreferredScrollableViewportSize(tableSize);
            
            group.onOff = new JComboBox(toggle);
            group.onOff.addItemListener(new OnOffSwitch(group));
            group.name = panelGroups[i].getName();
            JPanel damagePanel = new JPanel(new BorderLayout());
            JPanel wrapAction = new JPanel(new BorderLayout());
            JPanel wrapped = new JPanel(new BorderLayout());
            wrapped.add(new JLabel("Panel Status:",JLabel.LEFT),BorderLayout.WEST);
            wrapped.add(group.onOff,BorderLayout.CENTER);
            damagePanel.add(new JLabel(group.name,JLabel.LEFT),BorderLayout.WEST);
            wrapAction.add(damagePanel,BorderLayout.WEST);
            wrapAction.add(wrapped,BorderLayout.EAST);
            actionPanel.add(wrapAction,BorderLayout.CENTER);
            
            innerPanel.add(scroller,BorderLayout.CENTER);
            innerPanel.add(actionPanel,BorderLayout.NORTH);
            group.model.addTableModelListener(this);
            JPanel surroundingPanel = new JPanel();
            surroundingPanel.setLayout(new BorderLayout());
            surroundingPanel.add(innerPanel,BorderLayout.NORTH);
            surroundingPanel.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
            panelPanel.add(surroundingPanel);
            tableSize = group.table.getPreferredSize();
            group.table.setPreferredScrollableViewportSize(tableSize);
            groups.addElement(group);
        } 
        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(
            new BoxLayout(outerPanel,BoxLayout.Y_AXIS));
     
        JPanel panel = new JPanel(new BorderLayout());
        JPanel topPanel = new JPanel(new BorderLayout());
        panel.add(panelLevel,BorderLayout.WEST);
        
        
        topPanel.add(new JLabel("Panel Level : ",JLabel.LEFT),BorderLayout.WEST);    
        topPanel.add(panel,BorderLayout.CENTER);
     
        outerPanel.add(topPanel);

        panel = new JPanel(new BorderLayout());
        topPanel = new JPanel(new BorderLayout());
        panel.add(energyReleased,BorderLayout.WEST);
        topPanel.add(new JLabel("Energy Released : ",JLabel.LEFT),BorderLayout.WEST);    
        topPanel.add(panel,BorderLayout.CENTER);
        
        outerPanel.add(topPanel);
        
        panel = new JPanel();
        JButton btn = new JButton("OK");
        btn.setActionCommand("OK");
        btn.addActionListener(this);
        btn.setDefaultCapable(true);
        getRootPane().setDefaultButton(btn);
        panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalGlue());
        panel.add(btn);
        panel.add(Box.createHorizontalGlue());
        
        btn = new JButton("Reset");
        btn.setActionCommand(ACTION_RESET);
        btn.addActionListener(this);
        panel.add(btn);
        panel.add(Box.createHorizontalGlue());
        
        btn = new JButton("Cancel");
        btn.setActionCommand("CANCEL");
        btn.addActionListener(this);
        panel.add(btn);
        panel.add(Box.createHorizontalGlue());
        
        outerPanel.add(panel);
        
        getContentPane().add(outerPanel,BorderLayout.SOUTH);    
        
        // This runs last because it needs panelLevel, every group row and energyReleased to exist
        // already.
        reset();

        setSize(300,200);
    }

    /**
     * Key listener that selects a field automatically when they are navigated
     * to.
     */
    class FieldSelect extends KeyAdapter {
        JTable table;
        
        /**
         * Creates a Key Adapter to affect the text in a table.
         * @param table Table to monitor.
         */
        public FieldSelect(JTable table) {
            this.table = table;
        }
        
        /**
         * Called when a key is released. Used to know when the user changes
         * cell values.
         * @param keyEvent Key event that triggered this event.
         */
        public void keyReleased(KeyEvent keyEvent) {
            // Enter is handled here as well as the navigation keys. The editor is cast to
            // JTextField, and only an existing editor gets its text selected.
            if (keyEvent.getKeyCode() == KeyEvent.VK_UP || 
                keyEvent.getKeyCode() == KeyEvent.VK_DOWN ||
                keyEvent.getKeyCode() == KeyEvent.VK_LEFT ||
                keyEvent.getKeyCode() == KeyEvent.VK_RIGHT || 
                keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP || 
                keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN ||
                keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                table.editCellAt(table.getSelectedRow(),
                                 table.getSelectedColumn());
                JTextField jt = (JTextField)table.getEditorComponent();
                if (jt != null) {
                    jt.selectAll();
                }
            }
        }
        
    }

    /**
     * Returns an indicator that the action was cancelled (anything other
     * than clicking the "OK" button.
     * @return Returns true when the dialog was cancelled by whatever 
     * means. Returns false if the "OK" button was clicked.
     */
    public boolean wasCancelled() {
        return cancelled;
    }

    /**
     * Called when an action is performed by the user in this dialog.
     * @param e Event by which the actin was initiated. Used to determine
     * what user action was performed.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("OK")) {
            //The field editor doesn't update its model until it loses focus
            //or you hit Enter.
            for(int i=0;i<groups.size();i++) {
                PanelGroup group = (PanelGroup)groups.elementAt(i);
                // This assumes the table's editor is a JTextField. The pending text is written to
                // the model at the selected cell before the dialog closes.
                JTextField jt = (JTextField)group.table.getEditorComponent();
                if (jt != null) {
                    group.table.getModel().setValueAt(jt.getText(),
                      group.table.getSelectedRow(),
                      group.table.getSelectedColumn());
                }
                group = null;
            }
            
            // This is set before the deferred close so that wasCancelled reports false once the
            // modal dialog returns. Closing runs on a later event so that the edits committed
            // above are already in the models.
            cancelled = false;
            SwingUtilities.invokeLater(new DisposeWindow());
        } else if (e.getActionCommand().equals("CANCEL")) {
            // The working copy is dropped, and neither the ship nor the plugin hears about the
            // changes.
            dispose();
        }
        else if(e.getActionCommand().equals(ACTION_RESET)){
            reset();
        }
    }

    /**
     * Clears all energy based on the current power level settings.
     * @return Returns the total amount of energy that is released.
     */
    protected int releaseEnergy()
    {
        int released = 0;
        //Loop through every power box group
        for(int i=0;i<groups.size();i++) {
            PanelGroup group = (PanelGroup)groups.elementAt(i);
            PaPanelUtil.Panel[] panels = group.model.getPanelAllocation();
            int level = currentLevel;
            int groupReleased = 0;
            group.table.clearSelection();
            //If the group is off, set the level to 0
            if (group.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF) {
                level = 0;
            }
            for(int j=0;j<panels.length;j++) {
                //If the degradation + energy is greater than the level 
                //allowed, release some energy.
                if ( ((panels[j].getDegradation()+panels[j].getEnergy()) > 
                      level) ) {
                    if ( panels[j].getDegradation() >= level ) {
                        //Release all energy in an area with greater damage
                        //than allowed.
                        groupReleased += panels[j].getEnergy();
                        panels[j].setEnergy(0);
                    } else {
                        //Leave enough energy in the panel for what is 
                        //allowed.
                        int removed =
                              panels[j].getDegradation()+panels[j].getEnergy()
                            - level;
                        groupReleased+=removed;
                        panels[j].setEnergy(panels[j].getEnergy()-removed);
                    }
                }
            }
            //Put released energy back into panels still below the allowed
            //level, preferring empty panels, then the least filled ones.
            while( groupReleased > 0 ) {
                int min = -1;
                int select = -1;
                for(int i1=0;i1<panels.length;i1++) { 
                    if ( (panels[i1].getDegradation() + 
                          panels[i1].getEnergy())<level ) {
                        if ( (panels[i1].getDegradation() + 
                              panels[i1].getEnergy()) != 0 ) {//<-- avoid 'free' energy
                            if ( select == -1 || (panels[i1].getDegradation() +
                                 panels[i1].getEnergy())< min ) {
                                min = (panels[i1].getDegradation() + 
                                panels[i1].getEnergy());
                                select = i1;
                            }
                        } else {
                            select = i1;
                            break;
                        }
                    }
                }
                if ( select == -1 ) {
                    break;
                }
                panels[select].incrementEnergy();
                groupReleased--;
                // Fired once per unit moved, so the table repaints as each panel's energy changes.
                group.model.fireTableDataChanged();
            }
            // Only energy that found no room inside its own group is reported. Energy moved
            // between panels of the same group is not counted.
            released += groupReleased;
        }
        invalidate();
        repaint();
        return released;
    }

    /**
     * Adds to the total energy released.
     * @param energy Amount to add to the current display.
     */
    public void addReleasedEnergy(int energy) {
        int startEnergy = 0;
        try {
            // Text that does not parse counts as 0. For example, a field showing "3" plus energy 4
            // becomes "7".
            startEnergy = Integer.valueOf(energyReleased.getText());
        } catch (Throwable t) { }
        energyReleased.setText(""+(energy+startEnergy));
    }

    /**
     * Closes this dialog. This will send all necessary messages and update
     * the ship's attributes.
     */
    class DisposeWindow implements Runnable {
        public void run() {
            boolean changed = false;
            String prevStatus = "";
            // The previous level is read before setPanelLevel below overwrites it. A level outside
            // 0 to 2 leaves prevStatus empty.
            if (((SFBShipGamePieceAttributes)attribs).getPanelLevel() == 0 ) {
                prevStatus = "Off";
            } else if (((SFBShipGamePieceAttributes)attribs).getPanelLevel() == 1 ){
                prevStatus = "Standard";
            } else if (((SFBShipGamePieceAttributes)attribs).getPanelLevel()== 2 ) {
                prevStatus = "Reinforced";
            }
            if ( panelLevel.getSelectedIndex() == 0 ) {
                ((SFBShipGamePieceAttributes)attribs).setPanelLevel(0);
                plugin.sendMessage("PA Panel Level = Off (was "+prevStatus+")",
                                   "Damage Allocation");
            } else if ( panelLevel.getSelectedIndex() == 1 ) {
                ((SFBShipGamePieceAttributes)attribs).setPanelLevel(1);
                plugin.sendMessage("PA Panel Level = Standard (was "+prevStatus+")",
                                   "Damage Allocation");
            } else if ( panelLevel.getSelectedIndex() == 2 ) {
                ((SFBShipGamePieceAttributes)attribs).setPanelLevel(2);
                plugin.sendMessage("PA Panel Level = Reinforced (was "+prevStatus+")",
                                   "Damage Allocation");
            }
            for(int i=0;i<groups.size();i++) {
                PanelGroup group = (PanelGroup)groups.elementAt(i);
                StringBuffer before = new StringBuffer();
                StringBuffer after = new StringBuffer();
                int beforeEnergy = 0;
                int beforeDeg = 0;
                int afterEnergy = 0;
                int afterDeg = 0;
                plugin.sendMessage(group.name + " Panels "+
                  "(Status = " + (group.panelGroup.getStatus() == PaPanelUtil.PANEL_ON?"On":"Off")+
                  ") : ", "Damage Allocation");
                PaPanelUtil.Panel[] panels = group.model.getPanelAllocation();
                for(int j=0;j<panels.length;j++) {
                    if ( j!= 0 )  {
                        before.append(",");
                        after.append(",");
                    }
                    before.append(panels[j].getStartingString());
                    after.append(panels[j].toString());
                    beforeEnergy += panels[j].getStartingEnergy();
                    beforeDeg += panels[j].getStartingDegradation();
                    afterEnergy += panels[j].getEnergy();
                    afterDeg += panels[j].getDegradation();
                }
                // This is called for every group regardless of earlier results. The SSD change
                // event goes out only if at least one call reports a change.
                boolean result = PaPanelUtil.setPanelDegradation(ssd,
                  group.model.getStartPanel(), panels);
                changed = result || changed;
                // Each summary ends with totals. For example, "= 12e/3d" means 12 energy and 3
                // degradation over the group's panels.
                plugin.sendMessage("Before " + before.toString() + 
                  " = "+beforeEnergy+"e/"+beforeDeg+"d", 
                  "Damage Allocation");
                plugin.sendMessage("After " + after.toString() + 
                  " = "+afterEnergy+"e/"+afterDeg+"d", 
                  "Damage Allocation");
                group = null;
            }
            plugin.sendMessage("Energy Released = " + energyReleased.getText(), 
                               "Damage Allocation");
            if ( changed ) {
                attribs.firePieceChangeEvent("SSD");
            }
            ((SFBShipGamePieceAttributes)attribs).setPanelGroups(panelGroups);
            attribs.firePieceChangeEvent("pa_panel");
            dispose();
        }
    }


    public void tableChanged(TableModelEvent e) {}

    /**
     * Allocates energy based on the selected power level.
     */
    class PanelLevelSwitch implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // A combo fires both DESELECTED and SELECTED, so acting only on SELECTED runs the
            // release once per change.
            if (e.getStateChange() == ItemEvent.SELECTED &&
                !processReset ) {
                int selected = ((JComboBox)e.getSource()).getSelectedIndex();
                if (selected == 0) {
                    currentLevel = 0;
                } else if ( selected == 1 ) {
                    currentLevel = 6;
                } else if ( selected == 2 ) {
                    currentLevel = 10;
                } 
                for(int i=0;i<groups.size();i++) {
                    PanelGroup group = (PanelGroup)groups.elementAt(i);
                    int l = currentLevel;
                    
                    group.table.clearSelection();
                    // Off groups stay at level 0 whatever the overall selection is.
                    if ( group.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF ) {
                        l = 0;
                    }
                    group.model.setCurrentLevel(l);
                }
                System.out.println("currentLevel = " + currentLevel);
                // Every change of level releases energy again and adds the result to the running
                // total.
                addReleasedEnergy(releaseEnergy());
            }
        }
    }

    /**
     * Allocates energy based on the state of the power on a power group.
     */
    class OnOffSwitch implements ItemListener {
        PanelGroup group;
        
        public OnOffSwitch( PanelGroup group ) {    
            super();
            this.group = group;
        }
        
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED &&
                !processReset) {
                // Index 0 ("Off") stores status 0, and "On" stores 1. This writes into the working
                // panelGroups entry, which releaseEnergy and DisposeWindow read.
                group.panelGroup.setStatus((((JComboBox)e.getSource())
                                              .getSelectedIndex() == 0)
                                            ?0:1);
                // Turning a group on uses the current overall level, and turning it off uses 0.
                group.model.setCurrentLevel(group.panelGroup.getStatus() == PaPanelUtil.PANEL_ON 
                                            ?currentLevel:0);
                System.out.println("switch = " + 
                  ((JComboBox)e.getSource()).getSelectedIndex());
                addReleasedEnergy(releaseEnergy());
            }
        }
    }

    /**
     * Panel Table for selecting the energy levels allocated to a power group.
     */
    class PaPanelTable extends JTable {
 
        public PaPanelTable(TableModel model) {
            super(model);
            setCellEditor();
        }
 
        public void setCellEditor() {
            // This resolves to the no-argument FieldSelect nested in this table.
            addKeyListener(new FieldSelect());
        }
        
        /**
         * Every change of selection starts editing the newly selected cell and selects its text,
         * so typing replaces the value rather than appending to it.
         */
        public void valueChanged(ListSelectionEvent e) {
            super.valueChanged(e);
            editCellAt(getSelectedRow(),getSelectedColumn());
            JTextField jt = (JTextField)getEditorComponent();
            if (jt != null) {
                jt.selectAll();
            }
        }
        
        /**
         * Key listener that selects a field automatically when they are navigated
         * to.
         */
        class FieldSelect extends KeyAdapter {
            /**
             * Called when a key is released. Used to know when the user changes
             * cell values.
             * @param keyEvent Key event that triggered this event.
             */
            public void keyReleased(KeyEvent keyEvent) {
                // Navigation keys move the selection first. On release, editing restarts on the
                // new cell with its text selected. The cast assumes a JTextField editor.
                if (keyEvent.getKeyCode() == KeyEvent.VK_UP || 
                    keyEvent.getKeyCode() == KeyEvent.VK_DOWN ||
                    keyEvent.getKeyCode() == KeyEvent.VK_RIGHT || 
                    keyEvent.getKeyCode() == KeyEvent.VK_LEFT || 
                    keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP ||  
                    keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN ) {
                    editCellAt(getSelectedRow(),getSelectedColumn());
                    JTextField jt = (JTextField)getEditorComponent();
                    if (jt != null) {
                        jt.selectAll();
                    }
                }
            }
            
        }
    }
}
