/*
 * Defines the Starmada game plugin, its game panel, the extra piece columns and the piece selector
 * dialog, and keeps a cached catalog of pieces read from the plugin library.
 * createLibraryPiecesList rebuilds the libraryPieces array only when the library's last-update
 * time differs from lastLibraryUpdate. Each find and get method calls it first, so callers see a
 * catalog that matches the library. A LibraryGamePiece maps its kind through userDefinedType to a
 * piece definition, creates the piece, and pushes its ship or fighter definition file and counter
 * file into the piece's attributes. The default ship counter image is loaded on first use and
 * shared statically.
 */
package gub.plugins.game.starmada_nova;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.gp.GamePiece;
import gub.gp.GamePieceInfo;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLibrary;
import gub.plugins.game.starmada_nova.gp.StarmadaFighterGamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaGenericUnit;
import gub.plugins.game.starmada_nova.gp.StarmadaMiscGamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.awt.Frame;
import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

public class StarmadaGamePlugin extends GamePlugin
{
	public static final String PLUGIN_ID = "StarmadaNova";
	public static final String GAME_PIECE_STYLE = "Game Piece Announcements";
	/**
	 * Filled on the first call to getDefaultShipCounterImage; if loading fails it stays null, so
	 * the next call tries again.
	 */
	protected static Image defaultShipImage;

