package gub.plugins.game.sfb.gp;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;
public class ShuttleTargetSelection implements java.io.Serializable {
 public ShuttleTargetSelection(int bay, ShuttleBoxAssignment b) {}
}
