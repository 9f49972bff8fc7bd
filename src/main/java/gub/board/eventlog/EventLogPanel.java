/*
 * Shows an EventLog in a JTable through the inner LogTableModel, whose rows are only the entries
 * the log reports as visible, so every row number here is a visible index, not a position in the
 * whole log. Buttons and double-clicks go through actionPerformed to addEntry, editEntry and
 * deleteEntry, which change the entry and then tell the GameController. The table is redrawn only
 * by refresh. Incoming LogEntryEvents trigger that refresh, moving to the Swing thread when
 * needed, and swapping in another log with setEventLog also refreshes.
 */
package gub.board.eventlog;

import gub.GameController;
import gub.event.LogEntryEvent;
import gub.event.LogEntryListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The event log of a game as a table of the entries the user may see. Entries are added, edited
 * and deleted here; a change goes to the room as a LogEntryEvent. Editing and deleting need the
 * plugin's lock key to match the entry's.
 */
public class EventLogPanel extends JPanel implements ActionListener, LogEntryListener
{
	static final String[] COLUMNS = { "Event", "Author", "Summary" };

	GameController gc;
	EventLog log = new EventLog();
	LogTableModel model = new LogTableModel();
	JTable table = new JTable(model);
	JCheckBox publicEntry = new JCheckBox("Public", true);

