/*
 * Lets a player enter shield reinforcement for a ship's incoming damage, then marks shield boxes
 * destroyed and reports the result. init builds a ShieldTable over a ShieldReinforcementModel fed
 * by getSSDs(), and the dialog listens to that model to keep the totalInternals field current.
 * Pressing OK commits any open cell edit and queues DisposeWindow, which runs allocateShieldDamage
 * and then closes the dialog; Cancel closes with no allocation. allocateShieldDamage records its
 * changes in each SSD's change buffer and passes those buffers to the ship attributes as undo data
 * before sending chat messages and an event log entry.
 */
package gub.plugins.game.sfb;

import gub.board.eventlog.EventLog;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.EventObject;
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

/**
 * Shield Reinforcement Allocation Dialog class
 */
public class ReinforcementDlg extends DamageDlg implements ActionListener,TableModelListener
{
   /**
    * Editable view of the model; text left in its open editor is committed by actionPerformed on
    * OK.
    */
   JTable
      table;
   /**
    * Holds the per-shield damage and reinforcement entries read by allocateShieldDamage and
    * tableChanged.
    */
   ShieldReinforcementModel
      model;

   public ReinforcementDlg( Frame frame, GamePieceAttributes attribs, SFBPlugin plugin )
   {
      super( frame, attribs, plugin );

      // Builds the UI after the superclass constructor, because init reads getSSDs() and
      // totalInternals from it.
      init();
   }

