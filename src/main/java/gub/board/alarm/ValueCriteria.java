/*
 * Holds a bit-mask comparison type and up to two Comparable bounds, and tests a value against
 * them. Flags combine with OR: LESS_THAN|EQUAL_TO (6) means "at most value1", and NOT inverts the
 * combined result. toString renders the type through CriteriaPanel, followed by the bounds.
 */
package gub.board.alarm;

/**
 * A helper class for criteria type calculations.
 *
 */
public abstract class ValueCriteria extends AlarmCriteria {
  private static final long serialVersionUID = 5792491063607849350L;
  
  /**
   * Each flag is a separate power of two, so any combination fits in one short and can be tested
   * with isType.
   */
  public static final short EQUAL_TO = 1;
  public static final short LESS_THAN = 2;
  public static final short GREATER_THAN = 4;
  public static final short NOT = 8;
  public static final short BETWEEN = 16;
  
  short compareType;
  Comparable value1;
  Comparable value2;
  
  public ValueCriteria(Comparable value1, Comparable value2, short type) {
    this.value1 = value1;
    this.value2 = value2;
    compareType = type;
  }
  
  public Comparable getValue1() {
    return value1;
  }
  
  public void setValue1(Comparable obj) {
    value1 = obj;
  }
  
  public Comparable getValue2() {
    return value2;
  }
  
  public void setValue2(Comparable obj) {
    value2 = obj;
  }
  
  public short getCompareTpye() {
    return compareType;
  }
  
  public void setCompareTpye(short type) {
    compareType = type;
  }
  
  /**
   * comp is obj against value1. With value1=3, value2=7: BETWEEN matches 5 but not 3 or 7.
   * BETWEEN|EQUAL_TO matches 3 through 7. A null obj, or an unset bound, never matches.
   */
  public boolean compareValue(Comparable obj) {
    if (obj == null || value1 == null || (isType(compareType, BETWEEN) && value2 == null)) {
      return false;
    }
    int comp = obj.compareTo(value1);
    boolean match = false;
    if (comp == 0 && isType(compareType, EQUAL_TO)) {
      match = true;
    }
    // For example, with GREATER_THAN|NOT (12) and value1=5, obj 5 gives comp 0 and no flag
    // matches, so match is false; NOT flips it to true, giving "at most 5".
    if (comp < 0 && isType(compareType, LESS_THAN)) {
      match = true;
    }
    if (comp > 0 && isType(compareType, GREATER_THAN)) {
      match = true;
    }
    // Flags are ORed, so BETWEEN|GREATER_THAN also matches values above value2, because the
    // GREATER_THAN test alone sets match.
    if (isType(compareType, BETWEEN)) {
      if (comp > 0 && obj.compareTo(value2) < 0) {
        match = true;
      }
      if (isType(compareType, EQUAL_TO) && comp >= 0 && obj.compareTo(value2) <= 0) {
        match = true;
      }
    }
    if (isType(compareType, NOT)) {
      match = !match;
    }
    return match;
  }
  
  /**
   * True only when every bit of compType is set in type; for example isType(18, BETWEEN) is true
   * because 18 & 16 = 16.
   */
  public static boolean isType(short type, short compType) {
    return ((type & compType) == compType);
  }
  
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(CriteriaPanel.getCompareStringForType(compareType, true));
    buf.append(" ");
    if (value1 != null) {
      buf.append(value1.toString());
    }
    // " and " is appended for BETWEEN even when value2 is null, which leaves a trailing "and ".
    if (isType(compareType, BETWEEN)) {
      buf.append(" and ");
      if (value2 != null) {
        buf.append(value2.toString());
      }
    }
    
    return buf.toString();
  }
}
