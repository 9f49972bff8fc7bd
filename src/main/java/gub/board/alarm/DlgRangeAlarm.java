/*
 * Builds the range alarm editor from a form resource and fills both unit combo boxes with the
 * game's pieces. It then preloads the message, repeat flag, comparison and unit choices from the
 * alarm's existing RangeAlarmCriteria. On OK it checks that two different units and a non-empty
 * message are given. It then stores a new RangeAlarmCriteria, with a RangeTracker over the two
 * piece IDs, in the alarm, clears wasCancelled and disposes. Button events are passed to
 * DlgUtils.invokeHandler, and the form's OK and Cancel buttons are bound to onok and oncancel.
 */
package gub.board.alarm;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.board.rtracker.RangeTracker;
import gub.gp.GamePieceListInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

public class DlgRangeAlarm extends AlarmEditDlg
    implements ActionListener {
  private JButton ok;
  private JButton cancel;
  private JCheckBox repeating;
  private JComboBox from;
  private JComboBox to;
  private JTextField message;
  private JPanel panel;
  /**
   * Built in init and placed in the form's "panel" container; it supplies the compare type and the
   * one or two numeric bounds.
   */
  private CriteriaPanel criteria;
  
  public DlgRangeAlarm(Frame owner, String title, Alarm alarm, 
      AlarmController ac) {
    super(owner, title, alarm, ac);
  }
  
  public void actionPerformed(ActionEvent ae) {
    DlgUtils.invokeHandler(this, ae);
  }
  
  public void onok() {
    GamePieceListInfo fromPiece, toPiece;
    
    try {
      fromPiece = (GamePieceListInfo) from.getSelectedItem();
      toPiece = (GamePieceListInfo) to.getSelectedItem();
      // Units are compared by piece ID, so choosing the same piece in both boxes is rejected even
      // when the two list entries are separate objects.
      if (fromPiece.getID().equals(toPiece.getID())) {
        JOptionPane.showMessageDialog(from,
            "The From and To Units must be different.");
        return;
      }
      
      if (message.getText() == null || message.getText().length() == 0) {
        JOptionPane.showMessageDialog(from,
            "You must specify a notification message.");
        return;
      }
      
      // The message is written before the criteria are built, so a failure further down leaves the
      // alarm with the new message but its old criteria.
      alarm.setMessage(message.getText());
      
      // -1 stands for "unset": RangeAlarmCriteria turns any negative bound into null, and
      // compareValue never matches with a null value1. A bound whose reading throws therefore
      // stays unset.
      int value1 = -1;
      int value2 = -1;
      short compareType = criteria.getCompareType();
      
      try {
        value1 = this.criteria.getValueNumber1();
      } catch (Throwable t) {}
      // The second bound is read only for two-valued comparisons; otherwise it stays -1 and is
      // stored as null.
      if (this.criteria.isTwoValuedCriteria()) {
        try {
          value2 = this.criteria.getValueNumber2();
        } catch (Throwable t) {}
      }
      
      RangeAlarmCriteria crit = new RangeAlarmCriteria(value1, value2, 
          compareType);
      crit.setRangeTracker(new RangeTracker(fromPiece.getID(),
          toPiece.getID()));
      alarm.setCriteria(crit);
      alarm.setRepeating(repeating.isSelected());
      // Only this path clears wasCancelled, so closing through Cancel or the window leaves it as
      // it was.
      wasCancelled = false;
      dispose();
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
  
  public void oncancel() {
    dispose();
  }
  
  protected void init(Alarm alarm) {
    try {
      System.out.println("DlgRangeAlarm::init");
      // The component names looked up below must match the names in this form resource.
      JPanel panel = (JPanel) FoamLoader.loadResource("forms/base/alarm/RangeAlarm.gui_xml");
      setContentPane(panel);
      ok = (JButton) DialogResource.getComponentByName(panel, "ok");
      cancel = (JButton) DialogResource.getComponentByName(panel, "cancel");
      repeating = (JCheckBox) DialogResource.getComponentByName(panel,
          "repeating");
      from = (JComboBox) DialogResource.getComponentByName(panel, "from");
      to = (JComboBox) DialogResource.getComponentByName(panel, "to");
      this.panel = (JPanel) DialogResource.getComponentByName(panel, "panel");
      message = (JTextField) DialogResource.getComponentByName(panel,
          "message");
      
      if (alarm.getMessage() != null) {
        message.setText(alarm.getMessage());
      }
      
      repeating.setSelected(alarm.isRepeating());
      
      // Each call builds a fresh model from the current piece list, so the two boxes never share a
      // selection model.
      fillUnits(from);
      fillUnits(to);
      
      // The form's placeholder panel gets a BorderLayout so that the criteria panel fills its
      // center.
      this.panel.setLayout(new BorderLayout());
      this.criteria = new CriteriaPanel();
      this.panel.add(criteria, BorderLayout.CENTER);
      
      // The alarm's criteria must be a RangeAlarmCriteria or null; a brand-new alarm with no
      // criteria keeps the panel's defaults.
      RangeAlarmCriteria crit = (RangeAlarmCriteria) alarm.getCriteria();
      if (crit != null) {
        criteria.setCompareType(crit.getCompareTpye());
        // Negative bounds mean "unset", so their fields are left empty rather than showing -1.
        if (crit.getRange1() >= 0) {
          criteria.setValue1("" + crit.getRange1());
        }
        if (crit.getRange2() >= 0) {
          criteria.setValue2("" + crit.getRange2());
        }
        
        if (crit.getRangeTracker() != null) {
          if (crit.getRangeTracker().getFrom() != null) {
            // If no item has the stored ID, the box keeps its default selection, which for a
            // non-empty DefaultComboBoxModel is the first item.
            selectCurrent(from, crit.getRangeTracker().getFrom().getId());
          }
          if (crit.getRangeTracker().getTo() != null) {
            selectCurrent(to, crit.getRangeTracker().getTo().getId());
          }
        }
        
      }
      
      ok.addActionListener(this);
      cancel.addActionListener(this);
      
      // Packing happens after the criteria panel is added, so the dialog is sized to include it.
      pack();
      setLocationRelativeTo(getOwner());
      getRootPane().setDefaultButton(ok);
      DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
  
  protected void fillUnits(JComboBox box) {
    Vector list = GamePieceListInfo.createGamePieceListInfo(getAlarmController().getGameController().getGamePieces(true));
    box.setModel(new DefaultComboBoxModel(list));
  }
  
  /**
   * Scans the items in a linear pass and selects the first one whose ID equals id; a null id or no
   * match leaves the selection unchanged.
   */
  protected void selectCurrent(JComboBox box, String id) {
    if (id == null) {
      return;
    }
    for (int i = 0; i < box.getItemCount(); i++) {
      GamePieceListInfo info = (GamePieceListInfo) box.getItemAt(i);
      if (id.equals(info.getID())) {
        box.setSelectedIndex(i);
        return;
      }
    }
  }
}
