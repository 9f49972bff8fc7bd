/*
 * Criteria for a range alarm. It stores two integer bounds as ValueCriteria's Comparable values,
 * where a negative number means unset: it is stored as null and read back as -1. It also holds the
 * RangeTracker that names the two tracked pieces. match asks the tracker for the current range and
 * passes it to compareValue.
 */
package gub.board.alarm;

import gub.board.rtracker.RangeTracker;
import gub.event.BaseGUBEvent;
import gub.event.PieceEvent;

public class RangeAlarmCriteria extends ValueCriteria {
  private static final long serialVersionUID = -3595930261189474964L;
  
  RangeTracker rtracker;
  
  public RangeAlarmCriteria(int range1, int range2, short type) {
    // Nulls go to the base class first, so that the range setters alone decide between null and
    // Integer.
    super(null, null, type);
    setRange1(range1);
    setRange2(range2);
  }
  
  public int getRange1() {
    // Expects value1 to be an Integer, which is what setRange1 stores.
    Integer val = (Integer) getValue1();
    if (val == null) {
      return -1;
    }
    return val.intValue();
  }
  
  /**
   * For example, setRange1(-1) stores null and getRange1 then returns -1, while setRange1(0)
   * stores 0, so zero is a valid bound.
   */
  public void setRange1(int range) {
    if (range < 0) {
      setValue1(null);
    } else {
      setValue1(new Integer(range));
    }
  }
  
  public int getRange2() {
    Integer val = (Integer) getValue2();
    if (val == null) {
      return -1;
    }
    return val.intValue();
  }
  
  public void setRange2(int range) {
    if (range < 0) {
      setValue2(null);
    } else {
      setValue2(new Integer(range));
    }
  }
  
  public RangeTracker getRangeTracker() {
    return rtracker;
  }
  
  public void setRangeTracker(RangeTracker tracker) {
    rtracker = tracker;
  }
  
  /**
   * Only a PIECE_UPDATE or PIECE_CHANGE of "boardLocation" for one of the tracked pieces can match. The range is
   * recomputed from the board at that moment.
   */
  public boolean match(Alarm alarm, BaseGUBEvent event) {
    // Criteria without a tracker never match any event.
    if (rtracker == null) {
      return false;
    }
    if (event.getType().equals(PieceEvent.PIECE_UPDATE) || event.getType().equals(PieceEvent.PIECE_CHANGE)) {
      PieceEvent pe = (PieceEvent) event;
      if (pe.getAttribute().equals("boardLocation") &&
          rtracker.isUsed(pe.getId())) {
        int range = rtracker.getRange(alarm.getAlarmController()
            .getGameController());
        return compareValue(new Integer(range));
      } else {
        return false;
      }
    } else {
      return false;
    }
  }
}
