/*
 * Builds a dialog for allocating damage to a ship's PA panels, with one table, damage field,
 * internals field and Apply Damage button for each panel group in the "pa_panels" attribute, plus
 * a form for working out where released energy goes. ApplyDamage splits a group's damage into
 * panel degradation and absorbed energy, and pushes any energy the panels shed into the
 * released-energy form. The groups vector, currentLevel and the PanelEnergyTableModel behind
 * otherPanelsTable are shared by all of these, and every group is addressed by the same index. OK
 * is refused until the resolved energy equals the released energy. After OK, the panel states are
 * written to the SSD, an undo record is stored and a summary message is sent. A damage listener
 * added to the DAC allocator empties any PA panel box it sees hit and reports the energy that
 * panel gave up.
 */
package gub.plugins.game.sfb;

import com.cim.dlgedit.loader.DialogResource;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.event.DamageEvent;
import gub.plugins.game.sfb.event.DamageListener;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import pd.foam.FoamLoader;
import pd.pfranz.util.ValueUtil;

public class PanelReinforcementDlg extends DamageDlg implements ActionListener, TableModelListener
{
   /**
    * Cap on degradation plus energy for one panel, used by ApplyDamage. init sets it to 6 for
    * panel level 1 and to 10 for level 2, and any other level leaves it at 1.
    */
   int currentLevel = 1;
   /**
    * Set by init when the SSD has any box of kind 71. In applyReleasedEnergy it stops released
    * energy from moving automatically to the other group.
    */
   boolean hasHangar;
   /**
    * Created only when the panel level is 1, so it stays null otherwise, and init checks for null
    * before adding it.
    */
   JButton reinforceBtn;

   //PA Panel Energy Resolution Tab
   private JButton btnApplyEnergy;
   /**
    * Holds a PanelEnergyTableModel whose row index matches the position of each group in groups.
    */
   private JTable otherPanelsTable;
   private JTextField releasedEnergy;
   private JTextField emodule;
   private JTextField otherPanels;
   private JTextField satShips;
   private JTextField btty;
   private JTextField internals;
   private JLabel energyResolved;



   /**
    * Widgets and damage model for one panel group. Groups are stored in the same order as the
    * pa_panels array, so a group's index is also its row in the energy model and its groupNo in
    * ApplyDamage.
    */
   class PanelGroup
   {
      public String name;
      public JTextField internals;
      public JTextField appliedDamage;
      public JTable table;
      public PaPanelDamageModel model;
   }

   Vector groups = new Vector();

   public PanelReinforcementDlg(Frame frame, GamePieceAttributes attribs, SFBPlugin plugin)
   {
      super(frame,attribs,plugin);
      // init runs after the superclass constructor has finished, because it reads attribs and ssd.
      init();
   }

