package gub.plugins.game.sfb.gp;

import gub.Util;
import gub.gp.CalcFacingGamePiece;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.gp.GamePiecePopupMenu;
import gub.gp.ImageHolder;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBGamePanel;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Image;
import java.io.FileNotFoundException;

import javax.swing.JMenu;

/**
 * The base of all SFB counters: a facing counter with a race, a unit type and electronic warfare.
 * Its image is the library counter file when one is set, otherwise the image pattern; either is
 * drawn for facing A and turned for the others. Related counters (point of turn, drones,
 * shuttles...) are the piece definitions named "race name", or just "name".
 */
public class SFBBaseGamePiece extends FacingGamePiece implements SFBGenericUnit
{
	/**
	 * Attribute key under which setCounterFile stores the library file name.
	 */
	public static final String COUNTER_FILE = "counter_file";

	/** Scratch for subclass menus while they build a sub menu; not kept. */
	protected JMenu menu;

	public SFBBaseGamePiece(String name, String lbl)
	{
		super(name, lbl);
	}

	public SFBBaseGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}

	public SFBBaseGamePiece()
	{
		super();
	}

	protected GamePieceAttributes createAttributes()
	{
		return new SFBBaseGamePieceAttributes(this);
	}

	protected GamePiecePopupMenu createPopupMenu()
	{
		return new SFBBaseGamePieceMenu(attribs);
	}

	SFBBaseGamePieceAttributes baseAttribs()
	{
		return (SFBBaseGamePieceAttributes)attribs;
	}

	public String getRace()
	{
		return baseAttribs().getRace();
	}

	public String getUnitType()
	{
		return baseAttribs().getUnitType();
	}

	public void setUnitType(String type)
	{
		baseAttribs().setUnitType(type);
	}

	public int getBPV()
	{
		return baseAttribs().getBPV();
	}

	public void setBPV(int value)
	{
		baseAttribs().setBPV(value);
	}

	public String getEWStatus()
	{
		return baseAttribs().getEWStatus();
	}

	public void setEWStatus(String status)
	{
		baseAttribs().setEWStatus(status);
	}

	public void showEWStatus()
	{
		baseAttribs().showEWStatus();
	}

	public void hideEWStatus()
	{
		baseAttribs().hideEWStatus();
	}

	public String getLoanedEWStatus()
	{
		return baseAttribs().getLoanedEWStatus();
	}

	public void setLoanedEWStatus(String status)
	{
		baseAttribs().setLoanedEWStatus(status);
	}

	/** Nothing is loaned to a unit that does not move. */
	public void resetLoanedEW()
	{
		// SFBMovingGamePiece overrides this and works the status out from its tracked counters
		// instead.
		setLoanedEWStatus("0/0");
	}

	public boolean isSittingStill()
	{
		return baseAttribs().isSittingStill();
	}

	public boolean isMovingInReverse()
	{
		return baseAttribs().isMovingInReverse();
	}

	public void setCounterFile(String file)
	{
		attribs.setAttribute(COUNTER_FILE, file);
	}

	public String getCounterFile()
	{
		return (String)attribs.getAttribute(COUNTER_FILE);
	}

	/**
	 * The piece definition of a counter belonging to this unit: "race name" or else "name", e.g.
	 * "Klingon Drone" before "Drone" for name " Drone".
	 */
	public GamePieceInfo findRelatedCounter(String name)
	{
		GamePlugin plugin = getGamePlugin();
		// Without a plugin there are no definitions to search.
		if (plugin == null)
			return null;
		// Both parts are trimmed, so " Drone" and "Drone" look up the same names. With an empty
		// race the first lookup is for " Drone".
		GamePieceInfo def = plugin.getGamePieceDef(getRace().trim() + " " + name.trim());
		if (def == null)
			def = plugin.getGamePieceDef(name.trim());
		return def;
	}

	/** A new counter of the related piece definition or library piece; null if there is none. */
	public GamePiece createRelatedCounter(String name)
	{
		GamePieceInfo info = findRelatedCounter(name);
		if (info instanceof GamePlugin.GamePieceDefinition)
			return ((GamePlugin.GamePieceDefinition)info).createGamePiece();
		if (info instanceof SFBPlugin.LibraryGamePiece)
			return ((SFBPlugin.LibraryGamePiece)info).createGamePiece();
		// Any other kind of definition, or none at all, gives no counter.
		return null;
	}

	/** A shuttle or fighter shows its squadron; other counters their information. */
	public void doubleClickAction()
	{
		// Only shuttle attributes on an SFB game panel open the squadron view. Everything else
		// falls back to the superclass action.
		if (attribs instanceof SFBShuttleGamePieceAttributes && getGameBoard() != null && getGameBoard().getGamePanel() instanceof SFBGamePanel)
			((SFBGamePanel)getGameBoard().getGamePanel()).showSquadron(attribs);
		else
			super.doubleClickAction();
	}

	/** The image of facing A turned to the current facing, kept in the image holder. */
	protected Image getCurrentImage()
	{
		ImageHolder holder = getImageHolder();
		String file = getCounterFile();
		String base = null;
		if (file != null)
		{
			// Library images are cached under "library:" plus the file name, so they never share a
			// key with pattern images.
			base = "library:" + file;
			if (holder.getImage(base) == null)
			{
				try
				{
					holder.addImage(Util.loadLibraryImage(attribs.getPluginId(), file).getImage(), base);
				}
				catch (FileNotFoundException fnf)
				{
					// A missing library file falls back to the image pattern. Nothing is cached,
					// so the file is tried again on the next call.
					base = null;
				}
			}
		}
		if (base == null)
		{
			String pattern = getImagePatternName();
			if (pattern == null)
				return null;
			// '#' stands for the facing letter, and 'a' picks the facing A image that the other
			// facings are turned from.
			base = getImageFilename(pattern.replace('#', 'a'));
			// A pattern without '#' has one image for all facings, and it is shown unturned.
			if (pattern.indexOf('#') < 0)
				return holder.getImage(base, true);
		}
		// Turned images are cached per facing under the base name, e.g. base "@2" for facing 2.
		String name = base + "@" + getFacing();
		Image img = holder.getImage(name);
		if (img != null)
			return img;
		Image baseImage = holder.getImage(base, true);
		if (baseImage == null)
			return null;
		// With 6 facings, facing 2 is turned 360 * 2 / 6 = 120 degrees.
		img = CalcFacingGamePiece.rotate(baseImage, 360.0 * getFacing() / getNumberOfFacings());
		holder.addImage(img, name);
		return img;
	}

	/** The menu of every SFB counter: the facing piece menu. */
	public class SFBBaseGamePieceMenu extends FacingGamePiece.FacingGamePieceMenu
	{
		public SFBBaseGamePieceMenu(GamePieceAttributes attribs)
		{
			super(attribs);
		}
	}
}
