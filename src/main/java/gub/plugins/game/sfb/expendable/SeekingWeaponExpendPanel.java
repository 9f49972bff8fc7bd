/*
 * Builds the unit's rack and launcher tables and, for the owner, a library strip, then keeps them
 * current. build records in shown the three vectors it drew, and pieceEvent compares the unit's
 * current vectors against shown, rebuilding everything when they differ. Edits in any table are
 * pushed back by firing the unit's change events. The library buttons act on whichever rack table
 * has a selected row of the chosen type. Piece events are received only while the panel is
 * displayable.
 */
package gub.plugins.game.sfb.expendable;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import pd.pfranz.ui.DynamicListCellEditor;

/**
 * A unit's drone racks, plasma racks and plasma launchers, and the drone library of their
 * expendable types. The owner loads the racks cell by cell or with a library definition put into
 * the selected rack; a load that does not fit the rack is refused. Launches and changes from the
 * room are shown as they happen.
 */
public class SeekingWeaponExpendPanel extends JPanel implements ActionListener, PieceListener
{
   SFBMovingGamePieceAttributes unit;
   /**
    * The drone rack, plasma rack and plasma launcher vectors as they were at the last build, in
    * getRacks order; pieceEvent compares against these.
    */
   Vector[] shown;
   SFBPlugin plugin;
   ExpendableTable droneRacks;
   ExpendableTable plasmaRacks;
   /**
    * library and libraryType exist only when the owner's racks name at least one expendable type,
    * and actionPerformed is reached only through them and the two buttons.
    */
   DroneDefLibraryPanel library;
   JComboBox libraryType;

   public SeekingWeaponExpendPanel(GamePieceAttributes gp)
   {
      unit = (SFBMovingGamePieceAttributes)gp;
      plugin = (SFBPlugin)gp.getGamePlugin();
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      build();
   }