   public void init()
   {
      JPanel panelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      PaPanelUtil.PanelGroup[] panelGroups = (PaPanelUtil.PanelGroup[]) attribs.getAttribute("pa_panels");
      int levelNum = ((SFBShipGamePieceAttributes)attribs).getPanelLevel();
      // Only level 1 gets the button that switches to reinforced panels. That switch is one-way
      // and is handled in actionPerformed.
      if (levelNum == 1)
      {
         currentLevel = 6;
         reinforceBtn = new JButton("Switch to Reinforced");
         reinforceBtn.setActionCommand("Reinforce");
         reinforceBtn.addActionListener(this);
      }
      else if (levelNum == 2)
      {
         currentLevel = 10;
      }

      // Must run before otherPanelsTable is used, because initEnergyReleased is what assigns that
      // field.
      JPanel panel = initEnergyReleased();
      otherPanelsTable.setModel(new PanelEnergyTableModel(panelGroups));
      PanelEnergyTableModel energyModel = (PanelEnergyTableModel) otherPanelsTable.getModel();
      energyModel.setPanelLevel(currentLevel);
      //check for a hangar
      SSD.Box[] boxes = ssd.findBoxByKind(71);
      if (boxes != null && boxes.length > 0)
         hasHangar = true;

      // Builds one table and action row per group and seeds that group's row in the energy model
      // from its damage model.
      for (int i=0;i<panelGroups.length;i++)
      {
         JPanel innerPanel = new JPanel(new BorderLayout());
         JPanel actionPanel = new JPanel(new BorderLayout());
         PanelGroup group = new PanelGroup();
         group.model = new PaPanelDamageModel (ssd,panelGroups[i].getStartPanel(),panelGroups[i].getEndPanel());
         group.model.setCurrentLevel(currentLevel);

         group.table = new PaPanelTable(group.model);

         JScrollPane scroller = new JScrollPane(group.table);
         group.table.setPreferredScrollableViewportSize(group.table.getPreferredSize());
         // A group's table is enabled only when its status is PANEL_ON. applyReleasedEnergy later
         // uses isEnabled to decide whether that group can take energy.
         group.table.setEnabled(panelGroups[i].getStatus() == PaPanelUtil.PANEL_ON);
         group.appliedDamage = new JTextField(5);
         group.internals = new JTextField(5);
         group.name = panelGroups[i].getName();

         JPanel damagePanel = new JPanel(new BorderLayout());
         JPanel wrapAction = new JPanel(new BorderLayout());

         JPanel wrapped = new JPanel(new BorderLayout());
         wrapped.add(new JLabel("Internals :",JLabel.LEFT),BorderLayout.WEST);
         wrapped.add(group.internals,BorderLayout.CENTER);

         damagePanel.add(new JLabel(group.name,JLabel.LEFT),BorderLayout.WEST);
         damagePanel.add(group.appliedDamage,BorderLayout.CENTER);

         wrapAction.add(damagePanel,BorderLayout.WEST);

         wrapAction.add(wrapped,BorderLayout.EAST);

         actionPanel.add(wrapAction,BorderLayout.CENTER);

         JButton btn = new JButton("Apply Damage");
         actionPanel.add(btn,BorderLayout.EAST);

         // Each button captures its group index, so ApplyDamage updates the matching energy-model
         // row.
         btn.addActionListener(new ApplyDamage(i,group.model,group.appliedDamage,group.internals));
         innerPanel.add(actionPanel,BorderLayout.NORTH);

         groups.addElement(group);
         // Edits to this group's table reach tableChanged, which keeps the total-internals field
         // current.
         group.model.addTableModelListener(this);

         innerPanel.add(scroller,BorderLayout.CENTER);
         JPanel surroundingPanel = new JPanel();
         surroundingPanel.setLayout(new BorderLayout());
         surroundingPanel.add(innerPanel,BorderLayout.NORTH);
         surroundingPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
         panelPanel.add(surroundingPanel);

         energyModel.setStartEnergy(i,group.model.getTotalEnergy());
         energyModel.setDegradation(i, group.model.getTotalDegradation());
         // A group's energy row can be edited only if the group's panels are on.
         energyModel.setEditable(i, (panelGroups[i].getStatus() == PaPanelUtil.PANEL_ON));

      }

      // Stacks the energy form, the total-internals row and the OK/Cancel row in the dialog's
      // south area.
      JPanel outerPanel = new JPanel();
      outerPanel.setLayout(new BoxLayout(outerPanel,BoxLayout.Y_AXIS));
      outerPanel.add(panel);
      panel = new JPanel();
      panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
      panel.add(new JLabel("Total Internals:"));
      panel.add(totalInternals);
      panel.add(Box.createHorizontalGlue());
      outerPanel.add(panel);


      panel = new JPanel();
      JButton btn = new JButton("OK");
      btn.setActionCommand("OK");
      btn.addActionListener(this);

      btn.setDefaultCapable(true);
      // Makes Enter activate OK, which runs the same energy-resolution check as a click.
      getRootPane().setDefaultButton(btn);

      panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
      panel.add(Box.createHorizontalGlue());
      panel.add(btn);
      panel.add(Box.createHorizontalGlue());
      btn = new JButton("Cancel");
      btn.setActionCommand("CANCEL");
      btn.addActionListener(this);

      panel.add(btn);
      panel.add(Box.createHorizontalGlue());
      outerPanel.add(panel);

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(panelPanel, BorderLayout.CENTER);
      getContentPane().add(outerPanel, BorderLayout.SOUTH);
      if (reinforceBtn != null)
         getContentPane().add(reinforceBtn, BorderLayout.NORTH);
      pack();
   }

