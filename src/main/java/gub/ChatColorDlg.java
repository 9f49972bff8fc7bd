/*
 * Lets the user review and change the text style of each chat style name in a modal dialog. A
 * two-column table lists every name from the given vector next to a sample drawn in that name's
 * style. The table model reads and writes the caller's settings hashtable directly, so edits and
 * clears change it in place. Edit opens DefineTextAttributesDlg and stores the result, Clear
 * removes a name's entry so it falls back to the "Default" style, and Close disposes the dialog.
 * Because the dialog is modal and init ends with show, the constructor returns only after the
 * dialog closes.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import pd.sgbeal.ui.UIUtils;

/**
   Dialog listing the chat text styles with a sample of each,
   allowing them to be edited or cleared.
*/
public class ChatColorDlg extends JDialog
	implements ActionListener
{
	public static final String ADD = "ACTION_ADD";
	public static final String EDIT = "ACTION_EDIT";
	public static final String DELETE = "ACTION_DELETE";
	public static final String CLOSE = "ACTION_CLOSE";

	public ChatColorDlg
	(	java.awt.Frame owner,
		String title,
		Hashtable localSettings,
		java.util.Vector availableStyles )
	{
		super(owner,title,true);
		this.availableStyles = availableStyles;
		init(localSettings);
	}

	protected void init(Hashtable localSettings)
	{
		// The model gets the caller's own vector and hashtable. "Sample" and "Default" are the
		// texts shown in column 1 for defined and undefined names.
		table = new StyleTable(new StyleTableModel( availableStyles, localSettings, "Sample", "Default" ));
		getContentPane().setLayout(new java.awt.BorderLayout());
		getContentPane().add(new JScrollPane(table),java.awt.BorderLayout.CENTER);
		JPanel btnPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER));
		getContentPane().add(btnPanel,java.awt.BorderLayout.SOUTH);
		btnPanel.add(addButton("Edit",EDIT,'E'));
		btnPanel.add(addButton("Clear",DELETE,'L'));
		btnPanel.add(addButton("Close",CLOSE,'C'));

		// Sizes the scroll viewport to the whole table, so pack makes the dialog large enough to
		// show every row.
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
			
		pack();

		UIUtils.centerDialog(this);
		show();
	}
	/**
	 * Creates a button that uses this dialog as its listener; actionPerformed tells the buttons
	 * apart by their action command.
	 */
	protected JButton addButton(String name,String action, char ch)
	{
		JButton btn = new JButton(name);
		btn.addActionListener(this);
		btn.setActionCommand(action);
		btn.setMnemonic(ch);
		return btn;
	}
	StyleTable table;
	java.util.Vector availableStyles;
	public void actionPerformed( java.awt.event.ActionEvent ae )
	{
		if( ae.getActionCommand().equals( DELETE ) )
		{
			// A selected row below zero means nothing is selected, so the command does nothing.
			int row = table.getSelectedRow();
			if( row < 0 ) return;
			String name = table.getStyleModel().getName(row);
			int result = JOptionPane.showConfirmDialog(table,"Are you sure you want to clear \""+name+"\" ?");
			// Only a yes answer clears the entry; answering no, cancelling or closing the
			// confirmation leaves the setting as it is.
			if( result == JOptionPane.YES_OPTION )
				table.getStyleModel().removeName(name);
		} 
		else if( ae.getActionCommand().equals( CLOSE ) )
		{
			this.dispose();
		}
		else if( ae.getActionCommand().equals( ADD ) )
		{
			int row = table.getSelectedRow();
			if( row < 0 ) return;
			String name = table.getStyleModel().getName(row);

			DefineTextAttributesDlg dlg =
				new DefineTextAttributesDlg
					(	(java.awt.Frame)getParent(),
						"Define Style"+name,
						name,
						null,
						availableStyles,
						null);

			if( dlg.wasCancelled() ) return;

		}
		else if( ae.getActionCommand().equals( EDIT ) )
		{
			int row = table.getSelectedRow();
			if( row < 0 ) return;
			String name = table.getStyleModel().getName(row);
			String title;
			ChatPanel.ChatTextAttributes attribs = null;
			// A row that already has an entry edits its own stored style.
			if( table.getStyleModel().isDefined(row) )
			{
				title = "Edit Style "+name;
				attribs = table.getStyleModel().getAttributes(row);
			}
			else 
			{
				// start from a copy of the first row's style
				title = "Define Style "+name;
				// When row 0 has no entry of its own, its attributes are the "Default" entry. The
				// clone is passed to the dialog instead of that stored object.
				attribs = table.getStyleModel().getAttributes(0).cloneAttribute();
			}
			DefineTextAttributesDlg dlg =
				new DefineTextAttributesDlg
					(	(java.awt.Frame)getParent(),
						title,
						name,
						attribs,
						null,
						null);

			if( dlg.wasCancelled() ) return;

			// Both branches store the attributes under the name the dialog returns. The model
			// ignores any name that is not in its list.
			if( table.getStyleModel().isDefined(row) )
				table.getStyleModel().update(dlg.getStyleName(), dlg.getAttributes());
			else table.getStyleModel().addName(dlg.getStyleName(), dlg.getAttributes());
		}
	}
	public static class StyleTable extends JTable
	{
		public StyleTable(StyleTableModel dm)
		{
			super(dm);
		}
		public StyleTableModel getStyleModel()
		{
			return (StyleTableModel)getModel();
		}
                public TableCellRenderer getCellRenderer(int row, int column)
                {
                        // Each call wraps the renderer the table would otherwise use in a new
                        // sample renderer, so column 0 keeps its usual look.
                        return new StyleSampleCellRenderrer( super.getCellRenderer(row,column) );
                }
                /**
                   Renders the sample column in the row's style and
                   delegates all other columns to the wrapped renderer.
                */
                public class StyleSampleCellRenderrer
                        extends JLabel implements TableCellRenderer 
                {
                        TableCellRenderer wrappedRenderer;
                        public StyleSampleCellRenderrer(TableCellRenderer wrappedRenderer)
                        {
                                this.wrappedRenderer = wrappedRenderer;
                                setOpaque(true);
                        }
                        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                        {
				Component comp;
                                // Column 1 is drawn by this label in the row's own font and
                                // colours, and the selection and focus flags are not used for it.
                                // getStyleModel comes from the enclosing table, because this is an
                                // inner class.
                                if( column == 1 ){
					StyleTableModel styleModel = getStyleModel();
					comp = this;
					setText(value.toString());
					comp.setFont( styleModel.getFont(row) );
					comp.setForeground( styleModel.getForeground(row) );
					comp.setBackground( styleModel.getBackground(row) );
				}
				else comp = wrappedRenderer.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
                        	return comp;
			}
		}

	}
	/**
	   This class is the basis of the table model used in this
	   class.
	*/
	public static class StyleTableModel
		extends AbstractTableModel
	{
		public StyleTableModel(){}
		public StyleTableModel(java.util.Vector names, Hashtable settings, String sampleName, String defaultName)
		{
			this.names = names;
			this.settings = settings;
			this.sampleName = sampleName;
			this.defaultName = defaultName;
		}
		Hashtable settings;
		java.util.Vector names;
		String sampleName;
		String defaultName;
		public String getColumnName(int column)
		{
			if( column == 0 ) return "Name";
			return sampleName;
		}
		public int getColumnCount()
		{
			// With no settings there are no columns, so getValueAt is never asked to read from a
			// null hashtable.
			if( settings == null ) return 0;
			return 2;
		}
		public int getRowCount()
		{
			if( names == null ) return 0;
			return names.size();
		}
		public Object getValueAt(int row, int col)
		{
			if( col == 1 )
			{
				// Column 1 shows the default text for a name with no entry and the sample text
				// otherwise; column 0 shows the name itself.
				if( ! settings.containsKey( names.elementAt(row) ) ) return defaultName;
				return sampleName;
			}
			return names.elementAt(row);
		}

		public boolean isCellEditable(int row, int col)
		{
			return false;
		}
		public void setValueAt(Object obj, int row, int col)
		{
		}
		public void addName( String name, ChatPanel.ChatTextAttributes attribs )
		{
			// Only names already in the list are stored; a name that is not found leaves the
			// settings untouched.
			int result = names.indexOf(name);
			if( result < 0 ) return;
			settings.put(name,attribs);
			// The whole row is repainted because the column 1 text switches from the default text
			// to the sample text.
			fireTableRowsUpdated(result,result);
		}
		/**
		   Returns the name at the given row.
		*/
		public String getName(int row)
		{
			return (String)names.elementAt(row);
		}
		public boolean isDefined(int row)
		{
			return settings.containsKey(names.elementAt(row));
		}
		/**
		   Returns the row's style, or the "Default" style if the
		   row has none defined.
		*/
		public ChatPanel.ChatTextAttributes getAttributes(int row)
		{

			// A name with no entry borrows the entry stored under the "Default" key in the same
			// settings.
			if( ! settings.containsKey(names.elementAt(row)) )
				return (ChatPanel.ChatTextAttributes)settings.get("Default");
			return (ChatPanel.ChatTextAttributes) settings.get(names.elementAt(row));
		}
		public Font getFont(int row)
		{
			return getAttributes(row).createFont();
		}
		public Color getBackground(int row)
		{
			return getAttributes(row).getBackgroundColor();
		}
		public Color getForeground(int row)
		{
			return getAttributes(row).getForegroundColor();
		}
		
		public void update( String name, ChatPanel.ChatTextAttributes attribs )
		{
			int result = names.indexOf(name);
			if( result < 0 ) return;
			settings.put(name,attribs );
			// Only column 1 is repainted, because neither the name nor its defined state changes.
			fireTableCellUpdated(result,1);
		}
		public void removeName( String name )
		{
			int result = names.indexOf(name);
			if( result < 0 ) return;
			// Once the entry is removed, the row shows the default text and renders in the
			// "Default" style.
			settings.remove(name);
			fireTableRowsUpdated(result,result);
		}

	}
}
