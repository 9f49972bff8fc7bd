package gub.plugins.game.sfb.gp;
public class PriorityDlg extends javax.swing.JDialog {
}
