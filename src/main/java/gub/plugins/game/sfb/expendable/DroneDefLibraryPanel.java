/*
 * Shows the drone definitions stored for one expendable type in a two-column table and lets the
 * user add, edit and remove them, saving the whole library to disk after each change. setType
 * loads the library for a type through the plugin and hands it to the inner table model, and the
 * add, edit and remove handlers then report changes to that model row by row. reload forces the
 * load again for the current type. The panel and the model each hold their own reference to the
 * library, so every replacement of lib must be followed by setLibrary on the model, as setType
 * does.
 */
package gub.plugins.game.sfb.expendable;

import gub.Util;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
* Displays and manages a library of expendable definitions for the type of drone.
*/
public class DroneDefLibraryPanel extends JPanel implements ActionListener
{
   static final String ACTION_ADD = "ACTION_ADD";
   static final String ACTION_EDIT = "ACTION_EDIT";
   static final String ACTION_REMOVE = "ACTION_REMOVE";
   /**
    * Replaced on every type change; still null until init's first reload reaches setType.
    */
   DroneDefLibrary lib;
   JTable libTable;
   JButton addBtn;
   JButton removeBtn;
   JButton editBtn;
   /**
    * Name of the current expendable type and base of the saved file name; null means no type, with
    * an empty library and disabled buttons.
    */
   String type;
   SFBPlugin plugin;

   public DroneDefLibraryPanel(String type, SFBPlugin plugin)
   {
      this.type = type;
      this.plugin = plugin;
      init();
   }

   protected void init()
   {
      setLayout(new BorderLayout());
      add(new JLabel("Drone Packages Available:"), BorderLayout.NORTH);
         JPanel centerPanel = new JPanel(new BorderLayout());
      // lib is still null here, which the model's getRowCount treats as zero rows.
      libTable = new JTable(new DroneDefModel(lib));
      centerPanel.add(new JScrollPane(libTable), BorderLayout.CENTER);
      add(centerPanel, BorderLayout.CENTER);
      // Sized for the empty table now and again in setType once rows are loaded.
      libTable.setPreferredScrollableViewportSize(libTable.getPreferredSize());

         JPanel sidePanel = new JPanel();
         sidePanel.setLayout(new BorderLayout());
         centerPanel.add(sidePanel, BorderLayout.EAST);

            JPanel sideBtnPanel = new JPanel();
            // The grid goes into the NORTH of sidePanel below, so the three equal-height buttons
            // keep their preferred height instead of stretching down the side of the table.
            sideBtnPanel.setLayout(new GridLayout(3, 1));

               JButton jbtn = new JButton("Add");
               jbtn.setActionCommand(ACTION_ADD);
               jbtn.addActionListener(this);
               sideBtnPanel.add(jbtn);
               // The Add button's font is reused for all three buttons, keeping name and style but
               // at 10 points; with zero margins this keeps the button column narrow.
               Font origFont = jbtn.getFont();
               if(origFont != null)
                  jbtn.setFont(new Font(origFont.getName(), origFont.getStyle(), 10));
               jbtn.setMargin( new Insets(0, 0, 0, 0));
               addBtn = jbtn;

               jbtn = new JButton("Edit");
               jbtn.setActionCommand(ACTION_EDIT);
               jbtn.addActionListener(this);
               sideBtnPanel.add(jbtn);
               if(origFont != null)
                  jbtn.setFont(new Font(origFont.getName(), origFont.getStyle(), 10));
               jbtn.setMargin( new Insets(0, 0, 0, 0));
               editBtn = jbtn;

               jbtn = new JButton("Remove");
               jbtn.setActionCommand(ACTION_REMOVE);
               jbtn.addActionListener(this);
               if(origFont != null)
                  jbtn.setFont(new Font(origFont.getName(), origFont.getStyle(), 10));
               jbtn.setMargin( new Insets(0, 0, 0, 0));
               removeBtn = jbtn;
               sideBtnPanel.add(jbtn);

         sidePanel.add(sideBtnPanel, BorderLayout.NORTH);

      // The buttons start disabled and must already exist before setType runs, because setType
      // enables or disables them. reload, not setType, since the constructor already set the type.
      addBtn.setEnabled(false);
      editBtn.setEnabled(false);
      removeBtn.setEnabled(false);
      reload();
   }

   public ExpendableTypeDef getDefinition()
   {
      // The selected table row is used directly as the library index, which holds because the
      // model shows definitions in library order.
      return lib.getDefinition(libTable.getSelectedRow()).getExpendableTypeDef();
   }

   public JTable getLibraryTable() { return libTable; }

   public DroneDefLibrary getLibrary() { return lib; }

   public void reload()
   {
      // Clearing type first defeats the same-type check in setType, so the library is read again
      // even when the type is unchanged.
      String type = this.type;
      this.type = null;
      setType(type);
   }

