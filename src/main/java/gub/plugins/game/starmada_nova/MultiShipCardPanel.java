/*
 * Shows one tab per ship piece, each tab a ShipPanel with an attribute table above a scrollable
 * ship card. Above the tabs sit a Fleet View button, an action combo and a Go button. addPiece and
 * removePiece keep tab i and shipCardComps entry i on the same ship, and index lookups depend on
 * that. Pieces are found by label for select and remove but by ID for update. Go runs the combo's
 * selected action on the selected tab's card, and several actions swap the combo's list for a
 * follow-up list and later back. disableNotification silences stateChanged while tabs are added or
 * selected from code.
 */
package gub.plugins.game.starmada_nova;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.SingleRowGamePieceAttributesTableModel;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;
import gub.plugins.game.starmada_nova.shipcard.ShipCardImagePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.sgbeal.ui.UIUtils;

public class MultiShipCardPanel extends JPanel implements ActionListener, ChangeListener, MultiPiecePanel {

    private static final String GO_BUTTON = "go_button";
    
    private static final String ACTION_RELOAD_SSD = "Reload Ship Card";
    private static final String ACTION_ALLOC_DAMAGE = "Allocate Damage";
    private static final String ACTION_UNDO_DAMAGE = "Undo Damage";
    private static final String ACTION_START_EDIT_SHIP = "Start Edit Ship";
    private static final String ACTION_STOP_EDIT_SHIP = "Stop Edit Ship";
    private static final String ACTION_ASSIGN_GUARDS = "Assign Guards";
    private static final String ACTION_COMMIT_ASSIGN_GUARDS = "Commit Guard Assignment";
    private static final String ACTION_CANCEL_ASSIGN_GUARDS = "Cancel Guard Assignment";
    private static final String ACTION_HR_RAIDS = "H&R Raids";
    private static final String ACTION_ATTEMPT_HR_RAIDS = "Attempt H&R Raids";
    private static final String ACTION_CANCEL_HR_RAIDS = "Cancel H&R Raids";
    private static final String ACTION_VIEW_NOTES = "View Notes";
    private static final String ACTION_IMPORT = "Import";
    private static final String ACTION_EXPORT = "Export";
    private static final String ACTION_FLEET_VIEW = "Fleet View";
    
    
    /**
     * ownerActions and nonOwnerActions are the base lists; hrActions, guardsActions and
     * editActions are the follow-up lists that Go swaps in.
     */
    private static final String[] ownerActions = { ACTION_ALLOC_DAMAGE, ACTION_UNDO_DAMAGE, ACTION_START_EDIT_SHIP, ACTION_ASSIGN_GUARDS, ACTION_RELOAD_SSD, ACTION_IMPORT, ACTION_EXPORT, ACTION_VIEW_NOTES };
    private static final String[] nonOwnerActions = { ACTION_HR_RAIDS, ACTION_RELOAD_SSD, ACTION_EXPORT, ACTION_VIEW_NOTES };
    private static final String[] hrActions = { ACTION_ATTEMPT_HR_RAIDS, ACTION_CANCEL_HR_RAIDS };
    private static final String[] guardsActions = { ACTION_COMMIT_ASSIGN_GUARDS, ACTION_CANCEL_ASSIGN_GUARDS };
    private static final String[] editActions = { ACTION_STOP_EDIT_SHIP };
    
    StarmadaGamePlugin plugin;
    JTabbedPane tabs;
    /**
     * Parallel to the tabs: entry i is the ship card shown in tab i.
     */
    List<ShipCardImagePanel> shipCardComps = new ArrayList<ShipCardImagePanel>();
    JButton goButton = new JButton("Go!!");
    
    JComboBox actionList;
    
    int currentMode;
    
    /**
     * Set while tabs are changed from code so that stateChanged ignores the selection events this
     * causes.
     */
    boolean disableNotification;
    
