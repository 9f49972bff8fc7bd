/*
 * Shows a set of ship SSD components as one tab per ship, with a combo box of actions and a Go
 * button that act on the ship in the selected tab. Three collections are kept in step by index:
 * the tabs, the ssds list of piece attributes and the ssdComps list of components. addPiece
 * appends to all three, and removePiece removes from all three at the same index. The action combo
 * box swaps between action lists as an action starts or ends a mode, and each mode change is also
 * passed to the selected component's setMode. Tab selections made by the user are reported to the
 * game board through stateChanged, and disableNotification holds back those reports while tabs are
 * added or selected by code.
 */
package gub.plugins.game.sfb;

import gub.ChatPanel;
import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePieceAttributes;
import gub.gp.SingleRowGamePieceAttributesTableModel;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.ui.DlgFleetView;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.adoppelt.GIFEncoder;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.ReaderUtil;
import pd.sgbeal.ui.JFileSaver;
import pd.sgbeal.ui.UIUtils;

public class MultishipSSDPanel extends JPanel implements ActionListener, ChangeListener, MultiPiecePanel
{
	private static final String GO_BUTTON = "go_button";

	private static final String ACTION_RELOAD_SSD            = "Reload SSD";
	private static final String ACTION_ALLOC_DAMAGE          = "Apply Damage";
	private static final String ACTION_UNDO_DAMAGE           = "Undo Damage";
	private static final String ACTION_START_EDIT_SHIP       = "Start Edit Ship";
	private static final String ACTION_STOP_EDIT_SHIP        = "Stop Edit Ship";
	private static final String ACTION_ASSIGN_GUARDS         = "Assign Guards";
	private static final String ACTION_COMMIT_ASSIGN_GUARDS  = "Commit Guard Assignment";
	private static final String ACTION_CANCEL_ASSIGN_GUARDS  = "Cancel Guard Assignment";
	private static final String ACTION_HR_RAIDS              = "H&R Raids";
	private static final String ACTION_ATTEMPT_HR_RAIDS      = "Attempt H&R Raids";
	private static final String ACTION_CANCEL_HR_RAIDS       = "Cancel H&R Raids";
	private static final String ACTION_VIEW_NOTES            = "View Notes";
	private static final String ACTION_IMPORT                = "Import";
	private static final String ACTION_EXPORT                = "Export";
	private static final String ACTION_FLEET_VIEW            = "Fleet View";

	/**
	 * Actions offered when the panel shows the player's own ships; each one is handled by a branch
	 * of actionPerformed.
	 */
	private static final String[] ownerActions =
		{ ACTION_ALLOC_DAMAGE, ACTION_UNDO_DAMAGE, ACTION_START_EDIT_SHIP, ACTION_ASSIGN_GUARDS, ACTION_RELOAD_SSD, ACTION_IMPORT, ACTION_EXPORT, ACTION_VIEW_NOTES };

	/**
	 * Actions offered for ships the player does not own, and also the list restored after an H&R
	 * raid is cancelled or attempted.
	 */
	private static final String[] nonOwnerActions =
		{ ACTION_HR_RAIDS, ACTION_RELOAD_SSD, ACTION_EXPORT, ACTION_VIEW_NOTES };

	/**
	 * The following three lists replace the combo model while a mode is active, so the only
	 * choices left are those that end that mode.
	 */
	private static final String[] hrActions =
		{ ACTION_ATTEMPT_HR_RAIDS, ACTION_CANCEL_HR_RAIDS };

	private static final String[] guardsActions =
		{ ACTION_COMMIT_ASSIGN_GUARDS, ACTION_CANCEL_ASSIGN_GUARDS };

	private static final String[] editActions =
		{ ACTION_STOP_EDIT_SHIP };

	/**
	 * Index i of ssds, ssdComps and the tab pane all describe the same ship; code that adds or
	 * removes one of them must do the same to the others.
	 */
	SFBPlugin plugin;
	JTabbedPane tabs;
	ArrayList ssds = new ArrayList(); // GamePieceAttributes
	ArrayList ssdComps = new ArrayList(); // JComponent
	JButton goButton = new JButton("Go!!");
	JComboBox actionList;
	/**
	 * Last mode number passed to the selected component's setMode by actionPerformed.
	 */
	int currentMode;

