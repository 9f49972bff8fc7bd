/*
 * Shows a dialog with a shield table and an armor table built from the ship's SSDs, lets the user
 * enter damage per shield and per armor number, and on OK marks that many boxes destroyed. init
 * builds both models and decides whether shield damage bleeds through; if it does, tableChanged
 * copies each edited shield row's damage into the armor model and the armor table cannot be
 * edited. After OK, a queued DisposeWindow runs allocateShieldDamage. It walks the shield rows
 * over boxes found by hit 29 and the armor rows over boxes found by hit 30, stores each SSD's
 * change buffer as undo data and sends a summary message.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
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

public class DirArmorReinforcementDlg extends DamageDlg implements ActionListener, TableModelListener
{
  JTable          shieldTable;
  JTable          armorTable;
  ShieldReinforcementModel shieldModel;
  DirArmorTableModel      armorModel;
  /**
   * When true, each shield row's damage is mirrored into the same armor row and the armor damage
   * column is read-only.
   */
  boolean bleedThrough;

  public DirArmorReinforcementDlg(Frame frame, GamePieceAttributes attribs, SFBPlugin plugin)
  {
    super(frame, attribs, plugin);
    init();
  }
  public void init()
  {
    shieldModel = new ShieldReinforcementModel(getSSDs());
    shieldModel.setInternalName("Pass Thru");

    armorModel = new DirArmorTableModel(getSSDs());

    shieldTable = new ShieldTable(shieldModel);
    JScrollPane scroller = new JScrollPane(shieldTable);
    // Setting the viewport to the table's full preferred size lets pack() size the scroller to
    // show every row.
    shieldTable.setPreferredScrollableViewportSize(shieldTable.getPreferredSize());

    //If the number of boxes for the shield is equal to the number of boxes for the armor then
    //if damage is done on the shield then the leftovers should bleed over onto the armor.
    if(shieldModel.getRowCount()==armorModel.getRowCount())
    {
      bleedThrough=true;
    }
    else
    {
      //Handle case where there's a Tholian/Romulan cloak and no net in operation.
      ShieldReinforcementModel.Shield shields[]=shieldModel.getShieldAllocation();;
      // A single shield row whose starting shield is 0 is treated the same as equal row counts.
      if(shields!=null && shields.length==1 && shieldModel.startingShield==0)
      {
        bleedThrough=true;
      }
      else if(shields==null || shields.length==0)
      {
        //This is tholian net case...much like the ronulan cloak. The
        //damage will bleed through.
        bleedThrough=true;
      }
    }

    // Armor damage is typed by hand only when it is not copied from the shields, and only then
    // does the dialog listen to the armor model so those edits refresh the total internals.
    armorModel.setAllowEditDamage(!bleedThrough);
    if(bleedThrough)
    {
      armorTable = new JTable(armorModel);
    }
    else
    {
      armorTable = new ShieldTable(armorModel);
      armorModel.addTableModelListener(this);
    }
    armorTable.setPreferredScrollableViewportSize(armorTable.getPreferredSize());
    // Shield edits always reach tableChanged, whether or not damage bleeds through.
    shieldModel.addTableModelListener(this);

    JPanel outerPanel = new JPanel();
    outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));

    JPanel centerPanel = new JPanel();
    JPanel panel = new JPanel();
    centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
    panel.setLayout(new BorderLayout());
    panel.add(new JLabel("Shield:"), BorderLayout.WEST);
    centerPanel.add(panel);
    centerPanel.add(scroller);
    panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(new JLabel("Armor:"), BorderLayout.WEST);
    centerPanel.add(panel);
    scroller = new JScrollPane(armorTable);
    centerPanel.add(scroller);

    panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(new JLabel("Total Internals:"));
    panel.add(totalInternals);
    panel.add(Box.createHorizontalGlue());
    outerPanel.add(panel);

    panel = new JPanel();
    JButton btn = new JButton("OK");
    btn.setActionCommand("OK");
    btn.addActionListener(this);
    btn.setDefaultCapable(true);
    // Enter in the dialog triggers OK as the root pane's default button.
    getRootPane().setDefaultButton(btn);

    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(Box.createHorizontalGlue());
    panel.add(btn);
    panel.add(Box.createHorizontalGlue());
    btn = new JButton("Cancel");
    btn.setActionCommand("CANCEL");
    btn.addActionListener(this);
    panel.add(btn);
    panel.add(Box.createHorizontalGlue());
    outerPanel.add(panel);

    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
    getContentPane().add(centerPanel);
    getContentPane().add(outerPanel);

    pack();
  }
  /**
   * Starts editing the shield table's selected cell after a navigation key or Enter, and selects
   * its text so typing replaces the old value; the editor component is cast to JTextField.
   */
  class FieldSelect extends KeyAdapter
  {
    public void keyReleased(KeyEvent keyEvent)
    {
      if(keyEvent.getKeyCode()==KeyEvent.VK_UP ||
         keyEvent.getKeyCode()==KeyEvent.VK_DOWN ||
         keyEvent.getKeyCode()==KeyEvent.VK_LEFT ||
         keyEvent.getKeyCode()==KeyEvent.VK_RIGHT ||
         keyEvent.getKeyCode()==KeyEvent.VK_PAGE_UP ||
         keyEvent.getKeyCode()==KeyEvent.VK_PAGE_DOWN ||
         keyEvent.getKeyCode()==KeyEvent.VK_ENTER)
      {
        shieldTable.editCellAt(shieldTable.getSelectedRow(), shieldTable.getSelectedColumn());
        JTextField jt = (JTextField)shieldTable.getEditorComponent();
        if(jt!=null) jt.selectAll();
      }
    }
  }
  //Marks the allocated shield and armor damage on the ship, stores
  //the undo information and reports the allocation.
  protected void allocateShieldDamage()
  {
    ShieldReinforcementModel.Shield shields[] = shieldModel.getShieldAllocation();
    SSD ssd;
    SFBShipGamePieceAttributes shipAttr;

    Hashtable ssdHash = getSSDHash();
    Enumeration keys;

    keys = ssdHash.keys();
    while(keys.hasMoreElements())
    {
      ssd = (SSD)keys.nextElement();
      // A fresh buffer is set on every SSD before any box is marked and is handed to setUndoDamage
      // afterwards, so each of the three exits stores one buffer per SSD.
      ssd.setChangeBuffer(new StringBuffer());
    }

    if(shields==null)
    {
      //After getting the boxes we still want to save the changeBuffer
      //so that we can undo the blank damage.
      keys = ssdHash.keys();
      while(keys.hasMoreElements())
      {
        ssd = (SSD)keys.nextElement();
        shipAttr = (SFBShipGamePieceAttributes)ssdHash.get(ssd);
        shipAttr.setUndoDamage(ssd.getChangeBuffer());
        ssd.setChangeBuffer(null);
      }
      return;
    }

    // With no shield boxes, the empty undo buffers are still stored, and the method returns before
    // any message is sent.
    SSD.Box boxes[] = MultiSSD.findBoxByHit(getSSDs(), 29, true, true);
    if(boxes==null ||
       boxes.length==0)
    {
      //After getting the boxes we still want to save the changeBuffer
      //so that we can undo the blank damage.
      keys = ssdHash.keys();
      while(keys.hasMoreElements())
      {
        ssd = (SSD)keys.nextElement();
        shipAttr = (SFBShipGamePieceAttributes)ssdHash.get(ssd);
        shipAttr.setUndoDamage(ssd.getChangeBuffer());
        ssd.setChangeBuffer(null);
      }
      return;
    }

    StringBuffer startingShieldBuffer=new StringBuffer();
    StringBuffer armorBuffer=new StringBuffer();
    StringBuffer damageBuffer=new StringBuffer();
    StringBuffer reinfBuffer=new StringBuffer();
    StringBuffer shieldBuffer=new StringBuffer();
    // Sums the raw damage of every shield row, including rows that mark no boxes.
    int totalDamage=0;

    startingShieldBuffer.append("Starting Shield: ");
    armorBuffer.append("Armor: ");
    damageBuffer.append("Damage: ");
    reinfBuffer.append("Shield Reinforcement: ");
    shieldBuffer.append("Remaining Shield: ");

    // Each row adds one slash-separated entry to the report; for example, three shields of
    // strength 10, off and 5 give "Starting Shield: 10/Off/5".
    for(int j=0;j<shields.length;j++)
    {
      // getShieldDamage sets how many boxes are marked, while the raw damage field feeds only the
      // report and the total.
      int damage = shields[j].getShieldDamage();
      int damageAllocated = 0;
      boolean found;

      totalDamage += shields[j].damage;
      if(shields[j].active) startingShieldBuffer.append(shields[j].strength);
      else startingShieldBuffer.append("Off");
      damageBuffer.append(shields[j].damage);
      reinfBuffer.append(shields[j].reinforcement);
      if(shields[j].active) shieldBuffer.append(shields[j].getRemainingShield());
      else shieldBuffer.append("Off");

      if(j+1 < shields.length)
      {
        startingShieldBuffer.append("/");
        damageBuffer.append("/");
        reinfBuffer.append("/");
        shieldBuffer.append("/");
      }

      // This check comes after the report text, so rows that take no box damage still appear in
      // every line.
      if(damage<=0) continue;

      for(int i=0;i<boxes.length;i++)
      {
        found = false;
        // Designations are parsed as integers, and any that are not numeric count as 0.
        String s_array[] = boxes[i].getDesignations().toArray(new String[0]);
        int num;
        for(String str: s_array)
        {
          try
          {
            num = Integer.valueOf(str).intValue();
          }
          catch(Throwable u)
          {
            num=0;
          }
          // Row j matches shield number j plus the starting shield; with a starting shield of 1,
          // row 2 matches boxes designated 3.
          if(num != j+shieldModel.getStartingShield()) continue;

          // The damage still owed is capped at this box group's size; 5 damage on a group of 3
          // marks 3 boxes and leaves 2 for later matching boxes.
          int allocateToShield = damage - damageAllocated;
          if(allocateToShield > boxes[i].getNumOfBoxes())
          {
            allocateToShield = boxes[i].getNumOfBoxes();
          }
          //Keep track of how much we have allocated so far
          damageAllocated += allocateToShield;
          // Put the damage on the ship
          while(allocateToShield>0)
          {
             boxes[i].markDestroyed();
             allocateToShield--;
          }

          //If we've allocated all of the damage for this shield then
          //stop.
          if(damageAllocated==damage)
          {
            found = true;
            break;
          }
        }
        // Leaves the box loop once this row's damage is placed; otherwise later boxes with the
        // same number take the rest, and any damage beyond all matching boxes is not marked.
        if(found)
        {
          break;
        }
      }
    }

    // Armor boxes come from hit 30, and armor rows are matched to them in the same way as the
    // shield rows.
    boxes = MultiSSD.findBoxByHit(getSSDs(), 30, true, true);
    DirArmorTableModel.Armor armor[] = armorModel.getArmorAllocation();

    //Now go through the armor that needs to be damaged...
    if(armor!=null)
    {
      for(int j=0;j<armor.length;j++)
      {
        int damage = armor[j].getArmorDamage();
        int damageAllocated = 0;
        boolean found;

        // Reports the armor left after damage for every row, even rows with no damage.
        armorBuffer.append(armor[j].getRemainingArmorNum());
        if(j+1 < armor.length)
        {
          armorBuffer.append("/");
        }

        if(damage<=0) continue;

        for(int i=0;i<boxes.length;i++)
        {
          found = false;
          String s_array[] = boxes[i].getDesignations().toArray(new String[0]);
          int num;
          for(String str: s_array)
          {
            try
            {
              num = Integer.valueOf(str).intValue();
            }
            catch(Throwable u)
            {
              num=0;
            }
            // Row j matches armor number j plus the starting armor number; with the default start
            // of 7, row 1 matches boxes designated 8.
            if(num != j+armorModel.getStartingArmorNum()) continue;

            int allocateToShield = damage - damageAllocated;
            if(allocateToShield > boxes[i].getNumOfBoxes())
            {
              allocateToShield = boxes[i].getNumOfBoxes();
            }
            //Keep track of how much we have allocated so far
            damageAllocated += allocateToShield;
            // Put the damage on the ship
            while(allocateToShield>0)
            {
               boxes[i].markDestroyed();
               allocateToShield--;
            }

            //If we've allocated all of the damage for this armor then
            //break.
            if(damageAllocated==damage)
            {
              found = true;
              break;
            }
          }
          if(found)
          {
            break;
          }
        }
      }
    }

    // Stores the changes made by this allocation as undo data and then clears each SSD's buffer.
    keys = ssdHash.keys();
    while(keys.hasMoreElements())
    {
      ssd = (SSD)keys.nextElement();
      shipAttr = (SFBShipGamePieceAttributes)ssdHash.get(ssd);
      shipAttr.setUndoDamage(ssd.getChangeBuffer());
      ssd.setChangeBuffer(null);
    }
    // Sends six lines in a fixed order: the piece label, then starting shield, reinforcement,
    // damage with total, armor and remaining shield.
    plugin.sendMessage("Allocation of damage for: " + attribs.getLabel(), "Damage Allocation");
    plugin.sendMessage(startingShieldBuffer.toString(),"Damage Allocation");
    plugin.sendMessage(reinfBuffer.toString(),"Damage Allocation");
    plugin.sendMessage(damageBuffer.toString() + " (Total: "+totalDamage+")","Damage Allocation");
    plugin.sendMessage(armorBuffer.toString(),"Damage Allocation");
    plugin.sendMessage(shieldBuffer.toString(),"Damage Allocation");

  }
  // implements java.awt.event.ActionListener
  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals("OK"))
    {
      choosePriority();
      // A shield cell still being edited has not been committed to the model, so its text is
      // written in directly and the last typed value is counted.
      JTextField jt = (JTextField)shieldTable.getEditorComponent();
      if(jt!=null) shieldTable.getModel().setValueAt(
           jt.getText(),
           shieldTable.getSelectedRow(),
           shieldTable.getSelectedColumn());
      totalInternals.requestFocus();
      cancelled = false;
      // Allocation and disposal run later through invokeLater, after this handler returns; Cancel
      // disposes without allocating and leaves cancelled unchanged.
      SwingUtilities.invokeLater(new DisposeWindow());
    }
    else
    {
      dispose();
    }
  }
  class DisposeWindow implements Runnable
  {
    public void run()
    {
      allocateShieldDamage();
      dispose();
    }
  }

  /**
   * Receives updates from the shield model, and from the armor model when damage does not bleed
   * through. The dialog does not listen to the armor model in bleed-through mode, so the copy made
   * by setDamage does not call back into this method.
   */
  public void tableChanged(TableModelEvent e)
  {
    if (e.getType() == TableModelEvent.UPDATE)
    {
      if(bleedThrough)
      {
        // The shield row index is reused as the armor row; for a single shield, row 0 of the
        // shields feeds armor row 0.
        armorModel.setDamage(e.getFirstRow(), shieldModel.getDamage(e.getFirstRow()));
      }
      // Recomputed after every update, so the total always reflects the armor model's current
      // damage.
      totalInternals.setText(""+armorModel.getTotalInternals());
    }
  }

  /**
   * Opens the editor on the selected cell whenever the selection changes or an arrow or page key
   * is released, and selects its text so a typed number replaces it.
   */
  class ShieldTable extends JTable {
    public ShieldTable(TableModel model)
    {
      super(model);
      setCellEditor();
    }
    /**
     * This no-argument overload only adds the key listener and does not install any editor.
     */
    public void setCellEditor()
    {
      addKeyListener(new FieldSelect());
    }
    public void valueChanged(ListSelectionEvent e)
    {
      //JTable doesn't seem to start TableCellEditors
      //so we're going to make that happen here.
      super.valueChanged(e);
      editCellAt(getSelectedRow(), getSelectedColumn());
      JTextField jt = (JTextField)getEditorComponent();
      if(jt!=null) jt.selectAll();
    }
    class FieldSelect extends KeyAdapter
    {
      public void keyReleased(KeyEvent keyEvent)
      {
        if(keyEvent.getKeyCode()==KeyEvent.VK_UP ||
           keyEvent.getKeyCode()==KeyEvent.VK_DOWN ||
           keyEvent.getKeyCode()==KeyEvent.VK_RIGHT ||
           keyEvent.getKeyCode()==KeyEvent.VK_LEFT ||
           keyEvent.getKeyCode()==KeyEvent.VK_PAGE_UP ||
           keyEvent.getKeyCode()==KeyEvent.VK_PAGE_DOWN)
        {
          editCellAt(getSelectedRow(), getSelectedColumn());
          JTextField jt = (JTextField)getEditorComponent();
          if(jt!=null) jt.selectAll();
        }
      }
    }
  }
}