   public void setType(String type)
   {
      if(this.type != null && this.type.equals(type))
         return;
      if(type == null)
      {
         lib = new DroneDefLibrary();
         ((DroneDefModel)libTable.getModel()).setLibrary(lib);
         this.type = type;
         addBtn.setEnabled(false);
         editBtn.setEnabled(false);
         removeBtn.setEnabled(false);
         return;
      }
      // Buttons follow the plugin's editability before the load is tried; a failed load below may
      // turn them off again.
      addBtn.setEnabled(plugin.isDroneLibraryEditable(type));
      editBtn.setEnabled(plugin.isDroneLibraryEditable(type));
      removeBtn.setEnabled(plugin.isDroneLibraryEditable(type));
      try
      {
         // Any Throwable from the load is caught, so a bad file leaves an empty library instead of
         // breaking the panel.
         lib = plugin.loadDroneLibrary(type);
      }
      catch(Throwable t)
      {
         lib = new DroneDefLibrary();
         // With no library file at all the type stays editable, as isDroneLibraryEditable says.
         if(!(t instanceof java.io.FileNotFoundException))
         {
            addBtn.setEnabled(false);
            editBtn.setEnabled(false);
            removeBtn.setEnabled(false);
         }
         t.printStackTrace();
      }
      ((DroneDefModel)libTable.getModel()).setLibrary(lib);
      libTable.setPreferredScrollableViewportSize(libTable.getPreferredSize());
      // The type is recorded even after a failed load, so a repeated setType with it returns
      // early; reload is the way to retry.
      this.type = type;
   }

   public void actionPerformed(ActionEvent e)
   {
      // Each branch changes lib in place, tells the model which row changed, then writes the whole
      // library back with saveLibDefinitions.
      if(e.getActionCommand().equals(ACTION_ADD))
      {
         DroneDefDlg dlg = new DroneDefDlg(
            Util.getFirstFrame(this), "Add Drone", ExpendableType.getType(type), null);
         ExpendableTypeDef typeDef = dlg.getDefinition();
         // A null definition from the dialog leaves the library and file untouched.
         if(typeDef == null)
            return;
         // The new definition is appended, so its row is the last: with three definitions after
         // adding, row 2 alone is reported inserted.
         lib.addDefinition(dlg.getExpendableName(), typeDef);
         ((DroneDefModel)libTable.getModel()).fireTableRowsInserted(
            lib.getNumOfDefinitions()-1, lib.getNumOfDefinitions()-1);
         saveLibDefinitions();
      }
      else if(e.getActionCommand().equals(ACTION_EDIT))
      {
         // Edit and remove need a selected row; -1 means none.
         if(libTable.getSelectedRow() < 0)
            return;
         DroneDefDlg dlg = new DroneDefDlg(
            Util.getFirstFrame(this), "Edit Drone", ExpendableType.getType(type),
            lib.getDefinition(libTable.getSelectedRow()).getExpendableTypeDef(),
            lib.getDefinition(libTable.getSelectedRow()).getName());
         ExpendableTypeDef typeDef = dlg.getDefinition();
         if(typeDef == null)
            return;
         // Only the type definition is replaced; the stored name is kept.
         lib.getDefinition(libTable.getSelectedRow()).setExpendableTypeDef(typeDef);
         ((DroneDefModel)libTable.getModel()).fireTableRowsUpdated(
            libTable.getSelectedRow(), libTable.getSelectedRow());
         saveLibDefinitions();
      }
      else if(e.getActionCommand().equals(ACTION_REMOVE))
      {
         if(libTable.getSelectedRow() < 0)
            return;
         int result = JOptionPane.showConfirmDialog(libTable, "Are you sure you want to remove "+
            lib.getDefinition(libTable.getSelectedRow()).getName()+" ?", "Removal Confirmation",
            JOptionPane.YES_NO_OPTION);
         // Removal happens only on a Yes answer; No or closing the dialog leaves everything as is.
         if(result == JOptionPane.YES_OPTION)
         {
            lib.removeDefinitionAt(libTable.getSelectedRow());
            ((DroneDefModel)libTable.getModel()).fireTableRowsDeleted(
               libTable.getSelectedRow(), libTable.getSelectedRow());
            saveLibDefinitions();
         }
      }
   }

   public void saveLibDefinitions()
   {
      try
      {
         // Writes to a file named after the current type plus ".lib" in the plugin's expendable
         // library directory; on IOException the user sees an error dialog while the in-memory
         // library keeps the change.
         lib.save(Util.getFullPath(SFBPlugin.getExpendableLibDir(), type+".lib", false));
      }
      catch(IOException ioe)
      {
         JOptionPane.showMessageDialog(this, "Problems saving library",
            "Error Saving", JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Rows are library definitions in index order, column 0 the name and column 1 the definition's
    * text.
    */
   class DroneDefModel extends AbstractTableModel
   {
      DroneDefLibrary lib;

      public DroneDefModel(DroneDefLibrary lib)
      {
         this.lib = lib;
      }

      public void setLibrary(DroneDefLibrary lib)
      {
         this.lib = lib;
         // A full data-changed event, because the new library may have any number of rows.
         this.fireTableDataChanged();
      }

      public String getColumnName(int column)
      {
         if(column == 0)
            return "Name";
         // Every column other than 0 is the drone type column.
         return "Drone Type";
      }

      public int getColumnCount() { return 2; }

      public int getRowCount()
      {
         if(lib == null)
            return 0;
         return lib.getNumOfDefinitions();
      }

      public Object getValueAt(int row, int col)
      {
         DroneDefLibrary.DroneDefinition def = lib.getDefinition(row);

         if(col == 0)
            return def.getName();
         // A definition without a type definition shows an empty cell.
         return (def.getExpendableTypeDef() != null) ? def.getExpendableTypeDef().toString() : "";
      }
   }
}
