/*
 * A JFrame window that records an action code for its caller. cancelDlg sets OUTSIDE_CANCEL_DLG,
 * runs the saveOrders hook for subclasses and then disposes the window, while the window's own
 * close event only disposes it.
 */
package gub.plugins.game.sfb;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class DecisionDlg extends JFrame {

    public static int CANCEL_DLG = 0, OUTSIDE_CANCEL_DLG = 1;
    /**
     * Starts at 0, which equals CANCEL_DLG, until setActionCode changes it.
     */
    protected int actionCode;

    public DecisionDlg(Frame frame, String title, boolean modal) {

        super(title);

        addWindowListener(new CloseListener());
    }

    public int getActionCode() {

        return actionCode;
    }

    protected void setActionCode(int code) {

        actionCode = code;
    }

    public void cancelDlg() {
        setActionCode(OUTSIDE_CANCEL_DLG);

        // let subclasses save their orders
        saveOrders();

        //close dialog
        closeDlg();
    }

    protected void saveOrders() {
    }

    public void closeDlg() {
        dispose();
    }

    //close dialog when window closing event occurs
    class CloseListener extends WindowAdapter {

        /**
         * Unlike cancelDlg, closing the window neither sets an action code nor calls saveOrders.
         */
        @Override
        public void windowClosing(WindowEvent e) {
            closeDlg();
        }
    }
}