	static public Image getDefaultShipCounterImage()
	{
		if (defaultShipImage == null)
		{
			try
			{
				// Any failure, errors included, is caught and printed, and the method then returns
				// null.
				defaultShipImage = Util.loadImage ("data/starmada_nova/images/genshpa.gif", true).getImage();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		return defaultShipImage;
	}	/*end getDefaultShipCounterImage*/

	
	public StarmadaGamePlugin()
	{
		setGameDefinition (new StarmadaGameDefinition());	
	}



	public String getShownEventKey()
	{
		return "1";
	}		
	public String getLockEventKey()
	{
		return "";
	}	
	
	public String getVersion()
	{
		return "1.0.1";
	}	
	
	public void plugin()
	{
	}

	
	public GamePanel createGamePanel (ChatFrame container, GamePanel.Configuration conf) 
	{
		return new StarmadaGamePanel (container, conf);
	}	
	
	public Vector getGamePieceDefBreakdown()
	{
		Vector vec = super.getGamePieceDefBreakdown();
		// Adds a "Ship" category after the ones the superclass supplies.
		vec.addElement ("Ship");
		return vec;
	}	
	

	protected void getInternalColumns (ColumnDescriptionList list)
	{
		super.getInternalColumns(list);
		list.addColumn (new ColumnDescription ("active_sensor", "Is Active Sensor", Boolean.class));
		list.addColumn (new ColumnDescription ("flipped_orientation", "Is Flipped", Boolean.class));
		list.addColumn (new ColumnDescription ("evasive_action", "Is Evasive", Boolean.class));
		list.addColumn (new ColumnDescription ("current_speed", "Speed", Integer.class, true, true));
	}	
	
	protected String getPiecesFilename()
	{
		GamePluginDefinition def = getGamePluginDefinition();
		// Without a plugin definition there is no directory, so callers get null instead of a
		// path.
		if (def == null)
			return null;
		return def.getDir() + "/starmada.pieces";
	}	/*end getPiecesFilename*/
	
		
	public void selectPiece (Frame parent) 
	{	
		GameFrame gf = GUB.getGUB().getUI().getGameFrame(this);
		// An existing dialog is reused: it is shown again and moved to the board's pending add
		// location, if one is set.
		if (selectorDlg != null)
		{
			selectorDlg.setVisible(true);
			if (getGameBoard().getAddPieceLocation() != null)
				selectorDlg.selectAddPosition (getGameBoard().getAddPieceLocation());
			return;
		}
		// Without a game frame there is no controller to hand the dialog, so none is created.
		if (gf == null)
			return;
		
		GameController gc = gf.getGamePanel().getGameController();
		selectorDlg = new StarmadaGamePieceSelectorDlg(parent, gc, false);
	}	/*end selectPiece*/

	
	/**
	 * This class describes a chit that can be loaded from the library directory.
	 */
	public class LibraryGamePiece implements GamePieceInfo
	{
		String race;
		String name;
		String type;
		String counterFile;
		String shipDefFile;
		String kindOfPiece;
		/**
		 * Loaded lazily by getImageIcon; stays null when there is no counter file or the load
		 * throws, and is retried on the next call.
		 */
		ImageIcon image;
		
		
		public LibraryGamePiece (String name, String type, String race, String shipDefFile, String counterFile, String kind)
		{
			this.name = name;
			this.type = type;
			this.race = race;
			this.shipDefFile = shipDefFile;
			this.counterFile = counterFile;
			this.kindOfPiece = kind;
		}	/*end constructor*/
		
		public boolean isLibraryPiece() { return true; }
		public String getPieceName()
		{
			return name;
		}

		public ImageIcon getImageIcon()
		{
			if (image == null && counterFile != null)
			{
				try
				{
					// Find and load the icon relative to the library directory.
					image = Util.loadImage(Util.getFullPath(GUB.getLibraryDir ("StarmadaNova"), counterFile, false), false);
				}
				catch (IOException t)
				{
					t.printStackTrace();
				}
			}

			return image;
		}	/*end getImageIcon*/

		
		public String getRace()
		{
			return race;
		}	/*end getRace*/
		
		public String getType()
		{
			return type;
		}	/*end getType*/
		
		public String getShipDefFile()
		{
			return shipDefFile;
		}	/*end getShipDefFile*/
		
		
		public String getCounterFile()
		{
			return counterFile;
		}	/*end getCounterFile*/
		
		public String getKindOfPiece()
		{
			return kindOfPiece;
		}
		
		
		/**
		 * Create a game piece from this entry.
		 */
		public GamePiece createGamePiece()
		{
			// The kind picks the piece definition, for example "Drone" gives "User-Defined
			// Fighter" and "Ship" gives "User-Defined Ship".
			String pieceType = (String)userDefinedType.get(kindOfPiece);
			
			GamePieceDefinition def = getGamePieceDef(pieceType);
			if (def == null)
				return null;
			
			GamePiece gp = def.createGamePiece();		
			if (pieceType.equals ("User-Defined Counter"))
				((StarmadaMiscGamePieceAttributes)gp.getAttributeObject()).setType(kindOfPiece);
			
			// Load information from the library about this unit type.
			GamePluginLibrary lib = GUB.getGamePluginDefUsingId(getPluginId()).getPluginLibrary();

			// The big question is how does this capture information about fighter groups.  Normally
			// there is a fighter card describing the group, not the ship.  How can this know the
			// difference?
			if (getShipDefFile() != null && lib.fileExist (getShipDefFile()) == false)
			{
				// A definition file that the library does not hold yields no piece; the piece
				// already created is dropped.
				return null;
			}
	
			if (getShipDefFile() != null)
			{
				// Only the "Fighter Definition" kind loads fighter attributes; every other kind is
				// loaded as a ship. Both read from the plugin library directory and not as a
				// resource.
				if (getKindOfPiece().equals ("Fighter Definition"))
				{
					((StarmadaFighterGamePieceAttributes)gp.getAttributeObject()).setFighterDefFilename(getShipDefFile(), GUB.getLibraryDir(getPluginId()), false);
				}
				else
					((StarmadaShipGamePieceAttributes)gp.getAttributeObject()).setShipDefFilename (getShipDefFile(), GUB.getLibraryDir(getPluginId()), false);
			}
			// The counter file is recorded only if its icon actually loads, so a missing image
			// leaves the piece without one.
			if (getCounterFile() != null && getImageIcon() != null)	
				((StarmadaGenericUnit)gp.getAttributeObject()).setCounterFile (getCounterFile());

			return gp;
		}	/*end createGamePiece*/
	}	/*end LibraryGamePiece*/

	
	/**
	 * Cached catalog, built by createLibraryPiecesList; null until a library with entries has been
	 * read.
	 */
	LibraryGamePiece libraryPieces[];
	/**
	 * The library's update time when libraryPieces was built, used to decide whether a rebuild is
	 * needed.
	 */
	long lastLibraryUpdate;
	
	

	/**
	 * This receives a type to compare to and looks to see if it's defined in the library pieces list.
	 */
	public LibraryGamePiece findLibraryGamePiece (String race, String type)
	{
		createLibraryPiecesList();
		if (libraryPieces == null)
			return null;
			
		// The race is matched without regard to case and the trimmed type is matched exactly; the
		// first match wins.
		type = type.trim();
		for (int i = 0; i < libraryPieces.length; i++)
			if (libraryPieces[i].getRace().equalsIgnoreCase (race) && libraryPieces[i].getType().equals(type))
				return libraryPieces[i];
				
		return null;
	}	/*end findLibraryGamePiece*/

	/**
	 * This gathers a list of all the library pieces of a particular race of a particular kind.
	 */
	public List<LibraryGamePiece> findKindOfLibraryGamePieces (String race, String kindOfPiece)
	{
		createLibraryPiecesList();
		// Returns null when there is no catalog, but an empty list when the catalog has no match.
		if (libraryPieces == null)
			return null;
			
		ArrayList<LibraryGamePiece> list = new ArrayList<LibraryGamePiece>();
		kindOfPiece = kindOfPiece.trim();
		for (int i = 0; i < libraryPieces.length; i++)
			if (libraryPieces[i].getRace().equalsIgnoreCase (race) && libraryPieces[i].getKindOfPiece().equals(kindOfPiece))
				list.add(libraryPieces[i]);
				
		return list;
	}	/*end findKindOfLibraryGamePieces*/
	
	public LibraryGamePiece findKindOfLibraryGamePieceByName (String name)
	{
		createLibraryPiecesList();
		if (libraryPieces == null)
			return null;
			
		// Matches the full display name, such as "A B - C", without regard to case; the first
		// match wins.
		for (int i = 0; i < libraryPieces.length; i++)
			if (libraryPieces[i].getPieceName().equalsIgnoreCase(name))
				return libraryPieces[i];
				
		return null;
	}	/*end findKindOfLibraryGamePieceByName*/
	

	
	public LibraryGamePiece[] getLibraryGamePieces()
	{
		createLibraryPiecesList();			
		// Can be null when the library is missing or returned no entries.
		return libraryPieces;
	}	/*end getLibraryGamePieces*/
	

	public void createLibraryPiecesList()
	{
		GamePluginLibrary lib = GUB.getGamePluginDefUsingId(getPluginId()).getPluginLibrary();
		if (lib == null)
			return;
		
		// Skips the rebuild while the catalog still matches the library's update time.
		if (libraryPieces != null && lastLibraryUpdate == lib.getLastUpdate())
			return;
			
		GamePluginLibrary.LibraryEntry entries[] = lib.getLibraryEntries();
		// The time is read before the entries are scanned, and stored only after the new array is
		// in place.
		long updateTime = lib.getLastUpdate();

		Vector allLibraryPieces = new Vector();

		// Null entries leave any earlier catalog and timestamp untouched.
		if (entries == null)
			return;		
		
		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i].getValue("Kind Of File") == null)
				continue;
			// Any kind containing "SSD" counts as a ship and is renamed "Ship", so userDefinedType
			// maps it to "User-Defined Ship".
			if (entries[i].getValue("Kind Of File").indexOf ("SSD") >= 0 || entries[i].getValue("Kind Of File").equals ("Fighter Definition"))
			{
				String entryType = entries[i].getValue("Kind Of File");
				if (entryType.equals ("Fighter Definition") == false)
					entryType = "Ship";
				String race = entries[i].getValue("Race");
				String desc = entries[i].getValue("Description");
				String type = entries[i].getValue("Ship Type");
				// For example, race "A", type "B" and description "C" give the name "A B - C".
				String name = race + " " + type + " - " + desc;
				String file = entries[i].getValue("path");
				// The counter is the first later entry that has the same description and the same
				// path without its extension. For example, "x/cr.ssd" pairs with "x/cr.gif".
				String searchFile = file.substring (0, file.lastIndexOf ("."));
				String counterFile = null;
				for (int j = i + 1; j < entries.length; j++)
				{
					String compareFile = entries[j].getValue("path");
					String compareStr = compareFile.substring (0, compareFile.lastIndexOf ("."));
					if (i != j)
						if (desc.equals (entries[j].getValue("Description")) && searchFile.equals (compareStr))
						{
							counterFile = compareFile;
							break;
						}
					compareFile = null;
					compareStr = null;
				}		// end for
				
				allLibraryPieces.addElement (new LibraryGamePiece(name, type, race, file, counterFile, entryType));
			}		// end if file
			else
			{
				// Other kinds are kept only if userDefinedType knows them, such as "Drone" or
				// "Plasma". Their own path serves as the counter file, and they have no definition
				// file.
				if (userDefinedType.get (entries[i].getValue("Kind Of File")) != null)
				{
					String race = entries[i].getValue("Race");
					String type = entries[i].getValue("Ship Type");
					String desc = entries[i].getValue("Description");
					String name = race + " " + type + " - " + desc;
					String counterFile = entries[i].getValue("path");
						
					allLibraryPieces.addElement (new LibraryGamePiece(name, type, race, null, counterFile, entries[i].getValue("Kind Of File")));
				}
			}
		}		// end for
		
		libraryPieces = new LibraryGamePiece[allLibraryPieces.size()]; 
		allLibraryPieces.copyInto(libraryPieces);
		lastLibraryUpdate = updateTime;
	}	/*end createLibraryPiecesList*/	
		
	/**
	 * Maps a library "Kind Of File" value to the name of the piece definition that createGamePiece
	 * uses.
	 */
	static final HashMap userDefinedType = new HashMap();
	static
	{
		userDefinedType.put ("Ship", "User-Defined Ship");
		userDefinedType.put ("Fighter Definition", "User-Defined Fighter");
		userDefinedType.put ("Drone", "User-Defined Fighter");
		userDefinedType.put ("Plasma", "User-Defined Fighter");
	}
}
