package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.gp.GamePiece;
import gub.gp.SimpleDefinition;
import gub.plugins.game.LibraryFileCache;
import gub.plugins.game.sfb.FighterDefinition;
import gub.plugins.game.sfb.FighterSSD;

import java.io.IOException;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;

/**
 * Attributes of a shuttle or fighter: its kind and systems (from a fighter definition), the
 * mission and special orders it was launched with, from which unit, bay and impulse, its target,
 * the damage it has taken and the drones it carries.
 */
public class SFBShuttleGamePieceAttributes extends SFBMovingGamePieceAttributes
{
	/**
	 * Fixed serialization id; changing it breaks reading pieces saved with this one.
	 */
	static final long serialVersionUID = -4250512474628312797L;

	/** Fighter definition values that are numbers are kept as numbers. */
	static final SimpleDefinition.Convertor convertor = new SimpleDefinition.Convertor() {
		// Only a String that parses whole after trimming becomes an Integer: " 12 " gives 12,
		// while "Fast" or a non-String value is returned unchanged.
		public Object convertToAttr(String attr, Object value)
		{
			try
			{
				return Integer.valueOf(((String)value).trim());
			}
			catch (RuntimeException e)
			{
				return value;
			}
		}
	};

	public SFBShuttleGamePieceAttributes()
	{
		super();
	}

	public SFBShuttleGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}

	protected void initAttributes()
	{
		super.initAttributes();
		// A new piece is a size class 6 "Shuttle" with no damage, until a fighter definition
		// overrides these.
		setAttribute(UNIT_TYPE, "Shuttle");
		setAttribute("size_class", new Integer(6));
		setAttribute("damage_taken", new Integer(0));
		setAttribute("mission", "");
		// An empty name means no definition has been read, so the first non-empty name always
		// loads.
		setAttribute("fighterDefFile", "");
	}

	/** Decodes "image pattern|race|fighter definition file"; the file is read from the plugin folder. */
	public boolean decode(String value, String pluginId)
	{
		// The super decode runs first, so the definition read below overrides what it set.
		boolean ret = super.decode(value, pluginId);
		Vector parts = StringSplitter.splitString(value, "|");
		// A third part is optional and blank ones are ignored: "img|race|f.txt" loads f.txt,
		// "img|race" loads nothing.
		if (parts != null && parts.size() > 2 && ((String)parts.elementAt(2)).trim().length() > 0)
			setFighterDefFilename(((String)parts.elementAt(2)).trim(), getPluginDir(), GUB.loadFilesAsResource());
		return ret;
	}

	public String getShuttleType()
	{
		return getStringAttribute("shuttle_type", "");
	}

	public void setShuttleType(String type)
	{
		setAttribute("shuttle_type", type);
	}

	public String getMission()
	{
		return getStringAttribute("mission", "");
	}

	public void setMission(String mission)
	{
		setAttribute("mission", mission);
	}

	public String getImpulseLaunched()
	{
		return getStringAttribute("impulse_launched", "");
	}

	public void setImpulseLaunched(String turnImpulse)
	{
		setAttribute("impulse_launched", turnImpulse);
	}

	public String getSpecialOrders()
	{
		return getStringAttribute("special_orders", "");
	}

	public void setSpecialOrders(String orders)
	{
		setAttribute("special_orders", orders);
	}

	public String getTarget()
	{
		return getStringAttribute("target", "");
	}

	public void setTarget(String target)
	{
		setAttribute("target", target);
	}

	public String getLaunchUnitId()
	{
		return (String)getAttribute("launch_unit_id");
	}

	public void setLaunchUnitId(String id)
	{
		setAttribute("launch_unit_id", id);
	}

	public int getDamageTaken()
	{
		return getIntAttribute("damage_taken", 0);
	}

	public void setDamageTaken(int damage)
	{
		setAttribute("damage_taken", new Integer(damage));
	}

	public Vector getDroneLoad()
	{
		return (Vector)getAttribute("drone_load");
	}

	public void setDroneLoad(Vector drones)
	{
		setAttribute("drone_load", drones);
	}

	/** The bay (from 1) of the launching ship, 0 for none. */
	public int getShuttleBay()
	{
		return getIntAttribute("shuttle_bay", 0);
	}

	public void setShuttleBay(int bay)
	{
		setAttribute("shuttle_bay", new Integer(bay));
	}

	public boolean getLaunchedDrones()
	{
		return getBooleanAttribute("launched_drones", false);
	}

	public void setLaunchedDrones(boolean launched)
	{
		setAttribute("launched_drones", Boolean.valueOf(launched));
	}

	public String getFighterDefFilename()
	{
		return (String)getAttribute("fighterDefFile");
	}

	public FighterSSD getFighterSSD()
	{
		return (FighterSSD)getAttribute("FighterSSD");
	}

	/** Reads the fighter definition from the plugin's game library; an unreadable file is only printed. */
	public void setFighterDefFilename(String filename)
	{
		// A null or unchanged name returns at once, so the same definition is never read twice in
		// a row.
		if (filename == null || filename.equals(getFighterDefFilename()))
			return;
		// The name is recorded before reading, so a file that fails is not read again under the
		// same name.
		setAttribute("fighterDefFile", filename);
		LibraryFileCache cache = GUB.getGameLibraryCache(getPluginId());
		try
		{
			processFighterDefinition(new FighterDefinition(cache.get(filename)));
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	/** Reads the fighter definition from baseDir or as a resource. */
	public void setFighterDefFilename(String filename, String baseDir, boolean loadAsResource)
	{
		if (filename == null || filename.equals(getFighterDefFilename()))
			return;
		// As above, the name is stored even if the definition below has no systems.
		setAttribute("fighterDefFile", filename);
		processFighterDefinition(new FighterDefinition(filename, baseDir, loadAsResource));
	}

	/** Takes the systems, the embedded image and the properties (shuttle_type, race, max_speed, ...) of the definition. */
	protected void processFighterDefinition(FighterDefinition def)
	{
		// Without systems nothing else is taken, though the file name stays set.
		if (def.getSSD() == null)
			return;
		// The plugin id is set before the image and properties are taken from the definition.
		def.setPluginId(getPluginId());
		setAttribute("FighterSSD", def.getSSD());
		if (def.getEncodedImage() != null)
			def.getSSD().setImageFileDefinition(def.getImageFileDefinition(def.isUseLibraryCache()));
		// Properties not excluded become attributes, numeric ones as Integers through the
		// convertor.
		def.transferPropsToAttrs(this, def.getExcludedProperties(), convertor);
	}
}
