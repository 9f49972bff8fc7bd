/*
 * Shows one tab per game plugin, each holding a table of that plugin's library entries and, when
 * the library has visible columns, a combo box that filters rows by the first visible column. The
 * maps libs, tables and combos are keyed by the tab title, which is the plugin id, so every action
 * starts from the selected tab's title. Download and list refresh run on new threads that send
 * status text, error dialogs and button re-enabling back to the Swing event thread through
 * SwingUtilities.invokeLater. The downloading and cancel flags are shared between those threads,
 * the close button and the window listener.
 */
package gub;

import gub.exceptions.ExceptionDlg;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLibrary;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import pd.pfranz.ui.HashVectorTableModel;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.StreamUtil;

public class LibraryDlg extends JFrame implements ActionListener, ItemListener {
    public final static String ACTION_DOWNLOAD     = "ACTION_DOWNLOAD";
    public final static String ACTION_UPLOAD       = "ACTION_UPLOAD";
    public final static String ACTION_CANCEL       = "ACTION_CANCEL";
    public final static String ACTION_UPDATE_LIST  = "ACTION_UPDATE_LIST";
    public final static String ACTION_EXPORT_LIST  = "ACTION_EXPORT_LIST";

    JLabel            status;
    JTabbedPane       tab;
    /**
     * Plugin id to GamePluginLibrary, filled in addPluginTabs; combos and tables below use the
     * same keys, but combos only has entries for libraries with at least one visible column.
     */
    Hashtable         libs   = new Hashtable();
    Hashtable         combos = new Hashtable();
    Hashtable         tables = new Hashtable();
    Vector            btns   = new Vector();
    JButton           cancelBtn;
    /**
     * True while a worker thread runs; closing the window through the frame is ignored while it is
     * set, and the Close button asks for confirmation instead.
     */
    boolean           downloading = false;
    /**
     * Read by the download and checksum loops before each entry, so setting it stops them at the
     * next entry rather than mid-file.
     */
    boolean           cancel      = false;
    String            currentUploadDir;

    public LibraryDlg(String name)
    {
	super(name);
	init();
    }


    protected void init()
    {
	JPanel     buttonPanel= new JPanel(new FlowLayout(FlowLayout.CENTER));
	JPanel     wrapPanel  = new JPanel(new BorderLayout());
	JPanel     statusPanel= new JPanel(new BorderLayout());

	tab = new JTabbedPane();
	getContentPane().setLayout(new BorderLayout());

	status = new JLabel("Status Bar");
	statusPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
	statusPanel.add(status, BorderLayout.CENTER);
	btns.addElement(addButton(buttonPanel, "Download",          'D', ACTION_DOWNLOAD));
	btns.addElement(addButton(buttonPanel, "Upload New File(s)",'N', ACTION_UPLOAD));
	btns.addElement(addButton(buttonPanel, "Update List",        'U', ACTION_UPDATE_LIST));
	btns.addElement(addButton(buttonPanel, "Export List",       'E', ACTION_EXPORT_LIST));
	cancelBtn=addButton(buttonPanel, "Close",            'C', ACTION_CANCEL);

	wrapPanel.add(buttonPanel, BorderLayout.NORTH);
	wrapPanel.add(statusPanel, BorderLayout.SOUTH);
	getContentPane().add(wrapPanel, BorderLayout.SOUTH);
	getContentPane().add(tab, BorderLayout.CENTER);

	// Tabs must exist before setSelectedTab can match a saved title; the saved user choice wins,
	// otherwise the defaultLibraryTab property is used.
	addPluginTabs();
	setSelectedTab(GUB.getUserInfoProp("Library.selectedTab", 
		       GUB.getGUB().getProperties().getProperty("defaultLibraryTab", "")));

	pack();
	// Runs after pack so saved bounds, when present, replace the packed size.
	Util.restoreWindowBounds(this, "LibraryDlgBounds");
	// Window closing is left to RestoreBounds so it can refuse to close during a download.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	addWindowListener(new RestoreBounds());
	show();
    }


