/*
 * Lists one squadron's fighters as a vertical stack of titled panels, one per fighter, each built
 * from that fighter's shuttle attributes. Two parallel lists hold each fighter's attributes and
 * its panel at the same index. Only these panels are added to this container, so that index is
 * also the panel's position on screen. Adding, removing and updating look fighters up by ID, and
 * renaming looks them up by panel name; each keeps the lists and the screen order in step. Edits
 * to a fighter's rack table fire change events on its attributes.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.plugins.game.sfb.expendable.ExpendableTable;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The fighters of one squadron, one under the other: each with its damage, mission and speed,
 * its SSD and the load of its racks. The loads of the player's own fighters can be changed here.
 */
public class FighterSquadronPanel extends JPanel
{
	String squadronName;
	/**
	 * Together with isLocal, decides whether the rack tables can be edited.
	 */
	boolean ownShips;
	/** The fighters' attributes, in step with the panels. */
	List fighters = new ArrayList();
	List panels = new ArrayList();

	public FighterSquadronPanel(String squadronName, boolean ownShips)
	{
		this.squadronName = squadronName;
		this.ownShips = ownShips;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public String getSquadronName()
	{
		return squadronName;
	}

	public int getNumOfFighters()
	{
		return fighters.size();
	}

	public List getFighterIds()
	{
		List ids = new ArrayList();
		for (int i = 0; i < fighters.size(); i++)
			ids.add(getFighter(i).getID());
		return ids;
	}

	SFBShuttleGamePieceAttributes getFighter(int i)
	{
		return (SFBShuttleGamePieceAttributes)fighters.get(i);
	}

	/**
	 * Linear scan that returns the first fighter with this ID, or -1 when none matches.
	 */
	int indexOf(String id)
	{
		for (int i = 0; i < fighters.size(); i++)
			if (getFighter(i).getID().equals(id))
				return i;
		return -1;
	}

	public boolean isPartOfSquadron(String id)
	{
		return indexOf(id) >= 0;
	}

	public void addFighter(SFBShuttleGamePieceAttributes attrs)
	{
		// A fighter whose ID is already listed is not added a second time; its panel is rebuilt in
		// place.
		if (isPartOfSquadron(attrs.getID()))
		{
			updateFighterAttributes(attrs);
			return;
		}
		JPanel panel = createFighterPanel(attrs);
		fighters.add(attrs);
		panels.add(panel);
		add(panel);
		revalidate();
	}

	public void removeFighter(SFBShuttleGamePieceAttributes attrs)
	{
		int i = indexOf(attrs.getID());
		if (i < 0)
			return;
		// The panel is removed from the container first, while index i still points at it in the
		// list.
		remove((Component)panels.get(i));
		fighters.remove(i);
		panels.remove(i);
		revalidate();
		repaint();
	}

	/** Shows the fighter's new state in place. */
	public void updateFighterAttributes(SFBShuttleGamePieceAttributes attrs)
	{
		int i = indexOf(attrs.getID());
		if (i < 0)
			return;
		JPanel panel = createFighterPanel(attrs);
		remove((Component)panels.get(i));
		// Inserting at i keeps the screen order equal to the list order; appending would move the
		// fighter to the bottom.
		add(panel, i);
		fighters.set(i, attrs);
		panels.set(i, panel);
		revalidate();
	}

	/** True if a fighter here was called oldName; its panel takes the new name. */
	public boolean renameFighterName(String oldName, String newName)
	{
		for (int i = 0; i < fighters.size(); i++)
		{
			// Matches against the name that createFighterPanel set from the label. Only the first
			// match is rebuilt, and the new panel takes its name from the stored attributes'
			// current label.
			if (oldName.equals(((JPanel)panels.get(i)).getName()))
			{
				updateFighterAttributes(getFighter(i));
				return true;
			}
		}
		return false;
	}

	protected JPanel createFighterPanel(final SFBShuttleGamePieceAttributes attrs)
	{
		JPanel panel = new JPanel(new BorderLayout());
		// The panel's name is the key that renameFighterName matches against.
		panel.setName(attrs.getLabel());
		panel.setBorder(BorderFactory.createTitledBorder(attrs.getLabel() + " (" + attrs.getShuttleType() + ")"));
		panel.add(new JLabel("Damage Taken: " + attrs.getDamageTaken() + "   Mission: " + attrs.getMission()
				+ "   Speed: " + attrs.getActualSpeed()), BorderLayout.NORTH);
		FighterSSD ssd = attrs.getFighterSSD();
		// A fighter without an SSD gets only its title and status line.
		if (ssd != null)
		{
			FighterLoadPanel load = new FighterLoadPanel((SFBPlugin)attrs.getGamePlugin(), attrs.getPluginDir(), !GUB.loadFilesAsResource(),
					ssd, attrs.getDroneRacks(), attrs.getPlasmaRacks(), attrs.getPlasmaLaunchers());
			ExpendableTable table = findTable(load);
			if (table != null)
			{
				// Example: in an own-ships panel, a fighter that is not local still gets a
				// read-only table.
				table.setEditable(ownShips && attrs.isLocal());
				table.getModel().addTableModelListener(new TableModelListener() {
					public void tableChanged(TableModelEvent e)
					{
						// Only the rack kinds the fighter actually has fire a change; null and
						// empty lists are skipped.
						if (attrs.getDroneRacks() != null && attrs.getDroneRacks().size() > 0)
							attrs.fireDroneRacksChange();
						if (attrs.getPlasmaRacks() != null && attrs.getPlasmaRacks().size() > 0)
							attrs.firePlasmaRacksChange();
						if (attrs.getPlasmaLaunchers() != null && attrs.getPlasmaLaunchers().size() > 0)
							attrs.firePlasmaLaunchersChange();
					}
				});
			}
			panel.add(load, BorderLayout.CENTER);
		}
		return panel;
	}

	/**
	 * Searches depth-first in component order and returns the first table found, or null.
	 */
	static ExpendableTable findTable(Container container)
	{
		Component[] comps = container.getComponents();
		for (int i = 0; i < comps.length; i++)
		{
			if (comps[i] instanceof ExpendableTable)
				return (ExpendableTable)comps[i];
			if (comps[i] instanceof Container)
			{
				ExpendableTable table = findTable((Container)comps[i]);
				if (table != null)
					return table;
			}
		}
		return null;
	}
}
