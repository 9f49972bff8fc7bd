/*
 * Finds board locations where pieces of different races or different owners sit together, and
 * writes a text report of them. The form is loaded from a resource and its controls are looked up
 * by name. Every control's actions go to DlgUtils.invokeHandler, and the on-prefixed methods carry
 * the names of those controls. Pressing Run groups the controller's pieces by location, keeps the
 * locations whose pieces disagree on the chosen basis, and appends one line per location to the
 * text area. The controller must stay set until the owning frame calls nullify on close.
 */
package gub.plugins.game.sfb_campaign;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import pd.foam.FoamLoader;
import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.SortUtil;

public class ConflictReportPanel extends JPanel implements ActionListener
{
	public ConflictReportPanel(GameController gc)
	{
		this.gc = gc;
		init();
	}

	protected void init()
	{
		JPanel panel = FoamLoader.loadResource("forms/sfb_campaign/ConflictReport.gui_xml");
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		btnRun = (JButton)DialogResource.getComponentByName(panel, "btnRun");
		copyToClipboard = (JButton)DialogResource.getComponentByName(panel, "copyToClipboard");
		btnClose = (JButton)DialogResource.getComponentByName(panel, "btnClose");
		reportLocation = (JCheckBox)DialogResource.getComponentByName(panel, "reportLocation");
		reportUnits = (JCheckBox)DialogResource.getComponentByName(panel, "reportUnits");
		reportPlayer = (JCheckBox)DialogResource.getComponentByName(panel, "reportPlayer");
		reportRace = (JCheckBox)DialogResource.getComponentByName(panel, "reportRace");
		conflictBasedOn = (JComboBox)DialogResource.getComponentByName(panel, "conflictBasedOn");
		report = (JTextArea)DialogResource.getComponentByName(panel, "report");
		
		// Race is the first entry, so it is the default conflict basis. Location, race and units
		// are reported by default, and player is not.
		conflictBasedOn.setModel(new DefaultComboBoxModel(basedOn));
		reportLocation.setSelected(true);
		reportRace.setSelected(true);
		reportUnits.setSelected(true);
		
		btnRun.addActionListener(this);
		copyToClipboard.addActionListener(this);
		btnClose.addActionListener(this);
		reportLocation.addActionListener(this);
		reportUnits.addActionListener(this);
		reportPlayer.addActionListener(this);
		reportRace.addActionListener(this);
	}

	public JButton getCloseButton()
	{
		return btnClose;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		DlgUtils.invokeHandler(this, e);
	}

