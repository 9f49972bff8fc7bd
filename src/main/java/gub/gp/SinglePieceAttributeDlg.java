/*
 * Shows one game piece or one terrain piece as a two-column table of attribute names and values,
 * with a Close button. Each constructor stores one piece, so exactly one of pieceAttribs and
 * terrainAttribs is set. It then calls init, which builds and shows the dialog. The table model
 * reads names from attribs and values through getValue. For a modal dialog, the constructor
 * returns only after Close disposes it.
 */
package gub.gp;

import gub.plugins.game.GamePlugin;
import gub.tp.TerrainPieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pd.sgbeal.ui.UIUtils;

/**
 * Shows the values of one piece (game or terrain piece) as a table of attribute and value. The
 * dialog is shown by the constructor.
 */
public class SinglePieceAttributeDlg extends JDialog implements ActionListener
{
	GamePlugin.ColumnDescriptionList cols;
	String[] attribs;
	GamePieceAttributes pieceAttribs;
	TerrainPieceAttributes terrainAttribs;

	public SinglePieceAttributeDlg(Frame frame, GamePlugin.ColumnDescriptionList cols, GamePieceAttributes piece,
			String[] attribs, String title, boolean modal)
	{
		super(frame, title, modal);
		pieceAttribs = piece;
		// The piece field is set before init because init shows the dialog, and the table reads
		// that field.
		init(cols, attribs);
	}

	public SinglePieceAttributeDlg(Frame frame, GamePlugin.ColumnDescriptionList cols, TerrainPieceAttributes terrain,
			String[] attribs, String title, boolean modal)
	{
		super(frame, title, modal);
		terrainAttribs = terrain;
		init(cols, attribs);
	}

	void init(GamePlugin.ColumnDescriptionList cols, String[] attribs)
	{
		this.cols = cols;
		this.attribs = attribs;
		JTable table = new JTable(new InfoModel());
		// Sizes the viewport to the whole table so that pack fits every row.
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		JButton close = new JButton("Close");
		close.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(close);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		UIUtils.centerDialog(this);
		// Comes last because a modal dialog blocks here until disposed.
		setVisible(true);
	}

	/** The value as this player may see it. */
	Object getValue(String name)
	{
		// When pieceAttribs is null, the terrain constructor was used, so terrainAttribs is set.
		if (pieceAttribs != null)
			return pieceAttribs.getFormattedAttribute(name);
		Object obj = terrainAttribs.getAttribute(name);
		// Without a game controller, a board location is returned unformatted.
		if (obj instanceof pd.pfranz.map.BoardLocation && terrainAttribs.getGameController() != null)
			return terrainAttribs.getGameController().getGameBoard().formatBoardLocation((pd.pfranz.map.BoardLocation) obj);
		return obj;
	}

	public void actionPerformed(ActionEvent e)
	{
		dispose();
	}

	class InfoModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return attribs.length;
		}

		public int getColumnCount()
		{
			return 2;
		}

		public String getColumnName(int column)
		{
			return column == 0 ? "Attribute" : "Value";
		}

		public Object getValueAt(int row, int column)
		{
			// Without cols, the raw attribute name serves as the heading.
			if (column == 0)
				return cols == null ? attribs[row] : cols.getColumnHeading(attribs[row]);
			return getValue(attribs[row]);
		}
	}
}
