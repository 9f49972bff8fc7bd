/*
 * Collects the count, designator, firing arc, kind and section for adding text-based SSD boxes
 * through a modal dialog. The dialog blocks in the constructor until Ok or Cancel disposes it. The
 * kind list holds every name from SSD, sorted alphabetically. The kind position, arc and section
 * chosen at an accepted Ok are kept in static fields to preset the next dialog. Hit types are not
 * edited here, so getHitTypes returns the defaults for the selected kind.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class TextSSDDefinitionDlg extends JDialog implements ActionListener {

	static final String ACTION_SHOW_STRING ="ACTION_SHOW_STRING";
	static final String ACTION_CANCEL   = "ACTION_CANCEL";
	static final String ACTION_OK       = "ACTION_OK";

	/**
	 * getSection subtracts one from the index: blank gives -1, Core gives 0, and "1" to "6" give 1
	 * to 6.
	 */
	static final String [] sections = new String [] {
		"","Core", "1","2","3","4","5","6"
	};

	/**
	 * Shared by all instances and written only when Ok passes validation; a cancel leaves them
	 * unchanged.
	 */
	static int previousSection = 0;
	static int previousSelection = 0;
	static String previousArc;

	JTextField numOfBoxes;
	JTextField desig;
	JTextField firingArc;
	JComboBox  kind;
	JComboBox  section;

	/**
	 * Starts true, so closing the window without Ok reports a cancel.
	 */
	boolean    wasCancelled = true;

	public TextSSDDefinitionDlg( JFrame frame ) {
		super( frame, "Add Text-based SSD boxes", true ); // modal dialog!
		init();
		this.pack();
		UIUtils.centerDialog(this);
		// For a modal dialog show() blocks until dispose(), so callers read the getters after the
		// constructor returns.
		this.show();
	}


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
	 * Returns the number of boxes entered by the user.
	 */
	public int getNumOfBoxes(){
		// validated() checks that this field parses before Ok is accepted.
		return Integer.valueOf( numOfBoxes.getText() );
	}

	public String getDesignator(){
		return desig.getText();
	}

	/**
	 * The text is trimmed and upper-cased before conversion, so "fx " and "FX" give the same arc.
	 */
	public int getFiringArc() {
		String arcText = firingArc.getText().trim().toUpperCase();
		return SSD.convertStringToFiringArc( arcText );
	}

	public int getSection() {
		return section.getSelectedIndex() - 1;
	}

	/**
	 * Returns 0 when SSD has no number for the selected name or nothing is selected.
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
	/**
	 * Computed from the selected kind on each call; no user edits are stored.
	 */
	public int [] getHitTypes(){
		int [] hits = SSD.getDefaultHits( getBoxType() );
		return hits;
	}

	public boolean wasCancelled(){
		return wasCancelled;
	}

	protected void init() {
		JPanel fieldPanel = new JPanel();
		JPanel outerPanel  = new JPanel();
		JPanel buttonPanel = new JPanel();

		outerPanel.setLayout( new BorderLayout() );

		numOfBoxes = new JTextField("1");
		desig      = new JTextField();
		firingArc  = new JTextField( previousArc );
		kind       = new JComboBox();
		section    = new JComboBox( sections );
		section.setSelectedIndex( previousSection );

		numOfBoxes.selectAll();
		firingArc.selectAll();
		// Also restores the previously accepted kind by its index.
		fillKind( kind );

		fieldPanel.setLayout( new BoxLayout( fieldPanel, BoxLayout.Y_AXIS ) );
		
		fieldPanel.add( addField("Number Of Boxes: ", numOfBoxes ) );
		fieldPanel.add( addField("Designator (A,B,C or 1,2,3) : ",desig) );
		fieldPanel.add( addField("Firing Arc (FA+R, FX, RX, etc.) : ", firingArc) );
		fieldPanel.add( addField("Kind Of Box: ",kind) );
		fieldPanel.add( addField("Section: ",section) );

		outerPanel.add( fieldPanel, BorderLayout.CENTER );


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

		jbtn = new JButton("Show Box Label");
		jbtn.setActionCommand(ACTION_SHOW_STRING);
		jbtn.addActionListener(this);
		buttonPanel.add( jbtn );
		buttonPanel.add( Box.createHorizontalGlue() );

		outerPanel.add( buttonPanel, BorderLayout.SOUTH );

		this.getContentPane().setLayout( new BorderLayout() );
		this.getContentPane().add( outerPanel, BorderLayout.CENTER );
	}

	protected boolean validated() {
		try {
			getNumOfBoxes();
		} catch( NumberFormatException e ) {
			// The message is anchored on the field that failed to parse, and returning false keeps
			// the dialog open.
			JOptionPane.showMessageDialog( numOfBoxes, "Please enter a whole number of boxes" );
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
				JOptionPane.showMessageDialog( desig, "Please specify a numeric designator for the " + (String)kind.getSelectedItem() + " hit" );
				return false;
			}
			// The untrimmed text, without its commas, must parse as an integer. "12" and "1,2"
			// pass, while " 1" is rejected.
			try {
				// only checks that the designator parses as a number
				Integer.valueOf( getDesignator().replace( ",", "" ) ).intValue();
			}catch( Throwable e ) {
				JOptionPane.showMessageDialog( desig, "Please specify a numeric designator for the " + (String)kind.getSelectedItem() + " hit" );
				return false;
			}
		}

		return true;
	}

	/**
	 * No filter applies here. The first name is added, then each following name is inserted before
	 * the first item that sorts after it, giving ascending String order; for example, "H" goes
	 * between "B" and "P".
	 */
	protected void fillKind( JComboBox box ) {
		Vector kinds = SSD.getKindNames( (short) 1 );
		if( kinds == null || kinds.size() == 0 ) {
			return;
		}
		box.addItem( kinds.elementAt(0) );

		for(int i=1;i<kinds.size();i++){
			String name = (String) kinds.elementAt(i);
			int j=0;
			for(j=0;j<box.getItemCount();j++){
				String item = (String) box.getItemAt(j);
				if( name.compareTo( item ) < 0 ) {
					box.insertItemAt( name, j );
					break;
				}
			}
			if( j >= box.getItemCount() ) {
				box.addItem( name );
			}
		}

		// The kind is restored by its position in the sorted list rather than by name.
		box.setSelectedIndex( previousSelection );

	}

	public void actionPerformed( ActionEvent _evt ) {

		if( _evt.getActionCommand().equals( ACTION_CANCEL ) ) {
			wasCancelled = true;
			this.dispose();
		} else if( _evt.getActionCommand().equals( ACTION_SHOW_STRING ) ) {
			// Uses the fields as they are, without validated(), to preview the label.
			String label = SSD.getLabel( getBoxType(), getDesignator(), getFiringArc() );
			JOptionPane.showMessageDialog( desig, "The label will be \"" + label + "\"" );
		} else if( _evt.getActionCommand().equals( ACTION_OK ) ) {

			if( !validated() ) {
				return;
			}
			// Reached only after validation; these values preset the next dialog.
			previousSelection = kind.getSelectedIndex();
			previousArc = firingArc.getText();
			previousSection = section.getSelectedIndex();
			wasCancelled = false;
			this.dispose();
		}
	}
}