    /**
     * ownShips picks the base action list: the owner list for one's own ships, the non-owner list
     * otherwise.
     */
    public MultiShipCardPanel(StarmadaGamePlugin plugin, boolean ownShips) {
        super();
        this.plugin = plugin;
        tabs = new JTabbedPane();
        tabs.addChangeListener(this);
        
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
        if (ownShips) {
            actionList = new JComboBox(ownerActions);
        }
        else {
            actionList = new JComboBox(nonOwnerActions);
        }
        JPanel outerPanel = new JPanel();
        JPanel panel = new JPanel();
        JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
        goButton.setMnemonic('G');
        goButton.setActionCommand(GO_BUTTON);
        goButton.addActionListener(this);
        goButton.setMargin(new Insets(1,1,1,1));
        centerPanel.add(actionList);
        centerPanel.add(goButton);
        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        panel.add(centerPanel);
        outerPanel.setLayout(new BorderLayout());
        JButton btn = new JButton(ACTION_FLEET_VIEW);
        btn.setActionCommand(ACTION_FLEET_VIEW);
        btn.addActionListener(this);
        outerPanel.add(btn, BorderLayout.WEST);
        outerPanel.add(panel, BorderLayout.CENTER);
        add(outerPanel, BorderLayout.NORTH);
    }

    
    public int getNumOfPieces() {
        return tabs.getTabCount();
    }

    /**
     * The card is added to the list before its tab is added at the end of the pane, which keeps
     * both at the same index. The tab title is the piece's label, and a null piece is ignored.
     */
    public void addPiece(GamePieceAttributes attribs) {
        if (attribs == null) {
            return;
        }
        String shipName = attribs.getLabel();
        attribs.getPluginDir();
        
        ShipCardImagePanel shipCard = new ShipCardImagePanel(null);
        JComponent panel = new ShipPanel(plugin.getGameController(), attribs, shipCard);
        shipCardComps.add(shipCard);
        addTab(shipName, panel);
        shipCard.setGamePieceAttribute((StarmadaShipGamePieceAttributes)attribs);
    }

    /**
     * The first tab whose title equals the label is chosen. If none matches, i ends equal to the
     * tab count, and addPiece appends a tab at exactly that index, so selecting i selects the new
     * tab. The earlier flag value is restored even if selection throws.
     */
    public void selectPiece(GamePieceAttributes attribs) {
        if (attribs == null) {
            return;
        }
        String shipName = attribs.getLabel();
        int i=0;
        for (i=0; i<tabs.getTabCount(); i++) {
            String tabName = tabs.getTitleAt(i);
            if (shipName.equals(tabName)) {
                break;
            }
        }
        if (i>= tabs.getTabCount()) {
            addPiece(attribs);
        }
        if (tabs.getSelectedIndex() != i) {
            boolean wasDisabled = disableNotification;
            try {
                disableNotification = true;
                tabs.setSelectedIndex(i);
            }
            finally {
                disableNotification = wasDisabled;
            }
        }
    }
    
    /**
     * Matches by ID, not by label. Returns true only when no card had that ID and the piece was
     * appended as a new tab; in either case the card is given the new attributes.
     */
    public boolean updatePiece(GamePieceAttributes attribs) {
        if (attribs == null) {
            return false;
        }
        boolean added = false;
        ShipCardImagePanel comp = null;
        
        for (int i=0; i<shipCardComps.size(); i++) {
            GamePieceAttributes attrib = shipCardComps.get(i).getAttrs();
            if (attrib.getID().equals(attribs.getID())) {
                comp = shipCardComps.get(i);
                break;
            }
        }
        if (comp == null) {
            addPiece(attribs);
            comp = shipCardComps.get(shipCardComps.size()-1);
            added = true;
        }
        comp.setAttrs((StarmadaShipGamePieceAttributes)attribs);
        return added;
    }

