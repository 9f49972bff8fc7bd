/*
 * Collects the parameters for defining SSD boxes through a modal dialog. The constructor builds
 * the form, shows it and blocks until Ok or Cancel disposes it; after that the caller reads the
 * getters and wasCancelled. The kind list keeps only names that the BoxFilter's boxes map to
 * through SSD, sorted alphabetically. Ok runs validated() and, only if it passes, copies the
 * current choices into static fields so the next dialog opens with them. Toggling Automatic Fill
 * removes or restores the box-count and offset fields, and changing the kind resets the hit types
 * to that kind's defaults.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.SSD;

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
import javax.swing.JCheckBox;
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

public class SSDDefinitionDlg extends JDialog implements ActionListener, ItemListener  {

	static final String ACTION_HIT_ON   = "ACTION_HIT_ON";
	static final String ACTION_SHOW_STRING ="ACTION_SHOW_STRING";
	static final String ACTION_CANCEL   = "ACTION_CANCEL";
	static final String ACTION_OK       = "ACTION_OK";

	/**
	 * Index 0 is a blank entry, and getSection subtracts one: blank gives -1, Core gives 0, and
	 * "1" to "6" give 1 to 6.
	 */
	static final String [] sections = new String [] {
		"","Core", "1","2","3","4","5","6"
	};

	/**
	 * Characters allowed in a designator for the kinds that need a numeric one; the comma lets
	 * lists such as "1,2" through.
	 */
	static final String validNumChars = "0123456789,";

	/**
	 * Shared by every instance and written only when Ok is accepted, so a cancelled dialog leaves
	 * the next one's defaults unchanged.
	 */
	static boolean previousAutomatic;
	static int previousSection = 0;
	static int previousSelection = 0;
	static String previousKind;
	static String previousArc;
	/**
	 * Null until the first accepted dialog; init reuses it only when the remembered kind is the
	 * one selected again.
	 */
	static int [] previousHitOn = null;

	/**
	 * searchPanel holds the count and offset fields; it is added to or removed from
	 * searchWrapperPanel, which keeps its place in the form fixed.
	 */
	JPanel searchWrapperPanel;
	JPanel searchPanel;

	JTextField numX;
	JTextField numY;
	JTextField offsetX;
	JTextField offsetY;
	JTextField desig;
	JTextField firingArc;
	JCheckBox  automatic;
	JComboBox  kind;
	JComboBox  section;

	/**
	 * Starts true, so closing the window without pressing Ok reports a cancel.
	 */
	boolean    wasCancelled = true;
	/**
	 * Hit types edited through the Hit On dialog, or else the selected kind's defaults.
	 */
	int []     hitOn;

	public SSDDefinitionDlg( JFrame frame, SSDDefinitionTool.BoxFilter container ) {
		super( frame, "Search Parameters", true ); // modal dialog!
		init(container);
		this.pack();
		UIUtils.centerDialog(this);
		// For a modal dialog show() blocks until dispose(), so the getters are read after the
		// constructor returns.
		this.show();
	}


	/**
	 * A null label puts the component alone at the west edge (used for the checkbox); otherwise
	 * the label and component sit side by side in a row.
	 */
	protected JPanel addField( String _label, JComponent _comp ) {
		JPanel comp = new JPanel();

		if( _label == null ) {
			comp.setLayout( new BorderLayout() );
			comp.add( _comp, BorderLayout.WEST );
		}else {
			comp.setLayout( new BoxLayout( comp,BoxLayout.X_AXIS ) );
			comp.add( new JLabel( _label ) );
			comp.add( _comp );
		}
		return comp;
	}

	/**
	 * Returns the number of boxes in the X direction, or -1 when automatic fill is selected.
	 */
	public int getNumX(){
		if( automatic.isSelected() ) {
			return -1;
		}
		// validated() checks that this field parses before Ok is accepted.
		return Integer.valueOf( numX.getText() );
	}

	/**
	 * Same as getNumX for the Y direction: -1 under automatic fill, otherwise the parsed text,
	 * which throws NumberFormatException if it is not a whole number.
	 */
	public int getNumY(){
		if( automatic.isSelected() ) {
			return -1;
		}
		return Integer.valueOf( numY.getText() );
	}

	/**
	 * Offsets are parsed even with automatic fill on, so validated() still requires them to be
	 * numbers.
	 */
	public int getOffsetX(){
		return Integer.valueOf( offsetX.getText() );
	}

	public int getOffsetY(){
		return Integer.valueOf( offsetY.getText() );
	}

	public String getDesignator(){
		return desig.getText();
	}

	/**
	 * The text is trimmed and upper-cased first, so " fa+r" converts the same as "FA+R".
	 */
	public int getFiringArc() {
		String arcText = firingArc.getText().trim().toUpperCase();
		return SSD.convertStringToFiringArc( arcText );
	}

	/**
	 * Falls back to 0 when SSD has no number for the selected name, including when the list is
	 * empty and nothing is selected.
	 */
	public int getBoxType( ) {
		Integer intValue = SSD.getKindInt( (String) kind.getSelectedItem() );
		if( intValue != null ) {
			return intValue.intValue();
		}
		else {
			return 0;
		}
	}

	public int getSection() {
		return section.getSelectedIndex() - 1;
	}

	public int [] getHitTypes(){
		return hitOn;
	}

	public int [] getDefaultHitTypes(){
		int [] hits = SSD.getDefaultHits( getBoxType() );
		return hits;
	}

	public boolean wasCancelled(){
		return wasCancelled;
	}

	/**
	 * Parsing is checked by calling the getters and catching their NumberFormatException; each
	 * failure shows a message and returns false, which keeps the dialog open.
	 */
	protected boolean validated() {
		try {
			getNumX();
			getNumY();
			getOffsetX();
			getOffsetY();
		} catch( NumberFormatException e ) {
			JOptionPane.showMessageDialog( this, "Please enter whole numbers for the box counts and offsets" );
			return false;
		}
		int boxType = getBoxType();
		// these box kinds require a numeric designator
		if( boxType == 26 ||
			boxType == 22 ||
			boxType == 3 ||
			boxType == 4  ) 
		{
			if( getDesignator().length() == 0 ) {
				JOptionPane.showMessageDialog( this, "Please specify a numeric designator for the " + (String)kind.getSelectedItem() + " hit" );
				return false;
			}
			// The designator is trimmed first, so "1,2 " passes, while "1 2" or "A" fails because
			// spaces and letters are not in validNumChars.
			StringBuffer buf = new StringBuffer( getDesignator().trim() );
			for( int i=0;i<buf.length();i++ ) {
				char ch = buf.charAt(i);
				if( validNumChars.indexOf( ch ) < 0 ) {
					JOptionPane.showMessageDialog( this, "Please specify a numeric designator for the " + (String)kind.getSelectedItem() + " hit" );
					return false;
				}
			}
		}

		return true;
	}

	protected void init( SSDDefinitionTool.BoxFilter container ) {
		JPanel fieldPanel = new JPanel();
		JPanel outerPanel  = new JPanel();
		JPanel buttonPanel = new JPanel();
		searchPanel = new JPanel();
		searchWrapperPanel = new JPanel();

		outerPanel.setLayout( new BorderLayout() );

		numX       = new JTextField("1");
		numY       = new JTextField("1");
		offsetX    = new JTextField("1");
		offsetY    = new JTextField("1");
		desig      = new JTextField();
		firingArc  = new JTextField( previousArc );
		section    = new JComboBox( sections );
		section.setSelectedIndex( previousSection );
		automatic  = new JCheckBox("Automatic Fill");
		automatic.setSelected(previousAutomatic);
		kind       = new JComboBox();

		numX.selectAll();
		numY.selectAll();
		offsetX.selectAll();
		offsetY.selectAll();
		firingArc.selectAll();
		fillKind( kind, container );
		// The listener is attached after fillKind, so filling the list and restoring the previous
		// kind do not reset hitOn.
		kind.addItemListener(this);

		fieldPanel.setLayout( new BoxLayout( fieldPanel, BoxLayout.Y_AXIS ) );
		
		fieldPanel.add( addField( null, automatic ) );

		searchWrapperPanel.setLayout( new BoxLayout( searchWrapperPanel, BoxLayout.Y_AXIS ) );

		searchPanel.setLayout( new BoxLayout( searchPanel, BoxLayout.Y_AXIS ) );
		searchPanel.add( addField("# of boxes in the X direction : ", numX ) );
		searchPanel.add( addField("# of boxes in the Y direction : ", numY ) );
		searchPanel.add( addField("X Search offset : ", offsetX ) );
		searchPanel.add( addField("Y Search offset : ", offsetY ) );

		// the search fields are only shown when automatic fill is off

		if( !automatic.isSelected() ) {
			searchWrapperPanel.add( searchPanel );
		}
		
		fieldPanel.add( searchWrapperPanel );

		fieldPanel.add( addField("Designator (A,B,C or 1,2,3) : ",desig) );
		fieldPanel.add( addField("Firing Arc (FA+R, FX, RX, etc.) : ", firingArc) );
		fieldPanel.add( addField("Kind Of Box: ",kind) );
		fieldPanel.add( addField("Section: ",section) );

		outerPanel.add( fieldPanel, BorderLayout.CENTER );

		// The listener is added only here, so the earlier setSelected call on the checkbox did not
		// trigger hideSearch.
		automatic.addItemListener( this );

		buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.X_AXIS ) );
		buttonPanel.add( Box.createHorizontalGlue() );
		JButton jbtn = new JButton("Ok");
		jbtn.setActionCommand(ACTION_OK);
		jbtn.addActionListener(this);
		// Pressing Enter in any field triggers Ok.
		this.getRootPane().setDefaultButton( jbtn );
		buttonPanel.add( jbtn );
		buttonPanel.add( Box.createHorizontalGlue() );

		jbtn = new JButton("Cancel");
		jbtn.setActionCommand(ACTION_CANCEL);
		jbtn.addActionListener(this);
		buttonPanel.add( jbtn );
		buttonPanel.add( Box.createHorizontalGlue() );

		jbtn = new JButton("Hit On");
		jbtn.setActionCommand(ACTION_HIT_ON);
		jbtn.addActionListener(this);
		buttonPanel.add( jbtn );
		buttonPanel.add( Box.createHorizontalGlue() );

		jbtn = new JButton("Show Box Label");
		jbtn.setActionCommand(ACTION_SHOW_STRING);
		jbtn.addActionListener(this);
		buttonPanel.add( jbtn );
		buttonPanel.add( Box.createHorizontalGlue() );

		outerPanel.add( buttonPanel, BorderLayout.SOUTH );

		this.getContentPane().setLayout( new BorderLayout() );
		this.getContentPane().add( outerPanel, BorderLayout.CENTER );

		hitOn = previousHitOn;
		// The saved hit types belong to previousKind; if that kind is not the current selection
		// (for example, the filtered list no longer holds it), the current kind's defaults are
		// used instead.
		if( hitOn == null || previousKind == null || !previousKind.equals( kind.getSelectedItem() ) ) {
			hitOn = getDefaultHitTypes();
		}

		// Deferred through the event queue, so focus is requested once the modal dialog is
		// running, not during construction.
		SwingUtilities.invokeLater( 
				new Runnable() {
					public void run() {
						if( automatic.isSelected() ) {
							desig.requestFocus();
						}
						else {
							numX.requestFocus();
						}
					}
				}
		);
	}

	/**
	 * Adds the first kind name found among the filter's box names. It then inserts each later
	 * matching name before the first existing item that sorts after it, keeping the list in
	 * ascending String order. With no box names, every kind is added.
	 */
	protected void fillKind( JComboBox box, SSDDefinitionTool.BoxFilter container ) {
		Vector kinds = SSD.getKindNames( (short) 1 );
		if( kinds == null || kinds.size() == 0 ) {
			return;
		}

		int i=0;

		List boxNames = SSD.getBoxNamesInCategory( container.getBoxes() );
		
		if( boxNames != null ) {
			// On a match, i is advanced past that element before the break, so the sorting loop
			// continues from the next name; with no match, i ends at kinds.size() and nothing more
			// is added.
			for(i=0;i<kinds.size();i++){
				if( boxNames.contains( kinds.get(i) ) ) {
					box.addItem( kinds.elementAt(i) );
					i++;
					break;
				}
			}
		}
		else {
			box.addItem( kinds.elementAt(i) );
			i++;
		}

		// Sorting

		for(;i<kinds.size();i++){
			if( boxNames == null || boxNames.contains( (String) kinds.get(i) ) ) {
				String name = (String) kinds.elementAt(i);
				int j=0;
				for(j=0;j<box.getItemCount();j++){
					String item = (String) box.getItemAt(j);
					// For example, with items ["B","P"] the name "H" is inserted at index 1; a
					// name after every item falls through to addItem below.
					if( name.compareTo( item ) < 0 ) {
						box.insertItemAt( name, j );
						break;
					}
				}
				if( j >= box.getItemCount() ) {
					box.addItem( name );
				}
			}
		}

		// The list can differ from the last time, so the previous kind is restored by name, and
		// the first kind stays selected when it is no longer listed.
		if( previousKind != null ) {
			box.setSelectedItem( previousKind );
		}

	}
	/**
	 * The checkbox and the kind combo share this listener. Selecting a kind resets hitOn to that
	 * kind's defaults, and checking or unchecking Automatic Fill hides or shows the search fields.
	 * A kind's deselection is ignored.
	 */
	public void itemStateChanged( ItemEvent evt ) {
		if( evt.getStateChange() == ItemEvent.SELECTED ) {
			if( evt.getSource() == kind ) {
				hitOn = getDefaultHitTypes();
			}
			else {
				hideSearch();
			}
		}
		else if( evt.getStateChange() == ItemEvent.DESELECTED ) {
			if( evt.getSource() != kind ) {
				showSearch();
			}
		}
	}

	/**
	 * invalidate followed by pack resizes the dialog to the form without the search fields.
	 */
	protected void hideSearch(){
		searchWrapperPanel.remove( searchPanel );
		searchWrapperPanel.invalidate();
		desig.requestFocus();
		this.pack();
	}
	/**
	 * searchPanel is the wrapper's only child, so adding it back restores the original layout.
	 */
	protected void showSearch(){
		searchWrapperPanel.add( searchPanel );
		searchWrapperPanel.invalidate();
		numX.requestFocus();
		this.pack();
	}

	public void actionPerformed( ActionEvent _evt ) {

		if( _evt.getActionCommand().equals( ACTION_CANCEL ) ) {
			wasCancelled = true;
			this.dispose();
		} else if( _evt.getActionCommand().equals( ACTION_HIT_ON ) ) {
			// need to display the HitOn Dialog
			SSDBoxHitOnDlg dlg = new SSDBoxHitOnDlg( this, hitOn, false );
			// Edited hit types are kept only when the Hit On dialog is not cancelled.
			if( !dlg.wasCancelled() ) {
				hitOn = dlg.getHitTypes();
			}
		} else if( _evt.getActionCommand().equals( ACTION_SHOW_STRING ) ) {
			// Uses the fields as they are, without validated(), to preview the label.
			String label = SSD.getLabel( getBoxType(), getDesignator(), getFiringArc() );
			JOptionPane.showMessageDialog( null, "The label will be \"" + label + "\"" );
		} else if( _evt.getActionCommand().equals( ACTION_OK ) ) {

			if( !validated() ) {
				return;
			}

			// Reached only after validation; these statics preset the next dialog's fields.
			previousAutomatic = automatic.isSelected();
			previousSelection = kind.getSelectedIndex();
			previousKind = (String) kind.getSelectedItem();
			previousArc = firingArc.getText();
			previousHitOn = hitOn;
			previousSection = section.getSelectedIndex();
			wasCancelled = false;
			this.dispose();
		}
	}

}