   public void init()
   {
      model = new ShieldReinforcementModel( getSSDs() );
      table = new ShieldTable( model );

      JScrollPane
         scroller = new JScrollPane( table );

      // Registering here lets tableChanged refresh the internals total on every cell update.
      model.addTableModelListener( this );

      JPanel
         outerPanel = new JPanel();
      outerPanel.setLayout( new BoxLayout( outerPanel, BoxLayout.Y_AXIS ));

      JPanel
         panel = new JPanel();
      JButton
         btn;
      panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ));
      panel.add( new JLabel( "Total Internals:" ));
      panel.add( totalInternals );
      panel.add( Box.createHorizontalGlue());
      outerPanel.add( panel );

      panel = new JPanel();
      btn = new JButton( "OK" );
      btn.setActionCommand( "OK" );
      btn.addActionListener( this );
      btn.setDefaultCapable( true );
      // Makes Enter fire OK when the focused component does not consume the key itself.
      getRootPane().setDefaultButton( btn );
      panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ));
      panel.add( Box.createHorizontalGlue());
      panel.add( btn );
      panel.add( Box.createHorizontalGlue());
      btn = new JButton( "Cancel" );
      btn.setActionCommand( "CANCEL" );
      btn.addActionListener( this );
      panel.add( btn );
      panel.add( Box.createHorizontalGlue());
      outerPanel.add( panel );

      getContentPane().setLayout( new BorderLayout());
      getContentPane().add( scroller, BorderLayout.CENTER );
      getContentPane().add( outerPanel, BorderLayout.SOUTH );
      setSize( 300, 200 );
   }

   /**
    * Starts editing the selected cell and selects its text when a navigation key or Enter is
    * released, so typing replaces the old value. Inside ShieldTable the simple name FieldSelect
    * refers to that class's own nested listener, not this one.
    */
   class FieldSelect extends KeyAdapter
   {
      public void keyReleased( KeyEvent keyEvent )
      {
         if(( keyEvent.getKeyCode() == KeyEvent.VK_UP ) || ( keyEvent.getKeyCode() == KeyEvent.VK_DOWN )
            || ( keyEvent.getKeyCode() == KeyEvent.VK_LEFT ) || ( keyEvent.getKeyCode() == KeyEvent.VK_RIGHT )
            || ( keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP ) || ( keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN )
            || ( keyEvent.getKeyCode() == KeyEvent.VK_ENTER ))
         {
            table.editCellAt( table.getSelectedRow(), table.getSelectedColumn());
            JTextField
               jt = (JTextField)table.getEditorComponent();
            if( jt != null )
            {
               jt.selectAll();
            }
         }
      }
   }

   /**
    * Change buffers are reset first so each SSD records only this allocation. Every exit path
    * stores those buffers through setUndoDamage and then clears them, including the two early
    * returns for no allocation and for no matching boxes.
    */
   protected void allocateShieldDamage()
   {
      ShieldReinforcementModel.Shield
         shields[] = model.getShieldAllocation();
      Hashtable
         ssdHash = getSSDHash();
      Enumeration
         keys;

      SSD
         ssd;

      keys = ssdHash.keys();
      while( keys.hasMoreElements())
      {
         ssd = (SSD)keys.nextElement();
         ssd.setChangeBuffer( new StringBuffer());
      }

      // A null allocation still records an empty undo buffer for each ship before returning.
      if( shields == null )
      {
         SFBShipGamePieceAttributes
            shipAttr;
         keys = ssdHash.keys();
         while( keys.hasMoreElements())
         {
            ssd = (SSD)keys.nextElement();
            shipAttr = (SFBShipGamePieceAttributes)ssdHash.get( ssd );
            shipAttr.setUndoDamage( ssd.getChangeBuffer());
            ssd.setChangeBuffer( null );
         }
         return;
      }

      // Boxes returned for hit value 29 across all SSDs; each box's designations are matched to a
      // 1-based shield number below.
      SSD.Box
         boxes[] = MultiSSD.findBoxByHit( getSSDs(), 29, true, true );
      if( boxes == null || boxes.length == 0 )
      {
         SFBShipGamePieceAttributes
            shipAttr;
         keys = ssdHash.keys();
         while( keys.hasMoreElements())
         {
            ssd = (SSD)keys.nextElement();
            shipAttr = (SFBShipGamePieceAttributes)ssdHash.get( ssd );
            shipAttr.setUndoDamage( ssd.getChangeBuffer());
            ssd.setChangeBuffer( null );
         }
         return;
      }
      StringBuffer
         damageBuffer = new StringBuffer();
      StringBuffer
         reinfBuffer = new StringBuffer();
      StringBuffer
         shieldBuffer = new StringBuffer();
      int
         totalDamage = 0;

      damageBuffer.append( "Damage: " );
      reinfBuffer.append( "Shield Reinforcement: " );
      shieldBuffer.append( "Remaining Shield: " );
      // Each shield adds one slash-separated field to each summary. For example, two shields with
      // damage 4 and 6 and reinforcement 2 and 0 give "Damage: 4/6 (Total: 10)" and "Shield
      // Reinforcement: 2/0". An inactive shield shows Off in the remaining-shield line.
      for( int j = 0; j < shields.length; j++ )
      {
         // Box marking uses getShieldDamage(), while the summary and the total use the raw damage
         // field.
         int
            damage = shields[j].getShieldDamage(),
            damageAllocated = 0;

         totalDamage += shields[j].damage;
         damageBuffer.append( shields[j].damage );
         reinfBuffer.append( shields[j].reinforcement );
         if( shields[j].active )
         {
            shieldBuffer.append( shields[j].getRemainingShield());
         }
         else
         {
            shieldBuffer.append( "Off" );
         }
         if(( j + 1 ) < shields.length )
         {
            damageBuffer.append( "/" );
            reinfBuffer.append( "/" );
            shieldBuffer.append( "/" );
         }
         if( damage > 0 )
         {
            // Walks the boxes in order and fills each one designated for this shield up to its box
            // count until the damage is spent. For example, damage 5 with two matching boxes of 3
            // destroys 3 in the first and 2 in the second. Damage beyond the capacity of all
            // matching boxes is not placed anywhere.
            for( int i = 0; i < boxes.length; i++ )
            {
               boolean
                  found = false;
               int
                  num;
               for( String str : boxes[i].getDesignations())
               {
                  try
                  {
                     num = Integer.valueOf( str );
                  }
                  catch( Throwable t )
                  {
                     // A non-numeric designation becomes 0, which never matches because shield
                     // numbers start at 1.
                     num = 0;
                  }
                  if( num == ( j + 1 ))
                  {
                     int
                        allocateToShield = ( damage - damageAllocated );

                     if( allocateToShield > boxes[i].getNumOfBoxes())
                     {
                        allocateToShield = boxes[i].getNumOfBoxes();
                     }
                     damageAllocated += allocateToShield;
                     System.out.println( "Before boxes.numOfBoxes = " + boxes[i].getNumOfBoxes());
                     for( ; allocateToShield > 0; allocateToShield-- )
                     {
                        boxes[i].markDestroyed();
                     }
                     System.out.println( "After boxes.numOfBoxes = " + boxes[i].getNumOfBoxes());
                     if( damageAllocated == damage )
                     {
                        // Setting found leaves the box loop as well, so no further boxes are
                        // scanned for this shield.
                        found = true;
                        break;
                     }
                  }
               }
               if( found )
               {
                  break;
               }
            }
         }
      }
      // Hands each SSD's recorded changes to its ship attributes as undo data and detaches the
      // buffer.
      keys = ssdHash.keys();
      while( keys.hasMoreElements())
      {
         ssd = (SSD)keys.nextElement();
         SFBShipGamePieceAttributes
            shipAttr;
         shipAttr = (SFBShipGamePieceAttributes)ssdHash.get( ssd );
         shipAttr.setUndoDamage( ssd.getChangeBuffer());
         ssd.setChangeBuffer( null );
      }
      // The same four lines go to the message channel one at a time and to the event log as a
      // single newline-joined entry.
      plugin.sendMessage( "Allocation of damage for: " + attribs.getLabel(), "Damage Allocation" );
      plugin.sendMessage( damageBuffer.toString() + " (Total: " + totalDamage + ")", "Damage Allocation" );
      plugin.sendMessage( reinfBuffer.toString(), "Damage Allocation" );
      plugin.sendMessage( shieldBuffer.toString(), "Damage Allocation" );
      String
         str = "Allocation of damage for: " + attribs.getLabel() + "\n";
      str += damageBuffer.toString() + " (Total: " + totalDamage + ")\n";
      str += reinfBuffer.toString() + "\n";
      str += shieldBuffer.toString();

      // Log failures are printed and ignored, so the boxes stay marked and the messages stay sent.
      try
      {
         SFBPlugin
            sfbPlugin = plugin;
         EventLog.Entry
            entry = new EventLog.Entry( plugin.getLockEventKey(), sfbPlugin.getShownEventKey( sfbPlugin.getCurrentSegment()),
                                        str, true );
         plugin.getGameController().addLogEntry( entry, true, true );
      }
      catch( Throwable t )
      {
         t.printStackTrace();
      }
   }

   /**
    * OK and Cancel both close the dialog, but only OK runs the allocation.
    */
   @Override
   public void actionPerformed( ActionEvent e )
   {
      if( e.getActionCommand().equals( "OK" ))
      {
         choosePriority();
         JTextField
            jt = (JTextField)table.getEditorComponent();
         if( jt != null )
         {
            // Commits text still in an open cell editor, which would otherwise be lost when the
            // dialog closes.
            table.getModel().setValueAt( jt.getText(), table.getSelectedRow(), table.getSelectedColumn());
         }
         totalInternals.requestFocus();
         cancelled = false;
         // invokeLater runs DisposeWindow after events already queued, such as the focus change
         // requested above.
         SwingUtilities.invokeLater( new DisposeWindow());
      }
      else
      {
         // Cancel disposes the dialog without allocating anything and without changing cancelled.
         dispose();
      }
   }

   class DisposeWindow implements Runnable
   {
      @Override
      public void run()
      {
         allocateShieldDamage();
         dispose();
      }
   }

   /**
    * Only UPDATE events refresh the total; row inserts and deletes leave the field as it is.
    */
   public void tableChanged( TableModelEvent e )
   {
      if( e.getType() == TableModelEvent.UPDATE )
      {
         totalInternals.setText( "" + model.getTotalInternals());
      }
   }

   /**
    * Table that enters edit mode on every selection change and selects the editor's text, so a
    * value can be typed over without clearing it first.
    */
   class ShieldTable extends JTable
   {
      public ShieldTable( TableModel model )
      {
         super( model );
         setCellEditor();
      }

      public void setCellEditor()
      {
         this.addKeyListener( new FieldSelect());
      }

      @Override
      public boolean editCellAt( final int row, final int col )
      {
         boolean
            result = super.editCellAt( row, col );
         if( result )
         {
            JTextField
               jt = (JTextField)getEditorComponent();
            if( jt != null )
            {
               jt.selectAll();
            }
         }
         return result;
      }

      @Override
      public boolean editCellAt( final int row, final int col, final EventObject ev )
      {
         boolean
            result = super.editCellAt( row, col, ev );
         if( result )
         {
            JTextField
               jt = (JTextField)getEditorComponent();
            if( jt != null )
            {
               jt.selectAll();
            }
         }
         return result;
      }

      @Override
      public void valueChanged( final ListSelectionEvent e )
      {
         super.valueChanged( e );
         // Editing follows the selection, so moving to a cell immediately opens its editor.
         editCellAt( getSelectedRow(), getSelectedColumn());
      }

      /**
       * Re-enters editing after arrow or page keys. Unlike the outer listener it ignores Enter and
       * relies on the overridden editCellAt to select the text.
       */
      class FieldSelect extends KeyAdapter
      {
         @Override
         public void keyReleased( KeyEvent keyEvent )
         {
            if(( keyEvent.getKeyCode() == KeyEvent.VK_UP ) || ( keyEvent.getKeyCode() == KeyEvent.VK_DOWN )
               || ( keyEvent.getKeyCode() == KeyEvent.VK_RIGHT ) || ( keyEvent.getKeyCode() == KeyEvent.VK_LEFT )
               || ( keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP ) || ( keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN ))
            {
               editCellAt( getSelectedRow(), getSelectedColumn());
            }
         }
      }
   }
}
