/*
 * Variant of the activity dialog that lists the leaf segments of listName in a flat JList.
 * Selecting a row or a quick impulse goes through setActivitySegment, which stores the segment,
 * refreshes the actions and keeps the list selection in step. show sizes the dialog, then queues a
 * task that selects the stored segment (or the first row), applies any initial action and focuses
 * the order text.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pd.sgbeal.ui.UIUtils;

public class ActivityDecisionListDlg extends ActivityDecisionDlg
   implements ListSelectionListener
{
   protected JList segments;


   public ActivityDecisionListDlg(SFBPlugin plugin, String listName, String lastSegment, ImpulseAction action, String currentSegment) {
      super(plugin, listName, lastSegment, action, currentSegment);
   }

   protected JComponent createSegmentSelector() {
      segments = new JList(ImpulseSegment.getImpulseSegmentLeafs(listName));
      JScrollPane scroller = new JScrollPane(segments);
      segments.addListSelectionListener(this);
      return scroller;
   }

   /**
    * Stacks the selector above the order tabs, without the base class's split pane.
    */
   protected JPanel createTextOrderPanel( JComponent segSelector, JComponent orderPanel )
   {
      JPanel selPanel = new JPanel(new BorderLayout());
      JPanel panel3 = new JPanel(new BorderLayout());
      panel3.add(segSelector, BorderLayout.NORTH);
      panel3.add(orderPanel, BorderLayout.CENTER);
      selPanel.add(new JLabel("Select the impulse segment where activity occurs: "), BorderLayout.NORTH);
      selPanel.add(panel3, BorderLayout.CENTER);
      return selPanel;
   }

   public void show() {
      // Without saved bounds, pack sets the height and the width becomes two thirds of the screen.
      // For example, 1920 * 2 = 3840, and 3840 / 3 = 1280. Otherwise the bounds saved by the last
      // closeDlg are reused.
      if (((SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).getActivityDlgBounds() == null) {
         Toolkit tk = Toolkit.getDefaultToolkit();
         Dimension prevSize = tk.getScreenSize();
         pack();
         prevSize.height = getBounds().height;
         prevSize.width *= 2;
         prevSize.width /= 3;
         setSize(prevSize);
         UIUtils.centerFrame(this);
      }
      else {
         setBounds(((SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).getActivityDlgBounds());
      }
      // Queued on the event thread so that selection and focus are applied after the dialog is
      // shown.
      SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               ImpulseSegment seg = findKey(getActivitySegment());
               if (seg == null) {
                  // An unknown or null segment selects the first row, and that row's key becomes
                  // the segment.
                  segments.setSelectedIndex(0);
                  setActivitySegment(((ImpulseSegment)segments.getModel().getElementAt(0)).getKey());
               }
               else {
                  segments.setSelectedValue(seg, true);
               }
               if (initialAction != null)
                  setCurrentAction(initialAction);
               activityOrders.requestFocus();
               activityOrders.selectAll();
            }
         });
      super.show();
   }

   protected ImpulseSegment findKey(String key) {
      if (key == null) 
         return null;
         
      for (int i = 0; i < segments.getModel().getSize(); i++) {
         ImpulseSegment impSegment = (ImpulseSegment)segments.getModel().getElementAt(i);
         if (key.equals(impSegment.getKey()))
            return impSegment;
      }
      return null;
   }

   /**
    * An unknown key selects row 0 and recurses once with that row's key, which is then found. A
    * known key that is not yet selected gets selected; the resulting valueChanged calls back here
    * with the same key, and since it now matches the selection, the recursion stops.
    */
   protected void setActivitySegment(String seg) {
      super.setActivitySegment(seg);
      ImpulseSegment segment = findKey(seg);

      if (segment == null) {
         segments.setSelectedIndex(0);
         setActivitySegment(((ImpulseSegment)segments.getModel().getElementAt(0)).getKey());
      }
      else if (segment != segments.getSelectedValue()) {
         segments.setSelectedValue(segment, true);
      }
   }

   public void valueChanged(ListSelectionEvent e) {
      // The selected entry's key becomes the activity segment.
      ImpulseSegment impSegment = (ImpulseSegment)segments.getSelectedValue();
      setActivitySegment(impSegment.getKey());
   }
}
