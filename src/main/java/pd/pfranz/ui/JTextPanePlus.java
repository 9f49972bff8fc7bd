/*
 * A styled text pane with a right-click popup menu for changing colours, clearing the text, and
 * saving or loading it as plain text or RTF. init builds the popup, registers this pane as the
 * listener of each active item, and installs the custom RTF editor kit. processMouseEvent opens
 * the popup on the platform's trigger, and actionPerformed dispatches on the item's action command
 * to the colour setters or to clear, save, load, saveRTF and loadRTF. The overridden colour
 * setters also copy the colour into the document's "default" style, so typed text follows the pane
 * colours.
 */
package pd.pfranz.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import pd.pfranz.ui.text.CustomRTFStyledEditorKit;
import pd.sgbeal.ui.JFileSaver;
import pd.sgbeal.ui.JMenuPlus;
import pd.sgbeal.util.ColorHandler;

public class JTextPanePlus extends JTextPane implements ActionListener, Serializable
{

	private boolean boolWordWrap = true;
	/**
	 * Action commands carried by the popup items; actionPerformed compares the event's command
	 * against these strings to choose the operation.
	 */
	public static final String ACTION_CLEAR         = "ACTION_CLEAR";
	public static final String ACTION_SAVE          = "ACTION_SAVE";
	public static final String ACTION_LOAD          = "ACTION_LOAD";
	public static final String ACTION_SAVE_RTF      = "ACTION_SAVE_RTF";
	public static final String ACTION_LOAD_RTF      = "ACTION_LOAD_RTF";
	public static final String ACTION_TOGGLE_WRAP   = "ACTION_TOGGLE_WRAP";
	public static final String ACTION_BKG_COLOR     = "ACTION_BKG_COLOR";
	public static final String ACTION_TEXT_COLOR    = "ACTION_TEXT_COLOR";
	
	/**
	 * Kept as fields so the wrap checkbox and colour submenus stay reachable after init;
	 * menuTextColor stays null when the pane is built with hideTextColor true.
	 */
	JCheckBoxMenuItem jcbmWrap;
	JMenuPlus menuBkgColor;
	JMenuPlus menuTextColor;
	
	/**
	 * Passing hideTextColor as true leaves the Text Color submenu out of the popup.
	 */
	public JTextPanePlus(boolean hideTextColor)
	{
		super();
		init(hideTextColor);
	}
	
	public JTextPanePlus(StyledDocument doc, boolean hideTextColor)
	{
		super(doc);
		init(hideTextColor);
	}
	
	/**
	 * Both constructors call this after the super constructor, so the popup and editor kit exist
	 * before the pane is shown. Enabling mouse events makes processMouseEvent receive clicks even
	 * when no mouse listener is attached.
	 */
	protected void init(boolean hideTextColor)
	{
		JMenuItem jmi = null;
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);

		ColorHandler colorHandler = ColorHandler.getSharedInstance();
		
		popup = new JPopupMenu();
		
		// Disabled items serve only as section headings and never send actions.
		jmi = new JMenuItem("Color Options:");
		jmi.setEnabled(false);
		popup.add(jmi);
		
		// The shared ColorHandler builds a submenu whose items report to this pane with the given
		// command.
		menuBkgColor = colorHandler.getJMenu("Background Color", this, ACTION_BKG_COLOR);
		popup.add(menuBkgColor);
		if (!hideTextColor) {
			menuTextColor = colorHandler.getJMenu("Text Color", this, ACTION_TEXT_COLOR);
			popup.add(menuTextColor);
		}

		jmi = new JMenuItem("Text Options:");
		jmi.setEnabled(false);
		popup.add(jmi);

		jmi = new JMenuItem("Clear Text");
		jmi.setActionCommand(ACTION_CLEAR);
		jmi.addActionListener(this);
		popup.add(jmi);
		
		jmi = new JMenuItem("Save...");
		jmi.setActionCommand(ACTION_SAVE);
		jmi.addActionListener(this);
		popup.add(jmi);

		jmi = new JMenuItem("Load...");
		jmi.setActionCommand(ACTION_LOAD);
		jmi.addActionListener(this);
		popup.add(jmi);

		popup.add(new JSeparator());

		jmi = new JMenuItem("Save RTF...");
		jmi.setActionCommand(ACTION_SAVE_RTF);
		jmi.addActionListener(this);
		popup.add(jmi);
		
		jmi = new JMenuItem("Load RTF...");
		jmi.setActionCommand(ACTION_LOAD_RTF);
		jmi.addActionListener(this);
		popup.add(jmi);
		
		popup.add(new JSeparator());

		jcbmWrap = new JCheckBoxMenuItem("Word Wrap");
		jcbmWrap.setActionCommand(ACTION_TOGGLE_WRAP);
		jcbmWrap.addActionListener(this);
		popup.add(jcbmWrap);
		
		add(popup);
		
