/*
 * Builds a shuttle launch table from the player's own moving pieces, with list editors for facing,
 * speed and target and a button column for special instructions. The prefix field, the starting
 * number field and the include-name checkbox are loaded from game board properties. Every edit to
 * them, through the document or item listeners, renames the rows via the table model. On
 * validation, duplicate names and missing facings are rejected, and only then are the prefix and
 * the next starting number saved back. launchExpendables then hands each piece its array of
 * selections.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.ListCellEditor;
import pd.pfranz.ui.table.ButtonEditor;
import pd.pfranz.ui.table.ButtonRenderer;

/**
 * JComponent that implements a set of shuttle launch specifications.
 * This panel can select one or more shuttles from parents launch bays.
 *
 */

public class MultiShipShuttleLaunchPanel extends JPanel implements DocumentListener,
                                                       pd.pfranz.ui.table.ButtonEditor.Action, ItemListener {
   GameController gc;
   JTable shuttleTable;
   JTextField prefix, starting;
   JCheckBox includeShipName;
   /**
    * Holds "." plus the current turn impulse, shown to the user; it is used as the postfix of
    * every generated name.
    */
   String turnImpulse;
   String counterType;
   
   public MultiShipShuttleLaunchPanel(GameController gc, String type) {
      this.gc = gc;
      this.counterType = type;
      init(type);
   }

   protected void init(String type) {
      MultiShipShuttleLaunchTableModel model = new MultiShipShuttleLaunchTableModel(type);
      // The blank first entry lets a row have no facing chosen.
      String[] facings = {" ", "A", "B", "C", "D", "E", "F"};
      getTargets();
      turnImpulse = "." + ((SFBGameBoard)gc.getGameBoard()).getCurrentTurnImpulse().toUserString();
      Vector speedChoices = new Vector();
      SFBMovingGamePiece gp;
      TableColumn col;
      // Only the player's pieces that are SFBMovingGamePiece instances become table rows.
      Vector pieces = gc.getMyGamePieces(false);
      for (int i=0; i<pieces.size(); i++) {
         if (pieces.elementAt(i) instanceof SFBMovingGamePiece) {
            gp = (SFBMovingGamePiece)pieces.elementAt(i);
            model.addGamePiece(gp);
         }
      }

      shuttleTable = new JTable(model);
      shuttleTable.setPreferredScrollableViewportSize(shuttleTable.getPreferredSize());
      // facing column
      col = shuttleTable.getTableHeader().getColumnModel().getColumn(6);
      col.setCellEditor(new ListCellEditor(facings));
      // Speed choices are the strings "0" through "32".
      for (int i=0; i<33; i++) {
         speedChoices.addElement("" + i);
      }
      // speed column
      col = shuttleTable.getTableHeader().getColumnModel().getColumn(7);
      col.setCellEditor(new ListCellEditor(speedChoices));
      SFBPlugin plugin = (SFBPlugin)gc.getGamePlugin();
      Vector vec = GamePieceSelectInfo.createGamePieceSelectInfo(plugin.getTargets(false));
      // EMPTY is placed first so that a target can be cleared.
      vec.insertElementAt(GamePieceSelectInfo.EMPTY, 0);
      // target column
      col = shuttleTable.getTableHeader().getColumnModel().getColumn(8);
      col.setCellEditor(new ListCellEditor(vec));
      // special instructions column
      col = shuttleTable.getTableHeader().getColumnModel().getColumn(9);
      // This panel is passed as the button editor's action.
      col.setCellEditor(new pd.pfranz.ui.table.ButtonEditor(this));
      col.setCellRenderer(new pd.pfranz.ui.table.ButtonRenderer());

      setLayout(new BorderLayout());
      add(new JScrollPane(shuttleTable), BorderLayout.CENTER);

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      prefix = new JTextField(10);
      starting = new JTextField(4);
      // The defaults used when no property is stored are "S", "1" and "0"; the checkbox state is
      // stored as "1" for selected.
      prefix.setText((String)gc.getGameBoard().getProperty("SFB.ShuttleLaunch.prefix", "S"));
      starting.setText((String)gc.getGameBoard().getProperty("SFB.ShuttleLaunch.startingWith", "1"));
      boolean includeShip = "1".equals(gc.getGameBoard().getProperty("SFB.ShuttleLaunch.includeShipName", "0"));
      // The listeners are attached after setText. Attached earlier, the text change would call
      // updateShuttleNames while includeShipName is still null.
      prefix.getDocument().addDocumentListener(this);
      starting.getDocument().addDocumentListener(this);
      includeShipName = new JCheckBox("Include Unit Name", includeShip);
      includeShipName.addItemListener(this);
      panel.add(new JLabel("Prefix: "));
      panel.add(prefix);
      panel.add(new JLabel("Starting Number: "));
      panel.add(starting);
      panel.add(includeShipName);
      add(panel, BorderLayout.NORTH);

      updateShuttleNames();
   }

   public MultiShipShuttleTargetSelection[] getTargetSelectionList() {
      return ((MultiShipShuttleLaunchTableModel)shuttleTable.getModel()).getTargetSelectionList();
   }

   public Map getTargetSelection() {
      return ((MultiShipShuttleLaunchTableModel)shuttleTable.getModel()).getTargetSelection();
   }
   
   /**
    * Each map key is a game piece id and its value is that piece's selection array; a null map
    * does nothing. A null counterType launches as "Shuttle".
    */
   public void launchExpendables(Map map) {
      if (map == null) {
         return;
      }
      Iterator iter = map.keySet().iterator();
      String launchType = counterType == null ?
         "Shuttle" : counterType;
      while (iter.hasNext()) {
         String str = (String)iter.next();
         SFBShipGamePiece gp = (SFBShipGamePiece)gc.getGamePiece(str);
         gp.launchShuttles((ShuttleTargetSelection[])map.get(str), launchType);
      }
   }

   /**
    * Every game piece is kept except misc pieces of type "Point of Turn" or "Point of Slip".
    */
   protected Vector getTargets() {
      Vector targets = gc.getGamePieces(true);
      Vector result = new Vector();
      String type;
      for (int i=0; i<targets.size(); i++) {
         if (targets.elementAt(i) instanceof SFBMiscGamePiece) {
            type = ((SFBMiscGamePiece)targets.elementAt(i)).getType();
            if ("Point of Turn".equals(type) ||
                "Point of Slip".equals(type)) {
               continue;
            }
         }
         result.addElement(targets.elementAt(i));
      }
      return result;
   }

   public void execute() {
      // Nothing happens when no row is selected. If the dialog returns null orders, the existing
      // instructions are kept.
      if (shuttleTable.getSelectedRow() < 0) {
         return;
      }
      MultiShipShuttleTargetSelection targetSel = 
         ((MultiShipShuttleLaunchTableModel)shuttleTable.getModel()).getTargetSelection(shuttleTable.getSelectedRow());
      EditOrders dlg = new EditOrders(Util.getFirstFrame(this), "Edit Special Instructions", 
                                      targetSel.getSpecialInstructions());
      if (dlg.getOrders() != null) {
         targetSel.setSpecialInstructions(dlg.getOrders());
      }      
   }

   public boolean validateTargeting() {
      // Duplicate names are checked first, then facings, and properties are saved only when both
      // checks pass. The saved starting number moves past this launch; for example, start 1 with 3
      // launches stores "4".
      if (!checkDupNames()) {
         JOptionPane.showMessageDialog(shuttleTable,
                                       "One or more names already in use. Please use a different prefix or starting number",
                                       "Duplicate Names",
                                       JOptionPane.ERROR_MESSAGE);
         return false;
      }
      if (!checkFacing()) {
         JOptionPane.showMessageDialog(shuttleTable,
                                       "One or more shuttle(s)/fighter(s) do not facings specified.",
                                       "No Facing",
                                       JOptionPane.ERROR_MESSAGE);
         return false;
      }
      gc.getGameBoard().setProperty("SFB.ShuttleLaunch.prefix", prefix.getText());
      gc.getGameBoard().setProperty("SFB.ShuttleLaunch.startingWith", "" + (getStartingWith() + launchCount()));
      
      return true;
   }

   protected int launchCount() {
      return ((MultiShipShuttleLaunchTableModel)shuttleTable.getModel()).getLaunchCount();
   }
   
   protected boolean checkDupNames() {
      return ((MultiShipShuttleLaunchTableModel)shuttleTable.getModel()).checkDupNames(gc);
   }

   protected boolean checkFacing() {
      return ((MultiShipShuttleLaunchTableModel)shuttleTable.getModel()).checkFacing();
   }
   
   /**
    * Text that is not a number, including an empty field, gives 0 because the exception is
    * swallowed.
    */
   protected int getStartingWith() {
      int startingWith = 0;
      try {
         startingWith = Integer.valueOf(starting.getText()).intValue();
      } catch (Throwable t) {
      }
      return startingWith;
   }

   /**
    * The turn impulse string becomes the postfix of each name.
    */
   protected void updateShuttleNames() {
      ((MultiShipShuttleLaunchTableModel)shuttleTable.getModel()).rename(prefix.getText(), 
                                                                         getStartingWith(), 
                                                                         turnImpulse,
                                                                         includeShipName.isSelected());
   }

   /**
    * Every keystroke in the prefix or starting field renames all rows at once.
    */
   public void insertUpdate(DocumentEvent e) {
      updateShuttleNames();
   }

   public void removeUpdate(DocumentEvent e) {
      updateShuttleNames();
   }

   public void changedUpdate(DocumentEvent e) {
      updateShuttleNames();
   }

   public void itemStateChanged(ItemEvent e) {
      updateShuttleNames();
   }
}