   private JPanel initEnergyReleased() {
      // Looks up each form component by name and casts it. A component of a different type throws
      // ClassCastException, and a missing name leaves a null that fails when the listeners are
      // added.
      JPanel panel = FoamLoader.loadResource("forms/sfb/EnergyReleased.gui_xml");
      btnApplyEnergy = (JButton) DialogResource.getComponentByName(panel, "btnApplyEnergy");
      otherPanelsTable = (JTable) DialogResource.getComponentByName(panel, "otherPanelsTable");
      releasedEnergy = (JTextField) DialogResource.getComponentByName(panel, "releasedEnergy");
      emodule = (JTextField) DialogResource.getComponentByName(panel, "emodule");
      otherPanels = (JTextField) DialogResource.getComponentByName(panel, "otherPanels");
      satShips = (JTextField) DialogResource.getComponentByName(panel, "satShips");
      btty = (JTextField) DialogResource.getComponentByName(panel, "btty");
      internals = (JTextField) DialogResource.getComponentByName(panel, "internals");
      energyResolved = (JLabel) DialogResource.getComponentByName(panel, "energyResolved");

      //Add listeners
      DocumentListener listener = new MyDocumentListener();
      releasedEnergy.getDocument().addDocumentListener(listener);
      emodule.getDocument().addDocumentListener(listener);
      otherPanels.getDocument().addDocumentListener(listener);
      satShips.getDocument().addDocumentListener(listener);
      btty.getDocument().addDocumentListener(listener);
      internals.getDocument().addDocumentListener(listener);
      // The internals field also feeds the dialog's total internals, so it gets a second listener.
      internals.getDocument().addDocumentListener(new InternalListener());

      btnApplyEnergy.setActionCommand("Apply");
      btnApplyEnergy.addActionListener(this);

      return panel;
   }

   public DACAllocator createDACAllocator()
   {
      DACAllocator dac = super.createDACAllocator();
      // The allocator now reports every allocated hit to PanelDegradationDamage as well.
      dac.addDamageListener(new PanelDegradationDamage(ssd,plugin));
      return dac;
   }

   /**
    * Damage listener that drains any PA panel hit during damage allocation and keeps a running
    * total of the energy released.
    */
   public static class PanelDegradationDamage implements DamageListener
   {
      int totalEnergy;
      SSD ssd;
      SFBPlugin plugin;
      public PanelDegradationDamage(SSD ssd, SFBPlugin plugin)
      {
         this.ssd = ssd;
         this.plugin = plugin;
      }
      public void startDamage()
      {
         // The total is reset at the start of each allocation and reported by endDamage.
         totalEnergy = 0;
      }

      public void endDamage()
      {
         plugin.sendMessage("Total Energy Released = " + totalEnergy,"Damage Allocation");
      }

      public void hitAllocated(DamageEvent e)
      {
         SSD.Box box = e.getBox();
         // Only boxes of kind 52 are handled; hits on any other kind are ignored.
         if (box.getKind() == 52)
         {
            int panelNo = 0;
            try
            {
               // The panel number comes from the box designation at the hit offset. If that text
               // does not parse, panel 0 is looked up instead.
               panelNo = Integer.valueOf(box.getDesignation(e.getHitOffset())).intValue();
            }
            catch (Throwable t)
            {
               t.printStackTrace();
               panelNo = 0;
            }

            PaPanelUtil.Panel panel[] = PaPanelUtil.getPanels(ssd,panelNo,panelNo);
            // If no panel matches, nothing is released or reported.
            if (panel == null || panel.length == 0)
               return;

            // All stored energy is released and degradation goes to its maximum. For example, a
            // panel holding 4 energy adds 4 to totalEnergy and is left at 0 energy.
            int energy = panel[0].getEnergy();
            panel[0].setEnergy(0);
            panel[0].setDegradation(panel[0].getMaxDegradation());
            totalEnergy+=energy;
            plugin.sendMessage("PA Panel #" + panelNo + " releases " + energy + " point(s) of energy","Damage Allocation");
            PaPanelUtil.setPanelDegradation(ssd,panelNo,panel);
         }
      }
   }

   //Shows the resolved energy total, blue when it matches the released energy
   protected void updateEnergyResolution(){
      // Shown in blue only when the sum of the five resolution fields equals the released energy,
      // and in red otherwise.
      int relEnergy = ValueUtil.getIntValue(releasedEnergy.getText());
      int totalResolved = totalEnergyResolution();
      energyResolved.setText("" + totalResolved);
      if(totalResolved == relEnergy){
         energyResolved.setForeground(Color.blue);
      } else{
         energyResolved.setForeground(Color.red);
      }
   }