   void build()
   {
      // Ownership is read once per build: rack tables keep this editable setting until the next
      // rebuild, while the launcher table asks isLocal at each edit.
      boolean owner = unit.isLocal();
      shown = getRacks();

      // addRacks fills this with each distinct expendable type in first-seen order, drone racks
      // before plasma racks; e.g. types X, X, Y give the combo X, Y and the library starts on X.
      Vector types = new Vector();
      droneRacks = addRacks("Drone Racks:", unit.getDroneRacks(), owner, types);
      plasmaRacks = addRacks("Plasma Racks:", unit.getPlasmaRacks(), owner, types);

      Vector launchers = unit.getPlasmaLaunchers();
      if (launchers != null && launchers.size() > 0)
      {
         JTable table = new JTable(new PlasmaLauncherTableModel(launchers)) {
            public boolean isCellEditable(int row, int col)
            {
               return unit.isLocal() && super.isCellEditable(row, col);
            }
         };
         // The choices are rebuilt at each edit from that row's launcher: an empty entry first,
         // then what it can launch now.
         table.getColumnModel().getColumn(1).setCellEditor(new DynamicListCellEditor(new DynamicListCellEditor.ListChooser() {
            public Object[] getList(int row, int col)
            {
               Vector vec = new Vector(((PlasmaLauncher)launchers.elementAt(row)).getAvailableToLaunch());
               vec.insertElementAt(PlasmaLauncherTableModel.empty, 0);
               return vec.toArray();
            }
         }));
         table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e)
            {
               unit.firePlasmaLaunchersChange();
            }
         });
         addTable("Plasma Launchers:", table);
      }

      if (owner && types.size() > 0)
      {
         JPanel libPanel = new JPanel(new BorderLayout());
         libraryType = new JComboBox(types);
         libraryType.addActionListener(this);
         JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
         top.add(new JLabel("Library:"));
         top.add(libraryType);
         JButton load = new JButton("Load Selected Rack");
         load.setActionCommand("LOAD");
         load.addActionListener(this);
         top.add(load);
         JButton clear = new JButton("Empty Selected Rack");
         clear.setActionCommand("CLEAR");
         clear.addActionListener(this);
         top.add(clear);
         library = new DroneDefLibraryPanel((String)types.elementAt(0), plugin);
         libPanel.add(top, BorderLayout.NORTH);
         libPanel.add(library, BorderLayout.CENTER);
         add(libPanel);
      }
   }

   public void addNotify()
   {
      // Registration follows displayability: added once the peer exists and removed before it
      // goes, so a panel taken off screen stops getting piece events; with no game controller it
      // never listens.
      super.addNotify();
      if (plugin.getGameController() != null)
         plugin.getGameController().addPieceListener(this);
   }

   public void removeNotify()
   {
      if (plugin.getGameController() != null)
         plugin.getGameController().removePieceListener(this);
      super.removeNotify();
   }

   Vector[] getRacks()
   {
      // A fresh array of the unit's current vectors on each call; its order must match shown.
      return new Vector[] { unit.getDroneRacks(), unit.getPlasmaRacks(), unit.getPlasmaLaunchers() };
   }

   /** Racks given new from the room are shown anew, racks changed in place are repainted. */
   public void pieceEvent(PieceEvent pe)
   {
      if (!unit.getID().equals(pe.getId()))
         return;
      // Swing components are changed only on the event thread, so the check and rebuild are queued
      // there.
      SwingUtilities.invokeLater(new Runnable() {
         public void run()
         {
            // Arrays.equals compares element by element with equals, and Vector equality compares
            // contents in order, so a rebuild happens only when a vector turns null or holds
            // different or reordered racks; otherwise it only repaints.
            if (!java.util.Arrays.equals(getRacks(), shown))
            {
               // The old tables and library strip are dropped and build makes new ones with a new
               // combo, so selections in the old tables are lost.
               removeAll();
               build();
               revalidate();
            }
            repaint();
         }
      });
   }

   /** A table of the racks, or null when there are none; their expendable types go into types. */
   ExpendableTable addRacks(String title, Vector racks, boolean owner, Vector types)
   {
      if (racks == null || racks.size() == 0)
         return null;
      for (int i = 0; i < racks.size(); i++)
      {
         // A rack whose box type has no definition adds no type but still gets a row.
         ExpendableBoxDef def = ExpendableBoxDef.getDefinition(((ExpendableBox)racks.elementAt(i)).getBoxType());
         if (def != null && !types.contains(def.getExpendableType()))
            types.addElement(def.getExpendableType());
      }
      ExpendableTable table = new ExpendableTable(plugin, racks);
      table.setEditable(owner);
      table.getModel().addTableModelListener(new TableModelListener() {
         public void tableChanged(TableModelEvent e)
         {
            racksChanged();
         }
      });
      addTable(title, table);
      return table;
   }

   void addTable(String title, JTable table)
   {
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(new JLabel(title), BorderLayout.NORTH);
      table.setPreferredScrollableViewportSize(table.getPreferredSize());
      panel.add(new JScrollPane(table), BorderLayout.CENTER);
      add(panel);
   }

   void racksChanged()
   {
      // Both events fire on any rack edit, whichever table changed, each only when the unit has
      // racks of that kind.
      if (unit.getDroneRacks() != null && unit.getDroneRacks().size() > 0)
         unit.fireDroneRacksChange();
      if (unit.getPlasmaRacks() != null && unit.getPlasmaRacks().size() > 0)
         unit.firePlasmaRacksChange();
   }

   /** The rack table with a selected row whose rack takes the library's type, or null. */
   ExpendableTable getSelectedRackTable(String type)
   {
      // Drone racks are tried first, so when both tables have a matching selected row the drone
      // table wins.
      ExpendableTable[] tables = { droneRacks, plasmaRacks };
      for (int i = 0; i < tables.length; i++)
      {
         if (tables[i] == null || tables[i].getSelectedRow() < 0)
            continue;
         ExpendableBox box = ((ExpendableTableModel)tables[i].getModel()).getExpendableBox(tables[i].getSelectedRow());
         ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
         if (def != null && def.getExpendableType().equals(type))
            return tables[i];
      }
      return null;
   }

   public void actionPerformed(ActionEvent e)
   {
      if (e.getSource() == libraryType)
      {
         library.setType((String)libraryType.getSelectedItem());
         return;
      }
      // Both buttons need a selected rack whose type is the one in the combo; otherwise the player
      // is told and nothing changes.
      ExpendableTable table = getSelectedRackTable((String)libraryType.getSelectedItem());
      if (table == null)
      {
         JOptionPane.showMessageDialog(this, "Please select a rack that takes " + libraryType.getSelectedItem() + ".", "Load Rack", JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      ExpendableTableModel model = (ExpendableTableModel)table.getModel();
      // Loading also needs a selected library row; without one the button does nothing and shows
      // no message.
      if ("CLEAR".equals(e.getActionCommand()))
         model.clearExpendables(table.getSelectedRow());
      else if (library.getLibraryTable().getSelectedRow() >= 0)
         model.addDrone(table.getSelectedRow(), library.getDefinition());
   }
}