	/**
	 * While true, stateChanged does not report tab selections to the game board.
	 */
	boolean disableNotification;

	public MultishipSSDPanel(SFBPlugin plugin, boolean ownShips)
	{
		super();

		this.plugin = plugin;

		tabs = new JTabbedPane();
		tabs.addChangeListener(this);

		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);

		// ownShips fixes the starting action list; actionPerformed later swaps the model but
		// returns to the same kind of list.
		if (ownShips)
			actionList = new JComboBox(ownerActions);
		else
			actionList = new JComboBox(nonOwnerActions);

		JPanel outerPanel = new JPanel();
		JPanel panel = new JPanel();
		JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
		goButton.setMnemonic('G');
		goButton.setActionCommand(GO_BUTTON);
		goButton.addActionListener(this);

		goButton.setMargin(new Insets(1, 1, 1, 1));
		centerPanel.add(actionList);
		centerPanel.add(goButton);
		
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel.add(centerPanel);

		outerPanel.setLayout(new BorderLayout());
		JButton btn = new JButton(ACTION_FLEET_VIEW);
		btn.setActionCommand(ACTION_FLEET_VIEW);
		btn.addActionListener(this);
		outerPanel.add(btn, BorderLayout.WEST);
		outerPanel.add(panel, BorderLayout.CENTER);

