package gub.gp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Modal dialog that lets the player pick some of the given pieces. It is shown by the
 * constructor; getSelectedPieces then gives the choice.
 */
public class SelectPieceDlg extends JDialog implements ActionListener
{
	JList list;
	GamePiece[] selected;

	public SelectPieceDlg(Frame frame, String title, Vector pieces)
	{
		super(frame, title, true);
		// Every element must be a GamePiece, or the renderer's cast throws.
		list = new JList(pieces);
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList l, Object value, int index, boolean sel, boolean focus)
			{
				return super.getListCellRendererComponent(l, ((GamePiece) value).getLabel(), index, sel, focus);
			}
		});
		// The first piece is preselected, so OK without a click picks it.
		if (pieces.size() > 0)
			list.setSelectedIndex(0);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		UIUtils.centerDialog(this);
		// The dialog is modal, so this blocks until dispose, and the constructor returns only
		// after the choice.
		setVisible(true);
	}

	/** The pieces chosen; null when the dialog was cancelled or nothing was chosen. */
	public GamePiece[] getSelectedPieces()
	{
		return selected;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Any other command leaves selected null.
		if ("OK".equals(e.getActionCommand())) {
			List values = list.getSelectedValuesList();
			if (values.size() > 0)
				selected = (GamePiece[]) values.toArray(new GamePiece[values.size()]);
		}
		dispose();
	}
}