	public void onbtnRun()
	{
		Vector gps = gc.getGamePieces(true);
		// Maps each board location to the list of pieces on it, in the order the controller
		// returned them.
		HashMap locations = new HashMap();
		if (gps.size() == 0)
		{
			report.setText("No Pieces To Process.");
			return;
		}
		report.setText("");

		for (int i = 0; i < gps.size(); i++)
		{
			GamePiece gp = (GamePiece) gps.elementAt(i);
			if (!locations.containsKey(gp.getBoardLocation()))
				locations.put(gp.getBoardLocation(), new ArrayList());
			ArrayList list = (ArrayList) locations.get(gp.getBoardLocation());
			list.add(gp);
		}
		Iterator iter = locations.keySet().iterator();
		ArrayList conflictLocations = new ArrayList();
		while (iter.hasNext())
		{
			Object key = iter.next();
			ArrayList list = (ArrayList) locations.get(key);
			boolean addToList = false;
			// A lone piece cannot conflict. Otherwise each piece is compared with the first one on
			// the chosen basis, and the first mismatch flags the location; for example, races X,
			// X, Y flag it at the third piece. Every piece on a shared location is cast to
			// UnitGamePiece.
			if (list.size() == 1)
				continue;
			UnitGamePiece basePiece = (UnitGamePiece) list.get(0);
			for (int i = 1; i < list.size(); i++)
			{
				UnitGamePiece curPiece = (UnitGamePiece) list.get(i);
				if ("Race".equals(conflictBasedOn.getSelectedItem()))
				{
					if (!basePiece.getRace().equals(curPiece.getRace()))
					{
						addToList = true;
						break;
					}
				}
				else
				{
					if (!basePiece.getOwner().equals(curPiece.getOwner()))
					{
						addToList = true;
						break;
					}
				}
			}
			if (addToList)
				conflictLocations.add(key);
		}
		if (conflictLocations.size() == 0)
		{
			report.setText("No Conflicts.");
			return;
		}
		report.setText("Conflicts:\n");
		// The locations are sorted, so the report lists them in sorted order rather than HashMap
		// order.
		SortUtil.bubbleSort(conflictLocations, SortUtil.comparableCompare);
		for (int i = 0; i < conflictLocations.size(); i++ )
		{
			String loc = gc.getGameBoard().getMap().formatBoardLocation((BoardLocation)conflictLocations.get(i));
			ArrayList list = (ArrayList) locations.get(conflictLocations.get(i));
			TreeMap breakDown = new TreeMap();

			if (reportLocation.isSelected())
			{
				try
				{
					report.getDocument().insertString(report.getDocument().getLength(), loc + " : ", null);
				}
				catch (Throwable _t)
				{
				}
			}
			
			for (int j = 0; j < list.size(); j++)
			{
				UnitGamePiece curPiece = (UnitGamePiece) list.get(j);

				// The group key joins the ticked fields. Owner and race together give "owner -
				// race", either one alone gives that value, and neither gives the empty string,
				// which puts every piece at the location into one group. The TreeMap prints the
				// groups sorted by key.
				String key = null;
				if (reportPlayer.isSelected())
					key = curPiece.getOwner();
				if (reportRace.isSelected())
				{
					if (key == null)
						key = curPiece.getRace();
					else
						key = key + " - "+curPiece.getRace();
				}
				if (key == null)
					key = "";
					
				if (!breakDown.containsKey(key))
					breakDown.put(key, new ArrayList());
				ArrayList matchList = (ArrayList) breakDown.get(key);
				matchList.add(curPiece);
			}

			iter = breakDown.keySet().iterator();
			while (iter.hasNext())
			{
				String key = (String) iter.next();
				// With units ticked, a group prints as the key followed by its labels in
				// parentheses, or just the labels when the key is empty. Without units, only the
				// key and a space are printed. For example, owner P and race R with units u1 and
				// u2 give "P - R (u1,u2) ".
				if (reportUnits.isSelected())
				{
					ArrayList matchList = (ArrayList) breakDown.get(key);
					if (!"".equals(key))
					{
						try
						{
							report.getDocument().insertString(report.getDocument().getLength(), key+" (", null);
						}
						catch (Throwable t)
						{
						}
					}

					for (int j = 0; j < matchList.size(); j++)
					{
						GamePiece gp = (GamePiece) matchList.get(j);
						if (j > 0)
						{
							try
							{
								report.getDocument().insertString(report.getDocument().getLength(), ",", null);
							}
							catch (Throwable t)
							{
							}
						}
						try
						{
							report.getDocument().insertString(report.getDocument().getLength(), gp.getLabel(), null);
						}
						catch (Throwable t)
						{
						}
					}
					if (!"".equals(key))
					{
						try
						{
							report.getDocument().insertString(report.getDocument().getLength(), ") ", null);
						}
						catch (Throwable t)
						{
						}
					}
				}
				else
				{
					try
					{
						report.getDocument().insertString(report.getDocument().getLength(), key+" ", null);
					}
					catch (Throwable t)
					{
					}
				}
			}
			try
			{
				report.getDocument().insertString(report.getDocument().getLength(), "\n", null);
			}
			catch (Throwable t)
			{
			}
		}
	}

	/**
	 * Selects all of the report text and copies it to the system clipboard through the text area's
	 * standard copy.
	 */
	public void oncopyToClipboard()
	{
		report.selectAll();
		report.copy();
	}

	/**
	 * These handlers are empty because their controls need no work here. Closing is done by the
	 * frame's own listener on the Close button.
	 */
	public void onbtnClose()
	{
	}

	public void onreportLocation()
	{
	}

	public void onreportUnits()
	{
	}

	public void onreportPlayer()
	{
	}

	public void onreportRace()
	{
	}

	/**
	 * Drops the controller reference; Run must not be pressed after this.
	 */
	public void nullify()
	{
		gc = null;
	}

	// Controls
	private JButton btnRun;

	private JButton copyToClipboard;

	private JButton btnClose;

	private JCheckBox reportLocation;

	private JCheckBox reportUnits;

	private JCheckBox reportPlayer;

	private JCheckBox reportRace;

	private JComboBox conflictBasedOn;
	private JTextArea report;

	protected static String[] basedOn = {"Race","Player"};

	GameController gc;
}
