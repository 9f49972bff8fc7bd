/*
 * Edits one or more AbbrevSSD.Box objects at once in a modal dialog: the fields start from the
 * first box in the array, and Ok writes the same values into every box. The constructor builds the
 * form, then show() blocks until an action branch calls dispose(), so callers read wasCancelled()
 * and wasDeleted() after construction returns. The kind list comes from AbbrevSSD, limited by the
 * BoxFilter, and choosing a kind replaces the hit list with that kind's defaults, while the Hit On
 * button edits the list through SSDBoxHitOnDlg. Nothing reaches the boxes until validated()
 * accepts every numeric field.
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

import pd.sgbeal.ui.UIUtils;

public class AbbrevSSDBoxEditDlg extends JDialog implements ActionListener, ItemListener
	{
	final static String ACTION_HIT_ON = "ACTION_HIT_ON";
	final static String ACTION_DELETE = "ACTION_DELETE";
	final static String ACTION_CANCEL = "ACTION_CANCEL";
	final static String ACTION_OK = "ACTION_OK";
	/**
	 * Index 0 is the blank choice; getSection() subtracts one, so blank maps to -1, "Core" to 0
	 * and "1".."6" to 1..6.
	 */
	final static String [] sections = {"", "Core", "1", "2", "3", "4", "5", "6"};
	final static String [] arcPosition = {"", "Right", "Left", "Bottom", "Top"};
	
	// the fields
	JTextField numOfBoxes;
	JTextField desig;
	JTextField firingArc;
	JTextField boxWidth;
	JTextField boxHeight;
	JComboBox kind;
	JComboBox section;
	JComboBox position;
	
	// cancelled object
	boolean wasCancelled = true;
	boolean wasDeleted = false;

	AbbrevSSD.Box box;
	AbbrevSSD.Box [] boxes;
	/**
	 * Starts as the first box's hit list and is replaced either by a kind change or by an accepted
	 * Hit On dialog.
	 */
	int [] hitOn;
	
	/**
	 * boxes must hold at least one element, since boxes[0] supplies every initial value.
	 */
	public AbbrevSSDBoxEditDlg(JFrame parent, AbbrevSSD.Box [] boxes, 
				   AbbrevSSDDefinitionTool.BoxFilter filter)
		{
		super(parent, "Edit Box", true);
		this.boxes = boxes;
		box = boxes[0];
		hitOn = box.getPossibleHits();
		init(filter);
		pack();
		UIUtils.centerDialog(this);
		show();
		}
	
	/**
	 * A null label puts the component alone at the west edge; otherwise label and component sit
	 * side by side in a horizontal BoxLayout.
	 */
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

	public int getSection()        { return section.getSelectedIndex() - 1; }
	public int getArcPosition()    { return position.getSelectedIndex(); }
	public String getDesignator()  { return desig.getText(); }
	public String getBoxWidth()    { return boxWidth.getText().trim(); }
	public String getBoxHeight()   { return boxHeight.getText().trim(); }
	public int getFiringArc()      
		{
		String arcText = firingArc.getText().trim().toUpperCase();
		return AbbrevSSD.convertStringToFiringArc(arcText);
		}
	
	public int getBoxType()
		{
		// A name the AbbrevSSD lookup does not know, or no selection at all, yields 0.
		Integer integer = AbbrevSSD.getKindInt((String)kind.getSelectedItem());
		if (integer != null)
			return integer.intValue();
		else
			return 0;
		}
	
				
	public int [] getHitTypes() { return hitOn; }

	public boolean wasCancelled() { return wasCancelled; }
	public boolean wasDeleted() { return wasDeleted; }

	/**
	 * Each numeric field is parsed here the same way the Ok branch parses it later, so once this
	 * returns true those later Integer.valueOf calls cannot throw. For kind 26 the designator must
	 * parse as a single integer and is not trimmed, so "1,2" and " 3" are both rejected. The first
	 * failing field shows its message and stops the check.
	 */
	protected boolean validated()
		{
		int i;
		try
		{
			i = Integer.valueOf(numOfBoxes.getText().trim()).intValue();
		}
		catch (Throwable e)
		{
			JOptionPane.showMessageDialog(this, "Please specify a numeric value for the number of boxes.");
			return false;
		}

		int kind = getBoxType();
		// this box kind needs a numeric designator
		if (kind == 26)
		{
		  	if (getDesignator().length() == 0)
			{
				JOptionPane.showMessageDialog(this,
					     "Please specify a numeric designator for the " + (String)this.kind.getSelectedItem() + " hit");
				return false;
			}
			// but is it numeric?
		  	try 
			{
				i = Integer.valueOf(getDesignator()).intValue();
			}
		  	catch (Throwable e)
			{
				JOptionPane.showMessageDialog(this,
					     "Please specify a numeric designator for the " + (String)this.kind.getSelectedItem() + " hit");
				return false;
			}

		}
		try 
			{
				i = Integer.valueOf(getBoxHeight()).intValue();
			}
		catch (Throwable e)
			{
				JOptionPane.showMessageDialog(this, "Height is not a numeric value.");
				return false;
			}
		try 
			{
				i = Integer.valueOf(getBoxWidth()).intValue();
			}
		catch (Throwable e)
			{
			JOptionPane.showMessageDialog(this, "Width is not a numeric value.");
			return false;
			}
		return true;
		}
	
	protected void init(AbbrevSSDDefinitionTool.BoxFilter filter)
		{
		// panels
		JPanel fieldPanel = new JPanel();
		JPanel outerPanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		JButton jbtn;
		
		// outer of the dialog
		outerPanel.setLayout(new BorderLayout());

		// the text fields
		numOfBoxes = new JTextField(""+box.getNumOfBoxes());
		desig = new JTextField(box.getDesignationList()); 
		firingArc = new JTextField(AbbrevSSD.getFiringArcString(box.getFiringArc())); 
		boxHeight = new JTextField(""+box.getHeight()); 
		boxWidth = new JTextField(""+box.getWidth()); 
		kind = new JComboBox();
		section = new JComboBox(sections);
		section.setSelectedIndex(0);
		// A stored section of -1 selects index 0, the blank entry; anything lower keeps the blank
		// entry, and the list covers stored sections -1 through 6.
		if (box.getSection() >= -1)
		{
			section.setSelectedIndex(box.getSection() + 1);
		}
		position = new JComboBox(arcPosition);
		position.setSelectedIndex(box.getArcPosition());
		firingArc.selectAll();

		// fill in the combo boxes
		fillKind(kind, filter);

		// dialog fields
		fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.Y_AXIS));
		fieldPanel.add(addField("Number Of Boxes : ", numOfBoxes));
		fieldPanel.add(addField("Designator (A,B,C or 1,2,3) : ", desig));
		fieldPanel.add(addField("Firing Arc (FA+R, FX, RX, etc.) : ", firingArc));
		fieldPanel.add(addField("Width: ", boxWidth));
		fieldPanel.add(addField("Height: ", boxHeight));
		fieldPanel.add(addField("Kind Of Box: ", kind));
		fieldPanel.add(addField("Arc Position: ", position));
		fieldPanel.add(addField("Section: ", section));
		outerPanel.add(fieldPanel, BorderLayout.CENTER);
		
		// set the defaults
		kind.setSelectedItem(box.getKindName());
		// Attached only after the initial selection, so filling and preselecting the kind does not
		// overwrite the box's own hit list with defaults.
		kind.addItemListener(this);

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
		jbtn.setMnemonic('C');
		buttonPanel.add(jbtn);
		buttonPanel.add(Box.createHorizontalGlue());
		jbtn = new JButton("Hit On");
		jbtn.setActionCommand(ACTION_HIT_ON);
		jbtn.addActionListener(this);
		jbtn.setMnemonic('H');
		buttonPanel.add(jbtn);
		buttonPanel.add(Box.createHorizontalGlue());
		outerPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(outerPanel, BorderLayout.CENTER);
		}
	
	/**
	 * Builds a sorted list from AbbrevSSD.getKindNames((short)1), keeping only names in the
	 * filter's category when that list is not null. The first accepted name is added directly;
	 * each later one goes before the first item that compares greater with String.compareTo, or at
	 * the end. With no filter and names "C","A","B" the result is A, B, C. A null or empty name
	 * list leaves the combo empty.
	 */
	protected void fillKind(JComboBox box, AbbrevSSDDefinitionTool.BoxFilter filter)
		{
		Vector vec = AbbrevSSD.getKindNames((short)1);
		if ((vec != null) && (vec.size() != 0))
			{
			List<String> boxFilter = AbbrevSSD.getBoxNamesInCategory(filter.getBoxes());
			int i = 0;
			if (boxFilter != null)
				for (; i < vec.size(); i++)
					{
					if (boxFilter.contains(vec.get(i)))
						{
						box.addItem(vec.elementAt(i));
						// Break skips the loop's own increment, so this step moves past the name
						// just added instead of inserting it again.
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
			}
		}
	
	public int [] getDefaultHitTypes()
		{
		int [] hits = AbbrevSSD.getDefaultHits(getBoxType());
		return hits;
		}
	
	/**
	 * Any new kind selection discards hits chosen in the Hit On dialog and falls back to that
	 * kind's defaults.
	 */
	public void itemStateChanged(ItemEvent e)
		{
		if (e.getStateChange() == ItemEvent.SELECTED)
			{
			hitOn = getDefaultHitTypes();
			}
		}
	
	public void actionPerformed(ActionEvent e)
		{
		if (e.getActionCommand().equals(ACTION_DELETE))
			{
			wasDeleted = true;
			wasCancelled = false;
			dispose();
			}
		else if (e.getActionCommand().equals(ACTION_HIT_ON))
			{
			// The nested dialog gets the current hit array; only an accepted result replaces
			// hitOn, and the boxes change only on Ok.
			SSDBoxHitOnDlg dlg = new SSDBoxHitOnDlg(this, hitOn, false);
			if (!dlg.wasCancelled())
				hitOn = dlg.getHitTypes();
			}
		else if (e.getActionCommand().equals(ACTION_CANCEL))
			{
			wasCancelled = true;
			dispose();
			}
		else if (e.getActionCommand().equals(ACTION_OK))
			{
			if (!validated())
				return;
			// update the boxes now
			for (int i = 0; i < boxes.length; i++)
				{
				boxes[i].setKind(getBoxType());
				boxes[i].setFiringArc(getFiringArc());
				boxes[i].setDesignationList(getDesignator());
				boxes[i].setPossibleHits(hitOn);
				boxes[i].setSection(getSection());
				boxes[i].setArcPosition(getArcPosition());
				int value;
				value = Integer.valueOf(getBoxWidth()).intValue();
				boxes[i].setWidth(value);
				value = Integer.valueOf(getBoxHeight()).intValue();
				boxes[i].setHeight(value);
				value = Integer.valueOf(numOfBoxes.getText().trim()).intValue();
				boxes[i].setNumOfBoxes(value);
				}
			wasCancelled = false;
			dispose();
			}
		}
	}
