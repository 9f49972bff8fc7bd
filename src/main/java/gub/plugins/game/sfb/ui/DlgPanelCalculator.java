/*
 * Tracks the energy in a ship's panel groups and battery step by step in a non-modal window. The
 * constructor seeds a panel table from a copy of the ship's panel groups and a battery table whose
 * start and end power both come from the "RPA" value, then resets to the ship's panel level before
 * any listener is attached. Changing the level combo or switching a panel group off frees energy
 * that balancePanels spreads over the groups, with any remainder sent to the battery. Reserve use
 * and end-of-turn activity also change the two models, and each action ends in saveState, which
 * appends a described snapshot to the steps list.
 */
package gub.plugins.game.sfb.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import pd.foam.FoamLoader;

public class DlgPanelCalculator extends JFrame implements ActionListener
{
  static String[] levels = 
  { "Off",
    "Standard",
    "Reinforced",
  };

  private JButton btnReset;

  private JButton ok;

  private JButton btnReserve;

  private JButton eot;

  private JComboBox panelLevel;

  private JList stepsList;

  private JTable batteryTable;

  private JTable panelTable;


  
  /**
   * Holds the level's energy value rather than the combo index: 0 for Off, 6 for Standard, 10 for
   * Reinforced; it is passed to the panel model and stored in each snapshot.
   */
  int currentLevel = 0;
  /**
   * True only while reset sets the combo, so PanelLevelSwitch ignores that programmatic selection.
   */
  boolean processReset = false;
  SFBShipGamePieceAttributes attribs;

  public DlgPanelCalculator(SFBShipGamePieceAttributes attrs)
  {
    super("PA Panel Calculator");
    attribs = attrs;
    
    JPanel panel = (JPanel) FoamLoader.loadResource("forms/sfb/PanelCalculator.gui_xml");
    setContentPane(panel);
    
    btnReset = (JButton) DialogResource.getComponentByName(panel, "btnReset");
    ok = (JButton) DialogResource.getComponentByName(panel, "ok");
    btnReserve = (JButton) DialogResource.getComponentByName(panel, "btnReserve");
    eot = (JButton) DialogResource.getComponentByName(panel, "eot");
    panelLevel = (JComboBox) DialogResource.getComponentByName(panel, "panelLevel");
    stepsList = (JList) DialogResource.getComponentByName(panel, "stepsList");
    batteryTable = (JTable) DialogResource.getComponentByName(panel, "batteryTable");
    panelTable = (JTable) DialogResource.getComponentByName(panel, "panelTable");

    Eaf eaf = attribs.getEaf();
    double batteryAvail;
    
    try
    {
      // If the value cannot be parsed as a number, the battery starts at 0.
      batteryAvail = Double.valueOf(eaf.getValue("RPA"));
    }
    catch (Throwable t)
    {
      batteryAvail = 0;
    }

    panelTable.setModel(new PanelEnergyTableModel(attribs.getSSD(),attribs.getPanelGroupsCopy()));
    batteryTable.setModel(new BatteryStatusTableModel(attribs.getMaxBatteryCapacity(), 
                                                      batteryAvail, batteryAvail));
    panelLevel.setModel(new DefaultComboBoxModel<>(levels));
    stepsList.setModel(new DefaultListModel<>());

    btnReset.addActionListener(this);
    ok.addActionListener(this);
    btnReserve.addActionListener(this);
    eot.addActionListener(this);

    this.pack();
    getRootPane().setDefaultButton(ok);
    
    // reset runs before the two listeners below are added, so its combo selection and model resets
    // are neither rebalanced nor logged.
    reset();

    panelLevel.addItemListener(new PanelLevelSwitch());
    panelTable.getModel().addTableModelListener(new PanelModelListener());
  }

  protected void reset()
  {
    processReset = true;
    try
    {
      // Ship level 1 maps to energy 6 and combo index 1, level 2 maps to 10 and index 2, and any
      // other level maps to 0 and Off.
      int levelNum = attribs.getPanelLevel();
      int selected = 0;
      currentLevel=0;
      if (levelNum == 1) 
      {
        currentLevel=6;
        selected = 1;
      }
      else if (levelNum == 2) 
      {
        currentLevel=10;
        selected = 2;
      }
      
      panelLevel.setSelectedIndex(selected);
    }
    finally
    {
      // Clearing the flag in finally keeps a failed setSelectedIndex from leaving later combo
      // changes ignored.
      processReset = false;
    }

    getPanelModel().resetEndEnergy();
    getBatteryModel().setEndBatteryPower(getBatteryModel().getStartBatteryPower());

    ((DefaultListModel)stepsList.getModel()).clear();
  }

  public void actionPerformed(ActionEvent e)
  {
    DlgUtils.invokeHandler(this, e);
  }

  public void onbtnReset()
  {
    reset();
  }
  
