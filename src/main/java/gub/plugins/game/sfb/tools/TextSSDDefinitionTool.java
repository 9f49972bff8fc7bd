/*
 * A Swing frame that edits one ship definition across three tabs: a summary table of system boxes,
 * a property table, and an Eaf lines panel. Every button, menu item and action command is routed
 * through actionPerformed by its command string. Loading reads a file into the same definition
 * object, then points each tab's model at the definition's current SSD, Eaf definition and
 * properties before refreshing. When run inside the host application with a global menu, the tool
 * puts its own menu bar into the host UI and restores the saved bar on close. When run from main,
 * closing exits the JVM.
 */
package gub.plugins.game.sfb.tools;

import gub.GUB;
import gub.GUBUI;
import gub.Util;
import gub.exceptions.SaveFailedException;
import gub.plugins.game.sfb.MasterShipChart;
import gub.plugins.game.sfb.MasterShipChartDlg;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.ShipDefinition;
import gub.plugins.game.sfb.SummarySsdTableModel;
import gub.plugins.game.sfb.TextSSD;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import pd.pfranz.ui.HashTableModel;

public class TextSSDDefinitionTool extends JFrame implements ActionListener {
  public static final String ACTION_ADD_BOX = "ADD";
  public static final String ACTION_LOAD_SHIP = "LS";
  public static final String ACTION_SAVE_SHIP = "SOS";
  public static final String ACTION_EXIT = "EXIT";
  public static final String ACTION_SELECT_PROPS = "SELECT_PROPS";

  /**
   * File most recently chosen for loading or saved successfully; it seeds both file choosers and
   * the window title.
   */
  File loadedDef;
  /**
   * The single definition being edited; every tab is built from this object's getters, so after a
   * load the views must be reset to what those getters now return.
   */
  ShipDefinition def = new ShipDefinition( true, 0 );
  JTable ssdTable;
  JTable propTable;
  JButton jbtn;
  JScrollPane scroller;
  JTabbedPane tab;
  EafLinesPanel eafLinesPanel;
  /**
   * Decides where the menu bar goes and whether closing ends the JVM or only disposes this frame.
   */
  boolean startedFromMain;
  /**
   * Host menu bar held while this tool's bar is installed in the host UI; it stays null unless
   * that swap happened in initMenu.
   */
  JMenuBar savedMenuBar;
  /**
   * Kept in a field so the Close menu path can unregister it before disposing.
   */
  WindowListener monitorFrame;

  public TextSSDDefinitionTool( boolean startedFromMain ) {
    this.startedFromMain = startedFromMain;
    initWindow();
    initMenu();
  }

  protected void initWindow() {
    JPanel panel = new JPanel();
    JButton btn;

    // Closing is left to the window listener, so the title-bar close asks for the same
    // confirmation as the Close menu item.
    setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
    setTitle( "Text SSD Definition Tool" );

    // The cast assumes the definition's SSD is a TextSSD; adding a box casts the same way.
    ssdTable = new JTable( new SummarySsdTableModel( (TextSSD) def.getSSD(), true ) );
    scroller = new JScrollPane( ssdTable );
    tab = new JTabbedPane();

    panel.setLayout( new BorderLayout() );
    panel.add( scroller, BorderLayout.CENTER );
    jbtn = new JButton( "Add System Box Type" );
    jbtn.setActionCommand( ACTION_ADD_BOX );
    jbtn.addActionListener( this );
    jbtn.setMnemonic( 'A' );
    panel.add( jbtn, BorderLayout.SOUTH );
    getContentPane().setLayout( new BorderLayout() );
    getContentPane().add( tab, BorderLayout.CENTER );

    tab.addTab( "Ship", panel );

    propTable = new JTable( new HashTableModel( def.getProperties(), "Property", "Value" ) );
    // With auto-resize off, long property values keep their column width and the table scrolls
    // sideways instead.
    propTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
    panel = new JPanel();
    panel.setLayout( new BorderLayout() );

    panel.add( new JScrollPane( propTable ), BorderLayout.CENTER );
    btn = new JButton( "Select ship properties from Master Ship Chart" );
    btn.setActionCommand( ACTION_SELECT_PROPS );
    btn.addActionListener( this );
    panel.add( btn, BorderLayout.SOUTH );
    tab.addTab( "Properties", panel );

    eafLinesPanel = new EafLinesPanel();
    eafLinesPanel.setSSD( def.getSSD() );
    eafLinesPanel.setEafDefinition( def.getEafDefinition() );
    tab.addTab( "Eaf", eafLinesPanel );

    monitorFrame = new SSDDefToolFrameMonitor();
    addWindowListener( monitorFrame );
  }