   /**
    * Returns 0 when the resolved total equals the released energy, -1 when it is less and 1 when
    * it is more. A blank released-energy field counts as 0. OK proceeds only on 0.
    */
   protected int compareEnergyResolution(){
      int relEnergy = 0;
      int totalResolved = totalEnergyResolution();
      if(releasedEnergy.getText().trim().length() > 0){
         relEnergy = ValueUtil.getIntValue(releasedEnergy.getText());
      }
      if(totalResolved == relEnergy){
         return 0;
      }else if(totalResolved < relEnergy){
         return -1;
      }else{
         return 1;
      }
      
   }

   protected int totalEnergyResolution(){
      int emoduleEnergy = ValueUtil.getIntValue(emodule.getText());
      int otherPanelsEnergy = ValueUtil.getIntValue(otherPanels.getText());
      int satShipEnergy = ValueUtil.getIntValue(satShips.getText());
      int bttyEnergy = ValueUtil.getIntValue(btty.getText());
      int energyInternals = ValueUtil.getIntValue(internals.getText());
      // For example, emodule 2, battery 3 and internals 1 give 6 resolved, with the empty fields
      // added as whatever getIntValue returns for them.
      int totalResolved = emoduleEnergy+otherPanelsEnergy+satShipEnergy+bttyEnergy+energyInternals;
      return totalResolved;
   }

    class MyDocumentListener implements DocumentListener{

      public void insertUpdate(DocumentEvent e) {
         updateEnergyResolution();
      }

      public void removeUpdate(DocumentEvent e) {
         updateEnergyResolution();
      }

      public void changedUpdate(DocumentEvent e) {
         updateEnergyResolution();
      }

   }

   class InternalListener implements DocumentListener
   {
      public void insertUpdate(DocumentEvent e) {
         updateTotalInternals();
      }

      public void removeUpdate(DocumentEvent e) {
         updateTotalInternals();
      }

      public void changedUpdate(DocumentEvent e) {
         updateTotalInternals();
      }
   }


   /**
    * On a navigation key or Enter, starts editing the selected cell and selects its text, so
    * typing replaces the value. The editor is cast to JTextField.
    */
   class FieldSelect extends KeyAdapter
   {
      JTable table;
      public FieldSelect(JTable table)
      {
         this.table = table;
      }
      public void keyReleased(KeyEvent keyEvent)
      {
         if (keyEvent.getKeyCode() == KeyEvent.VK_UP    || keyEvent.getKeyCode() == KeyEvent.VK_DOWN  ||
             keyEvent.getKeyCode() == KeyEvent.VK_LEFT  || keyEvent.getKeyCode() == KeyEvent.VK_RIGHT ||
             keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP || keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN ||
             keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
         {
            table.editCellAt(table.getSelectedRow(),table.getSelectedColumn());
            JTextField jt = (JTextField) table.getEditorComponent();
            if (jt != null)
               jt.selectAll();
         }
      }
    }