    protected void addPluginTabs()
    {
	// Make tabs for each plugin
	JTabbedPane           tab    = getTabbedPane();
	Hashtable             hash   = GUB.getGamePlugins();
	Enumeration           enumKeys = hash.elements();

	while (enumKeys.hasMoreElements()) {
	    GamePluginDefinition  def = (GamePluginDefinition)enumKeys.nextElement();
	    GamePluginLibrary     lib = def.getPluginLibrary();
	    String[]              entryInfo = lib.getVisibleEntryInfo();

	    libs.put(def.getId(), lib);

	    JPanel    panel = new JPanel(new BorderLayout());
	    // The same entryInfo array serves as both column names and hash keys, so each visible
	    // column shows the entry value stored under its own name.
	    JTable    table = new JTable(new HashVectorTableModel(lib.getLibraryEntriesAsHash(), 
						entryInfo, entryInfo));
	    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	    JComponent comp  = new JScrollPane(table);

	    panel.add(comp, BorderLayout.CENTER);
	    tables.put(def.getId(), table);

	    // The filter combo is built only when there is a first column to group by; otherwise the
	    // tab has no combo and UpdateTableList falls back to rebuilding the table directly.
	    if (entryInfo != null && entryInfo.length > 0) {
		JPanel     perPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		perPanel.add(new JLabel(""+entryInfo[0]+" : "));
		JComboBox  breakDown;

		// A null list means the library has no entries, so an empty combo is used.
		if (getBreakDownList(lib) != null)
		    breakDown = new JComboBox(getBreakDownList(lib));
		else
		    breakDown = new JComboBox();

		perPanel.add(breakDown);
		combos.put(def.getId(), breakDown);
		breakDown.addItemListener(this);
		panel.add(perPanel, BorderLayout.SOUTH);
	    }
	    tab.addTab(def.getId(), panel);
	}
    }


    protected void setSelectedTab(String title)
    {
	// An empty title comes from saveSelectedTab when no tab was selected, and leaves the tabbed
	// pane's default selection.
	if (title == null || "".equals(title))
	    return;

	for (int i=0; i<tab.getTabCount(); i++) {
	    // Titles are plugin ids, so the match is an exact id comparison; an id no longer loaded
	    // selects nothing.
	    if (title.equals(tab.getTitleAt(i))) {
		tab.setSelectedIndex(i);
		break;
	    }
	}
    }


    protected void saveSelectedTab()
    {
	// An empty value is stored when no tab is selected, which setSelectedTab later ignores.
	if (tab.getSelectedIndex() < 0)
	    GUB.setUserInfoProp("Library.selectedTab", "");
	else
	    GUB.setUserInfoProp("Library.selectedTab", tab.getTitleAt(tab.getSelectedIndex()));
    }


    protected Vector getBreakDownList(GamePluginLibrary lib)
    {
	String[]            info = lib.getVisibleEntryInfo();
	Vector              entries = lib.getLibraryEntriesAsHash();

	if (entries == null || entries.size() == 0) {
	    return null;
	}

	Hashtable           hash;
	Vector              vec = new Vector();

	// The leading empty string is the "show all" choice, because filterList treats an empty
	// selection as no filter.
	vec.addElement("");
	// Collects distinct first-column values in first-seen order; values A, B, A give the list "",
	// A, B.
	for (int i=0; i<entries.size(); i++) {
	    hash = (Hashtable)entries.elementAt(i);
	    if (!vec.contains((String)hash.get(info[0])))
		vec.addElement((String)hash.get(info[0]));
	}
	return vec;
    }


    public JTabbedPane getTabbedPane()
    { return tab; }


    protected JButton addButton(JPanel panel, String name, char hotKey, String actionCommand)
    {
	JButton btn    = new JButton(name);

	btn.setMnemonic(hotKey);
	btn.setActionCommand(actionCommand);
	btn.addActionListener(this);
	panel.add(btn);
	return btn;
    }


    protected JTable getSelectedTable()
    {
	String id = getSelectedId();
	if (id == null) {
	    return null;
	}
	// Returns null when no tab is selected; callers check for it before acting.
	return (JTable)tables.get(id);
    }


    protected String getSelectedId()
    {
	int   index = tab.getSelectedIndex();

	if (index < 0)
	    return null;
	// The title doubles as the plugin id because addPluginTabs passes def.getId() as the tab
	// title.
	return tab.getTitleAt(index);
    }


