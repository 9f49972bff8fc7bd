package gub.plugins.game.sfb.gp;
public class ShipTargetSelection implements java.io.Serializable {
 public ShipTargetSelection(String d) {}
}