  public void onok()
  {
    dispose();
  }

  public void onbtnReserve()
  {
    String value = JOptionPane.showInputDialog(rootPane, "Reserve power to use:", "0");

    // A null value means the input dialog was cancelled.
    if (value == null)
    {
      return;
    }

    try
    {
      double power = Double.valueOf(value.trim()).doubleValue();

      // Reserve power comes off the end battery power: entering 3 with 10 left leaves 7. Text that
      // does not parse as a number ends the method with no change and no step.
      getBatteryModel().setEndBatteryPower(getBatteryModel().getEndBatteryPower() - power);

      saveState("Reserve Power Used = " + value);
    }
    catch (Throwable t)
    {
      return;
    }
  }

  public void oneot()
  {
    List names = new ArrayList();

    PanelEnergyTableModel model = getPanelModel();
    for (int i = 0; i < model.getRowCount(); i++)
    {
      names.add(model.getGroup(i).getGroupName());
    }

    EOTAndroPanel panel = new EOTAndroPanel(names);
    int result = JOptionPane.showConfirmDialog(rootPane, panel, "EOT Activity", JOptionPane.OK_CANCEL_OPTION);
    if (result != JOptionPane.OK_OPTION)
    {
      return;
    }
    int totalAbsorbed;
    int totalDissipated;
    int energy;
    StringBuffer buf = new StringBuffer();

    if (panel.isAborbIntoBatteries())
    {
      totalAbsorbed = 0;
      for (int i = 0; i < model.getRowCount(); i++)
      {
        // Each group gives up (end energy + 5) / 10 in integer arithmetic, so 14 gives 1 and 15
        // gives 2; negative results count as 0, and the total is added to the end battery power.
        energy = (model.getGroup(i).getEndEnergy() + 5) / 10;
        if (energy < 0)
        {
          energy = 0;
        }
        totalAbsorbed += energy;
        if (energy > 0)
        {
          model.setEnergy(i, model.getGroup(i).getEndEnergy() - energy);
        }
      }
      getBatteryModel().setEndBatteryPower(getBatteryModel().getEndBatteryPower() + totalAbsorbed);
      buf.append("Absorbed into Bttys = ");
      buf.append(totalAbsorbed);
      buf.append(" ");
    }

    // When both actions are chosen, dissipation runs after absorption; it lowers each group's
    // energy by its panel count and not below 0, so 7 with 3 panels leaves 4.
    if (panel.isDissipate())
    {
      totalDissipated = 0;
      for (int i = 0; i < model.getRowCount(); i++)
      {
        energy = model.getGroup(i).getEndEnergy() - model.getGroup(i).getNumOfPanels();
        if (energy < 0)
        {
          energy = 0;
        }
        totalDissipated += energy;
        model.setEnergy(i, energy);
      }
      buf.append("Dissipated = ");
      buf.append(totalDissipated);
      buf.append(" ");
    }

    // Only the first group whose name matches gets a panel back, and only while below its maximum;
    // if both repair choices name the same group it can gain two panels, because the second loop
    // sees the first repair.
    if (!panel.getRepairPanel1().equals("None"))
    {
      for (int i = 0; i < model.getRowCount(); i++)
      {
        if (model.getGroup(i).getGroupName().equals(panel.getRepairPanel1()))
        {
          if (model.getGroup(i).getNumOfPanels() < model.getGroup(i).getMaxNumOfPanels())
          {
            model.setNumOfPanels(i, model.getGroup(i).getNumOfPanels() + 1);
            buf.append(panel.getRepairPanel1());
            buf.append(" Panel Repaired ");
          }
          break;
        }
      }
    }

    if (!panel.getRepairPanel2().equals("None"))
    {
      for (int i = 0; i < model.getRowCount(); i++)
      {
        if (model.getGroup(i).getGroupName().equals(panel.getRepairPanel2()))
        {
          if (model.getGroup(i).getNumOfPanels() < model.getGroup(i).getMaxNumOfPanels())
          {
            model.setNumOfPanels(i, model.getGroup(i).getNumOfPanels() + 1);
            buf.append(panel.getRepairPanel2());
            buf.append(" Panel Repaired ");
          }
          break;
        }
      }
    }
    // A step is added even when nothing was chosen, with an empty description.
    saveState(buf.toString());
  }

  protected BatteryStatusTableModel getBatteryModel()
  {
    return (BatteryStatusTableModel) batteryTable.getModel();
  }

  protected PanelEnergyTableModel getPanelModel()
  {
    return (PanelEnergyTableModel) panelTable.getModel();
  }
     