    public void filterList(String select)
    {
	String              id = getSelectedId();
	JTable              table = getSelectedTable();
	Vector              vec = null;

	if (id == null || table == null) {
	    return;
	}

	GamePluginLibrary   lib = (GamePluginLibrary)libs.get(id);
	String[]            info = lib.getVisibleEntryInfo();
	Vector              entries = lib.getLibraryEntriesAsHash();
	// With no selection the table gets the library's full entry vector; otherwise only entries
	// whose first visible column equals the selection, for example only rows whose first column is
	// "X" when "X" is chosen.
	if (select == null || select.length() == 0) {
	    vec = entries;
	} else {
	    vec = new Vector();

	    Hashtable           hash;

	    for (int i=0; i<entries.size(); i++) {
		hash = (Hashtable)entries.elementAt(i);
		if (select.equals((String)hash.get(info[0])))
		    vec.addElement(hash);
	    }
	}
	// Replacing the model drops any current row selection.
	table.setModel(new HashVectorTableModel(vec, lib.getVisibleEntryInfo(), 
						lib.getVisibleEntryInfo()));
    }


    protected void enableBtns(boolean enable)
    {
	// The Close/Cancel button is kept out of btns so it stays usable while a worker runs; its
	// label tells the user whether pressing it closes or cancels.
	for (int i=0; i<btns.size(); i++)
	    ((JButton)btns.elementAt(i)).setEnabled(enable);
	if (enable)
	    cancelBtn.setText("Close");
	else
	    cancelBtn.setText("Cancel");
    }


    protected void updateStatus(String text)
    {
	status.setText(text);
	// Invalidating before repainting lets the label resize for longer status text.
	status.invalidate();
	status.repaint();
    }


    public void itemStateChanged(ItemEvent e)
    {
	// The combo is looked up for the selected tab; a combo only fires while its own tab is shown,
	// so this is its owner.
	JComboBox  combo = (JComboBox)combos.get(getSelectedId());
	filterList((String)combo.getSelectedItem());
    }


    /**
     * Posted by workers at the end of a run; also overwrites the status line with "Done.".
     */
    class EnableBtns implements Runnable {
	boolean    enabled;
	
	public EnableBtns(boolean enabled) {this.enabled=enabled;}
	public void run() {
	    updateStatus("Done.");
	    enableBtns(enabled);
	}
    }


    class ShowException implements Runnable {
	String         msg;
	String         title;
	Throwable      e;
	
	public ShowException(String title, String message, Throwable cause) {
	    this.title= title; msg=message; e=cause;
	}
	public void run() {
	    new ExceptionDlg(Util.getFirstFrame(tab), title, msg, e, true);
	}
    }


    class ShowMsg implements Runnable {
	String    msg;
	
	public ShowMsg(String message) {
	    msg = message;
	}
	public void run() {
	    JOptionPane.showMessageDialog(LibraryDlg.this, msg);
	}
    }


    class UpdateStatus implements Runnable {
	String    msg;
	
	public UpdateStatus(String message) {
	    msg = message;
	}
	public void run() {
	    updateStatus(msg);
	}
    }


    /** The download thread. */
    class DownloadFiles implements Runnable {
	GamePluginLibrary   lib;
	Vector              entries;

	public DownloadFiles(GamePluginLibrary library, Vector entries) {
	    this.lib = library;
	    this.entries = entries;
	}


	/**
	 * Each entry is tried even if an earlier one failed; a failure shows its own error dialog and
	 * only suppresses the final success message.
	 */
	public void run() {
	    boolean   error = false;
	    for(int i=0; i<entries.size(); i++) {
		Hashtable  hash=(Hashtable)entries.elementAt(i);
		String     path = (String)hash.get("path");
		String     desc = (String)hash.get("Description");

		// Checked before each entry, so a cancel takes effect between files.
		if (cancel)
		    break;

		SwingUtilities.invokeLater(new UpdateStatus("Downloading " + 
				(i+1) + " of " + entries.size() + " : " + 
				path + " (" + desc + ")"));

		try {
		    // Credentials are reread from the user properties for every file.
		    Properties  props = GUB.getDefaultUserInfoProps();
		    String      username = props.getProperty("username");
		    String      password = props.getProperty("password");

		    lib.downloadFile(username, password, path); 
		} catch (Throwable e) {
		    e.printStackTrace();
		    SwingUtilities.invokeLater(new ShowException("Download Error", 
			    "Problem downloading the file " + path, e));
		    error = true;
		}
	    }

	    // With no selected rows the loop does nothing and the success message still appears.
	    if (!error)
		SwingUtilities.invokeLater(new ShowMsg("File(s) successfully downloaded"));
	    SwingUtilities.invokeLater(new UpdateStatus("Done"));
	    SwingUtilities.invokeLater(new EnableBtns(true));
	    // Set on this worker thread after the re-enable is posted, so the close button may briefly
	    // still see a download in progress.
	    downloading = false;
	}
    }


