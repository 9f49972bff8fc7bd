/*
 * Shows two editable count tables, drone storage then plasma storage, each a
 * DroneStorageTableModel over the ship's vector. Every edit writes the model's storage back into
 * the ship and fires the matching change event. The type cells offer an empty choice plus the
 * definitions of a named drone library, loaded again each time a cell is edited.
 */
package gub.plugins.game.sfb.expendable;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import pd.pfranz.ui.DynamicListCellEditor;

/**
 * The spare drones and plasma torpedoes a ship keeps in store, counted by type. The owner sets a
 * type from the drone library and its number; a number of 0 drops the type.
 */
public class StoragePanel extends JPanel
{
   static final int WIDTH = 3;

   SFBShipGamePieceAttributes ship;
   SFBPlugin plugin;

   public StoragePanel(GamePieceAttributes gp)
   {
      ship = (SFBShipGamePieceAttributes)gp;
      plugin = (SFBPlugin)gp.getGamePlugin();
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      addStorage("Drones:", ship.getDroneStorage(), "AlphaDrones", false);
      addStorage("Plasma:", ship.getPlasmaStorage(), "AlphaPlasmaRack", true);
   }

   void addStorage(String title, Vector storage, final String libraryType, final boolean plasma)
   {
      // Editing is allowed only if the ship is local when the panel is built; ownership is not
      // checked again.
      final DroneStorageTableModel model = new DroneStorageTableModel(storage, WIDTH);
      model.setEditable(ship.isLocal());
      JTable table = new JTable(model);
      DynamicListCellEditor editor = new DynamicListCellEditor(new DynamicListCellEditor.ListChooser() {
         public Object[] getList(int row, int col)
         {
            return getChoices(libraryType);
         }
      });
      // Only every other column from index 1 gets the library chooser, e.g. columns 1, 3 and 5 of
      // a six-column model.
      for (int i = 1; i < model.getColumnCount(); i += 2)
         table.getColumnModel().getColumn(i).setCellEditor(editor);
      model.addTableModelListener(new TableModelListener() {
         public void tableChanged(TableModelEvent e)
         {
            // The plasma flag picks which ship setter and event receive the whole storage vector
            // after any edit.
            if (plasma)
            {
               ship.setPlasmaStorage(model.getStorage());
               ship.fireePlasmaStorageChange();
            }
            else
            {
               ship.setDroneStorage(model.getStorage());
               ship.fireDroneStorageChange();
            }
         }
      });
      // Room for four rows at a fixed width of 450, whatever the number of stored types.
      table.setPreferredScrollableViewportSize(new java.awt.Dimension(450, 4 * table.getRowHeight()));
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(new JLabel(title), BorderLayout.NORTH);
      panel.add(new JScrollPane(table), BorderLayout.CENTER);
      add(panel);
   }

   /** An empty choice, then the library's definitions. */
   Object[] getChoices(String libraryType)
   {
      Vector vec = new Vector();
      vec.addElement(DroneStorageTableModel.emptyWrapper);
      try
      {
         Vector defs = plugin.loadDroneLibrary(libraryType).getPossibleTypeDefs();
         for (int i = 0; i < defs.size(); i++)
            vec.addElement(new DroneTypeWrapper((ExpendableTypeDef)defs.elementAt(i)));
      }
      catch (Exception e)
      {
         // A library that fails to load leaves the list with only its empty entry.
         e.printStackTrace();
      }
      return vec.toArray();
   }
}
