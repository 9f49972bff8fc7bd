/*
 * Shows a unit's expendables in an editable two-column table, with Add and Remove buttons that
 * change the table model. The model wraps the Vector returned by the piece's getExpendables, and
 * getEntries hands that same model Vector back to callers such as the dialog's OK handler.
 */
package gub.plugins.game.sfb_campaign;

import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class ExpendableEntryPanel extends JPanel implements ActionListener
{
	public static final String ACTION_ADD = "ACTION_ADD";

	public static final String ACTION_DELETE = "ACTION_DELETE";

	public ExpendableEntryPanel(UnitGamePiece gp)
	{
		this.gp = gp;
		init();
	}

	protected void init()
	{
		ExpendableEntryTableModel model = new ExpendableEntryTableModel(gp.getExpendables());
		expTable = new JTable(model);
		JScrollPane scroller = new JScrollPane(expTable);
		JPanel btnPanel = new JPanel();

		setLayout(new BorderLayout());
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));
		JButton btn = new JButton("Add");
		btn.setMnemonic('A');
		btn.setActionCommand(ACTION_ADD);
		btn.addActionListener(this);
		btnPanel.add(btn);
		addBtn = btn;
		btn = new JButton("Remove");
		btn.setMnemonic('R');
		btn.setActionCommand(ACTION_DELETE);
		btn.addActionListener(this);
		btnPanel.add(btn);

		JPanel wrapperPanel = new JPanel(new BorderLayout());
		wrapperPanel.add(btnPanel, BorderLayout.NORTH);

		add(wrapperPanel, BorderLayout.EAST);
		add(scroller, BorderLayout.CENTER);
		// Sizes the scroll viewport to the table's preferred size, so the initial rows show
		// without extra space.
		expTable.setPreferredScrollableViewportSize(expTable.getPreferredSize());
	}

	public UnitGamePiece getGamePiece()
	{
		return gp;
	}

	/**
	 * While a cell is being edited, the editor is a text field whose text is written straight into
	 * the model at the selected cell. When nothing is being edited, the editor is null and nothing
	 * is written. Focus then moves to the Add button.
	 */
	public void saveCurrentEdit()
	{
		JTextField jt = (JTextField) expTable.getEditorComponent();
		if (jt != null)
			expTable.getModel().setValueAt(jt.getText(), expTable.getSelectedRow(), expTable.getSelectedColumn());
		addBtn.requestFocus();
	}

	public Vector getEntries()
	{
		return ((ExpendableEntryTableModel) expTable.getModel()).getEntries();
	}

	@Override
    public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(ACTION_ADD))
		{
			((ExpendableEntryTableModel) expTable.getModel()).addEntry();
		}
		else if (e.getActionCommand().equals(ACTION_DELETE))
		{
			// No selected row gives -1, so Remove does nothing.
			if (expTable.getSelectedRow() < 0)
				return;
			((ExpendableEntryTableModel) expTable.getModel()).deleteEntry(expTable.getSelectedRow());
		}
	}

	UnitGamePiece gp;

	JTable expTable;

	JButton addBtn;
}
