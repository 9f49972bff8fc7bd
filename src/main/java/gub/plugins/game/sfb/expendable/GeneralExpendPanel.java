/*
 * A Swing panel with two tables on one ship. StoresModel reads and writes the ship's store counts
 * row by row, and BayModel shows the ship's shuttle bay assignments. While the panel is in a
 * displayed hierarchy it listens for piece events and repaints when its own ship changes. Bay
 * edits and the two load buttons change a ShuttleBoxAssignment in place and then call changed,
 * which refreshes that row and makes the ship fire its shuttle box change. Only the owner's panel
 * allows edits, checked through ship.isLocal().
 */
package gub.plugins.game.sfb.expendable;

import gub.Util;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A ship's general stores (T-bombs, probes, crews, ...) and its shuttle bays: what each bay holds,
 * its mission and, for a scatter pack, the drones it carries. Only the owner can change them.
 * Changes from the room and launches are shown as they happen.
 */
public class GeneralExpendPanel extends JPanel implements ActionListener, PieceListener
{
   /**
    * The index of each item must match the cases in StoresModel. The last entry, index 10, is
    * handled by the default case.
    */
   static final String[] items = { "T-Bombs", "Dummy T-Bombs", "NSMs", "Probes", "Crew Units",
      "Replacement Crew Units", "Deck Crews", "Boarding Parties", "Commandos", "Heavy Weapons Squads",
      "HET Bonuses Left" };
   /**
    * The empty first choice lets the user clear a mission.
    */
   static final String[] missions = { "", "Scatter Pack", "Wild Weasel" };

   SFBShipGamePieceAttributes ship;
   SFBPlugin plugin;
   JTable bays;

