package gub.plugins.game.sfb.gp;
public class AttachToDlg extends javax.swing.JDialog {
}
