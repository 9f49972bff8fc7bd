/*
 * Lets the user collect local files with editable descriptions in a table and upload them one by
 * one to a game plugin library on a background thread. Add fills UploadTableModel from a
 * multi-select file chooser. Upload starts UploadFiles, which calls the model's uploadFile for
 * each row and passes status text, messages and button re-enabling back to the Swing event thread
 * through invokeLater. The uploading and cancel flags are shared between the event thread and the
 * worker, and they decide whether Close or the window's close box may dispose the dialog.
 */
package gub;

import gub.exceptions.ExceptionDlg;
import gub.plugins.game.GamePluginLibrary;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;

/**
 * UploadDlg implements a dialog window for uploading files.
 *
 */
public class UploadDlg extends JDialog implements ActionListener
{
   /**
    * actionPerformed tells the buttons apart by comparing the event's action command with these
    * strings.
    */
   public static final String ACTION_ADD = "ACTION_ADD";
   public static final String ACTION_DELETE = "ACTION_DELETE";
   public static final String ACTION_CLOSE = "ACTION_CLOSE";
   public static final String ACTION_UPLOAD = "ACTION_UPLOAD";
   
   JLabel status;
   JTable table;
   JButton uploadBtn;
   JButton cancelBtn;
   /**
    * Holds only the Add and Delete buttons that init puts in the side column; enableBtns toggles
    * just these, not Upload or Close.
    */
   Vector btns = new Vector();
   /**
    * Set true on the event thread when Upload is pressed and false by the worker when its loop
    * ends; while it is true, both close paths leave the dialog open.
    */
   boolean uploading = false;
   /**
    * Set by Close and reset by Upload; the worker checks it after each file and stops, so the file
    * in progress still completes.
    */
   boolean cancel = false;
   /**
    * Null until the first Add, which seeds it from the library directory for id; afterwards it is
    * the parent directory of the first file chosen.
    */
   String currentUploadDir;
   GamePluginLibrary lib;
   String id;
  
   /**
    * Constructor
    * @param frame 
    * @param str
    * @param flag
    * @param lib
    */
   public UploadDlg(Frame frame, String str, boolean flag, GamePluginLibrary lib)
   {
      super(frame, "Upload for the " + str + " Library", flag);
      this.lib = lib;
      // id is the library name, used in the title and to find the default directory for the file
      // chooser.
      this.id = str;
      init();
   }
   