	/**
	 * A double-click on any row opens the selected entry read-only, and column 2 (Summary) gets
	 * most of the width.
	 */
	public EventLogPanel(GameController gc)
	{
		super(new BorderLayout());
		this.gc = gc;
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getColumnModel().getColumn(2).setPreferredWidth(400);
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() > 1)
				{
					editEntry(true);
				}
			}
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(createButton("Add", "ADD"));
		buttons.add(publicEntry);
		buttons.add(createButton("View", "VIEW"));
		buttons.add(createButton("Edit", "EDIT"));
		buttons.add(createButton("Delete", "DELETE"));

		add(new JScrollPane(table), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	JButton createButton(String text, String command)
	{
		JButton btn = new JButton(text);
		btn.setActionCommand(command);
		btn.addActionListener(this);
		return btn;
	}

	public EventLog getEventLog()
	{
		return log;
	}

	public void setEventLog(EventLog log)
	{
		// A null log is replaced by an empty one so the table model's calls on log never meet
		// null.
		this.log = (log == null ? new EventLog() : log);
		refresh();
	}

	public void refresh()
	{
		model.fireTableDataChanged();
	}

	/** Selects the entry with that id if the user may see it. */
	public void showEntry(String id)
	{
		// A negative index, for an unknown or hidden entry, leaves the selection as it was.
		int index = log.getVisibleIndex(id);
		if (index >= 0)
		{
			table.getSelectionModel().setSelectionInterval(index, index);
			table.scrollRectToVisible(table.getCellRect(index, 0, true));
		}
	}

	public void logEntryEvent(LogEntryEvent evt)
	{
		// Events may arrive on another thread, and the table model may only be told of changes on
		// the event dispatch thread, so the refresh is posted there with invokeLater.
		if (SwingUtilities.isEventDispatchThread())
		{
			refresh();
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					refresh();
				}
			});
		}
	}

	String getLockKey()
	{
		return gc.getGamePlugin().getLockEventKey();
	}

	JFrame getFrame()
	{
		return (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
	}

	EventLog.Entry getSelectedEntry()
	{
		// The row is a visible index, so it is looked up with getVisibleEntry rather than as a
		// position in the whole log.
		int row = table.getSelectedRow();
		if (row < 0)
		{
			return null;
		}
		return log.getVisibleEntry(row);
	}

	/** Shows the modal dialog; true if OK was pressed and the entry changed. */
	boolean showDialog(String title, EventLog.Entry entry, boolean readOnly)
	{
		EditEventLogDialog dlg = new EditEventLogDialog(getFrame(), title, entry, readOnly);
		dlg.setSize(400, 300);
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
		return dlg.okPressed;
	}

	void addEntry()
	{
		// A new entry carries the plugin's lock key and shown key, empty text and the Public box's
		// state.
		EventLog.Entry entry = new EventLog.Entry(getLockKey(), gc.getGamePlugin().getShownEventKey(), "",
			publicEntry.isSelected());
		if (showDialog("Add Log Entry", entry, false))
		{
			gc.addLogEntry(entry, true, true);
		}
	}

	void editEntry(boolean readOnly)
	{
		EventLog.Entry entry = getSelectedEntry();
		if (entry == null)
		{
			return;
		}
		// Viewing skips the lock check; only an edit needs the entry's key to match the plugin's.
		if (!readOnly && !entry.isEditable(getLockKey()))
		{
			JOptionPane.showMessageDialog(this, "This entry is locked and can not be edited.", "Edit Log Entry",
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Captured before the dialog opens so they can be compared with the entry's values after
		// OK.
		String oldEvent = entry.getEvent();
		String oldDetails = entry.getEventDetails();
		if (!showDialog(readOnly ? "View Log Entry" : "Edit Log Entry", entry, readOnly))
		{
			return;
		}
		fireChange(entry, "event", oldEvent, entry.getEvent());
		fireChange(entry, "event_details", oldDetails, entry.getEventDetails());
	}

	/**
	 * Fires one LOG_UPDATE per changed attribute, comparing null-safely: old "Attack" and new
	 * "Attack" fire nothing, while old null and new "Attack" fire one.
	 */
	void fireChange(EventLog.Entry entry, String attribute, String oldValue, String newValue)
	{
		if (oldValue == null ? newValue != null : !oldValue.equals(newValue))
		{
			gc.fireLogEntryEvent(new LogEntryEvent(entry.getUniqueId(), LogEntryEvent.LOG_UPDATE, attribute, oldValue,
				newValue), true);
		}
	}

	void deleteEntry()
	{
		EventLog.Entry entry = getSelectedEntry();
		if (entry == null)
		{
			return;
		}
		int result = JOptionPane.showConfirmDialog(this, "Delete the selected entry?", "Delete Log Entry",
			JOptionPane.YES_NO_OPTION);
		if (result != JOptionPane.YES_OPTION)
		{
			return;
		}
		try
		{
			// The visible row's entry is found in the whole log by its unique id. deleteKey throws
			// WrongLockKey when the lock keys differ, and then no remove event goes out.
			log.deleteKey(log.getIndex(entry.getUniqueId()), getLockKey());
		}
		catch (WrongLockKey e)
		{
			JOptionPane.showMessageDialog(this, "This entry is locked and can not be deleted.", "Delete Log Entry",
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		gc.fireLogEntryEvent(new LogEntryEvent(entry.getUniqueId(), LogEntryEvent.LOG_REMOVE), true);
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if ("ADD".equals(cmd))
		{
			addEntry();
		}
		else if ("VIEW".equals(cmd))
		{
			editEntry(true);
		}
		else if ("EDIT".equals(cmd))
		{
			editEntry(false);
		}
		else if ("DELETE".equals(cmd))
		{
			deleteEntry();
		}
	}

	class LogTableModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return log.numOfVisibleEntries();
		}

		public int getColumnCount()
		{
			return COLUMNS.length;
		}

		public String getColumnName(int column)
		{
			return COLUMNS[column];
		}

		public Object getValueAt(int row, int column)
		{
			// Column 0 is the entry's key, column 1 its author, and any other column the event
			// text.
			EventLog.Entry entry = log.getVisibleEntry(row);
			if (entry == null)
			{
				return null;
			}
			switch (column)
			{
				case 0:
					return entry.getKey();
				case 1:
					return entry.getAuthor();
				default:
					return entry.getEvent();
			}
		}
	}
}