   /**
    * For each group, formats the panel states as degradation/energy pairs such as "2d/3e,0d/5e"
    * and writes them to the SSD starting at the group's first panel. It then appends the released
    * energy and total internals and sends the text as one message.
    */
   protected void allocateDamage()
   {
      StringBuffer panelBuffer = new StringBuffer();
      int totalDamage = 0;
      // Every SSD change made by setPanelDegradation below goes into this buffer, which becomes
      // the undo record. The buffer is cleared afterwards so later changes are not added to it.
      ssd.setChangeBuffer(new StringBuffer());

      for (int i=0;i<groups.size();i++)
      {
         PanelGroup group = (PanelGroup) groups.elementAt(i);

         panelBuffer.append(group.name + " Panel : ");

         PaPanelUtil.Panel panels[] = group.model.getPanelAllocation();
         for (int j=0;j<panels.length;j++)
         {
            panelBuffer.append(""+panels[j].getDegradation());
            panelBuffer.append("d/");
            panelBuffer.append(""+panels[j].getEnergy());
            panelBuffer.append("e");
            if (j+1<panels.length)
               panelBuffer.append(",");
         }

         PaPanelUtil.setPanelDegradation(ssd,group.model.getStartPanel(),panels);
         int total = 0;
         try
         {
            // A blank or non-numeric internals field is reported as 0.
            total = Integer.valueOf(group.internals.getText()).intValue();
         }
         catch (Throwable e) {}

         panelBuffer.append("\nInternals through ");
         panelBuffer.append(group.name);
         panelBuffer.append(" Panel = ");
         panelBuffer.append(""+total);
         panelBuffer.append("\n\n");
         totalDamage += total;
      }

      int current = 0;
      try
      {
         // The reported figures come straight from the text fields, and a field that does not
         // parse keeps the value current held before.
         current = Integer.valueOf(releasedEnergy.getText()).intValue();
      }
      catch (Throwable e) {}
      panelBuffer.append("Energy Released = ");
      panelBuffer.append(""+current);
      panelBuffer.append("\n");

      try
      {
         current = Integer.valueOf(totalInternals.getText()).intValue();
      }
      catch (Throwable e) {}
      panelBuffer.append("Total Internals = ");
      panelBuffer.append(""+current);
      panelBuffer.append("\n");
      totalDamage = current;
      ((SFBShipGamePieceAttributes)attribs).setUndoDamage(ssd.getChangeBuffer());
      ssd.setChangeBuffer(null);
      plugin.sendMessage(panelBuffer.toString(),"Damage Allocation");

   }

   public void actionPerformed(ActionEvent e)
   {
      if (e.getActionCommand().equals("OK"))
      {
         choosePriority();
         // When the energy is not fully resolved, an error is shown and the dialog stays open with
         // nothing written.
         if (compareEnergyResolution() != 0){
            JOptionPane.showMessageDialog(otherPanelsTable, "All the Energy has not been resolved",
                               "Energy Resolution",
                               JOptionPane.ERROR_MESSAGE);
            return;
         }
         // Pushes any value still in an open cell editor into its model, so a half-typed entry is
         // not lost.
         for (int i=0;i<groups.size();i++)
         {
            PanelGroup group = (PanelGroup) groups.elementAt(i);
            JTextField jt = (JTextField) group.table.getEditorComponent();
            if (jt != null)
               group.table.getModel().setValueAt(jt.getText(),group.table.getSelectedRow(),group.table.getSelectedColumn());
         }
         //force an update
         totalInternals.requestFocus();
         Eaf eaf = ((SFBShipGamePieceAttributes)attribs).getEaf();
         // Battery energy is added to the EAF "RPAdd" value. If the battery field is blank or not
         // a whole number, valueOf throws, and RPAdd stays unchanged with no change event fired.
         double current = ValueUtil.getDoubleValue(eaf.getCurrentValue("RPAdd"));
         try
         {
            int bttyPower = Integer.valueOf(btty.getText()).intValue();
            current += bttyPower;
            eaf.setValue("RPAdd",""+current);
            //tell other systems that an EAF value has changed.
            ((SFBShipGamePieceAttributes)attribs).fireEafChange();
         }
         catch (Throwable e1) {}
         cancelled = false;
         // Allocation and disposal are queued on the event thread, so they run after this handler
         // returns.
         SwingUtilities.invokeLater(new DisposeWindow());
      }
      else if (e.getActionCommand().equals("Reinforce"))
      {
         // Switching can happen only once, because the listener is removed and the button
         // disabled. The new level goes to every group model, to the energy model and to the
         // stored panel level.
         reinforceBtn.removeActionListener(this);
         reinforceBtn.setEnabled(false);
         currentLevel = 10;
         ((SFBShipGamePieceAttributes)attribs).setPanelLevel(2);
         for (int i=0;i<groups.size();i++)
         {
            PanelGroup group = (PanelGroup) groups.elementAt(i);
            group.model.setCurrentLevel(currentLevel);
         }
         PanelEnergyTableModel energyModel = (PanelEnergyTableModel) otherPanelsTable.getModel();
         energyModel.setPanelLevel(currentLevel);

      }
      else if (e.getActionCommand().equals("Apply"))
      {
         PanelEnergyTableModel energyModel = (PanelEnergyTableModel) otherPanelsTable.getModel();
         // Gives each group the energy queued in its addTo column, refreshes that row's start
         // energy, then clears the queued amount so pressing Apply again does not add it twice.
         for (int i=0;i<groups.size();i++)
         {
            PanelGroup group = (PanelGroup) groups.elementAt(i);
            group.model.allocateEnergy(energyModel.getAddTo(i));
            energyModel.setStartEnergy(i,group.model.getTotalEnergy());
            energyModel.setAddTo(i,0);
         }
      }
      else
      {
         // Cancel closes the dialog without calling allocateDamage, so the SSD is left as it was.
         dispose();
      }
   }