		// saveRTF and loadRTF later fetch this kit through the UI and cast it to RTFEditorKit.
		setEditorKit(new CustomRTFStyledEditorKit());
		// Black is the starting background; the overridden setBackground also copies it into the
		// default style.
		setBackground(Color.black);
	}
	
	protected JPopupMenu getPopup()
	{
		return popup;
	}
	
	protected void save()
	{
		// The dialog is parented to the top-level window, or to the pane itself when it is not yet
		// inside one.
		Component parent = SwingUtilities.getRoot(this);
		if(parent == null)
			parent = this;

		JFileSaver jfc = null;
		try
		{
			File f = new File(".");
			jfc = new JFileSaver(f.getAbsolutePath());
		}
		catch(Exception e)
		{
			jfc = new JFileSaver();
		}
		// Only the plain text is handed over, so styling is not kept in this format.
		jfc.setTextToSave(this.getText());
		jfc.showSaveDialog(parent);
	}
	
	protected void load()
	{
		Component parent = SwingUtilities.getRoot(this);
		if(parent == null)
			parent = this;

		JFileSaver jfc = null;
		try
		{
			File f = new File(".");
			jfc = new JFileSaver(f.getAbsolutePath());
		}
		catch(Exception e)
		{
			jfc = new JFileSaver();
		}
		// The pane's whole content is replaced with whatever getTextToSave returns, but only when
		// the user approves; cancelling leaves it unchanged.
		int ret = jfc.showOpenDialog(parent);
		if(ret == JFileChooser.APPROVE_OPTION)
			setText(jfc.getTextToSave());
	}

	protected void saveRTF()
	{
		Component parent = SwingUtilities.getRoot(this);
		if(parent == null)
			parent = this;

		JFileChooser jfc = new JFileChooser();
		File f = new File(".");
		jfc.setSelectedFile(f);
		int ret = jfc.showSaveDialog(parent);
		if(ret == JFileChooser.APPROVE_OPTION)
		{
			RTFEditorKit kit = null;
			try
			{
				// If the installed kit is not an RTFEditorKit, the cast throws, the error is
				// printed, kit stays null and the method returns without writing.
				kit = (RTFEditorKit)getUI().getEditorKit(this);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
			
			if(kit == null)
				return;
				
			FileOutputStream out = null;
			try
			{
				out = new FileOutputStream(jfc.getSelectedFile());
				// Writes the whole document from offset 0 to its length; the stream is closed in
				// finally whether or not writing succeeds.
				kit.write(out, getDocument(), 0, getDocument().getLength());
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
			finally
			{
				try{ if(out != null) out.close(); }catch(IOException e){}
			}
		}
	}
	
	protected void loadRTF()
	{
		Component parent = SwingUtilities.getRoot(this);
		if(parent == null)
			parent = this;

		JFileChooser jfc = new JFileChooser();
		File f = new File(".");
		jfc.setSelectedFile(f);
		int ret = jfc.showOpenDialog(parent);
		if(ret == JFileChooser.APPROVE_OPTION)
		{
			RTFEditorKit kit = null;
			try
			{
				kit = (RTFEditorKit)getUI().getEditorKit(this);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
			
			if(kit == null)
				return;
				
			FileInputStream in = null;
			try
			{
				in = new FileInputStream(jfc.getSelectedFile());
				// Reading at offset getLength inserts the RTF at the end, so loaded content is
				// appended after the existing text rather than replacing it.
				kit.read(in, getDocument(), getDocument().getLength());
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
			finally
			{
				try{ if(in != null) in.close(); }catch(IOException e){}
			}
		}
	}
	
		
	/**
	 * Created in init and shown by processMouseEvent.
	 */
	private JPopupMenu popup;	
	
	/**
	 * A popup trigger is consumed here: the menu opens at the click point and the event is not
	 * passed on, so the caret does not move. Every mouse event is checked, since the trigger comes
	 * on press or on release depending on the platform.
	 */
	protected void processMouseEvent(MouseEvent me)
	{
		if(me.isPopupTrigger())
		{
			popup.show(this, me.getX(), me.getY());
			return;
		}
		
		super.processMouseEvent(me);
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		// Every source is cast to JMenuItem, and the colour is read from that item's background;
		// only the two colour commands use it.
		JMenuItem jmi = (JMenuItem)ae.getSource(); 
		Color color = jmi.getBackground();
		if(ae.getActionCommand().equals(ACTION_BKG_COLOR))
		{
			setBackground(color);
			return;
		}
		else if(ae.getActionCommand().equals(ACTION_TEXT_COLOR))
		{
			setForeground(color);
			return;
		}
		// A command that matches none of the branches is ignored.
		if(ae.getActionCommand().equals(ACTION_SAVE))
		{
			save();
		}
		else if(ae.getActionCommand().equals(ACTION_LOAD))
		{
			load();
		}
		else if(ae.getActionCommand().equals(ACTION_SAVE_RTF))
		{
			saveRTF();
		}
		else if(ae.getActionCommand().equals(ACTION_LOAD_RTF))
		{
			loadRTF();
		}
		else if(ae.getActionCommand().equals(ACTION_CLEAR))
		{
			setText("");
		}
	}
	
	/**
	 * Sets the foreground of this text pane and, if present, of its
	 * "default" style.
	 * 
	 * @param col, The foreground color.
	 */
	public void setForeground(Color col)
	{
		super.setForeground(col);
	
		try
		{
			// A missing style, or any error while updating it, is ignored, so the pane's own
			// colour still changes.
			Style defaultStyle = getStyle("default");
			if(defaultStyle != null)
				StyleConstants.setForeground(defaultStyle, col);
		}
		catch(Throwable t)
		{}
	}
	
	/**
	 * Sets the background of this text pane and, if present, of its
	 * "default" style.
	 * 
	 * @param col, The background color.
	 */
	public void setBackground(Color col)
	{
		super.setBackground(col);
		try
		{
			Style defaultStyle = getStyle("default");
			if(defaultStyle != null)
				StyleConstants.setBackground(defaultStyle, col);
		}
		catch(Throwable t)
		{}
	}
}