  /**
   * The snapshot keeps the current level value, the end battery power and grabState's panel
   * groups; the steps list shows the description through PanelChange.toString.
   */
  protected void saveState(String description)
  {
    PanelsState state = new PanelsState();
    state.setPanelLevel(currentLevel);
    state.setBatteryLevel(getBatteryModel().getEndBatteryPower());
    state.setPanelGroups(getPanelModel().grabState());

    PanelChange change = new PanelChange();
    change.setDescription(description);
    change.setState(state);

    DefaultListModel model = (DefaultListModel)stepsList.getModel();

    model.addElement(change);
  }

  class PanelModelListener implements TableModelListener
  {
    public void tableChanged(TableModelEvent e)
    {
      // column 5 holds the on/off state of a panel group
      if ((e.getType() == TableModelEvent.UPDATE) 
      &&  (e.getColumn() == 5))
      {
        // The event's first row is taken as the changed row. Turning off a group that has positive
        // end energy zeroes it and rebalances that energy over the groups.
        PanelEnergyTableModel.PanelGroupEnergy group = getPanelModel().getGroup(e.getFirstRow());
        if (!group.isOn())
        {
          int energyReleased = group.getEndEnergy();
          if (energyReleased > 0)
          {
            getPanelModel().setEnergy(e.getFirstRow(), 0);
            balancePanels("Turn Off Panel Group " + group.getGroupName(), energyReleased);
          }
        }
      }
    }
  }
  
  class PanelLevelSwitch implements ItemListener
  {
    public void itemStateChanged(ItemEvent e)
    {
      // Skipping deselection events and the change made inside reset leaves one pass per user
      // selection.
      if ((e.getStateChange() != ItemEvent.SELECTED) || processReset)
      {
        return;
      }

      int selected = ((JComboBox)e.getSource()).getSelectedIndex();
      if (selected == 0)
      {
        currentLevel = 0;
      }
      else if (selected == 1)
      {
        currentLevel = 6;
      }
      else if (selected == 2)
      {
        currentLevel = 10;
      }

      // Get energy release;
      PanelEnergyTableModel model = getPanelModel();

      int energyReleased = 0;
      for (int i = 0; i < model.getRowCount(); i++)
      {
        // Each row's changeLevel result is summed as the energy freed by the new level.
        energyReleased += model.changeLevel(i, currentLevel);
      }

      balancePanels("Change Panel Level to " + levels[selected], energyReleased);

      System.out.println("currentLevel = " + currentLevel);
    }
  }

  /**
   * Offers the freed energy to each row in order; addEnergy returns the amount that row took,
   * which is deducted before the next row. The rest goes to the end battery power: releasing 12
   * where the rows take 5 and 4 puts 3 in the battery and logs "(Energy Release = 12, 3 went into
   * the battery)."
   */
  protected void balancePanels(String msg, int energyReleased)
  {
    StringBuffer buf = new StringBuffer();
    buf.append(msg);
    buf.append(" (Energy Release = ");
    PanelEnergyTableModel panelModel = getPanelModel();
    buf.append(energyReleased);
    
    for (int i = 0; i < panelModel.getRowCount(); i++)
    {
      energyReleased -= panelModel.addEnergy(i, currentLevel, energyReleased);
    }

    BatteryStatusTableModel bttyModel;
    bttyModel = getBatteryModel();
    bttyModel.setEndBatteryPower(bttyModel.getEndBatteryPower() + energyReleased);
    if (energyReleased > 0)
    {
      buf.append(", ");
      buf.append(energyReleased);
      buf.append(" went into the battery");
    }
    buf.append(").");
    saveState(buf.toString());
  }
  
  /**
   * List entry for one step: the description that stepsList displays and the state snapshot taken
   * with it.
   */
  static class PanelChange
  {
    private String description;
    private PanelsState state;

    public String toString()
    {
      return getDescription();
    }

    public String getDescription()
    {
      return description;
    }

    public void setDescription(String description)
    {
      this.description = description;
    }

    public PanelsState getState()
    {
      return state;
    }

    public void setState(PanelsState state)
    {
      this.state = state;
    }
  }

  /**
   * Values captured by saveState after a step: the level's energy value, the end battery power and
   * the panel group array from grabState.
   */
  static class PanelsState
  {
    private int panelLevel;
    private double batteryLevel;

    private PanelEnergyTableModel.PanelGroupEnergy[] panelGroups;

    public int getPanelLevel()
    {
      return panelLevel;
    }

    public void setPanelLevel(int panelLevel)
    {
      this.panelLevel = panelLevel;
    }

    public double getBatteryLevel()
    {
      return batteryLevel;
    }

    public void setBatteryLevel(double batteryLevel)
    {
      this.batteryLevel = batteryLevel;
    }

    public PanelEnergyTableModel.PanelGroupEnergy[] getPanelGroups()
    {
      return panelGroups;
    }

    public void setPanelGroups(PanelEnergyTableModel.PanelGroupEnergy[] panelGroups)
    {
      this.panelGroups = panelGroups;
    }
  }

}
