/*
 * Modal dialog that asks for a name prefix, a starting number and a piece count. The constructor
 * builds and shows it, and because the dialog is modal the constructor returns only after the
 * dialog is disposed. The caller can then read wasCanceled, getPrefix, startingNumber and
 * numOfUnits.
 */
package gub.plugins.game.starmada_nova;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class AddMultipleInputDlg extends JDialog implements ActionListener {

    JTextField prefixField;
    JTextField startingField;
    JTextField numOfUnitsField;
    /**
     * Starts true and is cleared only by an "OK" command, so closing the dialog any other way
     * leaves it cancelled.
     */
    boolean cancelled = true;

    public AddMultipleInputDlg(java.awt.Frame frame, java.lang.String title) {
        super(frame, title, true);
        init();
    }

    protected void init() {
        JPanel jp;
        JLabel lbl;
        JPanel outerPanel = new JPanel();

        getContentPane().setLayout(new java.awt.BorderLayout());
        getContentPane().add(outerPanel, java.awt.BorderLayout.NORTH);
        getContentPane().add(UIUtil.getOkCancelButtons(this, this), java.awt.BorderLayout.SOUTH);

        outerPanel.setLayout(new javax.swing.BoxLayout(outerPanel, javax.swing.BoxLayout.Y_AXIS));

        jp = new JPanel();
        jp.setLayout(new javax.swing.BoxLayout(jp, BoxLayout.X_AXIS));
        lbl = new JLabel("Enter Prefix:");
        prefixField = new JTextField(10);
        jp.add(lbl);
        jp.add(prefixField);
        outerPanel.add(jp);
        outerPanel.add(Box.createVerticalGlue());

        jp = new JPanel();
        jp.setLayout(new javax.swing.BoxLayout(jp, BoxLayout.X_AXIS));
        lbl = new JLabel("Enter Starting Number :");
        startingField = new JTextField(3);
        jp.add(lbl);
        jp.add(startingField);
        outerPanel.add(jp);
        outerPanel.add(Box.createVerticalGlue());

        jp = new JPanel();
        jp.setLayout(new javax.swing.BoxLayout(jp, BoxLayout.X_AXIS));
        lbl = new JLabel("Enter Number of Pieces:");
        numOfUnitsField = new JTextField(3);
        jp.add(lbl);
        jp.add(numOfUnitsField);
        outerPanel.add(jp);

        pack();

        UIUtils.centerDialog(this);

        // Blocks until dispose is called, since the dialog was created modal.
        show();
    }

    @Override
    public void actionPerformed(final ActionEvent ae) {
        // Whatever the command, the dialog is disposed, which ends the blocking show call in init.
        if (ae.getActionCommand().equals("OK")) {
            cancelled = false;
            dispose();
        }
        dispose();
    }

    public String getPrefix() {
        return prefixField.getText();
    }

    /**
     * Returns 0 whenever parsing fails: "12" gives 12, while "", "abc", " 12" (the text is not
     * trimmed) or a value beyond int range all give 0, so a failure looks the same as a typed
     * zero.
     */
    public int numOfUnits() {
        try {
            return Integer.valueOf(numOfUnitsField.getText());
        }
        catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Parsed the same way as numOfUnits, falling back to 0 on any failure.
     */
    public int startingNumber() {
        try {
            return Integer.valueOf(startingField.getText());
        }
        catch (Throwable t) {
            return 0;
        }
    }

    public boolean wasCanceled() {
        return cancelled;
    }
}
