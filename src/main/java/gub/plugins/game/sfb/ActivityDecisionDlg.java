/*
 * Base dialog in which a player chooses the impulse segment for their activity, types a free-text
 * order, and can also build a structured impulse action before choosing Execute, No Activity or
 * Cancel. Subclasses supply the segment selector; choosing a segment there or in the quick-impulse
 * combo goes through setActivitySegment, which refreshes the action combo. Picking an action in
 * that combo swaps that action's editor into the Action tab. Execute checks the segment against
 * lastSegment, validates the action, builds the public and private orders, previews them, stores
 * them as game board attributes and closes. Callers then read the result through the getters.
 */
package gub.plugins.game.sfb;

import gub.DlgMessageConfirmation;
import gub.Util;
import gub.plugins.game.sfb.iaction.ImpulseAction;
import gub.plugins.game.sfb.iaction.ImpulseAction.Definition;
import gub.plugins.game.sfb.iaction.ImpulseAction.TextOrder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

public abstract class ActivityDecisionDlg extends DecisionDlg
   implements ActionListener, ItemListener
{
   /**
    * Pairs a segment key with the label shown in the quick-impulse combo; toString gives the
    * label, so the combo displays descriptions rather than keys.
    */
   static class QuickImpulse {
      private String impulse;
      private String description;

      public QuickImpulse(String imp, String desc) {
         impulse = imp;
         description = desc;
      }

      public String getImpulse() { return impulse; }
      public void setImpulse(String impulse) { this.impulse = impulse; }
      public String getDescription() { return description; }
      public void setDescription(String description) { this.description = description; }
      public String toString() { return getDescription(); }

      /* The blank entry at the top of the list has no impulse */
      public boolean isEmpty() { return impulse == null; }
   }

   /**
    * actionPerformed tells the buttons apart by comparing these with equals, so each button's
    * setActionCommand must use the same constant.
    */
   public static String ACTION_EXECUTE = "ACTION_EXECUTE";
   public static String ACTION_FIRE    = "ACTION_FIRE";
   public static String ACTION_NO_ACTIVITY = "ACTION_NO_ACTIVITY";
   public static String ACTION_CANCEL  = "ACTION_CANCEL";

   public static final String FIRE_DECISION_SEGMENT = "6D1.02";

   /**
    * Codes passed to setActionCode when the dialog closes; with the inherited CANCEL_DLG, they
    * tell the caller which button ended the dialog.
    */
   public static int NO_ACTIVITY = 2;
   public static int EXECUTE     = 3;

   protected JTabbedPane      tabs;

   protected JComboBox actions;
   protected JComboBox    quickImpulse;

   protected JCheckBox        showAll;

   protected JTextArea        activityOrders;

   /**
    * The chosen segment must sort after lastSegment under String.compareTo. An empty segment means
    * nothing has been picked yet, and Execute refuses it.
    */
   protected String           lastSegment = "";
   private   String           segment     = "";

   /**
    * Set only by a successful Execute: orders holds the version built with privateInfo false, log
    * the version built with privateInfo true.
    */
   protected TextOrder        orders;
   protected TextOrder        log;
   protected String           listName;
   protected SFBPlugin        plugin;

   static Image actImage;

   static {
      try {
         actImage = gub.Util.loadImage("data/sfbol/icons/acticon.gif", true).getImage();
      }
      catch(Throwable e) {
         /* ignore */
      }
   }

   public ActivityDecisionDlg(SFBPlugin plugin, String listName, String lastSegment, ImpulseAction impAction, String currentSegment) {
      super(plugin.getGameBoard().notifyFrame(), "Activity Decision", false);
      // The code starts as a cancel, so it stays one unless Execute or No Activity replaces it.
      setActionCode(CANCEL_DLG);

      this.plugin  = plugin;
      this.listName= listName;
      this.lastSegment = lastSegment;

      // A null currentSegment falls back to the plugin's current segment.
      if (currentSegment == null)
         segment = plugin.getCurrentSegment();
      else
         segment = currentSegment;

      // init runs inside this constructor, so a subclass's createSegmentSelector runs before the
      // subclass constructor body. Fields it assigns must have no initializers, because those
      // would run afterwards and overwrite them.
      init(impAction, plugin.getPreviousOrders());
   }

   /**
    * The text order tab is index 0 and the Action tab is index 1; setCurrentAction and
    * itemStateChanged switch tabs by these indexes, so the tab order must stay as it is.
    */
   protected void init(ImpulseAction impAction, String prevOrders) {
      tabs = new JTabbedPane();
      actionPanel = new JPanel(new BorderLayout());
      tabs.addTab("Text Order", createOrderPanel(prevOrders));
      tabs.addTab("Action", actionPanel);

      JPanel panel = createTextOrderPanel(createSegmentSelector(), tabs);
      if (actImage != null)
         setIconImage(actImage);

      showAll = new JCheckBox("Show All");
      // The action combo is created after the segment selector. updateActionList does nothing
      // while actions is null, so segment changes fired while the selector is being built skip the
      // list refresh.
      actions = new JComboBox();
      JPanel listPanel = new JPanel(new BorderLayout());
      JLabel label = new JLabel("Action: ");
      label.setDisplayedMnemonic('A');
      label.setLabelFor(actions);
      listPanel.add(showAll, BorderLayout.EAST);
      listPanel.add(actions, BorderLayout.CENTER);
      listPanel.add(label, BorderLayout.WEST);
      actionPanel.add(listPanel, BorderLayout.NORTH);
      actions.addItemListener(this);
      showAll.addItemListener(this);
      // Only stored here; the subclasses' show applies it through setCurrentAction once the dialog
      // is visible.
      initialAction = impAction;

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(panel, BorderLayout.CENTER);
      getContentPane().add(createButtons(), BorderLayout.SOUTH);
   }

   /**
    * Default layout is a vertical split with the segment selector above the order tabs; subclasses
    * may override it.
    */
   protected JPanel createTextOrderPanel( JComponent segSelector, JComponent orderPanel )
   {
      JPanel selPanel = new JPanel(new BorderLayout());
      JPanel panel3 = new JPanel(new BorderLayout());
      panel3.add(new JLabel("Select the impulse segment where activity occurs: "),
                      BorderLayout.NORTH);
      panel3.add(segSelector, BorderLayout.CENTER);
      JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel3, orderPanel);
      selPanel.add(splitter, BorderLayout.CENTER);
      return selPanel;
   }

   protected abstract JComponent createSegmentSelector();

   protected JPanel createOrderPanel( String prevOrders) {
      JPanel ordersPanel = new JPanel();
      activityOrders = new JTextArea(4, 0);
      activityOrders.setText(prevOrders);
      activityOrders.setLineWrap(true);
      activityOrders.setWrapStyleWord(true);
      ordersPanel.setLayout(new BorderLayout());
      ordersPanel.add(new JLabel("Enter Activity Order: "), BorderLayout.NORTH);
      ordersPanel.add(new JScrollPane(activityOrders), BorderLayout.CENTER);

      return ordersPanel;
   }

   /**
    * The first entry has a null impulse and acts as a blank choice that itemStateChanged ignores.
    * An override returning null makes createButtons leave out the quick-impulse combo.
    */
   protected ComboBoxModel createQuickImpulseModel() {
      Vector vec = new Vector();
      vec.add(new QuickImpulse(null, ""));
      vec.add(new QuickImpulse("6A4.02", "Change Speed"));
      vec.add(new QuickImpulse("6B04.04", "Tractor"));
      vec.add(new QuickImpulse("6B04.06", "Lab"));
      vec.add(new QuickImpulse("6B06.03", "Launch Plasma"));
      vec.add(new QuickImpulse("6B06.05", "Launch Drone"));
      vec.add(new QuickImpulse("6B07.03", "Transport"));
      vec.add(new QuickImpulse("6B08.05", "Launch Shuttle"));
      vec.add(new QuickImpulse("6D1.02", "Fire Weapons"));
      vec.add(new QuickImpulse("6D2.05.01", "Aegis Fire #2"));
      vec.add(new QuickImpulse("6D2.05.02", "Aegis Fire #3"));
      vec.add(new QuickImpulse("6D2.05.03", "Aegis Fire #4"));
      return new DefaultComboBoxModel(vec);
   }

   protected JPanel createButtons() {
      JButton btn = null;
      JPanel panel = new JPanel();
      JPanel panel2 = new JPanel();

      ComboBoxModel model = createQuickImpulseModel();
      if (model != null) {
         quickImpulse = new JComboBox(model);
         panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
         panel.add(quickImpulse);
         quickImpulse.addItemListener(this);
      }

      panel.add(Box.createHorizontalStrut(30));

      btn = new JButton("Execute");
      panel.add(btn);
      btn.addActionListener(this);
      btn.setActionCommand(ACTION_EXECUTE);
      btn.setMnemonic('E');

      btn = new JButton("No Activity");
      panel.add(btn);
      btn.addActionListener(this);
      btn.setActionCommand(ACTION_NO_ACTIVITY);
      btn.setMnemonic('N');

      btn = new JButton("Cancel");
      panel.add(btn);
      btn.addActionListener(this);
      btn.setActionCommand(ACTION_CANCEL);
      btn.setMnemonic('C');

      panel2.setLayout( new FlowLayout(FlowLayout.CENTER) );
      panel2.add(panel);
      return panel2;
   }

   public void actionPerformed( ActionEvent ae ) {
      if (ae.getActionCommand().equals(ACTION_CANCEL)) {
         setActionCode( CANCEL_DLG );
         closeDlg();
      }
      else if (ae.getActionCommand().equals(ACTION_NO_ACTIVITY)) {
         // Clears the segment so getActivitySegment returns "" for this outcome; no orders are
         // built.
         segment = "";
         setActionCode( NO_ACTIVITY );
         // Nothing to be retrieved from the Dialog
         closeDlg();
      }
      else if (ae.getActionCommand().equals(ACTION_EXECUTE)) {
         if ("".equals(segment)) {
            JOptionPane.showMessageDialog(this, "You need to select the segment where your orders will take place.", "User Error", JOptionPane.ERROR_MESSAGE);
            return;
         }

         // The comparison is lexicographic. For example, lastSegment "6B06.03" and segment
         // "6A4.02" differ first at 'A' < 'B', so the result is negative and the choice is
         // rejected. An equal segment is rejected too, and a null lastSegment skips the check.
         if ((lastSegment != null) && (segment.compareTo(lastSegment) <= 0)) {
            JOptionPane.showMessageDialog(this, "You need to select a segment that is past segment " + lastSegment + " .", "User Error", JOptionPane.ERROR_MESSAGE);
            return;
         }

         activityOrders.requestFocus();
         // With no action, only the text order matters. With an action, a failed validate leaves
         // the dialog open with nothing saved.
         if ((currentAction == null) || (currentAction.validate((SFBGameBoardController)plugin.getGameController(), currentActionComp))) {
            orders = getCalcActivityOrder();

            // Null also covers getOrderInformation having caught an exception.
            if ((orders == null) || (orders.isEmpty())) {
               JOptionPane.showMessageDialog(this, "Please enter activity order or press 'No Activity'.", "User Error", JOptionPane.ERROR_MESSAGE);
            }
            else {
               // Cancelling the preview keeps the dialog open; nothing is saved and the action
               // code is unchanged.
               if (previewOrders(orders) == false)
                  return;

               // The private log is built only after the preview is accepted, and just before the
               // orders are stored and the dialog closes.
               log = getCalcActivityLog();
               saveOrders();
               setActionCode(EXECUTE);
               closeDlg();
            }
         }
      }
   }
   
   
   protected ImpulseAction initialAction;
   protected ImpulseAction currentAction;
   protected JComponent currentActionComp;
   protected JPanel actionPanel;
   static final JComponent emptyAction = new JPanel();
   
   
   /**
    * disableCompUpdate makes itemStateChanged return at once when setCurrentAction reselects the
    * action that is already current. disableCompCreation makes it keep the given action instead of
    * creating a fresh one from the definition.
    */
   boolean disableCompUpdate;
   boolean disableCompCreation;
   
   /**
    * Finds the combo entry whose definition isSame as the action. If that entry is not selected,
    * selecting it fires itemStateChanged, which shows the given action's editor because creation
    * is disabled. If it is already selected, no event fires, so the editor is set here directly.
    * If no entry matches, the action is dropped and the combo returns to entry 0. The finally
    * block always clears both flags.
    */
   public void setCurrentAction(ImpulseAction action) {
      try {
         disableCompCreation = true;
         if (currentAction == action)
            disableCompUpdate = true;
         
         currentAction = action;
         for (int i = 0; i < actions.getItemCount(); i++) {
            Definition def = (Definition)actions.getItemAt(i);
            if (def.isSame(action)) {
               if (actions.getSelectedIndex() != i) {
                  actions.setSelectedIndex(i);
                  tabs.setSelectedIndex(1);
               }
               else {
                  if (currentAction == null) {
                     setCurrentActionComp(emptyAction);
                     tabs.setSelectedIndex(0);
                  }
                  else {
                     setCurrentActionComp(currentAction.getUI((SFBGameBoardController)plugin.getGameController()));
                     tabs.setSelectedIndex(1);
                  }
                  
               }
               return;

            }
         }

         // This action isn't in the list, so it is not kept.
         currentAction = null;
         if (actions.getItemCount() > 0)
            actions.setSelectedIndex(0);
      }
      finally {
         disableCompUpdate = false;
         disableCompCreation = false;
      }
   }

   public void itemStateChanged(ItemEvent e ) {
      // Only SELECTED events are handled, so each change of selection is processed once rather
      // than also for the deselected item.
      if ((e.getSource() == actions) && (e.getStateChange() == e.SELECTED)) {
         Definition def = (Definition)actions.getSelectedItem();
         if (disableCompUpdate) // This is to prevent a loop
            return;

         if (def.isEmpty()) {
            setCurrentActionComp(emptyAction);
         }
         else {
            if (disableCompCreation == false)
               currentAction = def.createImpulseAction();
            if (currentAction == null) {
               System.out.println("Unable to create action "+def.getDescription());
               setCurrentActionComp(emptyAction);
               tabs.setSelectedIndex(0);
            }
            else {
               System.out.println("Action "+def.getDescription()+" created.");
               setCurrentActionComp(currentAction.getUI((SFBGameBoardController)plugin.getGameController()));
               tabs.setSelectedIndex(1);
            }
         }
      }
      else if (e.getSource() == showAll) {
         // Switching Show All rebuilds the list and then reselects the previous action if the new
         // list still holds it; otherwise setCurrentAction clears it.
         ImpulseAction prevAction = currentAction;
         updateActionList();
         if (prevAction != null)
            setCurrentAction(prevAction);
      }
      else if (e.getSource() == quickImpulse) {
         QuickImpulse qImp = (QuickImpulse)quickImpulse.getSelectedItem();
         // The blank entry does nothing. Any other entry sets the segment, which refreshes the
         // actions and, through subclass overrides, the segment selector.
         if (qImp.isEmpty())
            return;

         setActivitySegment(qImp.getImpulse());
      }
   }

   /**
    * Swaps only when the component changes. The window size is captured before validate and set
    * back afterwards, so the window keeps its size while the new editor is laid out.
    */
   protected void setCurrentActionComp(JComponent comp) {
      if (currentActionComp != comp) {
         if (currentActionComp != null)
            actionPanel.remove(currentActionComp);
         currentActionComp = comp;
         actionPanel.add(comp, BorderLayout.CENTER);
         Window win = this;
         if (win != null) {
            Dimension dim = win.getSize();
            win.validate();
            win.setSize(dim);
            win.invalidate();
            win.repaint();
         }
      }
   }

   protected void saveOrders() {
      String actOrders = activityOrders.getText();

      if (actOrders == null)
         actOrders = "";
      // These attributes keep the last text and segment on the game board; a null text is stored
      // as "".
      plugin.getGameController().setGameBoardAttribute( "SFB.prevActOrders", actOrders);
      plugin.getGameController().setGameBoardAttribute( "SFB.prevActSegment", segment);
   }

   protected boolean previewOrders(TextOrder orders) {
      String ignore = 
         (String)plugin.getGameController().getGameBoardAttribute("SFB.ignorePreview", "");
      // Once the user ticks do-not-show, "Y" is stored and this preview is skipped from then on;
      // nothing in this method sets it back.
      if ("Y".equals(ignore) == false) {
         DlgMessageConfirmation dlg = 
            new DlgMessageConfirmation(Util.getFirstFrame(this),
                                       "Confirm Orders", orders.getFullDetails());
         dlg.setVisible(true);

         if (dlg.wasCancelled())
            return false;

         plugin.getGameController().setGameBoardAttribute( "SFB.ignorePreview", 
                                dlg.isDoNotShowInFuture() ? "Y" : "N");
      }

      return true;
   }

   protected TextOrder getCalcActivityOrder() {
      return getOrderInformation(false);
   }

   protected TextOrder getCalcActivityLog() {
      return getOrderInformation(true);
   }

   /**
    * Reads the whole text area. With an action, the action's save builds the order, and any typed
    * text is appended after the action's details on a new line under the action's summary. For
    * example, details "Fire ph-1" plus text "hold" become "Fire ph-1\nhold". With no action, the
    * text alone becomes the order. Any exception is printed and null is returned, which Execute
    * reports as a missing order.
    */
   protected TextOrder getOrderInformation(boolean privateInfo) {
      String str = null;
      try {
         Document doc = activityOrders.getDocument();
         str = doc.getText(0, doc.getLength());
         if (currentAction != null) {
            TextOrder order = currentAction.save((SFBGameBoardController)plugin.getGameController(), currentActionComp, privateInfo);
            if ((str != null) && (str.length() > 0)) {
               String txt = order.getDetails();
               if ((txt != null) && (txt.length() > 0))
                  txt += "\n"+str;
               else
                  txt = str;
               order = new TextOrder(order.getSummary(), txt);
            }
            return order;
         }
         else
            return new TextOrder(str);
      }
      catch(Throwable e) {
         e.printStackTrace();
      }
      return null;
   }

   protected TextOrder getActivityOrders() {
      return orders;
   }

   /**
    * Subclasses override this to keep their selector in step, calling this version first.
    */
   protected void setActivitySegment(String seg) {
      segment = seg;
      updateActionList();
   }

   /**
    * The list always starts with emptyDef. When exactly one real action follows (size 2), it is
    * selected, and the item event creates it. Otherwise setCurrentAction(null) resets the choice.
    */
   protected void updateActionList() {
      List list;
      if (actions != null) {
         if (showAll.isSelected())
            list = ImpulseAction.getAllImpulseActions();
         else 
            list = ImpulseAction.getImpulseActions(segment);
         
         List actionList = new ArrayList();
         actionList.add(ImpulseAction.emptyDef);
         actionList.addAll(list);

         System.out.println("updateActionList: setModel");
         actions.setModel(new DefaultComboBoxModel(actionList.toArray()));
         if (actionList.size() == 2)
            actions.setSelectedIndex(1);
         else
            setCurrentAction(null);
      }
   }

   public String getActivitySegment() {
      return segment;
   }

   public TextOrder getActivityOrder() {
      return orders;
   }

   public TextOrder getActivityPrivateOrders() {
      return log;
   }

   public ImpulseAction getImpulseAction() {
      return currentAction;
   }

   public void closeDlg() {
      ((SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).setActivityDlgBounds(getBounds());
      if (plugin != null) plugin.endActivityDlg();
      super.closeDlg();
      plugin = null;
   }

   /**
    * Panel showing orders in a read-only text area above a do-not-show checkbox; doNotShowInFuture
    * reports that checkbox.
    */
   public static class OrderCheckPanel extends JPanel {
      JTextArea area;
      JCheckBox doNotShowInTheFuture;

      public OrderCheckPanel(String orders) {
         init(orders);
      }

      protected void init(String orders) {
         setLayout(new BorderLayout());
         area = new JTextArea(orders);
         area.setEditable(false);
         doNotShowInTheFuture = new JCheckBox("Do not show in the Future");

         add(new JLabel("Orders:"), BorderLayout.NORTH);
         add(new JScrollPane(area), BorderLayout.CENTER);
         add(doNotShowInTheFuture, BorderLayout.SOUTH);
      }

      public boolean doNotShowInFuture() {
         return doNotShowInTheFuture.isSelected();
      }
   }
}
