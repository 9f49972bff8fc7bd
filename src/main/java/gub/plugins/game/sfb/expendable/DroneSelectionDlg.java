/*
 * Modal dialog that lists the given drone definitions and, on OK or a double-click, records the
 * first selected item and all selected items for the caller to read. The constructor builds,
 * centers and shows the dialog; because it is modal, show blocks until OK or cancel disposes it,
 * so the getters hold the result once the constructor returns.
 */
package gub.plugins.game.sfb.expendable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
* Dialog to choose a drone definition.
*/
public class DroneSelectionDlg extends JDialog implements ActionListener
{
   JList dronesList;
   /**
    * Both this and selections stay null if the dialog is cancelled.
    */
   ExpendableTypeDef selection;
   ExpendableTypeDef[] selections;

   public DroneSelectionDlg(Frame frame, String title, Vector drones)
   {
      super(frame, title, true);
      init(drones);
   }

   protected void init(Vector drones)
   {
       JPanel panel = new JPanel(new BorderLayout());

       getContentPane().setLayout( new BorderLayout() );
       dronesList = new JList(drones);
       dronesList.addMouseListener( new MouseHandler() );
       getContentPane().add( new JScrollPane(dronesList), BorderLayout.CENTER);
       panel.add( UIUtil.getVerticalOkCancelButtons( this, this), BorderLayout.NORTH );
       getContentPane().add( panel, BorderLayout.EAST );

       pack();
       UIUtils.centerDialog(this);
       show();
   }

   public void actionPerformed(ActionEvent e)
   {
       if (e.getActionCommand().equals("OK"))
       {
           // getSelectedValue gives the item at the lowest selected index, or null with no
           // selection.
           selection = (ExpendableTypeDef) dronesList.getSelectedValue();
           Object[] result = dronesList.getSelectedValues();
           if(result != null)
           {
              selections = new ExpendableTypeDef[result.length];
              // Items are copied into a typed array, so every list element must be an
              // ExpendableTypeDef.
              System.arraycopy(result, 0, selections, 0, result.length);
           }
           dispose();
       }
       else if (e.getActionCommand().equals("CANCEL"))
       {
           dispose();
       }
   }

   public ExpendableTypeDef[] getDefinitions() { return selections; }

   public ExpendableTypeDef getDefinition() { return selection; }

   class MouseHandler extends MouseAdapter
   {
        public void mouseClicked(MouseEvent me)
        {
           // A double-click on the list acts as OK.
           if (me.getSource() == dronesList && me.getClickCount() > 1)
           {
               actionPerformed(new ActionEvent(dronesList, ActionEvent.ACTION_PERFORMED,
                   "OK"));
           }
        }
   }
}
