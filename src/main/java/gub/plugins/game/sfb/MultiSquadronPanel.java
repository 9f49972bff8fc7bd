/*
 * Groups shuttle pieces into one tab per squadron, each holding a FighterSquadronPanel. Pieces of
 * other types are ignored by every method. The tab at index i and squadrons.get(i) belong to the
 * same squadron; addSquadron appends both and removePiece drops both at the same index. Lookups go
 * by tab title for placement and by piece id for removal and update, so a piece whose squadron
 * name changed can still be found in its old squadron. When the panel shows own ships, a button
 * opens ChangeFighterSquadronDlg with the ids of every fighter shown.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class MultiSquadronPanel extends JPanel implements MultiPiecePanel, ActionListener
{
   static final String CHANGE_SQUADRON="CHANGE_SQUADRON";
	SFBPlugin plugin;
	/**
	 * Tab titles are squadron names and are used as the lookup key.
	 */
	JTabbedPane		tabs;
	// list of squadron panels
	ArrayList		squadrons = new ArrayList();
	boolean			ownShips;
	
	public MultiSquadronPanel(SFBPlugin plugin, boolean ownShips)
	{
		super();
		this.plugin = plugin;
		this.ownShips = ownShips;
		tabs = new JTabbedPane();
		setLayout(new BorderLayout());
		// Only own ships get the button that opens the squadron and damage dialog.
		if (ownShips)
		{
			JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JButton btn = new JButton("Change Squadron/Damage");
			btn.setActionCommand(CHANGE_SQUADRON);
			btn.setMnemonic('C');
			btn.addActionListener(this);
			btnPanel.add(btn);
			add(btnPanel,BorderLayout.NORTH);
		}
		add(tabs,BorderLayout.CENTER);
	}

	/**
	 * This method is called to add a piece if it matches the piece type of the panel...
	 * 
	 * @param attribs : the attribute of the piece to display...
	 */
	public void addPiece(GamePieceAttributes attribs)
	{
		if (!(attribs instanceof SFBShuttleGamePieceAttributes) ) return;
		String squadronName = ((SFBShuttleGamePieceAttributes)attribs).getSquadronName();
		// An unknown squadron name creates a new tab; a known one adds the fighter to that
		// squadron.
		int i = getSquadronTab(squadronName);
		if (i<0)
		{
			addSquadron(attribs);
		} else
		{
			FighterSquadronPanel panel = (FighterSquadronPanel)squadrons.get(i);
			panel.addFighter((SFBShuttleGamePieceAttributes)attribs);
		}
	}
	
	protected void addSquadron(GamePieceAttributes attribs)
	{
		if (!(attribs instanceof SFBShuttleGamePieceAttributes) ) return;
		String squadronName = ((SFBShuttleGamePieceAttributes)attribs).getSquadronName();
		FighterSquadronPanel panel = new FighterSquadronPanel(squadronName, ownShips);
		tabs.addTab(squadronName, new JScrollPane(panel));
		panel.addFighter((SFBShuttleGamePieceAttributes)attribs);			
		squadrons.add(panel);
	}

	protected int getSquadronTab(String squadronName)
	{
		for (int i=0;i<tabs.getTabCount();i++)
		{
			String tabName = tabs.getTitleAt(i);
			if (squadronName.equals(tabName)) return i;
		}
		return -1;
	}
	
	/**
	 * Returns the number of attribute-panes contained within this multi-panel
	 */
	public int getNumOfPieces()
	{
		// Counts squadrons, not fighters.
		return tabs.getTabCount();
	}

	/**
	 * This method is called to delete a piece from the panel...
	 * 
	 * @param attribs
	 */
	public void removePiece(GamePieceAttributes attribs)
	{
		if (!(attribs instanceof SFBShuttleGamePieceAttributes) ) return;
		((SFBShuttleGamePieceAttributes)attribs).getSquadronName();
		// Found by id, not by the name in attribs, so a piece whose squadron name changed is still
		// removed from its old squadron.
		FighterSquadronPanel panel = getSquadronPanel(attribs.getID());
		if (panel != null)
		{
			panel.removeFighter((SFBShuttleGamePieceAttributes)attribs);
			// A squadron left empty loses its tab and its list entry together, keeping the two
			// indexes aligned.
			if (panel.getNumOfFighters()==0)
			{
				int i = getSquadronTab(panel.getSquadronName());
				if (i>=0)
				{
					tabs.removeTabAt(i);
					squadrons.remove(i);
				}
			}
		}
	}

	public void renamePiece(String oldName, String newName)
	{
		for(int i=0;i<squadrons.size();i++)
		{
			FighterSquadronPanel panel = (FighterSquadronPanel)squadrons.get(i);
			// Stops at the first squadron that reports the rename.
			if (panel.renameFighterName(oldName,newName)) return;
		}
	}
	
	/**
	 * This method is called to select a game piece
	 * 
	 * @param attribs
	 */
	public void selectPiece(GamePieceAttributes attribs)
	{
		if (!(attribs instanceof SFBShuttleGamePieceAttributes)) return;
		String squadronName = ((SFBShuttleGamePieceAttributes)attribs).getSquadronName();
		int i = getSquadronTab(squadronName);
		if (i<0) return;
		tabs.setSelectedIndex(i);
	}
	
    /**
     * Returns true only when the piece was in no squadron and was added; an update in place or a
     * move returns false.
     */
    public boolean updatePiece(GamePieceAttributes attribs)
    {
    	if (!(attribs instanceof SFBShuttleGamePieceAttributes)) return false;
		String squadronName = ((SFBShuttleGamePieceAttributes)attribs).getSquadronName();
		FighterSquadronPanel panel = getSquadronPanel(attribs.getID());
		if (panel!=null)
		{
			if (panel.getSquadronName().equals(squadronName))
			{
				panel.updateFighterAttributes((SFBShuttleGamePieceAttributes)attribs);
				panel.repaint();
			} else
			{
				// The squadron name changed, so the fighter leaves the old squadron, possibly
				// removing its tab, and joins the tab for its new name.
				removePiece(attribs);
				addPiece(attribs);
			}
			return false;
		}
		addPiece(attribs);
		return true;
    }
    
    protected FighterSquadronPanel getSquadronPanel(String id)
    {
    	for (int i=0;i<squadrons.size();i++)
		{
			FighterSquadronPanel panel = (FighterSquadronPanel)squadrons.get(i);
			if (panel.isPartOfSquadron(id)) return panel;
		}
    	return null;
    }

	public void actionPerformed(ActionEvent e)
	{
		if (CHANGE_SQUADRON.equals(e.getActionCommand()))
		{
			// Gathers the fighter ids of all squadrons so the dialog can reassign any of them.
			ArrayList ids = new ArrayList();
			for (int i=0;i<tabs.getTabCount();i++)
			{
				FighterSquadronPanel panel = (FighterSquadronPanel)squadrons.get(i);
				if (panel==null) return;
				ids.addAll(panel.getFighterIds());
			}
			new ChangeFighterSquadronDlg(Util.getFirstFrame(this),
				plugin.getGameController(),
				ids);
		}
	}
	
	
}
