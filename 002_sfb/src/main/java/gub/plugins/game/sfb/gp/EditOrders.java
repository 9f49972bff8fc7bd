package gub.plugins.game.sfb.gp;
public class EditOrders extends javax.swing.JDialog {
}
