/*
 * Range alarm that reacts to piece events. When registered with an AlarmController it adds itself
 * as a piece listener on the game controller, and it removes itself when unregistered. Each piece
 * event goes to testCriteriaAndDisplay. Editing opens a DlgRangeAlarm on this alarm.
 */
package gub.board.alarm;

import gub.event.PieceEvent;
import gub.event.PieceListener;

import java.awt.Frame;

public class RangeAlarm extends Alarm
    implements PieceListener {
  static final long serialVersionUID = -5601308804344377118L;
  
  public RangeAlarm() {
    super((short) 1);
  }
  
  public AlarmEditDlg editDialog(Frame frame, AlarmController ac) {
    return new DlgRangeAlarm(frame, "Range Alarm", this, ac);
  }
  
  public void registeredHandler(AlarmController ac) {
    super.registeredHandler(ac);
    System.out.println("RangeAlarm: registeredHandler");
    ac.getGameController().addPieceListener(this);
  }
  
  public void unregisteredHandler(AlarmController ac) {
    ac.getGameController().removePieceListener(this);
  }
  
  /**
   * Returns "Nothing" when there are no criteria or no tracker. Otherwise it uses the tracker's
   * game-controller-aware form, but only once a controller is attached.
   */
  public String toString() {
    if (getCriteria() == null) {
      return "Nothing";
    }
    
    RangeAlarmCriteria crit = (RangeAlarmCriteria) getCriteria();
    if (crit.getRangeTracker() == null) {
      return "Nothing";
    }
    
    if (getAlarmController() == null) {
      return crit.getRangeTracker().toString();
    } else {
      return crit.getRangeTracker().toString(
          getAlarmController().getGameController());
    }
  }
  
  public void pieceEvent(PieceEvent pe) {
    testCriteriaAndDisplay(pe);
  }
}