		add(outerPanel, BorderLayout.NORTH);
	}

	/**
	 * MultiPiecePanel
	 */
	public int getNumOfPieces()
	{
		return tabs.getTabCount();
	}

	/**
	 * Builds the SSD component for the piece and wraps it in a ShipPanel. The new tab goes at the
	 * end, so its index equals the old tab count. Pieces with no "SSD" attribute are ignored.
	 */
	public void addPiece(GamePieceAttributes attribs)
	{
		if (attribs == null) return;
		SSD ssd = (SSD)attribs.getAttribute("SSD");
		if (ssd == null) return;
		String shipName = attribs.getLabel();

		String baseDir = attribs.getPluginDir();
		JComponent ssdComponent = ssd.createUI(attribs.getPluginId(), baseDir, GUB.loadFilesAsResource());

		// The cast assumes attribs is an SFBShipGamePieceAttributes whenever the component is an
		// SSDComponent; mode 4 is the same mode actionPerformed sets when an action ends.
		if (ssdComponent instanceof SSDComponent)
		{
			((SSDComponent)ssdComponent).setScaling(((SFBShipGamePieceAttributes)attribs).getScaling());
			((SSDComponent)ssdComponent).setScale(true);
			((SSDComponent)ssdComponent).setMode(4);
		}

		ssdComponent.setLocation(0,0);

		ShipPanel panel = new ShipPanel(plugin.getGameController(), attribs, ssdComponent);
		JScrollPane scroller = panel.getScroller();

		Util.debug("width = "+ssdComponent.getWidth()+", height = "+ssdComponent.getHeight());
		Dimension frameDim = getSize(); 

		Dimension dim = new Dimension(ssdComponent.getWidth(), ssdComponent.getHeight());
		if (dim.width > 0 && dim.height > 0)
		{
			scroller.setMaximumSize(dim);
		}
		int width = frameDim.width;
		int height = frameDim.height;

		// The ship panel gets the component width plus 30 and half its height, e.g. an 800x600 SSD
		// gives an 830x300 panel.
		if (dim.width > 0 && dim.height > 0)
			panel.setSize(ssdComponent.getWidth()+30, ssdComponent.getHeight()/2);

		// Both lists are filled before addTab, so stateChanged never sees a tab index with no
		// matching entry.
		ssds.add(attribs);
		ssdComps.add(ssdComponent);

		addTab(shipName, panel);
		// The whole panel grows to at least the SSD size: a 500x700 panel with an 800x600 SSD
		// becomes 800x700.
		if (width < ssdComponent.getWidth())
			width = ssdComponent.getWidth();
		if (height < ssdComponent.getHeight())
			height = ssdComponent.getHeight();
		setSize(width, height);
	} 

	/**
	 * Selects the tab showing the given piece, adding a tab for it first
	 * if it has none. Tab change notification is suppressed meanwhile.
	 */
	public void selectPiece(GamePieceAttributes attribs)
	{
		if (attribs == null) return;
		SSD ssd = (SSD)attribs.getAttribute("SSD");
		if (ssd == null) return;
		String shipName = attribs.getLabel();

		int i=0;
		// Tabs are matched by title, which is the piece label, not its ID.
		for (i=0; i<tabs.getTabCount(); i++)
		{
			String tabName = tabs.getTitleAt(i);
			if (shipName.equals(tabName))
				break;
		}
		// When no tab matched, i equals the old tab count, which is the index addPiece gives the
		// new tab, so the selection below picks the new tab.
		if (i >= tabs.getTabCount())
			addPiece(attribs);

		if (tabs.getSelectedIndex() != i)
		{
			// The old flag value is put back rather than cleared, so a caller that had already
			// turned notification off keeps it off.
			boolean b = disableNotification;
			try{
				disableNotification = true;
				tabs.setSelectedIndex(i);
			}finally{
				disableNotification = b;
			}
		}
	}

	/**
	 * MultiPiecePanel
	 */
	public boolean updatePiece(GamePieceAttributes attribs)
	{
		// Finds the entry by piece ID and swaps in the new attributes, or adds the piece when no
		// entry has that ID. Returns true only when a new tab was added. Components must implement
		// SSDModify.
		if (attribs == null) return false;
		SSD ssd = (SSD)attribs.getAttribute("SSD");
		if (ssd == null) return false;

		boolean added = false;
		SSDModify comp = null;
		for (int i=0; i<ssds.size(); i++)
		{
			GamePieceAttributes attrib = (GamePieceAttributes)ssds.get(i);
			if (attrib.getID().equals(attribs.getID()))
			{
				comp = (SSDModify)ssdComps.get(i);
				ssds.set(i, attribs);
				break;
			}
		}
		if (comp == null)
		{
			addPiece(attribs);
			// addPiece appended the new component, so it is the last one in ssdComps.
			comp = (SSDModify)ssdComps.get(ssdComps.size()-1);
			added = true;
		}
	
		// The SSD from the new attributes is pushed to the component before update, so the
		// component redraws the current state.
		comp.setSSD(ssd);
		comp.update();
		
		return added;
	}

	/**
	 * MultiPiecePanel
	 */
	public void renamePiece(String fromShipName, String toShipName)
	{
		// Renames only the first tab titled fromShipName. Only when no tab has that title are all
		// titles reset from the labels stored in ssds.
		if (fromShipName == null || toShipName == null) return;

		for (int i=0; i<tabs.getTabCount(); i++)
		{
			String tabName = tabs.getTitleAt(i);
			if (fromShipName.equals(tabName))
			{
				tabs.setTitleAt(i, toShipName);
				return;
			}
		}

		updateAllTabs();
	}

	protected void updateAllTabs()
	{
		// Relies on tab i belonging to ssds entry i.
		for (int i=0; i<ssds.size(); i++)
		{
			GamePieceAttributes gp = (GamePieceAttributes)ssds.get(i);
			tabs.setTitleAt(i, gp.getLabel());
		}
	}

	/**
	 * MultiPiecePanel
	 */
	public void removePiece(GamePieceAttributes attribs)
	{
		// Matches by label, like selectPiece, and removes the same index from the tab pane and
		// both lists so they stay aligned.
		if (attribs == null) return;
		SSD ssd = (SSD)attribs.getAttribute("SSD");
		if (ssd == null) return;
		String shipName = attribs.getLabel();

		int i=0;
		for (i=0; i<tabs.getTabCount(); i++)
		{
			String tabName = tabs.getTitleAt(i);
			if (shipName.equals(tabName))
			{
				tabs.removeTabAt(i);
				ssdComps.remove(i);
				ssds.remove(i);
				break;
			}
		}
	}

	/**
	 * Writes each ship's SSD as a GIF in dir and, when panel is given, logs a line naming the ship
	 * and the file. A failed write is skipped and the loop goes on with the next ship.
	 */
	public void captureAllSSDs(String dir, ChatPanel panel)
	{
		for (int i=0; i<ssds.size(); i++)
		{
			GamePieceAttributes attribs = (GamePieceAttributes)ssds.get(i);
			Object obj = ssdComps.get(i);
			if (obj instanceof BaseSSDComponent)
			{
				// Path separators become '-' and dots become '_', so a label cannot leave dir or
				// add an extension. For example, "A/B.C" becomes "A-B_C.gif".
				String file = attribs.getLabel().replace('/','-').replace('\\','-').replace('.','_') + ".gif";
				try{
					captureSSD(dir + File.separator + file, (BaseSSDComponent)obj);
					if (panel != null)
					{
						String logLine = "^--SSD:"+attribs.getLabel()+"|"+file+"\n";
						panel.appendToLogFile(logLine);
					}
				}catch(IOException e){ }
			}
		}
	}

	/**
	 * Captures the component as an image and GIF-encodes it to file. A capture failure
	 * (AWTException) is only printed, and no file is written. An IOException is rethrown after the
	 * stream is closed in the finally block.
	 */
	public void captureSSD(String file, BaseSSDComponent ssdComp) throws IOException
	{
		BufferedOutputStream buf = null;
		try {
			Image img = ssdComp.capture();
			GIFEncoder encoder = new GIFEncoder(img);
			buf = new BufferedOutputStream(new FileOutputStream(file));
			encoder.Write(buf);
		}catch(AWTException awte){
			awte.printStackTrace();
		}catch(IOException ioe){
			ioe.printStackTrace();
			throw ioe;
		}finally{
			if (buf != null)
				try{ buf.close(); } catch(IOException ioe) { }
		}
	}

	/************************************************************
	 * Methods for GUI
	 ************************************************************/

	/**
	 * ActionListener
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Fleet View receives the whole ssds list. The Go branches act on the selected tab and
		// need one to be selected, since index -1 cannot be looked up.
		if (e.getActionCommand().equals(ACTION_FLEET_VIEW))
		{
			DlgFleetView dlg = new DlgFleetView(Util.getFirstFrame(this), ssds);
			dlg.setVisible(true);
		}
		else if (e.getActionCommand().equals(GO_BUTTON))
		{
			tabs.getTitleAt(tabs.getSelectedIndex());
			SFBShipGamePieceAttributes attribs = (SFBShipGamePieceAttributes)ssds.get(tabs.getSelectedIndex());
			SSD ssd = (SSD)attribs.getAttribute("SSD");
			SSDModify comp = (SSDModify)ssdComps.get(tabs.getSelectedIndex());

			// Removing and adding the same attributes builds a fresh component; the ship's tab
			// moves to the end of the tab pane.
			if (ACTION_RELOAD_SSD.equals(actionList.getSelectedItem()))
			{
				// hack
				removePiece(attribs);
				addPiece(attribs);
			}
			else if (ACTION_IMPORT.equals(actionList.getSelectedItem()))
			{
				JFileSaver jfs = new JFileSaver(".");
				jfs.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));
				// Any dialog result other than 1 goes on to import the text the dialog loaded into
				// the SSD.
				if (jfs.showOpenDialog(Util.getFirstFrame(this)) != 1)
				{
					try{ 
						SSD.importString(ssd, jfs.getTextToSave());
						// After the import changes the SSD, the change event, the system box
						// status and the component's redraw keep listeners and the display in step
						// with it.
						attribs.firePieceChangeEvent("SSD");			
						attribs.updateSystemBoxStatus();				
						comp.update();
					}catch(LoadFailedException lfe) {
						lfe.printStackTrace();
						JOptionPane.showMessageDialog(this, lfe.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			else if (ACTION_EXPORT.equals(actionList.getSelectedItem()))
			{
				JFileSaver jfs = new JFileSaver(".");
				jfs.setTextToSave(Util.exportString(ssd));
				jfs.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));
				jfs.setExtension("ssd");
				jfs.showSaveDialog(Util.getFirstFrame(this));
			}
			else if (ACTION_UNDO_DAMAGE.equals(actionList.getSelectedItem()))
			{
				SFBShipGamePiece ship = (SFBShipGamePiece)plugin.getGameController().getGamePiece(attribs.getID());
				SelectUndoDamageDlg dlg = new SelectUndoDamageDlg(Util.getFirstFrame(this), "Select Amount to Undo", ship, plugin.getGameController());
				// A cancelled dialog leaves the ship's damage unchanged.
				if (dlg.wasCancelled())
					return;
				ship.undoDamage(dlg.getUndoDamage());
			}
			else if (ACTION_ALLOC_DAMAGE.equals(actionList.getSelectedItem()))
			{
				DamageDlg dlg = attribs.getDamageDlg((Frame)Util.getWindowAncestor(this), attribs, plugin);
				UIUtils.centerDialog(dlg);
				dlg.setVisible(true);
				// Damage allocation runs only when the dialog reports more than zero internals.
				// The change event is fired whenever the dialog was not cancelled, even with no
				// internals.
				int internals = dlg.getTotalInternals();
				if (internals > 0)
				{
					DACAllocator dac = dlg.createDACAllocator();
					dac.setFrame((Frame)Util.getWindowAncestor(this));
					plugin.allocateDamage(dac, attribs, internals);
				}

				if (!dlg.wasCancelled())
					attribs.firePieceChangeEvent("SSD");			
			}
			else if (ACTION_START_EDIT_SHIP.equals(actionList.getSelectedItem()))
			{
				// Edit mode leaves Stop Edit Ship as the only action, so editing must end before
				// any other action can run.
				currentMode = 1;
				comp.setMode(currentMode);

				actionList.setModel(new DefaultComboBoxModel(editActions));
				actionList.setSelectedIndex(0);
			}
			else if (ACTION_STOP_EDIT_SHIP.equals(actionList.getSelectedItem()))
			{
				// Ending the edit returns to mode 4 and fires the SSD change event and status
				// update, so the edits reach other listeners.
				currentMode = 4;
				comp.setMode(currentMode);
				attribs.firePieceChangeEvent("SSD");			
				attribs.updateSystemBoxStatus();				

				actionList.setModel(new DefaultComboBoxModel(ownerActions));
				actionList.setSelectedIndex(0);
			}
			else if (ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) || ACTION_HR_RAIDS.equals(actionList.getSelectedItem()))
			{
				// Guard assignment and H&R raids share mode 2, in which boxes are selected in
				// blue. Guards first preload the stored assignments as the selection. A locked
				// guard assignment stops here, before the mode changes.
				ssd.setSelectionColor(Color.blue);
				if (ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem()))
				{
					if (attribs.isAssignGuardLocked())
						return;

					ssd.setSelectedBoxString(attribs.getGuardAssignments());
					((JComponent)comp).repaint();
				}
				currentMode = 2;
				comp.setMode(currentMode);

				if (ACTION_HR_RAIDS.equals(actionList.getSelectedItem()))
					actionList.setModel(new DefaultComboBoxModel(hrActions));
				else
					actionList.setModel(new DefaultComboBoxModel(guardsActions));
				actionList.setSelectedIndex(0);
			}
			else if (ACTION_CANCEL_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) ||
				ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem()) ||
				ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem()))
			{
				// Commit stores the selected boxes as the new guard assignments; both cancels drop
				// the selection. The combo then goes back to the list the mode started from.
				currentMode = 4;
				comp.setMode(currentMode);
				if (ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem()))
					attribs.setGuardAssignments(ssd.getSelectedBoxString());

				ssd.resetSelectionColor();
				ssd.clearSelectedBoxList();
				((JComponent)comp).repaint();

				if (ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem()))
					actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
				else
					actionList.setModel(new DefaultComboBoxModel(ownerActions));
				actionList.setSelectedIndex(0);
			}
			else if (ACTION_ATTEMPT_HR_RAIDS.equals(actionList.getSelectedItem()))
			{
				currentMode = 4;
				comp.setMode(currentMode);
				StringBuffer hrRaids = ssd.getSelectedBoxString();
System.out.println("HR Raids: buf = "+hrRaids);
				// A request is sent only when at least one box was selected; the selection is
				// cleared and the combo reset either way.
				if (hrRaids != null && hrRaids.length() > 0)
				{
					SFBPlugin.ShipHitRunRequest shipRequest = 
						new SFBPlugin.ShipHitRunRequest(attribs.getID(), hrRaids);

					SFBPlugin.HitRunRequest request = new SFBPlugin.HitRunRequest();
					request.add(shipRequest);

					plugin.attemptHitAndRun(request);
				}

				ssd.resetSelectionColor();
				ssd.clearSelectedBoxList();
				((JComponent)comp).repaint();
				actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
				actionList.setSelectedIndex(0);
			}
			else if (ACTION_VIEW_NOTES.equals(actionList.getSelectedItem()))
			{
				// Notes sit beside the ship definition with .txt in place of .def, e.g. "ship.def"
				// becomes "ship.txt"; other file names show no notes.
				String file = attribs.getShipDefFilename();
				if (!file.endsWith(".def")) return;
				String tmp = file.substring(0, file.length()-4);
				file = tmp + ".txt";

				String filename = Util.getFullPath(GUB.getLibraryDir(attribs.getPluginId()), file, false);
				try{
					StringBuffer buf = ReaderUtil.readFileIntoBuffer(filename);
					new NotesDlg(Util.getFirstFrame(this), "Notes", buf.toString());
				}catch(IOException ioe){
					// A notes file that cannot be read counts as having no notes.
					JOptionPane.showMessageDialog(this, "Sorry. No user notes on this ship.");
				}
			}
		}
	}

	public void stateChanged(ChangeEvent e)
	{
		// The range check skips index -1, which occurs when no tab is selected, for example after
		// the last tab is removed.
		if (!disableNotification && tabs.getSelectedIndex() < ssds.size() && tabs.getSelectedIndex() >= 0)
		{
			GamePieceAttributes attrib = (GamePieceAttributes)ssds.get(tabs.getSelectedIndex());
			plugin.getGameBoard().firePieceAuxilaryWindowSelected(attrib.getID());
		}
	}

	/**
	 * Adding a tab can change the selection and fire stateChanged, so notification is off during
	 * the add. The flag is then set to false, not back to its earlier value.
	 */
	protected void addTab(String name, JComponent comp)
	{
		try{
			disableNotification = true;
			tabs.addTab(name, comp);
		}finally{
			disableNotification = false;
		}
	}

	static class NotesDlg extends JDialog
	{
		public NotesDlg(Frame frame, String title, String notes)
		{
			// The dialog is modal, so the show() at the end of init blocks until OK or close
			// disposes it.
			super(frame, title, true);	// modal
			init(notes);
		}

		private void init(String notes)
		{
			getContentPane().setLayout(new BorderLayout());

			getContentPane().add(new NotesPanel(notes), BorderLayout.CENTER);
			JButton btn = new JButton("OK");
			btn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					NotesDlg.this.dispose();
				}
			});
			JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			btnPanel.add(btn);
			getContentPane().add(btnPanel, BorderLayout.SOUTH);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			// The packed size is doubled in each direction, e.g. 300x200 becomes 600x400.
			Dimension dim = getSize();
			dim.height *= 2;
			dim.width *= 2;
			setSize(dim);
			UIUtils.centerDialog(this);
			show();
		}
	}

	static class NotesPanel extends JPanel
	{
		public NotesPanel(String notes)
		{
			init(notes);
		}

		protected void init(String notes)
		{
			JTextArea area = new JTextArea(notes);
			area.setEditable(false);
			area.setWrapStyleWord(true);
			area.setLineWrap(true);
			setLayout(new BorderLayout());
			add(new JScrollPane(area), BorderLayout.CENTER);
			// The notes panel's maximum width is a quarter of the screen width.
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			dim.width /= 4;
			setMaximumSize(dim);
		}
	}

	static class ShipPanel extends JPanel
	{
		Component comp;
		JScrollPane scroller;
		JTable table;

		public ShipPanel(GameController gc, GamePieceAttributes attrib, Component comp)
		{
			this.comp = comp;
			init(gc, attrib, comp);
		}

		public Component getSSDComponent() { return comp; }
		public JScrollPane getScroller()   { return scroller; }

		/**
		 * Puts a one-row table of speed, EW and doubling status above the scrollable SSD
		 * component.
		 */
		protected void init(GameController gc, GamePieceAttributes attrib, Component comp)
		{
			scroller = new JScrollPane(comp);

			table = new JTable(new SingleRowGamePieceAttributesTableModel(
				gc, attrib, 
				new String[] { "current_speed", "total_ew", "doubling_status" }
				));

			setLayout(new BorderLayout());

			add(new JScrollPane(table), BorderLayout.NORTH);
			add(scroller, BorderLayout.CENTER);

			// The table's viewport is sized to the table itself, so the top area holds just that
			// one row.
			table.setPreferredScrollableViewportSize(table.getPreferredSize());
			// The table is for display only: it takes no focus and no row, column or cell
			// selection.
			table.setFocusable(false);
			table.setRowSelectionAllowed(false);
			table.setColumnSelectionAllowed(false);
			table.setCellSelectionEnabled(false);
		}
	}
}
