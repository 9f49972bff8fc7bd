/*
 * WeaponFireTableModel creates one instance per weapon row and passes them out and back in as
 * orders. getOrder and getSummaryInfo look up the target through the GameController at call time,
 * so targetId must name an existing piece when they are called. Both hide the mode when SSD marks
 * the box kind's fire information as hidden, unless a private log is requested.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.gp.GamePiece;

import java.io.Serializable;

import pd.pfranz.util.HexMapUtil;

/* Holds the fire settings of one weapon box: whether it is firing, its
 * target, mode and the kind it is fired as, and builds the order text. */
public class WeaponsFire implements Serializable {
  static final long serialVersionUID = -1669947939268832955L;

  /**
   * selected is the firing flag; a null targetId means no target is chosen.
   */
  boolean selected;
  String targetId,
  mode,
  lastFired;
  int firedAs;
  /**
   * Serializing an instance also serializes this box.
   */
  SystemBoxStatus box;

  public WeaponsFire(SystemBoxStatus box) {
    setSystemBox(box);
  }

  /**
   * lastFired is copied from the box at this moment and is not updated if the box changes later,
   * until this method runs again; box must be non-null.
   */
  public void setSystemBox(SystemBoxStatus box) {
    this.box = box;
    lastFired = box.getLastUsedTurnImpulse();
  }

  public void setTargetId(String id) {
    targetId = id;
  }
  public String getTargetId() {
    return targetId;
  }

  public void setMode(String val) {
    mode = val;
  }
  public String getMode() {
    return mode;
  }
  public String getLastFired() {
    return lastFired;
  }
  public int getFiredAs() {
    return firedAs;
  }

  public void setFiredAs(int as) {
    firedAs = as;
  }
  public SystemBoxStatus getBox() {
    return box;
  }

  public String getLabel() {
	return box.getLabel();
}

  public boolean isFiring() {
    return selected;
  }
  public void setFiring(boolean fire) {
    selected = fire;
  }

  /**
   * Builds text such as "<box label> at <target label> (Range: 3)", or "<box label> as <kind name>
   * at <target label> using <mode> mode (Range: 3)" when fired as another kind with a mode shown.
   * The range is measured between the target's and the firing piece's board locations.
   */
  public String getOrder(GamePiece fromGp, GameController gc, boolean privateLog) {
    GamePiece gp = gc.getGamePiece(targetId);
    int range = HexMapUtil.range(gp.getBoardLocation(), fromGp.getBoardLocation());
    String str = null;
    if (getFiredAs() == box.getKind()) {
    	str = box.getLabel() + " at " + gp.getLabel();
    } else {
    	str = box.getLabel()
    		+ " as " + SSD.getKindName(getFiredAs())
    		+ " at " + gp.getLabel();
    }
    // The mode is appended only when it is non-empty and either the kind's fire info is not hidden
    // or the log is private.
    if (
    		( !( SSD.isFireInfoHidden(box.getKind()) )
    		|| privateLog )
    		&&
    		getMode() != null && ! "".equals(getMode())) {
    	str += " using " + getMode() + " mode";
    }
    str += " (Range: " + range + ")";
    return str;
  }

  public SummaryInfo getSummaryInfo(GamePiece fromGp, GameController gc, boolean privateLog) {
      GamePiece gp = gc.getGamePiece(targetId);
      // SummaryInfo is an inner class, so it must be created through this instance.
      SummaryInfo info = this.new SummaryInfo();
      info.setWeaponType(SSD.getKindName(getFiredAs()));
      info.setTarget(gp);
      if (
      		(	!(SSD.isFireInfoHidden(box.getKind()) )
        	|| privateLog )) {
    	// When hidden, the mode stays null in the summary.
    	info.setMode(getMode());
      }
      return info;
}
  
public class SummaryInfo {
	private String mode;
	private String weaponType;
	private GamePiece target;
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getWeaponType() {
		return weaponType;
	}
	public void setWeaponType(String weaponType) {
		this.weaponType = weaponType;
	}
	public GamePiece getTarget() {
		return target;
	}
	public void setTarget(GamePiece target) {
		this.target = target;
	}
}

} // class WeaponsFire