   /**
    * Recomputes one group's panels from their starting values each time it is pressed, so pressing
    * it again replaces the earlier result instead of adding to it.
    */
   class ApplyDamage implements ActionListener
   {
      int groupNo;
      PaPanelDamageModel model;
      JTextField damageText;
      JTextField internals;

      public ApplyDamage(int groupNo,PaPanelDamageModel model,JTextField damage,JTextField internals)
      {
         this.groupNo = groupNo;
         this.model = model;
         this.damageText = damage;
         this.internals = internals;
      }

      public void actionPerformed(ActionEvent e)
      {
         int damage = 0;
         try
         {
            // A blank or non-numeric damage field ends the action with nothing changed.
            damage = Integer.valueOf(damageText.getText()).intValue();
         }
         catch (Throwable t)
         {
            return;
         }

         // A fifth of the damage, rounded half up, becomes degradation and the rest must be
         // absorbed as energy. For example, 12 damage gives 2 degradation and 10 energy, 3 gives 1
         // and 2, and 2 gives 0 and 2.
         int damageDeg = (int)(damage * 0.2 + 0.5);
         int damageEnergy = damage - damageDeg;

         int totalEnergy = damageEnergy;
         int releasedEnergy = 0;

         PaPanelUtil.Panel panels[] = model.getPanelAllocation();
         for (int i=0;i<panels.length;i++)
         {
            panels[i].setEnergy(panels[i].getStartingEnergy());
            panels[i].setDegradation(panels[i].getStartingDegradation());
         }

         // Each degradation point goes to the first panel with no degradation. If there is none,
         // it goes to the first panel with the lowest degradation below its maximum. The loop
         // stops early once every panel is at its maximum.
         while (damageDeg > 0)
         {
            int min = -1;
            int select = -1;
            for (int i=0;i<panels.length;i++)
            {
               if (panels[i].getDegradation() == panels[i].getMaxDegradation())
                  continue;
               if (panels[i].getDegradation() == 0)
               {
                  select = i;
                  break;
               }
               if (select == -1 || panels[i].getDegradation() < min)
               {
                  min = panels[i].getDegradation();
                  select = i;
               }
            }
            if (select == -1)
               break;
            panels[select].incrementDegradation();
            // If a panel passes the cap, it sheds one energy point. For example, with a cap of 6,
            // a panel at 2 degradation and 4 energy moves to 3/4, and since 7 is over 6 it drops
            // to 3/3, releasing 1 point.
            if (panels[select].getDegradation() + panels[select].getEnergy() > currentLevel)
            {
               panels[select].decrementEnergy();
               releasedEnergy++;
            }
            damageDeg--;
         }
         model.setPanelAllocation(panels);
         // Degradation points that no panel could take are added to the energy to be absorbed.
         totalEnergy += damageDeg;
         // Whatever allocateEnergy returns becomes this group's internals figure below.
         totalEnergy = model.allocateEnergy(totalEnergy);
         panels = model.getPanelAllocation();
         PanelEnergyTableModel energyModel = (PanelEnergyTableModel) otherPanelsTable.getModel();
         energyModel.setStartEnergy(groupNo,model.getTotalEnergy());
         energyModel.setDegradation(groupNo,model.getTotalDegradation());
         System.out.println("Panel Energy = " + model.getTotalEnergy() + " Released Energy = " + model.getTotalDegradation());

         if (totalEnergy == 0)
         {
            // Only when the panels took all the damage energy are they offered the released energy
            // too. What they return is the amount passed on to applyReleasedEnergy.
            releasedEnergy = model.allocateEnergy(releasedEnergy);
         }
         System.out.println("Group No = " + groupNo + ", Released Energy = " + releasedEnergy);
         internals.setText("" + totalEnergy);
         if (releasedEnergy > 0)
         {
            applyReleasedEnergy(groupNo,releasedEnergy);
         }
         updateTotalInternals();
      }
   }

