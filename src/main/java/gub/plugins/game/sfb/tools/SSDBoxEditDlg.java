/*
 * Modal dialog that edits the designator, firing arc, kind, section and hit-on types of one or
 * more SSD.Box objects at once. Its fields start from the first box in the array, and OK writes
 * the same values into every box after validation. The kind list is filled from SSD kind names,
 * narrowed by the category of the box filter. Choosing another kind resets the hit-on types to
 * that kind's defaults, while the Hit On button opens SSDBoxHitOnDlg to edit them by hand.
 * wasCancelled and wasDeleted report the outcome once the constructor returns.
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.sgbeal.ui.UIUtils;

public class SSDBoxEditDlg extends JDialog implements ActionListener, ItemListener
{
	static final String	ACTION_HIT_ON				=	"ACTION_HIT_ON";
	static final String ACTION_DELETE				= 	"ACTION_DELETE";
	static final String ACTION_CANCEL 				= 	"ACTION_CANCEL";
	static final String ACTION_OK 					= 	"ACTION_OK";

	/**
	 * Section choices: the empty entry stands for section -1 and Core for 0, so a combo index is
	 * one more than the section number.
	 */
	static final String[] sections = new String[] {"","Core","1","2","3","4","5","6"};

	JTextField 		desig;
	JTextField		firingArc;
	JComboBox		kind;
    JComboBox       section;
	/**
	 * Stays true unless OK succeeds, so closing the window counts as a cancel.
	 */
	boolean wasCancelled = true;
	boolean wasDeleted;

	SSD.Box	box;
	SSD.Box[] boxes;
	/**
	 * Working copy of the hit-on types, written to the boxes only on OK.
	 */
	int[] hitOn;


    public SSDBoxEditDlg(JFrame parent, SSD.Box[] boxes, SSDDefinitionTool.BoxFilter filter )
	{
		super( parent, "Edit Box", true );

        this.boxes = boxes;
		// Only the first box seeds the fields; the other boxes receive these values on OK.
		box = boxes[0];
        hitOn = box.getPossibleHits();

		init(filter);

		pack();
		UIUtils.centerDialog(this);
		// Blocks until dispose, because the dialog is modal.
		show();
	}

	/**
	 * Returns a row with the label to the left of the component; with a null label the component
	 * sits alone at the west edge.
	 */
	protected JPanel addField( String label, JComponent comp )
	{
		JPanel panel = new JPanel();
		
		if ( label == null )
		{
			panel.setLayout( new BorderLayout() );
			panel.add( comp, BorderLayout.WEST );
		}
		else
		{
			panel.setLayout( new BoxLayout(panel,BoxLayout.X_AXIS) );
			panel.add( new JLabel( label ) );
			panel.add( comp );
		}

		return panel;
	}

	public int getSection()
	{
		// Maps the combo index back to a section number: index 0 gives -1, Core gives 0, and the
		// entry "3" gives 3.
		return section.getSelectedIndex() - 1;
	}
	
	public String getDesignator()
	{
		return desig.getText();
	}

	public int getFiringArc()
	{
		// Case and surrounding spaces are removed before SSD converts the arc text.
		String arc = firingArc.getText().trim().toUpperCase();

		return SSD.convertStringToFiringArc( arc );
	}

	public int getBoxType()
	{
		Integer intValue = SSD.getKindInt( (String)kind.getSelectedItem() );

		if ( intValue != null )
			return intValue.intValue();	
		
		// A kind name that SSD does not recognise gives 0.
		return 0;
	}

	public int[] getHitTypes()
	{
		return hitOn;
	}

	public boolean wasCancelled()
	{
		return wasCancelled;
	}
	
	public boolean wasDeleted()
	{
		return wasDeleted;
	}

	/**
	 * Returns false after telling the user what is missing, which keeps the dialog open.
	 */
	protected boolean validated()
	{
		int boxType = getBoxType();

		// These kinds of box need a numeric designator
		if ( boxType == 26 ||
			 boxType == 22 ||
			 boxType == 3 ||
			 boxType == 4 )
		{
			if ( getDesignator().length() == 0 )
			{
				JOptionPane.showMessageDialog( this, "Please specify a numeric designator for the " + (String)kind.getSelectedItem() + " hit" );
				return false;
			}
			
			// The designator is not trimmed, so " 5" fails the check while "5" passes.
			try
			{
				Integer.valueOf( getDesignator() ).intValue();
			}
			catch( Throwable e )
			{
				JOptionPane.showMessageDialog( this, "Please specify a numeric designator for the " + (String)kind.getSelectedItem() + " hit" );
				return false;
			}
		}

		return true;
	}

	protected void init( SSDDefinitionTool.BoxFilter filter )
	{
		JPanel fieldPanel = new JPanel();
		JPanel outerPanel = new JPanel();
		JPanel buttonPanel = new JPanel();

		outerPanel.setLayout( new BorderLayout() );

		desig = new JTextField( box.getDesignation() );
        
		firingArc = new JTextField( SSD.getFiringArcString(box.getFiringArc()) );
		kind = new JComboBox();
        section = new JComboBox(sections);
		section.setSelectedIndex(0);
        // Sections below -1 keep the blank entry; section 2, for example, selects index 3, the
        // entry "2".
        if(box.getSection()>=-1)
        {
            section.setSelectedIndex(box.getSection() + 1);
        }

		// Selects the arc text so typing replaces it.
		firingArc.selectAll();
		
		fillKind( kind, filter );

		fieldPanel.setLayout( new BoxLayout(fieldPanel,BoxLayout.Y_AXIS) );
		fieldPanel.add( addField( "Designator (A,B,C or 1,2,3) : ", desig ) );
		fieldPanel.add( addField( "Firing Arc (FA+R, FX, RX, etc.) : ", firingArc ) );
		fieldPanel.add( addField( "Kind Of Box: ", kind ) );
		fieldPanel.add( addField( "Section: ", section ) );

		outerPanel.add( fieldPanel, BorderLayout.CENTER);

		// The box's own kind is selected before the listener is added, so this first selection
		// does not replace the box's hit-on types with defaults.
		kind.setSelectedItem( box.getKindName() );

		kind.addItemListener( this );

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
		buttonPanel.add( jbtn );

		buttonPanel.add( Box.createHorizontalGlue() );

		jbtn = new JButton( "Cancel" );
		jbtn.setActionCommand( ACTION_CANCEL );
		jbtn.addActionListener( this );
		jbtn.setMnemonic( 'C' );
		buttonPanel.add( jbtn );

		buttonPanel.add( Box.createHorizontalGlue() );

		jbtn = new JButton( "Hit On" );
		jbtn.setActionCommand( ACTION_HIT_ON );
		jbtn.addActionListener( this );
		jbtn.setMnemonic( 'H' );
		buttonPanel.add( jbtn );

		buttonPanel.add( Box.createHorizontalGlue() );

		outerPanel.add( buttonPanel, BorderLayout.SOUTH );

		getContentPane().setLayout( new BorderLayout() );

		getContentPane().add( outerPanel, BorderLayout.CENTER );
	}

	/**
	 * Fills the combo with kind names in ascending String.compareTo order. When the filter gives a
	 * name list, only names in that list are added. The first accepted name is added directly and
	 * the index moves past it. Each later name is inserted before the first entry that sorts after
	 * it. If the filter matches nothing, the combo stays empty.
	 */
	protected void fillKind( JComboBox box, SSDDefinitionTool.BoxFilter filter )
	{
		Vector vec = SSD.getKindNames( (short) 1 );
		
		if ( vec == null || vec.size() == 0 )
			return;

		int i;
        int j;

		List<String> boxFilter= SSD.getBoxNamesInCategory(filter.getBoxes()); 
		
		if ( boxFilter != null )
		{
			for ( i=0 ; i<vec.size() ; i++ )
			{	
				if( boxFilter.contains(vec.get(i)) )
				{
					box.addItem( vec.elementAt(i) );
					// Steps past the seeded name so the sorting loop below does not add it a
					// second time.
					i++;
					break;
				}
			}
		}
		else
		{
		    box.addItem( vec.elementAt(0) );
            i=1;
		}
        for (; i < vec.size(); i++) {
            if(boxFilter == null || boxFilter.contains(vec.get(i))) {
                String name = (String) vec.elementAt(i);

                for (j = 0; j < box.getItemCount(); j++) {

                    String existing = (String) box.getItemAt(j);
                    if (name.compareTo(existing) < 0) {

                        box.insertItemAt(name, j);
                        break;
                    }
                }
                if (j >= box.getItemCount())
                    box.addItem(name);
            }
        }
	}

	public int[] getDefaultHitTypes()
	{
		int[] hits = SSD.getDefaultHits( getBoxType() );

		return hits;
	}

	public void itemStateChanged( ItemEvent e )
	{
		// Only SELECTED events reset the types, because changing the selection also fires
		// DESELECTED for the old item. Picking a new kind discards any earlier Hit On edits.
		if ( e.getStateChange() == ItemEvent.SELECTED )
			hitOn = getDefaultHitTypes();
	}

	public void actionPerformed( ActionEvent e )
	{
		if ( e.getActionCommand().equals(ACTION_DELETE) )
		{
			wasDeleted = true;
			wasCancelled = false;
			dispose();
		}
		else if ( e.getActionCommand().equals(ACTION_HIT_ON) )
		{
			// Returns after the modal hit-on dialog closes; if that dialog was cancelled, hitOn
			// stays as it was.
			SSDBoxHitOnDlg dlg = new SSDBoxHitOnDlg( this, hitOn, false );

			if ( ! dlg.wasCancelled() )
				hitOn = dlg.getHitTypes();
		}
		else if ( e.getActionCommand().equals(ACTION_CANCEL) )
		{
			wasCancelled = true;	
			dispose();
		}
		else if ( e.getActionCommand().equals(ACTION_OK) )
		{
			if ( ! validated() )
				return;

			// Every box gets identical values, and the same hitOn array is passed to each.
			for(int i=0; i<boxes.length; ++i)
			{
				boxes[i].setKind(getBoxType());
				boxes[i].setFiringArc(getFiringArc());
				boxes[i].setDesignation(getDesignator());
				boxes[i].setPossibleHits(hitOn);
				boxes[i].setSection(getSection());
			}

			wasCancelled = false;	
			dispose();
		}
	}
}
