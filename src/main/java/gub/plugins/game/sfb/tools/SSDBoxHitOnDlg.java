/*
 * Modal dialog that moves hit types between an "Available Hit On" list and an "Is Hit On" list,
 * keeping both lists sorted by name. It starts from the given array of hit type codes, which
 * SSD.getHitTypeName turns into names; the available list holds the remaining names from
 * SSD.getHitNames. After the constructor returns, callers check wasCancelled and then read
 * getHitTypes, which converts the chosen names back to codes. In read-only mode both lists and
 * every button except Cancel are disabled.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.sgbeal.ui.UIUtils;

public class SSDBoxHitOnDlg extends JDialog implements ActionListener
{
	static final String ACTION_ADD					= 	"ACTION_ADD";
	static final String ACTION_REMOVE				= 	"ACTION_REMOVE";
	static final String ACTION_CANCEL 				= 	"ACTION_CANCEL";
	static final String ACTION_OK 					= 	"ACTION_OK";

	JList availHitOnList;
	JList hitOnList;

	/**
	 * Set to false only by OK.
	 */
	boolean wasCancelled = true;

	/**
	 * Starting hit type codes; the dialog never changes this array, and its result lives in
	 * hitOnList.
	 */
	int[] hitOn;
	boolean readOnly;

	public SSDBoxHitOnDlg( JFrame parent, int[] hitOn, boolean readOnly )
	{
		super( parent, "Hit On Box", true );

		this.hitOn = hitOn;

		init( readOnly );

		pack();
		UIUtils.centerDialog(this);
		show();
	}

	/**
	 * Same as the frame constructor, for use from another dialog such as SSDBoxEditDlg.
	 */
	public SSDBoxHitOnDlg( JDialog parent, int[] hitOn, boolean readOnly )
	{
		super( parent, "Hit On Box", true );

		this.hitOn = hitOn;

		init( readOnly );

		pack();
		UIUtils.centerDialog(this);
		show();
	}

	/**
	 * Builds the result from the current contents of the chosen list whether or not OK was
	 * pressed; an empty list gives null rather than an empty array.
	 */
	public int[] getHitTypes()
	{
		DefaultListModel model = (DefaultListModel) hitOnList.getModel();
		int[]	hits = new int[model.getSize()];

		if ( model.getSize() == 0 )
			return null;

		for ( int i=0 ; i<model.getSize() ; i++ )
		{
			hits[i] = SSD.getHitType( (String)model.get(i) );
		}

		return hits;
	}

	public boolean wasCancelled()
	{
		return wasCancelled;
	}

	protected void init( boolean readonly )
	{
		JPanel listPanel = new JPanel();
		JPanel outerPanel = new JPanel();
		JPanel buttonPanel = new JPanel();

		listPanel.setLayout( new BoxLayout(listPanel,BoxLayout.X_AXIS) );

		outerPanel.setLayout( new BorderLayout() );

		outerPanel.add( listPanel, BorderLayout.CENTER);

		//
		// Add buttons
		//

		JButton		jbtn;

		buttonPanel.setLayout( new BoxLayout(buttonPanel,BoxLayout.X_AXIS ) );

		buttonPanel.add( Box.createHorizontalGlue() );

		jbtn = new JButton( "Ok" );
		jbtn.setActionCommand( ACTION_OK );
		jbtn.addActionListener( this );
		getRootPane().setDefaultButton(jbtn);
		jbtn.setEnabled( ! readonly );
		buttonPanel.add( jbtn );

		buttonPanel.add( Box.createHorizontalGlue() );

		jbtn = new JButton( "Cancel" );
		jbtn.setActionCommand( ACTION_CANCEL );
		jbtn.addActionListener( this );
		jbtn.setMnemonic( 'C' );
		buttonPanel.add( jbtn );

		buttonPanel.add( Box.createHorizontalGlue() );

		// With OK disabled, Enter triggers Cancel instead.
		if ( readonly )
			getRootPane().setDefaultButton(jbtn);

		availHitOnList = new JList( new DefaultListModel() );
		hitOnList = new JList( new DefaultListModel() );
		availHitOnList.setEnabled( ! readonly );
		hitOnList.setEnabled( ! readonly );

		JPanel innerBtnPanel = new JPanel();
		innerBtnPanel.setLayout( new BoxLayout(innerBtnPanel,BoxLayout.Y_AXIS) );

		JButton	btn = new JButton( "Add >>" );
		innerBtnPanel.add( btn );
		btn.setActionCommand( ACTION_ADD );
		btn.addActionListener( this );
		btn.setEnabled( ! readonly );

		btn = new JButton( "<< Remove" );
		btn.setActionCommand( ACTION_REMOVE );
		btn.addActionListener( this );
		innerBtnPanel.add( btn );
		btn.setEnabled( ! readonly );

		JPanel panel = new JPanel( new BorderLayout() );
		panel.add( new JLabel( "Available Hit On" ), BorderLayout.NORTH );
		panel.add( new JScrollPane( availHitOnList ), BorderLayout.CENTER );
		listPanel.add( panel );

		listPanel.add( innerBtnPanel );

		panel = new JPanel( new BorderLayout() );
		panel.add( new JLabel( "Is Hit On" ), BorderLayout.NORTH );
		panel.add( new JScrollPane( hitOnList ), BorderLayout.CENTER );
		listPanel.add( panel );

		// The available list is filled first; fillType leaves out the names already in hitOn, so
		// no name appears in both lists.
		fillType(availHitOnList);

		if ( hitOn != null )
		{
			for ( int i=0 ; i<hitOn.length ; i++ )
			{
				addType(hitOnList,SSD.getHitTypeName( hitOn[i] ));
			}
		}

		outerPanel.add( buttonPanel, BorderLayout.SOUTH );

		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( outerPanel, BorderLayout.CENTER );
	}

	/**
	 * Loads every hit name except those in hitOn, in ascending order, by inserting each name
	 * before the first entry that sorts after it.
	 */
	protected void fillType( JList box )
	{
		Vector vec = SSD.getHitNames();
		DefaultListModel model = (DefaultListModel) box.getModel();
		
		if ( vec == null || vec.size() == 0 )
			return;

		int i;

		if ( hitOn != null )
		{
			for ( i=0 ; i<hitOn.length ; i++ )
			{
				vec.removeElement( SSD.getHitTypeName( hitOn[i] ) );
			}
		}

		// Nothing is left to show when every hit type is already chosen.
		if ( vec.size() == 0 )
			return;

		model.addElement( vec.elementAt(0) );

		for ( i=1 ; i<vec.size() ; i++ )
		{
			String name = (String)vec.elementAt(i);

			int j;

			for ( j=0 ; j<model.getSize() ; j++ )
			{
				String existing = (String)model.get(j);
				if ( name.compareTo(existing) < 0 )
				{
					model.insertElementAt( name, j );
					break;
				}
			}

			if ( j >= model.getSize() )
				model.addElement( name );
		}
	}

	/**
	 * Inserts one name at its sorted place by String.compareTo; with entries "A" and "C", adding
	 * "B" stops at index 1, and a name that sorts after every entry is appended.
	 */
	protected void addType( JList box, String type )
	{
		DefaultListModel model = (DefaultListModel) box.getModel();
		int j;

		for ( j=0 ; j<model.getSize() ; j++ )
		{
			String existing = (String)model.get(j);
			if ( type.compareTo(existing) < 0 )
			{
				model.insertElementAt( type, j );
				break;
			}
		}

		if ( j >= model.getSize() )
			model.addElement( type );
	}

	public void actionPerformed( ActionEvent e )
	{
		// Moves each selected available name to its sorted place in the chosen list and removes it
		// from the available list.
		if ( ACTION_ADD.equals(e.getActionCommand()) )
		{
			Object[] values = availHitOnList.getSelectedValues();
			DefaultListModel model = (DefaultListModel) availHitOnList.getModel();

			if ( values == null || values.length == 0 )
				return;

			for ( int i=0 ; i<values.length ; i++ )
			{
				addType(hitOnList,(String)values[i]);
				model.removeElement(values[i]);
			}
		}
		else if ( ACTION_REMOVE.equals(e.getActionCommand()) )
		{
			// The reverse of add: selected chosen names go back to the available list.
			Object[] values = hitOnList.getSelectedValues();
			DefaultListModel model = (DefaultListModel) hitOnList.getModel();

			if ( values == null || values.length == 0 )
				return;

			for ( int i=0 ; i<values.length ; i++ )
			{
				addType(availHitOnList,(String)values[i]);
				model.removeElement(values[i]);
			}
		}
		else if ( e.getActionCommand().equals(ACTION_CANCEL) )
		{
			// Leaves wasCancelled true, so callers ignore getHitTypes.
			dispose();
		}
		else if ( e.getActionCommand().equals(ACTION_OK) )
		{
			wasCancelled = false;
			dispose();
		}
	}
}
