/*
 * Variant of the activity dialog that shows the segments of listName as a tree built by
 * ImpulseSegment.createTreeNodes, and hands lastSegment to that tree. Tree selections and quick
 * impulses both go through setActivitySegment, which stores the segment, refreshes the actions,
 * and then expands, selects and scrolls to the matching node. show sizes the dialog, then queues a
 * task that selects the current segment's node, applies any initial action and focuses the order
 * text.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pd.sgbeal.ui.UIUtils;

public class ActivityDecisionLongDlg extends ActivityDecisionDlg implements TreeSelectionListener
{
   protected ImpulseSegmentTree segmentTree;
   protected TreeNode segmentNode;

   public ActivityDecisionLongDlg(SFBPlugin plugin, String listName, String lastSegment, ImpulseAction action, String currentSegment) {
      super(plugin, listName, lastSegment, action, currentSegment);
   }

   protected JComponent createSegmentSelector() {
      segmentNode = ImpulseSegment.createTreeNodes(listName);
      segmentTree = new ImpulseSegmentTree(segmentNode, true);
      JScrollPane scroller = new JScrollPane(segmentTree);
      segmentTree.addTreeSelectionListener(this);
      segmentTree.setLastSegment(lastSegment);
      return scroller;
   }

   public void show() {
      // Same sizing as the list variant: packed height and two thirds of the screen width, or the
      // bounds saved by the last closeDlg.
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
      SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               TreePath path = null;

               // When no segment is set yet, the node for lastSegment is selected instead.
               if ((getActivitySegment() == null) || (getActivitySegment().length() == 0)) 
                  path = ImpulseSegment.selectTreeNode(segmentNode, lastSegment);
               else
                  path = ImpulseSegment.selectTreeNode(segmentNode, getActivitySegment());

               if (path != null) {
                  segmentTree.expandPath(path);
                  segmentTree.setSelectionPath(path);
               }

               if (initialAction != null)
                  setCurrentAction(initialAction);

               activityOrders.requestFocus();
               activityOrders.selectAll();
            }
         });
      super.show();
   }

   protected void setActivitySegment(String seg) {
      super.setActivitySegment(seg);

      TreePath path = null;

      // A key with no node gives a null path and leaves the tree as it is. A new selection fires
      // valueChanged, which calls back here with the node's key.
      path = ImpulseSegment.selectTreeNode(segmentNode, seg);

      if (path != null) {
         if (path != segmentTree.getSelectionPath()) {
            segmentTree.expandPath(path);
            segmentTree.setSelectionPath(path);
            segmentTree.scrollPathToVisible(path);
         }
      }
   }

   public void valueChanged(TreeSelectionEvent e) {
      // Each node's user object is an ImpulseSegment; the last node on the selected path gives the
      // new segment key.
      ImpulseSegment impSegment = 
         (ImpulseSegment)((DefaultMutableTreeNode)e.getPath().getLastPathComponent()).getUserObject();
      setActivitySegment(impSegment.getKey());
   }
}