   public GeneralExpendPanel(GamePieceAttributes gp, SFBPlugin plugin)
   {
      super(new BorderLayout());
      ship = (SFBShipGamePieceAttributes)gp;
      this.plugin = plugin;

      JTable stores = new JTable(new StoresModel());
      // Sized so that every store row is visible without scrolling.
      stores.setPreferredScrollableViewportSize(new java.awt.Dimension(300, items.length * stores.getRowHeight()));
      bays = new JTable(new BayModel());
      // Missions in column 2 are edited through a combo box of the fixed missions.
      bays.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox(missions)));
      bays.setPreferredScrollableViewportSize(new java.awt.Dimension(400, 6 * bays.getRowHeight()));

      JPanel bayPanel = new JPanel(new BorderLayout());
      bayPanel.add(new JLabel("Shuttle Bays:"), BorderLayout.NORTH);
      bayPanel.add(new JScrollPane(bays), BorderLayout.CENTER);
      // Only the owner gets the load buttons, which matches the editability checks in the models.
      if (ship.isLocal())
      {
         JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
         addButton(buttons, "Add Drones to Load...", "ADD_LOAD");
         addButton(buttons, "Clear Load", "CLEAR_LOAD");
         bayPanel.add(buttons, BorderLayout.SOUTH);
      }
      add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(stores), bayPanel), BorderLayout.CENTER);
   }

   public void addNotify()
   {
      // The piece listener is tied to addNotify and removeNotify, so a panel that has been taken
      // off the screen stops receiving events.
      super.addNotify();
      // The game controller can be absent, in which case the panel does not listen at all.
      if (plugin.getGameController() != null)
         plugin.getGameController().addPieceListener(this);
   }

   public void removeNotify()
   {
      if (plugin.getGameController() != null)
         plugin.getGameController().removePieceListener(this);
      super.removeNotify();
   }

   public void pieceEvent(PieceEvent pe)
   {
      // Events about other pieces are ignored. Repainting is enough for the stores, because
      // StoresModel reads the ship's values live.
      if (ship.getID().equals(pe.getId()))
         repaint();
   }

   void addButton(JPanel panel, String text, String cmd)
   {
      JButton btn = new JButton(text);
      btn.setActionCommand(cmd);
      btn.addActionListener(this);
      panel.add(btn);
   }

   Vector getBays()
   {
      Vector vec = ship.getShuttleBoxAssignments();
      // A ship without assignments is shown as having no bays.
      return vec == null ? new Vector() : vec;
   }

   /** Drones for a scatter pack load come from the drone library. */
   public void actionPerformed(ActionEvent e)
   {
      int row = bays.getSelectedRow();
      // With no bay selected, both buttons do nothing.
      if (row < 0)
         return;
      ShuttleBoxAssignment bay = (ShuttleBoxAssignment)getBays().elementAt(row);
      // A launched bay, one with a unit id, keeps its load.
      if (bay.getUnitId() != null)
         return;
      if ("CLEAR_LOAD".equals(e.getActionCommand()))
         bay.setLoad(null);
      else
      {
         Vector drones;
         try
         {
            // The drones always come from the "AlphaDrones" library. Any failure while loading it
            // is shown to the user and ends the action.
            drones = plugin.loadDroneLibrary("AlphaDrones").getPossibleTypeDefs();
         }
         catch (Exception ex)
         {
            JOptionPane.showMessageDialog(this, "No drone library: " + ex.getMessage(), "Load", JOptionPane.ERROR_MESSAGE);
            return;
         }
         DroneSelectionDlg dlg = new DroneSelectionDlg(Util.getFirstFrame(this), "Add Drones to Load", drones);
         // A null or empty choice means nothing was picked, so the bay is left unchanged.
         if (dlg.getDefinitions() == null || dlg.getDefinitions().length == 0)
            return;
         // New drones are added after any existing load instead of replacing it.
         Vector load = bay.getLoad() == null ? new Vector() : bay.getLoad();
         for (int i = 0; i < dlg.getDefinitions().length; i++)
            load.addElement(dlg.getDefinitions()[i]);
         bay.setLoad(load);
         // Adding drones also makes the mission Scatter Pack. Clearing the load leaves the mission
         // as it was.
         bay.setMission("Scatter Pack");
      }
      // Runs after either button, so the table and the ship both learn of the change.
      changed(row);
   }

   void changed(int row)
   {
      ((AbstractTableModel)bays.getModel()).fireTableRowsUpdated(row, row);
      // Fired after the table update so the ship reports the changed assignment.
      ship.fireShuttleBoxAssignmentChange();
   }

   class StoresModel extends AbstractTableModel
   {
      public int getRowCount() { return items.length; }

      public int getColumnCount() { return 2; }

      public String getColumnName(int col) { return col == 0 ? "Item" : "Number"; }

      public Object getValueAt(int row, int col)
      {
         if (col == 0)
            return items[row];
         switch (row)
         {
            case 0: return "" + ship.getNumOfTBombs();
            case 1: return "" + ship.getNumOfFakeTBombs();
            case 2: return "" + ship.getNumOfNSMs();
            case 3: return "" + ship.getNumOfProbes();
            case 4: return "" + ship.getCrewUnits();
            case 5: return "" + ship.getReplacementCrewUnits();
            case 6: return "" + ship.getDeckCrews();
            case 7: return "" + ship.getBoardParties();
            case 8: return "" + ship.getCommandos();
            case 9: return "" + ship.getHeavyWeaponsSquads();
            // Row 10 shows bonuses left out of the total, for example "2 of 3".
            default: return ship.getNumOfHetBonusesLeft() + " of " + ship.getNumOfHetBonuses();
         }
      }

      public boolean isCellEditable(int row, int col)
      {
         // Only the number column is editable, and only on the owner's ship.
         return col == 1 && ship.isLocal();
      }

      /** A number below 0 or not a whole number is ignored. */
      public void setValueAt(Object value, int row, int col)
      {
         int n;
         try
         {
            // Only the first token separated by spaces is read, so editing "2 of 3" stores 2. Text
            // that is not a number is ignored.
            n = Integer.parseInt(value.toString().trim().split(" ")[0]);
         }
         catch (NumberFormatException e)
         {
            return;
         }
         if (n < 0)
            return;
         switch (row)
         {
            case 0: ship.setNumOfTBombs(n); break;
            case 1: ship.setNumOfFakeTBombs(n); break;
            case 2: ship.setNumOfNSMs(n); break;
            case 3: ship.setNumOfProbes(n); break;
            case 4: ship.setCrewUnits(n); break;
            case 5: ship.setReplacementCrewUnits(n); break;
            case 6: ship.setDeckCrews(n); break;
            case 7: ship.setBoardParties(n); break;
            case 8: ship.setCommandos(n); break;
            case 9: ship.setHeavyWeaponsSquads(n); break;
            // Row 10 sets only the bonuses left. The total is not changed.
            default: ship.setNumOfHetBonusesLeft(n);
         }
         fireTableRowsUpdated(row, row);
      }
   }

   class BayModel extends AbstractTableModel
   {
      String[] columns = { "Bay", "Holds", "Mission", "Load", "Status" };

      public int getRowCount() { return getBays().size(); }

      public int getColumnCount() { return columns.length; }

      public String getColumnName(int col) { return columns[col]; }

      public Object getValueAt(int row, int col)
      {
         ShuttleBoxAssignment bay = (ShuttleBoxAssignment)getBays().elementAt(row);
         switch (col)
         {
            case 0: return bay.getBoxType() + " " + bay.getBoxNum();
            case 1: return bay.getKind();
            case 2: return bay.getMission();
            case 3:
               StringBuffer buf = new StringBuffer();
               // The load is listed only while the unit is aboard, so a launched bay shows an
               // empty load. Each definition is shown through DroneTypeWrapper.
               for (int i = 0; bay.getUnitId() == null && bay.getLoad() != null && i < bay.getLoad().size(); i++)
                  buf.append(i > 0 ? ", " : "").append(new DroneTypeWrapper((ExpendableTypeDef)bay.getLoad().elementAt(i)));
               return buf.toString();
            // The status follows only the unit id.
            default: return bay.getUnitId() == null ? "In bay" : "Launched";
         }
      }

      /** Only a bay whose unit is aboard can be changed, and only by the owner. */
      public boolean isCellEditable(int row, int col)
      {
         // Only Holds and Mission can be edited, only by the owner, and only while the unit is
         // aboard.
         return (col == 1 || col == 2) && ship.isLocal() && ((ShuttleBoxAssignment)getBays().elementAt(row)).getUnitId() == null;
      }

      public void setValueAt(Object value, int row, int col)
      {
         ShuttleBoxAssignment bay = (ShuttleBoxAssignment)getBays().elementAt(row);
         // A null value is stored as an empty string.
         String str = value == null ? "" : value.toString().trim();
         // Column 1 sets the kind. Any other editable column, which can only be column 2, sets the
         // mission.
         if (col == 1)
            bay.setKind(str);
         else
            bay.setMission(str);
         changed(row);
      }
   }
}