    /**
     * Renames only the first tab titled fromShipName. When no title matches, every tab is retitled
     * from its card's current label.
     */
    public void renamePiece(String fromShipName, String toShipName) {
        if (fromShipName == null || toShipName == null) {
            return;
        }
        for (int i=0; i<tabs.getTabCount(); i++) {
            String tabName = tabs.getTitleAt(i);
            if (fromShipName.equals(tabName)) {
                tabs.setTitleAt(i, toShipName);
                return;
            }
        }
        
        updateAllTabs();
    }    
    
    
    /**
     * Relies on card i belonging to tab i; titles come from each card's attributes, not from the
     * passed names.
     */
    protected void updateAllTabs() {
        for (int i=0; i<shipCardComps.size(); i++) {
            GamePieceAttributes gp = shipCardComps.get(i).getAttrs();
            tabs.setTitleAt(i, gp.getLabel());
        }
    }


    
    /**
     * Removes the first tab whose title equals the label and the card at the same index; with no
     * match nothing changes.
     */
    public void removePiece(GamePieceAttributes attribs) {
        if (attribs == null) {
            return;
        }
        String shipName = attribs.getLabel();
        int i=0;
        for (i = 0; i<tabs.getTabCount(); i++) {
            String tabName = tabs.getTitleAt(i);
            if (shipName.equals(tabName)) {
                tabs.removeTabAt(i);
                shipCardComps.remove(i);
                return;
            }
        }        
    }