    /** The list update thread. */
    class UpdateLibraryList implements Runnable {
	GamePluginLibrary    lib;
	
	public UpdateLibraryList(GamePluginLibrary lib) {this.lib = lib;}
	public void run()
	{
	    SwingUtilities.invokeLater(new UpdateStatus("Downloading Library List..."));

	    try {
		Properties  props = GUB.getDefaultUserInfoProps();
		String      username = props.getProperty("username");
		String      password = props.getProperty("password");

		lib.updateList(username, password);
		// The table refresh is posted before the directories are created; UpdateTableList clears
		// downloading itself, so the success path does not reset it here.
		SwingUtilities.invokeLater(new UpdateTableList());
		lib.createDirectories();
	    } catch (Throwable e) {
		e.printStackTrace();
		SwingUtilities.invokeLater(new ShowException("Download Error", 
			"Problem getting the latest list from the server.", e));
		// On failure the buttons are re-enabled here because UpdateTableList never ran to do it.
		SwingUtilities.invokeLater(new EnableBtns(true));
		downloading = false;
	    }
	}
    }


    /** Refreshes the selected table from the library entries. */
    class UpdateTableList implements Runnable {
	public UpdateTableList() {}
	public void run()
	{
	    // Works on whichever tab is selected when it runs on the event thread.
	    JTable              table = getSelectedTable();
	    GamePluginLibrary   lib = (GamePluginLibrary)libs.get(getSelectedId());
	    JComboBox           combo = (JComboBox)combos.get(getSelectedId());
	    // Reposts the download text; the EnableBtns posted below replaces it with "Done.".
	    updateStatus("Downloading Library List...");
	    if (combo != null) {
		filterList((String)combo.getSelectedItem());
	    } else {
		table.setModel(new HashVectorTableModel(lib.getLibraryEntriesAsHash(), 
			lib.getVisibleEntryInfo(), lib.getVisibleEntryInfo()));
	    }
	    SwingUtilities.invokeLater(new EnableBtns(true));
	    downloading = false;
	}
    }


    class CheckForNewFiles implements Runnable {
	GamePluginLibrary    lib;
	Vector               entries;
	
	public CheckForNewFiles(GamePluginLibrary lib, Vector entries) {
	    this.lib = lib; this.entries = entries;
	}
	public void run()
	{
	    Hashtable           hash;
	    // One flag per entry in list order, later used as table row indices by
	    // UpdateTableSelection.
	    boolean[]           selected = new boolean[entries.size()];

	    SwingUtilities.invokeLater(new UpdateStatus("Checking Library List for Updates..."));

	    for (int i=0; i<entries.size(); i++) {
		hash = (Hashtable)entries.elementAt(i);
		long                checkSum = 0;
		SwingUtilities.invokeLater(new UpdateStatus("Checking " + (String)hash.get("path") + " for update..."));

		if (cancel)
		    break;

		try {
		    // A missing or unparseable checksum stays 0, so the entry is flagged unless the local
		    // file's checksum is also 0.
		    if (hash.get("checksum") != null)
			checkSum = Long.valueOf((String)hash.get("checksum")).longValue();
		} catch (Throwable e) {}

		long fileChecksum = lib.getCheckSum((String)hash.get("path"));
		// An entry is flagged when its file is absent or its local checksum differs from the
		// listed one.
		if (!lib.fileExist((String)hash.get("path")) || fileChecksum != checkSum)
		    selected[i] = true;
		hash = null;
	    }
	    SwingUtilities.invokeLater(new UpdateStatus("Done Checking."));
	    SwingUtilities.invokeLater(new UpdateTableSelection(selected));
	}
    }


    class UpdateTableSelection implements Runnable {
	boolean[]    selected;
	
