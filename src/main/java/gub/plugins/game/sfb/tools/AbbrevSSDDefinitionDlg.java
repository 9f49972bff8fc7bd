/*
 * Collects settings for new abbreviated SSD boxes in a modal dialog: count, designator, firing
 * arc, kind, arc position, section and hit types. The static previous fields carry the last
 * accepted values into the next instance, so each new dialog starts from the user's last choices;
 * only Ok writes them, and only after validated() passes. The constructor blocks in show() until
 * Ok or Cancel disposes the dialog, and the caller then reads wasCancelled() and the getters. The
 * count field sits in searchPanel inside searchWrapperPanel so hideSearch() and showSearch() can
 * remove and restore it.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.AbbrevSSD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import pd.sgbeal.ui.UIUtils;

public class AbbrevSSDDefinitionDlg extends JDialog implements ActionListener, ItemListener
	{
	final static String ACTION_HIT_ON = "ACTION_HIT_ON";
	final static String ACTION_SHOW_STRING = "ACTION_SHOW_STRING";
	final static String ACTION_CANCEL = "ACTION_CANCEL";
	final static String ACTION_OK = "ACTION_OK";
	final static String [] sections = {"", "Core", "1", "2", "3", "4", "5", "6"};
	final static String [] arcPosition = {"", "Right", "Left", "Bottom", "Top"};
	/**
	 * Characters allowed in a kind 26 designator, so "1,2,3" passes the check in validated().
	 */
	final static String validNumChars = "0123456789,";
	/**
	 * These static values are shared by every instance of this dialog and written only in the Ok
	 * branch of actionPerformed.
	 */
	static int previousSection = 0;
	static int previousSelection = 0;
	static String previousKind;
	static String previousArc;
	static int previousArcPosition = 0;
	/**
	 * Null until the first accepted Ok, which makes init fall back to the kind's default hits.
	 */
	static int [] previousHitOn = null;
	

	// panels
	JPanel searchWrapperPanel;
	JPanel searchPanel;
	
	// the fields
	JTextField numOfBoxes;
	JTextField desig; 
	JTextField firingArc; 
	JComboBox kind;
	JComboBox section;
	JComboBox position;
	
	// cancelled object
	boolean wasCancelled = true;
	int [] hitOn;
	
	public AbbrevSSDDefinitionDlg(JFrame parent, 
				      AbbrevSSDDefinitionTool.BoxFilter filter) 
		{
		super(parent, "Search Parameters", true);
		init(filter);
		pack();
		UIUtils.centerDialog(this);
		show();
		}
	
	protected JPanel addField(String labelText, JComponent comp)
		{
		JPanel panel = new JPanel();
		if (labelText == null)
		{
			panel.setLayout(new BorderLayout());
			panel.add(comp, BorderLayout.WEST);
		} else
		{
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.add(new JLabel(labelText));
			panel.add(comp);
		}
		return panel;
		}
	
	/**
	 * validated() checks that this field parses before Ok is accepted.
	 */
	public int getNumOfBoxes()  
		{ 
		// The text is not trimmed, so " 3" throws NumberFormatException just as "three" does.
		return Integer.valueOf(numOfBoxes.getText()).intValue(); 
		}
	public String getDesignator()  
		{ 
		// Commas become slashes, so "1,2,3" is returned as "1/2/3". validated() checks the
		// text as typed.
		return desig.getText().replace(',', '/'); 
		}
	public int getFiringArc()      
		{
		String arcText = firingArc.getText().trim().toUpperCase();
		return AbbrevSSD.convertStringToFiringArc(arcText);
		}

	public int getBoxType()
		{
		Integer integer = AbbrevSSD.getKindInt((String)kind.getSelectedItem());
		if (integer != null)
			return integer.intValue();
		else
			return 0;
		}
	public int getSection()        { return section.getSelectedIndex() - 1; }
	public int getArcPosition()    { return position.getSelectedIndex(); }
	
	
	public int [] getHitTypes() { return hitOn; }
	
	public int [] getDefaultHitTypes()
		{
		int [] hits = AbbrevSSD.getDefaultHits(getBoxType());
		return hits;
		}
	
	public boolean wasCancelled() { return wasCancelled; }
	
	/**
	 * The box count must be a whole number. For kind 26 the designator must also be non-empty and,
	 * after trimming, hold only digits and commas: "1,2" passes, while "1-2" fails at the dash.
	 * Other kinds accept any designator. The first failure shows a message and keeps the dialog
	 * open.
	 */
	protected boolean validated()
		{
		try
			{
			getNumOfBoxes();
			}
		catch (NumberFormatException e)
			{
			JOptionPane.showMessageDialog(this, "Please enter a whole number of boxes");
			return false;
			}
		int kind = getBoxType();
		if (kind == 26)
			{
			// did they specify a designator, if so, is it numeric
			if (getDesignator().length() == 0)
				{
				JOptionPane.showMessageDialog(this,
							      "Please specify a numeric designator for the " + this.kind.getSelectedItem() + " hit");
				return false;
				}
			// but is it numeric?
			StringBuffer buf = new StringBuffer(desig.getText().trim());
			for (int i = 0; i < buf.length(); i++)
				{
				char ch = buf.charAt(i);
				if (validNumChars.indexOf(ch) < 0)
					{
					JOptionPane.showMessageDialog(this,
								      "Please specify a numeric designator for the " + this.kind.getSelectedItem() + " hit");
					return false;
					}
				}
			}
		return true;
		}
	
	protected void init(AbbrevSSDDefinitionTool.BoxFilter filter)
		{
		// panels
		JPanel fieldPanel = new JPanel();
		JPanel outerPanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		searchPanel = new JPanel();
		searchWrapperPanel = new JPanel();
		JButton jbtn;
		
		// outer of the dialog
		outerPanel.setLayout(new BorderLayout());

		// the text fields
		numOfBoxes = new JTextField("1");
		desig = new JTextField(); 
		// previousArc is null before the first Ok, which leaves the field empty.
		firingArc = new JTextField(previousArc); 
		section = new JComboBox(sections);
		section.setSelectedIndex(previousSection);
		position = new JComboBox(arcPosition);
		position.setSelectedIndex(previousArcPosition);
		kind = new JComboBox();
		// Selecting the preset text lets the first keystroke replace it.
		numOfBoxes.selectAll();
		firingArc.selectAll();

		// fill in the combo boxes
		fillKind(kind, filter);
		kind.addItemListener(this);

		// dialog fields
		fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.Y_AXIS));
		searchWrapperPanel.setLayout(new BoxLayout(searchWrapperPanel, BoxLayout.Y_AXIS));
		searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.Y_AXIS));
		searchPanel.add(addField("# of boxes : ", numOfBoxes));
		searchWrapperPanel.add(searchPanel);
		fieldPanel.add(searchWrapperPanel);
		fieldPanel.add(addField("Designator (A,B,C or 1,2,3) : ", desig));
		fieldPanel.add(addField("Firing Arc (FA+R, FX, RX, etc.) : ", firingArc));
		fieldPanel.add(addField("Kind Of Box: ", kind));
		fieldPanel.add(addField("Arc Position: ", position));
		fieldPanel.add(addField("Section: ", section));
		outerPanel.add(fieldPanel, BorderLayout.CENTER);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		jbtn = new JButton("Ok");
		jbtn.setActionCommand(ACTION_OK);
		jbtn.addActionListener(this);
		getRootPane().setDefaultButton(jbtn);
		buttonPanel.add(jbtn);
		buttonPanel.add(Box.createHorizontalGlue());
		jbtn = new JButton("Cancel");
		jbtn.setActionCommand(ACTION_CANCEL);
		jbtn.addActionListener(this);
		buttonPanel.add(jbtn);
		buttonPanel.add(Box.createHorizontalGlue());
		jbtn = new JButton("Hit On");
		jbtn.setActionCommand(ACTION_HIT_ON);
		jbtn.addActionListener(this);
		buttonPanel.add(jbtn);
		buttonPanel.add(Box.createHorizontalGlue());
		jbtn = new JButton("Show Box Label");
		jbtn.setActionCommand(ACTION_SHOW_STRING);
		jbtn.addActionListener(this);
		buttonPanel.add(jbtn);
		buttonPanel.add(Box.createHorizontalGlue());
		outerPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(outerPanel, BorderLayout.CENTER);
		
		// Previous hits are reused only when the selected kind equals previousKind. On the first
		// run, or when the filter dropped that kind and another is selected, the kind's defaults
		// are used.
		hitOn = previousHitOn;
		if (hitOn == null || previousKind == null || !previousKind.equals(kind.getSelectedItem()))
			hitOn = getDefaultHitTypes();
		
		// Queued on the event thread, so the request runs only after show() has made the modal
		// dialog visible.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
					numOfBoxes.requestFocus();}});
		}
	
	/**
	 * Builds the kind list from AbbrevSSD.getKindNames((short)1), limited to the filter's category
	 * names when that list is not null, and keeps it sorted by String.compareTo. The first
	 * accepted name is added directly; each later one goes before the first larger item, or at the
	 * end. For names "C","A","B" the list becomes A, B, C.
	 */
	protected void fillKind(JComboBox box, AbbrevSSDDefinitionTool.BoxFilter filter)
		{
		Vector vec = AbbrevSSD.getKindNames((short)1);
		if ((vec != null) && (vec.size() != 0))
			{
			List<String> boxFilter = AbbrevSSD.getBoxNamesInCategory(filter.getBoxes());
			int i = 0;
			if (boxFilter != null)
				{
				for (; i < vec.size(); i++)
					if (boxFilter.contains(vec.get(i)))
						{
						box.addItem(vec.elementAt(i));
						// Break skips the loop increment, so this step moves past the added name.
						i++;
						break;
						}
				}
			else
				{
				box.addItem(vec.elementAt(i));
				i++;
				}
			
			for (; i < vec.size(); i++)
				{
				if ((boxFilter == null) || (boxFilter.contains(vec.get(i))))
					{
					String kindName = (String)vec.elementAt(i);
					int j;
					for (j = 0; j < box.getItemCount(); j++)
						{
						String itemName = (String)box.getItemAt(j);
						if (kindName.compareTo(itemName) < 0)
							{
							box.insertItemAt(kindName, j);
							break;
							}
						}
					if (j >= box.getItemCount())
						box.addItem(kindName);
					}
				}
			// A different filter can give another list, so the previous kind is restored by name,
			// and the first kind stays selected when it is no longer listed.
			if (previousKind != null)
				box.setSelectedItem(previousKind);
			}
		}
	
	/**
	 * A kind change reloads the default hits. Selection events from any other source hide the
	 * search panel, and deselection restores it.
	 */
	public void itemStateChanged(ItemEvent e)
		{
		if (e.getStateChange() == ItemEvent.SELECTED)
			{
			if (e.getSource() == kind)
				hitOn = getDefaultHitTypes();
			else
				hideSearch();
			}
		else if (e.getStateChange() == ItemEvent.DESELECTED)
			if (e.getSource() != kind)
				{
				showSearch();
				}
		}
	
	/**
	 * invalidate() and pack() together resize the dialog to the layout without the count field,
	 * and focus moves to the designator.
	 */
	protected void hideSearch()
		{
		searchWrapperPanel.remove(searchPanel);
		searchWrapperPanel.invalidate();
		desig.requestFocus();
		pack();
		}


	/**
	 * Re-adding searchPanel and packing restores the count field and grows the dialog to fit it
	 * again.
	 */
	protected void showSearch()
		{
		searchWrapperPanel.add(searchPanel);
		searchWrapperPanel.invalidate();
		numOfBoxes.requestFocus();
		pack();
		}


	
	public void actionPerformed(ActionEvent e)
		{
		if (e.getActionCommand().equals(ACTION_CANCEL))
			{
			wasCancelled = true;
			dispose();
			}
		else if (e.getActionCommand().equals(ACTION_HIT_ON))
			{
			SSDBoxHitOnDlg dlg = new SSDBoxHitOnDlg(this, hitOn, false);
			if (!dlg.wasCancelled())
				hitOn = dlg.getHitTypes();
			}
		else if (e.getActionCommand().equals(ACTION_SHOW_STRING))
			{
			// Built from the current fields without calling validated(), so the label can be
			// previewed while the form is still incomplete.
			String label = AbbrevSSD.getLabel(getBoxType(), getDesignator(), getFiringArc());
			JOptionPane.showMessageDialog(null, "The label will be \"" + label + "\"");
			}
		else if (e.getActionCommand().equals(ACTION_OK))
			{
			if (!validated())
				return;
			// Remembered only on a validated Ok; Cancel leaves the earlier values in place for the
			// next dialog.
			previousSelection = kind.getSelectedIndex();
			previousKind = (String)kind.getSelectedItem();
			previousArc = firingArc.getText();
			previousHitOn = hitOn;
			previousSection = section.getSelectedIndex();
			previousArcPosition = position.getSelectedIndex();
			wasCancelled = false;
			dispose();
			}
		}
	
	}