  protected void initMenu() {
    JMenuBar mb = new JMenuBar();
    // The platform's shortcut modifier, so the accelerators become Ctrl+O/S/X or their equivalent
    // on each system.
    int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    JMenuItem mi;
    JMenu m = new JMenu( "File" );

    m.setMnemonic( 'F' );
    mb.add(m);

    mi = new JMenuItem( "Load Ship Definition" );
    mi.setMnemonic( 'L' );
    mi.setActionCommand( ACTION_LOAD_SHIP );
    mi.addActionListener( this );
    // The true argument makes the accelerator fire on key release rather than on key press.
    mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, mask, true ) );
    m.add( mi );

    mi = new JMenuItem( "Save Ship Definition" );
    mi.setMnemonic( 'S' );
    mi.setActionCommand( ACTION_SAVE_SHIP );
    mi.addActionListener( this );
    mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, mask, true ) );
    m.add( mi );

    mi = new JMenuItem( "Close" );
    mi.setMnemonic( 'X' );
    mi.setActionCommand( ACTION_EXIT );
    mi.addActionListener( this );
    mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X, mask, true ) );
    m.add( mi );

    // The host menu is replaced only when launched from inside the application and the host uses
    // one global menu; otherwise the bar belongs to this frame.
    if ( !startedFromMain && GUBUI.globalMenu() ) {
      savedMenuBar = GUB.getGUB().getUI().getJMenuBar();
      GUB.getGUB().getUI().setJMenuBar( mb );
    } else {
      setJMenuBar( mb );
    }
  }

  /**
   * Called after any change to the SSD so that the summary table and the Eaf box list both reflect
   * it.
   */
  protected void updatePanels() {
    updateTable();
    updateEafPanel();
  }

  protected void updateTable() {
    ( (SummarySsdTableModel) ssdTable.getModel() ).updateSummary();
  }

  protected void updateEafPanel() {
    eafLinesPanel.updateBoxList();
  }
  
  protected void updateTitle() {
    if( loadedDef != null ) {
      setTitle( "Text SSD Definition Tool ("+loadedDef.getPath()+")" );
    } else {
      setTitle( "Text SSD Definition Tool" );
    }
  }
  
  /**
   * Dispatches on the action command; the commands come from the constants above, set on the
   * button and the menu items.
   */
  public void actionPerformed( ActionEvent e ) {
    if ( e.getActionCommand().equals( ACTION_ADD_BOX ) ) {
      TextSSDDefinitionDlg dlg = new TextSSDDefinitionDlg( this );

      // The dialog's result is read right after it is constructed; a cancelled dialog leaves the
      // SSD untouched.
      if ( dlg.wasCancelled() ) {
        return;
      }

      try {
        ( (TextSSD) def.getSSD() ).addSummaryBox( dlg.getBoxType(), dlg.getDesignator(),
                                                  dlg.getFiringArc(), dlg.getNumOfBoxes(),
                                                  dlg.getHitTypes(), dlg.getSection() );
        updatePanels();
      } catch ( Throwable ex ) {
        ex.printStackTrace();
        JOptionPane.showMessageDialog( scroller, "There was a problem adding the boxes." );
      }
    } else if ( e.getActionCommand().equals( ACTION_LOAD_SHIP ) ) {
      File file;
      JFileChooser fileDlg = new JFileChooser( new File( "." ).getPath() );

      fileDlg.setDialogTitle( "Select ship definition file" );

      if ( loadedDef != null ) {
        fileDlg.setSelectedFile( loadedDef );
      } else {
        // With no file loaded yet, the chooser is pointed into the SFB library directory.
        fileDlg.setSelectedFile( new File( GUB.getLibraryDir( "SFB" ) + "/." ) );
      }

      if ( fileDlg.showOpenDialog( scroller ) == JFileChooser.APPROVE_OPTION ) {
        file = fileDlg.getSelectedFile();
        loadedDef = file;
        updateTitle();
        try {
          def.loadDefinition( file.getName(), file.getParent(), false );
        } catch ( Throwable t ) {
          JOptionPane.showMessageDialog( scroller, "There was a problem with loading the ship" );
        }

        ( (SummarySsdTableModel) ssdTable.getModel() ).setSsd( def.getSSD() );
        eafLinesPanel.setSSD( def.getSSD() );
        eafLinesPanel.setEafDefinition( def.getEafDefinition() );
        ( (HashTableModel) propTable.getModel() ).setHashTable( def.getProperties() );
        updatePanels();
      }
    } else if ( e.getActionCommand().equals( ACTION_SAVE_SHIP ) ) {
      File file;
      JFileChooser fileDlg = new JFileChooser( new File( "." ).getPath() );

      fileDlg.setDialogTitle( "Save ship definition file" );

      if ( loadedDef != null ) {
        fileDlg.setSelectedFile( loadedDef );
      } else {
        fileDlg.setSelectedFile( new File( GUB.getLibraryDir( "SFB" ) + "/." ) );
      }

      if ( fileDlg.showSaveDialog( scroller ) == JFileChooser.APPROVE_OPTION ) {
        // The chosen file is given the .def extension before saving.
        file = Util.enforceExtension( fileDlg.getSelectedFile(), ".def" );

        try {
          def.saveDefinition( file.getName(), file.getParent() );
          // The remembered file and the title change only after saveDefinition returns without a
          // SaveFailedException.
          loadedDef = file;
          updateTitle();
        } catch ( SaveFailedException ex ) {
          JOptionPane.showMessageDialog( scroller, "There was a problem with saving the ship" );
        }
      }
    } else if ( e.getActionCommand().equals( ACTION_EXIT ) ) {
      // The dialog offers OK/Cancel, and OK is compared against YES_OPTION; both constants are 0
      // in JOptionPane, so OK confirms.
      int           result = JOptionPane.showConfirmDialog( scroller, "Are you sure you want to exit?", "Confirmation", JOptionPane.OK_CANCEL_OPTION );

      if ( result == JOptionPane.YES_OPTION ) {
        if ( startedFromMain ) {
          System.exit( 0 );
        } else {
          if ( GUBUI.globalMenu() ) {
            GUB.getGUB().getUI().setJMenuBar( savedMenuBar );
          }

          // The frame listener is removed before dispose, so the title-bar handler no longer runs
          // for this frame.
          removeWindowListener( monitorFrame );
          dispose();
        }
      }
    } else if( e.getActionCommand().equals( ACTION_SELECT_PROPS ) ) {
      MasterShipChartDlg dlg = new MasterShipChartDlg( this, true );
      // A null entry means nothing was chosen in the chart dialog, so the properties stay as they
      // were.
      MasterShipChart.Entry entry = dlg.getSelectedEntry();
      
      if( entry == null ) {
        return;
      }
      
      // Each property of the chosen chart entry is copied into the definition, overwriting values
      // with the same key; then the table is rebound to show the result.
      for( Enumeration enumKeys = entry.getProperties().keys(); enumKeys.hasMoreElements(); ) {
        String key = (String) enumKeys.nextElement();
        
        def.setProperty( key, entry.getValue( key ) );
      }
      
      ((HashTableModel) propTable.getModel()).setHashTable( def.getProperties() );
    }
  }

  /**
   * Handles the title-bar close with the same confirm, JVM exit and menu-restore steps as the
   * Close menu item, but without removing the listener.
   */
  class SSDDefToolFrameMonitor extends WindowAdapter {
    public void windowClosing( WindowEvent e ) {
      int result = JOptionPane.showConfirmDialog( scroller, "Are you sure you want to exit?", "Confirmation", JOptionPane.OK_CANCEL_OPTION );

      if ( result == JOptionPane.YES_OPTION ) {
        if ( startedFromMain ) {
          System.exit( 0 );
        } else {
          if ( GUBUI.globalMenu() ) {
            GUB.getGUB().getUI().setJMenuBar( savedMenuBar );
          }

          dispose();
        }
      }
    }
  }

  /**
   * Entry used inside the host application: the frame borrows the host's global menu, if there is
   * one, and closing disposes only this frame.
   */
  public static void startTool() {
    createFrame( false );
  }

  /**
   * The frame is built first, then the box-kind names, default hit types and master ship chart are
   * loaded; any failure loading the chart is swallowed, so the tool still opens.
   */
  public static void createFrame( boolean startedFromMain ) {
    JFrame w = new TextSSDDefinitionTool( startedFromMain );

    SSD.loadKindNames( "data/sfbol/boxtypes.names" );
    SSD.loadDefaultHitTypes( "data/sfbol/default.hittypes" );
    
    try {
      MasterShipChart.loadMasterShipChart( "master_ship.chart", "data/sfbol", true );
    } catch( Throwable t ) {}
    w.pack();
    w.show();
  }

  /**
   * Standalone entry point: the client settings and user info are loaded first, and Close exits the JVM.
   */
  public static void main( String[] args ) {
    GUB.initializeClient();
    createFrame( true );
  }
}
