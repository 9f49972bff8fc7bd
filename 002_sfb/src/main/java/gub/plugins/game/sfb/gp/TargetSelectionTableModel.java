package gub.plugins.game.sfb.gp;
public abstract class TargetSelectionTableModel extends javax.swing.table.AbstractTableModel {
 public TargetSelectionTableModel(SFBMovingGamePiece s) {}
 public int getRowCount() { return 0; }
}