    /**
     * Fleet View works without any tab. Go returns early when nothing is selected, because
     * getSelectedIndex is then -1 and would not index shipCardComps.
     */
    public void actionPerformed(ActionEvent e) {
        if (ACTION_FLEET_VIEW.equals(e.getActionCommand())) {
            ((StarmadaGamePanel)plugin.getGamePanel()).showFleetView();
        }
        // For the Go button a tab must be selected, since getSelectedIndex is -1 when there are no
        // tabs.
        else if (GO_BUTTON.equals(e.getActionCommand())) {
            if (tabs.getSelectedIndex() < 0) {
                return;
            }
            tabs.getTitleAt(tabs.getSelectedIndex());
            ShipCardImagePanel comp = shipCardComps.get(tabs.getSelectedIndex());
            StarmadaShipGamePieceAttributes attribs = comp.getAttrs();
            
            // Reload removes the ship and appends it again, so it moves to the last tab with a new
            // card. The printed sizes are those of the card just removed.
            if (ACTION_RELOAD_SSD.equals(actionList.getSelectedItem())) {
                removePiece(attribs);
                addPiece(attribs);
                System.out.println("shipCard: size = " + comp.getSize());
                System.out.println("shipCard: size = " + comp.getMaximumSize());
            }
            else if (ACTION_UNDO_DAMAGE.equals(actionList.getSelectedItem()) ||
                    ACTION_ALLOC_DAMAGE.equals(actionList.getSelectedItem())) {
                // damage actions do nothing here
            }
            else if (ACTION_START_EDIT_SHIP.equals(actionList.getSelectedItem())) {
                // Editing replaces the whole list with the stop action, and stopping restores the
                // owner list, selecting its first entry each time.
                actionList.setModel(new DefaultComboBoxModel(editActions));
                actionList.setSelectedIndex(0);
            }
            else if (ACTION_STOP_EDIT_SHIP.equals(actionList.getSelectedItem())) {
                actionList.setModel(new DefaultComboBoxModel(ownerActions));
                actionList.setSelectedIndex(0);
            }
            else if (ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) ||
                    ACTION_HR_RAIDS.equals(actionList.getSelectedItem())) {
                // H&R raids switch to the attempt and cancel list and guard assignment to the
                // commit and cancel list; the base lists return in the branches below.
                if (ACTION_HR_RAIDS.equals(actionList.getSelectedItem())) {
                    actionList.setModel(new DefaultComboBoxModel(hrActions));
                }
                else {
                    actionList.setModel(new DefaultComboBoxModel(guardsActions));
                }
                actionList.setSelectedIndex(0);
            }
            else if (ACTION_CANCEL_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) ||
                    ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem()) ||
                    ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem())) {
                // Cancelling H&R raids returns to the non-owner list, and committing or cancelling
                // guards returns to the owner list.
                comp.repaint();
                if (ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem())) {
                    actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
                }
                else {
                    actionList.setModel(new DefaultComboBoxModel(ownerActions));
                }
                actionList.setSelectedIndex(0);
            }
            else if (ACTION_ATTEMPT_HR_RAIDS.equals(actionList.getSelectedItem())) {
                comp.repaint();
                // Attempting raids also ends the raid mode with the non-owner list.
                actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
                actionList.setSelectedIndex(0);
            }
        }
    }


    public void stateChanged(ChangeEvent e) {
        if (!disableNotification) {
            // The bounds check keeps the lookup inside shipCardComps when no tab is selected (-1)
            // or there are more tabs than cards.
            if (tabs.getSelectedIndex() < shipCardComps.size() && tabs.getSelectedIndex() >= 0) {
                shipCardComps.get(tabs.getSelectedIndex()).getAttrs();
            }
        }
        
    }
    
    /**
     * Adding a tab, above all the first, can change the selection and fire a change event, which
     * stateChanged then ignores.
     */
    protected void addTab(String name, JComponent comp) {
        try {
            disableNotification = true;
            tabs.addTab(name, comp);
            
        }
        finally {
            disableNotification = false;
        }
    }
    
    /**
     * One tab's content: an attribute table on top and the ship card in a scroll pane filling the
     * rest.
     */
    static class ShipPanel extends JPanel {
        Component comp;
        JScrollPane scroller;
        JTable table;
        public ShipPanel(GameController gc, GamePieceAttributes attrib, Component comp) {
            super();
            this.comp = comp;
            init(gc, attrib, comp);
        }
        
        public Component getShipCardImagePanelComponent() {
            return comp;
        }
        
        public JScrollPane getScroller() {
            return scroller;
        }
        
        
        protected void init(GameController gc, GamePieceAttributes attrib, Component comp) {
            scroller = new JScrollPane(comp);
            // The table model is built from four attribute keys: speed, flipped orientation,
            // active sensor and evasive action.
            table = new JTable(new SingleRowGamePieceAttributesTableModel(gc, attrib, new String[] {"current_speed", 
                                                                                                    "flipped_orientation",
                                                                                                    "active_sensor",
                                                                                                    "evasive_action",}));
            setLayout(new BorderLayout());
            add(new JScrollPane(table), BorderLayout.NORTH);
            add(scroller, BorderLayout.CENTER);
            // Sizing the viewport to the table's preferred size keeps the top area just tall
            // enough for the single row.
            table.setPreferredScrollableViewportSize(table.getPreferredSize());
            // Focus and every kind of selection are turned off, so clicks do not highlight the
            // row.
            table.setFocusable(false);
            table.setRowSelectionAllowed(false);
            table.setColumnSelectionAllowed(false);
            table.setCellSelectionEnabled(false);
        }
    }

    /**
     * A modal dialog showing the notes text with an OK button that disposes it; because init calls
     * show, the constructor does not return until the dialog is closed.
     */
    static class NotesDlg extends JDialog {
        public NotesDlg(Frame frame, String title, String notes) {
            super(frame, title, true);
            init(notes);
        }
        
        private void init(String notes) {
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(new NotesPanel(notes), BorderLayout.CENTER);
            JButton btn = new JButton("OK");
            btn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    NotesDlg.this.dispose();
                }
            });
            JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            btnPanel.add(btn);
            getContentPane().add(btnPanel, BorderLayout.SOUTH);
            
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            // Doubles the packed size in both directions before centring, e.g. a packed 200x150
            // becomes 400x300.
            Dimension dim = getSize();
            dim.height *= 2;
            dim.width *= 2;
            setSize(dim);
            UIUtils.centerDialog(this);
            show();
        }
    }
    
    /**
     * A read-only text area that wraps at word boundaries, inside a scroll pane.
     */
    static class NotesPanel extends JPanel {
        public NotesPanel(String notes) {
            super();
            init(notes);
        }
        
        protected void init(String notes) {
            JTextArea area = new JTextArea(notes);
            area.setEditable(false);
            area.setWrapStyleWord(true);
            area.setLineWrap(true);
            setLayout(new BorderLayout());
            add(new JScrollPane(area), BorderLayout.CENTER);
            // The maximum width is a quarter of the screen width; the maximum height stays the
            // full screen height.
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            dim.width /= 4;
            setMaximumSize(dim);
        }
    }
}
