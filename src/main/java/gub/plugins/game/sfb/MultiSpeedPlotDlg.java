/*
 * Shows one speed-plot editor tab per moving piece and keeps a user list of saved quick plots in
 * user properties. init reads the quick plots into list, builds the combo, adds one SpeedPlotPanel
 * per attribute in attribs order, sizes the dialog and shows it. On OK each tab's plot and impulse
 * flag go back to the attribute at the same index. OK and Cancel both save the quick plots and
 * window bounds, dispose, and only then notify the listener. itemStateChanged edits list, and
 * saveQuickPlots persists it.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.board.GameBoard;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class MultiSpeedPlotDlg extends JDialog 
		  implements ActionListener, ItemListener
{
   static final String ACTION_SELECT_CELL="SELECT_CELL";
	JTabbedPane		tab;
	/**
	 * Each element is cast to SFBMovingGamePieceAttributes, and element i is edited by tab i, so
	 * the order must not change while the dialog is open.
	 */
	Vector			attribs;
	GameBoard		board;
	boolean			readonly;
	NotifyChange	changeListener;
	JComboBox		quickPlots;
	JPanel			topPanel;
	/**
	 * Layout: index 0 is a blank entry, 1 to size-3 are quick plots, size-2 is "Add Current Plot"
	 * and size-1 is "Delete...".
	 */
	Vector			list;
		
	
	/**
	 * Both callbacks run after dispose, so the dialog is already closed when the listener reacts.
	 */
	public interface NotifyChange
	{
		public void okPressed();
		public void cancelPressed();
	}
	
	
	public MultiSpeedPlotDlg(Frame frame, String title, boolean modal, GameBoard board, Vector attribs, NotifyChange chgListener, String initialTab)
	{
		this(frame, title, modal, false, board, attribs, chgListener, initialTab);
	}
	
	public MultiSpeedPlotDlg(Frame frame, String title, boolean modal, 
			boolean readonly, GameBoard board, Vector attribs, 
			NotifyChange chgListener, String initialTab)
	{
		super(frame, title, modal);
		this.attribs = attribs;
		this.readonly = readonly;
		this.board = board;
		changeListener = chgListener;
		init(initialTab);
	}
	
	protected void init(String initialTab)
	{
		int selectedTab = 0;
		tab = new JTabbedPane();
		topPanel = new JPanel(new BorderLayout());
		// Only this many numbered quickPlot keys are read, so stored keys past the count are
		// ignored.
		int numOfQuickPlots = GUB.getUserInfoPropInt("SFB:numOfQuickPlots",0);
		list = new Vector();
		list.add("");
		for (int i=0;i<numOfQuickPlots;i++)
		{
			String plot = GUB.getUserInfoProp("SFB:quickPlot"+i,"");
			list.add(plot);
		}
		list.add("Add Current Plot");
		list.add("Delete...");
		quickPlots = new JComboBox(list);
		quickPlots.addItemListener(this);
		topPanel.add(quickPlots,BorderLayout.EAST);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topPanel,"North");
		getContentPane().add(tab,"Center");
		getContentPane().add(UIUtil.getOkCancelButtons(this,this),"South");
		for (int i=0;i<attribs.size();i++)
		{
			SFBMovingGamePieceAttributes gp = (SFBMovingGamePieceAttributes)attribs.elementAt(i);
			SpeedPlotPanel plotPanel = new SpeedPlotPanel(gp.getSpeedPlot(),
					( (readonly) ? 33 : 0), 
					gp.getMovementCost(), gp.getUseImpulse());
			tab.addTab(gp.getLabel(),plotPanel);
			if(initialTab!=null && initialTab.equals(gp.getLabel()))
			{
				selectedTab = i;
			}
			plotPanel = null;
		}
		// selectedTab keeps 0 when no label matches initialTab, so the first tab is shown.
		if(selectedTab>=0)
		{
		    tab.setSelectedIndex(selectedTab);
		}
		pack();
        // Saved bounds from an earlier close are reused; with none, the packed size is widened by
        // half, e.g. 400x300 becomes 600x300, and centred.
        Rectangle rect = board.getWindowPosition("SFB:MultiSpeedPlotDlg");
        if (rect==null)
        {
        	Dimension dim = this.getSize();
        	this.setSize(dim.width*3/2, dim.height);
        	UIUtils.centerDialog(this);
        } else
        {
            this.setBounds(rect);
        }
		// Called last so every component exists before showing; if the dialog is modal this call
		// blocks until it is dismissed.
		setVisible(true);
			
	}

	public void actionPerformed(ActionEvent e)
	{
		// Runs for both buttons, so quick plots added or deleted are kept even when the edits are
		// cancelled.
		saveQuickPlots();
		if (e.getActionCommand().equals( "OK" ) )
		{
			for(int i=0;i<attribs.size();i++)
			{
				// Tab i is taken as the panel for attribute i, which holds because init added the
				// tabs in attribs order.
				SpeedPlotPanel spPlot = (SpeedPlotPanel)tab.getComponentAt(i);
				SFBMovingGamePieceAttributes gp = (SFBMovingGamePieceAttributes)attribs.elementAt(i);
				System.out.println("Speed Plot = "+spPlot.getSpeedPlot());
				gp.setSpeedPlot(spPlot.getSpeedPlot());
				gp.setUseImpulse(spPlot.useImpulseForMovement());
			}
            board.setWindowPosition("SFB:MultiSpeedPlotDlg",getBounds());
			dispose();
			if (changeListener!=null)
			{
				changeListener.okPressed();
			}
		} else
		if (e.getActionCommand().equals( "CANCEL" ) )
		{
			saveQuickPlots();
            board.setWindowPosition("SFB:MultiSpeedPlotDlg",getBounds());
			dispose();
			if (changeListener!=null)
			{
				changeListener.cancelPressed();
			}
		}
	}

	protected void saveQuickPlots()
	{
		// The blank entry and the two action entries are left out: with ["", "a", "b", add,
		// delete] the count is 2, quickPlot0 is "a" and quickPlot1 is "b".
		GUB.setUserInfoProp("SFB:numOfQuickPlots",list.size()-3);
		for(int i=0;i<list.size()-3;i++)
		{
			GUB.setUserInfoProp("SFB:quickPlot"+i, (String)list.get(i+1));
		}
	}

	/**
	 * Blocks re-entry, since setSelectedIndex below fires further item events that would otherwise
	 * run this handler again.
	 */
	boolean processing=false;
	
	public void itemStateChanged(ItemEvent e)
	{
		// The finally block resets processing on every return, including the early ones.
		int result = quickPlots.getSelectedIndex();
		if(processing) return;
		try
		{
			processing = true;
			if (result == 0) return;
			else
			if (result==list.size()-2)
			{
				SpeedPlotPanel spPlot = (SpeedPlotPanel)tab.getComponentAt(tab.getSelectedIndex());
				// Inserting at the "Add Current Plot" index puts the current tab's plot last among
				// the quick plots and moves the action entries down by one.
				list.add(result,spPlot.getSpeedPlot());
				quickPlots.setSelectedIndex(result);
				topPanel.invalidate();
				return;
			} else
			if (result!=list.size()-1)
			{
				SpeedPlotPanel spPlot = (SpeedPlotPanel)tab.getComponentAt(tab.getSelectedIndex());
				// Any quick-plot entry replaces the plot in the selected tab.
				spPlot.setSpeedPlot((String)quickPlots.getSelectedItem());
				return;
			}
			ArrayList selects = new ArrayList();
			for(int i=0;i<list.size()-3;i++)
			{
				selects.add(list.get(i+1));
			}
			// With no saved plots there is nothing to offer, so no dialog opens.
			if (selects.size()==0) return;
			String delPlot = (String)JOptionPane.showInputDialog(this,"Select Plot","Delete Quick Plot",
			JOptionPane.PLAIN_MESSAGE,null,selects.toArray(new String[0]),selects.get(0));
			if (delPlot!=null)
			{
				for(int i=0;i<list.size();i++)
				{
					if(delPlot.equals(list.get(i)))
					{
						// The blank entry is selected before the removal so the removed entry is
						// not the current selection; only the first entry equal to the chosen text
						// is removed.
						quickPlots.setSelectedIndex(0);
						list.remove(i);
						return;
					}
				}
			}
		} finally
		{
			processing = false;
		}
	}

	
	
}
