/*
 * Shows a modal dialog that holds a MultiShipShuttleLaunchPanel, with OK and Cancel buttons on its
 * east side. Because init calls setVisible(true) on a modal dialog, the constructor does not
 * return until the dialog is disposed. After that, the caller checks wasCancelled and then uses
 * getTargetSelection and launchExpendables, which both forward to the panel.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class MultiShipShuttleLaunchDlg extends JDialog implements ActionListener {
   MultiShipShuttleLaunchPanel launchPanel;
   /**
    * This starts true, so closing the window or pressing Cancel both report a cancel; only a
    * validated OK clears it.
    */
   boolean wasCancelled = true;

   public MultiShipShuttleLaunchDlg(Frame frame, String title, GameController gc, String type) {
      super(frame, title, true);
      init(gc, type);
   }

   protected void init(GameController gc, String type) {
      launchPanel = new MultiShipShuttleLaunchPanel(gc, type);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(launchPanel, BorderLayout.CENTER);
      
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(UIUtil.getVerticalOkCancelButtons(this, this),
                BorderLayout.NORTH);
      getContentPane().add(panel, BorderLayout.EAST);

      pack();
      UIUtils.centerDialog(this);
      // This call blocks, because the dialog is modal, until actionPerformed calls dispose.
      setVisible(true);
   }

   public boolean wasCancelled() {
      return wasCancelled;
   }

   public Map getTargetSelection() {
      return launchPanel.getTargetSelection();
   }

   public void launchExpendables(Map map) {
      launchPanel.launchExpendables(map);
   }

   public void actionPerformed(ActionEvent e) {
      if (e.getActionCommand().equals("OK")) {
         // If validation fails, the dialog stays open and the panel shows the error message
         // itself.
         if (!launchPanel.validateTargeting()) {
            return;
         }
         wasCancelled = false;
         dispose();
      }
      else if (e.getActionCommand().equals("CANCEL")) {
         dispose();
      }
   }
}
