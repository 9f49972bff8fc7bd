/*
 * Edits a list of panel groups as a modal two-column table of group name and ending panel. The
 * group text passed in is parsed by PaPanelUtil.createPanelGroups into PanelGroup objects held by
 * PanelDefTableModel. The Add, Insert and Delete buttons change that list. On OK the model turns
 * the list back into text with createPanelGroupsString and stores it in panelGroups. The dialog is
 * modal and is shown from its constructor, so the caller reads getPanelGroups after the
 * constructor returns, and the value stays null unless OK was pressed.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.PaPanelUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pd.pfranz.ui.UIUtil;

public class PanelDefDlg extends JDialog implements ActionListener
{
	static final String ADD_ROW		=	"ADD_ROW";
	static final String INSERT_ROW	=	"INSERT_ROW";
	static final String DELETE_ROW	=	"DELETE_ROW";

	JTable table;
	PanelDefTableModel model;
	/**
	 * Result text, set only by the OK command; it stays null after Cancel or after closing the
	 * window.
	 */
	String panelGroups = null;

	static public class PanelDefTableModel extends AbstractTableModel
	{
		/**
		 * Holds PaPanelUtil.PanelGroup objects in row order, so table row i is element i.
		 */
		Vector panels = new Vector();

		public PanelDefTableModel( String groupText )
		{
			PaPanelUtil.PanelGroup[] groups = PaPanelUtil.createPanelGroups( groupText );

			// When parsing yields null or no groups, the table starts empty.
			if ( groups == null || groups.length == 0 )
				return;

			for ( int i=0 ; i<groups.length ; i++ )
			{
				panels.addElement( groups[i] );
			}
		}

		/**
		 * Appends a group with an empty name whose ending panel is one past the last row's; if the
		 * last group ends at 12 the new one ends at 13, and on an empty table it ends at 1.
		 */
		public void addRow()
		{
			int endPanel = 0;

			if ( panels.size() > 0 )
				endPanel = ((PaPanelUtil.PanelGroup)panels.elementAt(panels.size()-1)).getEndPanel();

			panels.addElement( new PaPanelUtil.PanelGroup( "", endPanel + 1 ) );
			
			fireTableRowsInserted( panels.size()-1, panels.size()-1 );
		}

		/**
		 * Puts a new empty-named group at the given row and shifts that row down; with no
		 * selection (-1) it goes to the top. Its ending panel is one past that of the row that
		 * held this position before the insert.
		 */
		public void insertRow( int row )
		{
			int endPanel = 0;

			if ( row < 0 )
				row = 0;

			if ( panels.size() > 0 )
				endPanel = ((PaPanelUtil.PanelGroup)panels.elementAt(row)).getEndPanel();

			panels.insertElementAt( new PaPanelUtil.PanelGroup( "", endPanel + 1 ), row );

			fireTableRowsInserted( row, row );
		}

		public void deleteRow( int row )
		{
			int endPanel = 0;

			// With no selection the table passes -1, so nothing is removed.
			if ( row < 0 )
				return;

			panels.removeElementAt( row );

			fireTableRowsDeleted( row, row );
		}

		public int getRowCount()
		{
			return panels.size();	
		}

		public String getPanelGroups()
		{
			PaPanelUtil.PanelGroup[] groups = new PaPanelUtil.PanelGroup[panels.size()];

			panels.copyInto( groups );

			return PaPanelUtil.createPanelGroupsString( groups );
		}

		public int getColumnCount()
		{
			return 2;
		}

		public String getColumnName( int col )
		{
			if ( col == 0 )
				return "Group Name";

			return "Ending Panel";
		}

		public Object getValueAt( int row, int col )
		{
			PaPanelUtil.PanelGroup group = (PaPanelUtil.PanelGroup)panels.elementAt( row );

			if ( col == 0 )
				return group.getName();

			// The ending panel is shown as text, so the default text editor hands setValueAt a
			// String to parse.
			return "" + group.getEndPanel();
		}

		public boolean isCellEditable( int row, int col )
		{
			return true;
		}

		public void setValueAt( Object value, int row, int col )
		{
			PaPanelUtil.PanelGroup group = (PaPanelUtil.PanelGroup)panels.elementAt( row );

			if ( col == 0 )
			{
				group.setName( (String)value );
			}
			else
			{
				// Text that is not an integer is ignored: the old ending panel stays and no update
				// event is fired.
				try
				{
					group.setEndPanel( Integer.valueOf((String)value) );
				}
				catch( Throwable t )
				{
					return;
				}
			}

			fireTableCellUpdated(row,col);
		}
	}
		
	public PanelDefDlg( Frame frame, String panelGroups )
	{
		super( frame, "Panel Definition", true );
		init( panelGroups );
	}

	protected void init( String panelGroups )
	{
		// The model is built before the JTable so the table takes its columns from it.
		model = new PanelDefTableModel( panelGroups );
		table = new JTable( model );

		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( new JScrollPane( table ), BorderLayout.CENTER );

		JPanel btnPanel = new JPanel( new GridLayout(3,1) );
		JButton btn;

		btn = new JButton( "Add" );
		btn.setActionCommand( ADD_ROW );
		btn.addActionListener( this );
		btnPanel.add( btn );

		btn = new JButton( "Insert" );
		btn.setActionCommand( INSERT_ROW );
		btn.addActionListener( this );
		btnPanel.add( btn );

		btn = new JButton( "Delete" );
		btn.setActionCommand( DELETE_ROW );
		btn.addActionListener( this );
		btnPanel.add( btn );

		JPanel rightPanel = new JPanel( new BorderLayout() );
		rightPanel.add( btnPanel, BorderLayout.NORTH );

		getContentPane().add( rightPanel, BorderLayout.EAST );

		getContentPane().add( UIUtil.getOkCancelButtons( this, this ), BorderLayout.SOUTH );

		// Sizes the scroll viewport so all initial rows show at once.
		table.setPreferredScrollableViewportSize( table.getPreferredSize() );

		pack();
		// Blocks here until dispose is called, because the dialog is modal.
		show();
	}

	public String getPanelGroups()
	{
		return panelGroups;
	}

	/**
	 * The row commands act on the current table selection, while CANCEL and OK come from the
	 * OK/Cancel bar, which has this dialog as its listener.
	 */
	public void actionPerformed( ActionEvent e )
	{
		if ( e.getActionCommand().equals(ADD_ROW) )
		{
			model.addRow();
		}
		else if ( e.getActionCommand().equals(INSERT_ROW) )
		{
			model.insertRow( table.getSelectedRow() );
		}
		else if ( e.getActionCommand().equals(DELETE_ROW) )
		{
			model.deleteRow( table.getSelectedRow() );
		}
		else if ( e.getActionCommand().equals("CANCEL") )
		{
			dispose();
		}
		else if ( e.getActionCommand().equals("OK") )
		{
			// Only OK stores the text, so a cancelled dialog leaves panelGroups null.
			panelGroups = model.getPanelGroups();
			dispose();
		}
	}

}