   /**
    * Adds the released energy to the released-energy field. When the ship has exactly two groups
    * and no hangar, it also queues the energy into the other group's addTo column, if that group's
    * table is enabled, and adds the amount queued to the other-panels field.
    */
   protected void applyReleasedEnergy(int panelReleasedFrom,int totalEnergy)
   {
      boolean showPanels= true;
      int current = 0;
      try
      {
         current = Integer.valueOf(releasedEnergy.getText()).intValue();
      }
      catch (Throwable e) {}
      current += totalEnergy;
      releasedEnergy.setText("" + current);
      if (groups.size() == 2 && !hasHangar)
      {
         int select = 0;
         // With two groups, energy released by group 0 goes to group 1, and energy released by any
         // other group goes to group 0.
         if (panelReleasedFrom == 0)
            select = 1;
         PanelGroup group = (PanelGroup) groups.get(select);
         if (group.table.isEnabled())
         {
            PanelEnergyTableModel energyModel = (PanelEnergyTableModel) otherPanelsTable.getModel();
            totalEnergy = energyModel.setAddTo(select,totalEnergy);
            current = 0;
            try
            {
               current = Integer.valueOf(otherPanels.getText()).intValue();
            }
            catch (Throwable e) {}
            current += energyModel.getAddTo(select);
            otherPanels.setText("" + current);
         }
         showPanels = false;
      }

   }

   /**
    * Sums the internals of every group, skipping blank or non-numeric fields.
    */
   protected int calcTotalPanelInternals()
   {
      int total = 0;
      for (int i=0;i<groups.size();i++)
      {
         try
         {
            total += Integer.valueOf(((PanelGroup)groups.elementAt(i)).internals.getText()).intValue();
         }
         catch (Throwable e)
         {
         }
      }
      return total;
   }

   /**
    * Adds the energy form's internals to the group internals. For example, groups showing 3 and 2
    * with form internals 1 give a total of 6.
    */
   protected void updateTotalInternals()
   {
      int total = calcTotalPanelInternals();
      int result = 0;
      if (internals.getText().trim().length() > 0)
         result = ValueUtil.getIntValue(internals.getText());
      total += result;
      totalInternals.setText(""+total);
   }


   /**
    * Runs after the OK handler has returned, then writes the allocation and closes the dialog.
    */
   class DisposeWindow implements Runnable
   {
      public void run()
      {
         allocateDamage();
         dispose();
      }
   }

   public void tableChanged(TableModelEvent e)
   {
      // Only cell updates change the internals total; inserts and deletes are ignored.
      if (e.getType() == TableModelEvent.UPDATE)
         updateTotalInternals();
   }

   /**
    * Table that opens the editor on the selected cell and selects its text whenever the selection
    * changes or a navigation key is released.
    */
   class PaPanelTable extends JTable {
      public PaPanelTable(TableModel model){
         super(model);
         setCellEditor();
      }
      public void setCellEditor(){
         // Adds the table's own FieldSelect key listener, which hides the outer class of the same
         // name; no cell editor is set here.
         addKeyListener(new FieldSelect());
      }

      public void valueChanged(ListSelectionEvent e) {
         super.valueChanged(e);
         // Runs on every selection change. The null check covers the case where no editor could be
         // opened.
         editCellAt(getSelectedRow(),getSelectedColumn());
         JTextField jt = (JTextField) getEditorComponent();
         if (jt != null)
            jt.selectAll();
      }

      /**
       * Works like the outer FieldSelect on the arrow and page keys but leaves out Enter.
       */
      class FieldSelect extends KeyAdapter
      {
         public void keyReleased(KeyEvent keyEvent)
         {
            if (keyEvent.getKeyCode() == KeyEvent.VK_UP    || keyEvent.getKeyCode() == KeyEvent.VK_DOWN  ||
                keyEvent.getKeyCode() == KeyEvent.VK_RIGHT  || keyEvent.getKeyCode() == KeyEvent.VK_LEFT ||
                keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP || keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
            {
               editCellAt(getSelectedRow(),getSelectedColumn());
               JTextField jt = (JTextField) getEditorComponent();
               if (jt != null)
                  jt.selectAll();
            }
        }
      }
   }
}