	public UpdateTableSelection(boolean[] selected) {
	    this.selected = selected;
	}
	public void run()
	{
	    JTable  table = getSelectedTable();
	    // Adds flagged rows to any existing selection rather than replacing it.
	    for (int i=0; i<selected.length; i++) {
		if (selected[i])
		    table.addRowSelectionInterval(i,i);
	    }
	    SwingUtilities.invokeLater(new EnableBtns(true));
	    downloading = false;
	}
    }


    public void actionPerformed(ActionEvent ae)
    {
	Properties  props = GUB.getDefaultUserInfoProps();
	String      username = props.getProperty("username");
	String      password = props.getProperty("password");

	if (ae.getActionCommand().equals(ACTION_CANCEL)) {
	    if (downloading == false) {
		saveSelectedTab();
		Util.saveWindowBounds(this, "LibraryDlgBounds");
		dispose();
	    } else {
		// Confirming closes the window without saving the selected tab or bounds.
		int   result = JOptionPane.showConfirmDialog(this, 
		       "Library List still being downloadws. Do you want to continue?", "Confirm Close", 
		       JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION)
		    dispose();
	    }
	    // Set in every Close/Cancel path, including when the user declines, so a running download
	    // still stops at its next entry.
	    cancel = true;
	} else if (ae.getActionCommand().equals(ACTION_UPLOAD)) {
	    if (getSelectedId() == null)
		return;
	    new UploadDlg(this, getSelectedId(), true, 
		    (GamePluginLibrary)libs.get(getSelectedId()));
	} else if (ae.getActionCommand().equals(ACTION_DOWNLOAD)) {
	    JTable  table = getSelectedTable();
	    String  id = getSelectedId();
	    boolean    error = false;
	    if (table == null)
		return;
	    GamePluginLibrary   lib = (GamePluginLibrary)libs.get(id);

	    int[]               rows = table.getSelectedRows();
	    // Selected row indices index straight into the model's entry vector, which holds the
	    // filtered list when a filter is active.
	    Vector              vec = ((HashVectorTableModel)table.getModel()).getVector();
	    Vector              entries = new Vector();
	    if (rows == null)
		return;
	    for (int i=0; i<rows.length; i++)
		entries.addElement(vec.elementAt(rows[i]));
	    enableBtns(false);
	    downloading = true;
	    // Cleared before the thread starts so a cancel left over from an earlier run does not stop
	    // this one.
	    cancel      = false;
	    new Thread(new DownloadFiles(lib, entries)).start();
	} else if (ae.getActionCommand().equals(ACTION_UPDATE_LIST)) {
	    String              id = getSelectedId();
	    JTable              table = getSelectedTable();

	    if (id == null || table == null)
		return;

	    GamePluginLibrary   lib = (GamePluginLibrary)libs.get(id);
	    enableBtns(false);
	    downloading = true;
	    new Thread(new UpdateLibraryList(lib)).start();
	} else if (ae.getActionCommand().equals(ACTION_EXPORT_LIST)) {
	    String              id = getSelectedId();
	    JTable              table = getSelectedTable();

	    if (id == null || table == null)
		return;

	    GamePluginLibrary   lib = (GamePluginLibrary)libs.get(id);
	    JFileChooser        choose = new JFileChooser();
	    choose.setFileFilter(new ExtensionFilter("csv", "Comma Separated"));
	    int                 result = choose.showSaveDialog(Util.getFirstFrame(tab));
	    if (result == JFileChooser.APPROVE_OPTION) {
		// The chosen name gets a .csv extension before the library's list file is copied to it
		// unchanged.
		File       file = Util.enforceExtension(choose.getSelectedFile(), ".csv");
		try {
		    StreamUtil.copyFile(lib.getLibraryFilename(), file.getPath());
		} catch (IOException ioe) {
		    new ExceptionDlg(Util.getFirstFrame(tab), "Export Library List Failed",
			    "Unable to export file", ioe, true);
		}
	    }
	}
    }


    class RestoreBounds extends WindowAdapter {
	public void windowClosing(WindowEvent e) {
	    // While a worker runs, closing the window does nothing; the user must use the Cancel
	    // button.
	    if (downloading == false) {
		saveSelectedTab();
		Util.saveWindowBounds(LibraryDlg.this, "LibraryDlgBounds");
		dispose();
	    }
	}
    }
}