   /**
    * Calls pack before restoreWindowBounds so saved bounds override the packed size; show comes
    * last, so for a modal dialog the constructor returns only once the dialog is disposed.
    */
   protected void init()
   {
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));      
      JPanel tablePanel = new JPanel();
      JPanel wrapTablePanel = new JPanel(new BorderLayout());
      JPanel wrapPanel = new JPanel(new BorderLayout());
      JPanel statusPanel = new JPanel(new BorderLayout());
      tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
      
      wrapTablePanel.add(tablePanel, BorderLayout.NORTH);
      btns.addElement(addStretchButton(tablePanel, "Add", 'A', ACTION_ADD));
      btns.addElement(addStretchButton(tablePanel, "Delete", 'D', ACTION_DELETE));
      
      table = new JTable(new UploadTableModel());
      status = new JLabel("Status Bar");
      statusPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
      statusPanel.add(status, BorderLayout.CENTER);
      
      uploadBtn = addButton(buttonPanel, "Upload", 'U', ACTION_UPLOAD);
      cancelBtn = addButton(buttonPanel, "Close", 'C', ACTION_CLOSE);
      
      wrapPanel.add(buttonPanel, BorderLayout.NORTH);
      wrapPanel.add(statusPanel, BorderLayout.SOUTH);
      
      getContentPane().add(wrapPanel, BorderLayout.SOUTH);
      getContentPane().add(wrapTablePanel, BorderLayout.EAST);
      getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
      
      Util.restoreColumnWidths(table, "UploadDlgTableWidths");
      pack();
      Util.restoreWindowBounds(this, "UploadDlgBounds");
      // The close box does nothing by default, so RestoreBounds alone decides whether the window
      // closes.
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      addWindowListener(new RestoreBounds());
      show();
   }

   /**
    * Add a button and stretch it to the width of the parent container.
    * @param panel
    * @param name
    * @param hotKey
    * @param actionCommand
    * @return the new button
    */
   protected JButton addStretchButton(JPanel panel, String name, char hotKey, String actionCommand)
   {
      JButton btn = new JButton(name);
      // Wrapping the button in a BorderLayout panel makes it fill the width of the BoxLayout
      // column instead of keeping its preferred width.
      JPanel wrap = new JPanel(new BorderLayout());
      btn.setMnemonic(hotKey);
      btn.setActionCommand(actionCommand);
      btn.addActionListener(this);
      wrap.add(btn, BorderLayout.CENTER);
      panel.add(wrap);
      return btn;
   }
   
   /**
    * Add a button to the parent container.
    * @param panel
    * @param name
    * @param hotKey
    * @param actionCommand
    * @return the new button
    */
   protected JButton addButton(JPanel panel, String name, char hotKey, String actionCommand)
   {
      JButton btn = new JButton(name);
      btn.setMnemonic(hotKey);
      btn.setActionCommand(actionCommand);
      btn.addActionListener(this);
      panel.add(btn);
      return btn;
   }
   
   /**
    * Enable or disable all the buttons in the button array.
    * @param enable
    */
   protected void enableBtns(boolean enable)
   {
      for (int i=0; i < btns.size(); i++)
      {
         ((JButton)btns.elementAt(i)).setEnabled(enable);
      }
      // Only the label changes; the button keeps ACTION_CLOSE, which acts as cancel while an
      // upload runs.
      if (enable)
         cancelBtn.setText("Close");
      else
         cancelBtn.setText("Cancel");
   }
   
   /**
    * Lets the worker thread ask for enableBtns to run on the event thread through invokeLater.
    */
   class EnableBtns implements Runnable {
      boolean enabled;
      
      public EnableBtns(boolean enabled) {
         this.enabled = enabled;
      }  
      
      public void run() {
         enableBtns(enabled);
      }
   }
   
   public void actionPerformed(ActionEvent ae)
   {
         // CLOSE button
         if (ae.getActionCommand().equals(ACTION_CLOSE))
         {
            // While uploading, the dialog stays open and setting cancel only asks the worker to
            // stop after its current file.
            if (!uploading) // this dialog can close
            {
               Util.saveColumnWidths(table, "UploadDlgTableWidths");
               Util.saveWindowBounds(this, "UploadDlgBounds");
               dispose();
            }
            cancel = true;
         }
         
         // ADD button
         else if (ae.getActionCommand().equals(ACTION_ADD))
         {
            JFileChooser choose = new JFileChooser();
            if (currentUploadDir == null)
               currentUploadDir = GUB.getLibraryDir(id);
            // Adding "/." to the path makes the chooser open inside that directory rather than
            // select it.
            choose.setSelectedFile(new File(currentUploadDir + "/."));
            choose.setMultiSelectionEnabled(true);
            if (choose.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            {
               File [] files = choose.getSelectedFiles();
               if (files == null)
                  return;
               currentUploadDir = files[0].getParent();
               for (int i=0; i < files.length; i++)
                  ((UploadTableModel)table.getModel()).addFile(files[i].getPath());
            }
         }
         
         // UPLOAD button
         else if (ae.getActionCommand().equals(ACTION_UPLOAD))
         {
            enableBtns(false);
            uploading = true;
            cancel = false;
            // handle case where last edited cell has not lost focus
            JTextField jt = (JTextField)table.getEditorComponent();
            if (jt != null)
               table.getModel().setValueAt(jt.getText(), 
                                           table.getSelectedRow(), table.getSelectedColumn());
            new Thread(new UploadFiles()).start();
         }
         
         // DELETE button
         else if (ae.getActionCommand().equals(ACTION_DELETE))
         {
            int [] rows = table.getSelectedRows();
            if (rows == null)
               return;
            
            // Deletes from the highest index down so that removals do not shift rows still
            // waiting; with rows 1 and 3 selected, removing 1 first would make the old row 4 the
            // new 3.
            for (int i=rows.length-1; i >= 0; i--)
               ((UploadTableModel)table.getModel()).deleteFile(rows[i]);
         }
   }
   
   protected void updateStatus(String str)
   {
      status.setText(str);
      // invalidate and repaint make the label lay out again and redraw with the new text.
      status.invalidate();
      status.repaint();
   }
   
   /**
    * Lets the worker post status bar text to the event thread.
    */
   class UpdateStatus implements Runnable {
      String msg;
      
      public UpdateStatus(String msg) {
         this.msg = msg;
      }
      
      public void run() {
         updateStatus(msg);
      }
   }
   
   class UploadFiles implements Runnable
   {
      public void run()
      {
            boolean error = false;
            // The row count is read once, so files added after the upload starts are not uploaded
            // in this run.
            int numOfRows = table.getRowCount();         
            UploadTableModel model = (UploadTableModel)table.getModel();
            for (int i=0; i < numOfRows; i++)
            {
               // uploadFile returns true when a row fails; the loop goes on to the next rows, but
               // the success message is no longer shown.
               if (model.uploadFile(lib, i))
                  error = true;
               if (UploadDlg.this.cancel)
                  break;
            }
            if (!error)
               SwingUtilities.invokeLater(new ShowMsg(
                     "File(s) successfully uploaded to be evaluated. After evaluated the file(s) will be available via the Library."));
            // Status "Done" and re-enabled buttons are posted whether the run finished, failed or
            // was cancelled.
            SwingUtilities.invokeLater(new UpdateStatus("Done"));
            SwingUtilities.invokeLater(new EnableBtns(true));
            uploading = false;
      }
   }

   class ShowMsg implements Runnable
   {
      String msg;
      
      public ShowMsg(String msg)
      {
         this.msg = msg;
      }
      
      public void run()
      {
         JOptionPane.showMessageDialog(UploadDlg.this, msg);
      }
   }
   
   /**
    * UploadFile contains the data for a single file.
    * It is a data-storage class for UploadDlg and UploadTableModel.
    *
    */
   static class UploadFile
   {
      public String file;
      public String desc;
      /**
       * Text shown in column 2; starts as "Not Uploaded" and is changed only through the model's
       * UpdateStatus.
       */
      public String status;
      
      public UploadFile(String file)
      {
         desc = "";
         this.file = file;
         status = "Not Uploaded";
      }
   }

   /**
    * UploadTableModel implements a table model containing a vector of
    * data for each file.
    *
    */
   class UploadTableModel extends AbstractTableModel
   {
      /**
       * One UploadFile per table row; a row index is the same as its index in this vector.
       */
      Vector files;
      
      public UploadTableModel()
      {
         files = new Vector();
      }
  
     public void addFile(String file)
     {
        files.addElement(new UploadFile(file));
        fireTableRowsInserted(files.size()-1, files.size()-1);
     }
     
     public void deleteFile(int row)
     {
        files.removeElementAt(row);
        fireTableRowsDeleted(row, row);
     }
     
     /**
      * Writes a row's result into its Status column on the event thread and notifies the table
      * about column 2 only.
      */
     class UpdateStatus implements Runnable
     {
        String status;
        int row;
        
        public UpdateStatus(String status, int row)
        {
           this.status = status;
           this.row = row;
        }
        
        public void run()
        {
           UploadFile file = (UploadFile)files.elementAt(row);
           file.status = status;
           fireTableCellUpdated(row, 2);
        }
     }
     
     /**
      * Called from the worker thread and reads the username and password from the default user
      * info on each call. Any Throwable is caught and shown in an ExceptionDlg, and the row is
      * marked "Failed". The row's new status is posted through invokeLater, and the method returns
      * true on failure.
      */
     public boolean uploadFile(GamePluginLibrary lib, int row)
     {
        UploadFile file = (UploadFile)files.elementAt(row);
        Properties props  = GUB.getDefaultUserInfoProps();
        boolean error = false;
        
        String username = props.getProperty("username");
        String password = props.getProperty("password");
        String status = "Successful";
        
        try {
           lib.uploadFile(username, password, file.file, file.desc);
        } 
        catch (Throwable e)
        {
           new ExceptionDlg(Util.getFirstFrame(table),
                 "Upload Error", "Problem uploading the file " + file.file, e, true);
           status = "Failed";
           error = true;
        }
        SwingUtilities.invokeLater(new UpdateStatus(status, row));
        return error;
     }
     
     
     /**
      * getColumnName and getValueAt treat every column other than 0 and 1 as Status.
      */
     public int getColumnCount() { return 3; }
     public String getColumnName(int col)
     {
        switch (col)
        {
           case 0: return "File";
           case 1: return "Description";
           default: return "Status";
        }
     }
     public int getRowCount() { return files.size(); }
     public boolean isCellEditable(int row, int col)
     {  
        if (col == 1) 
           return true;
        return false; 
     }
     
     /**
      * Always writes the description whatever col is; this matches isCellEditable, which allows
      * editing only in column 1.
      */
     public void setValueAt(Object obj, int row, int col)
     {
        UploadFile file = (UploadFile)files.elementAt(row);
        file.desc = (String)obj;
        fireTableCellUpdated(row, col);
     }
     
     public Object getValueAt(int row, int col)
     {
        UploadFile file = (UploadFile)files.elementAt(row);
        switch (col)
        {
           case 0: return file.file;
           case 1: return file.desc;
           default: return file.status;
        }
     }
   }
   
   /**
    * Handles the window's close box like Close does, saving bounds and widths before disposing,
    * but while an upload runs it does nothing, not even setting cancel.
    */
   class RestoreBounds extends WindowAdapter
   {
      public void windowClosing(WindowEvent ev)
      {
         if (!uploading)
         {
            Util.saveWindowBounds(UploadDlg.this, "UploadDlgBounds");
            Util.saveColumnWidths(table, "UploadDlgTableWidths");
            UploadDlg.this.dispose();
         }
      }
   }
}
