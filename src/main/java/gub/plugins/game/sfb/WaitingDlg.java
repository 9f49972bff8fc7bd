/*
 * Shows a non-modal dialog with a two-column table of players, marking each as "Received" when it
 * appears in the orders-owners vector and "Waiting for" otherwise. Callers set the full player
 * list with setOwners or the two-argument setOrdersOwners, then update the received list as orders
 * arrive. Each setter replaces a vector in the inner model and fires a structure change so the
 * table rebuilds. The Cancel button sends action command "CANCEL" to listeners added through
 * addListener, because the dialog's own handler does nothing.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

class WaitingDlg extends JDialog implements ActionListener {

    protected WaitingTableModel model = new WaitingTableModel();
    JButton btn;

    public WaitingDlg(Frame frame) {
        // The false argument makes the dialog non-modal, so the code that shows it keeps running
        // while players are awaited.
        super(frame, "Waiting For...", false);

        JTable table = new JTable(model);
        JScrollPane scroller = new JScrollPane(table);

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btn = new JButton("Cancel");
        btn.setActionCommand("CANCEL");
        btn.addActionListener(this);
        panel.add(btn);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scroller, BorderLayout.CENTER);
        getContentPane().add(panel, BorderLayout.SOUTH);
        setSize(300, 400);

        // The title-bar close button is ignored, so the dialog stays until code hides or disposes
        // it.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    }

    public void setCancelEnabled(boolean val) {
        btn.setEnabled(val);
    }

    /**
     * Only the received list changes; rows still come from the owners vector, so nothing shows
     * until owners is set.
     */
    public void setOrdersOwners(Vector waitForPlayers) {
	model.setOrdersOwners(waitForPlayers);
    }

    public void setOwners(Vector allPlayers) {
	model.setOwners(allPlayers);
    }

    /**
     * Sets both vectors before a single structure-change event, so the table never pairs a new
     * player list with an old received list.
     */
    public void setOrdersOwners(Vector allPlayers, Vector waitForPlayers) {
	model.setOrdersOwners(allPlayers, waitForPlayers);
    }

    public void addListener(ActionListener listener) {
	btn.addActionListener(listener);
    }

    public void removeListener(ActionListener listener) {
	btn.removeActionListener(listener);
    }

    /**
     * The dialog registers itself on the button but reacts to nothing; Cancel handling belongs to
     * listeners passed to addListener.
     */
    public void actionPerformed(ActionEvent event) {
    }

    class WaitingTableModel extends AbstractTableModel {

	/**
	 * Both vectors are stored as passed, without copying; owners supplies the rows and
	 * ordersOwners the players whose orders have come in.
	 */
	Vector owners;
	Vector ordersOwners;

	public void setOrdersOwners(Vector v) {
	    ordersOwners = v;
	    fireTableStructureChanged();
	}

	public void setOwners(Vector v) {
	    owners = v;
	    fireTableStructureChanged();
	}

	public void setOrdersOwners(Vector a, Vector o) {
	    owners = a;
	    ordersOwners = o;
	    fireTableStructureChanged();
	}

	public String getColumnName(int col) {
	    if (col == 0) {
		return "Player";
	    } else {
		return "Status";
	    }
	}
	public int getColumnCount() {
	    return 2;
	}
	/**
	 * A null owners vector gives zero rows, so the table is empty until setOwners or the
	 * two-argument setter runs.
	 */
	public int getRowCount() {
	    if (owners == null) {
		return 0;
	    } else {
		return owners.size();
	    }
	}
	public Object getValueAt(int row, int col) {
	    if (col == 0) {
		return owners.elementAt(row);
	    } else {
		// Membership uses Vector.contains, which compares with equals. ordersOwners must be
		// non-null whenever owners has rows, or this throws NullPointerException.
		if (ordersOwners.contains(owners.elementAt(row))) {
		    return "Received";
		} else {
		    return "Waiting for";
		}
	    }
	}

	public boolean isCellEditable(int row, int col) {
	    return false;
	}
    }
}
