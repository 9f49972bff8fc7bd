package gub.plugins.game.starmada_nova.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.starmada_nova.StarmadaGamePlugin;

import java.awt.Frame;
import java.awt.Image;

import pd.pfranz.ui.SerializableImage;

public class StarmadaGenericShip extends StarmadaShipGamePiece
{
	/**
	 * Transient, so it is not serialized; it is reloaded on first use after deserialization.
	 */
	transient Image baseImage;


	public StarmadaGenericShip (String name, String lbl, String shipDefFile)
	{
		super (name, lbl, shipDefFile);
	}	/*end constructor*/
	
	public StarmadaGenericShip (GamePieceAttributes attrib) { super (attrib); }
	public StarmadaGenericShip() { super(); }

	protected GamePieceAttributes createAttributes() 
	{ 
		return new StarmadaGenericShipGamePieceAttributes(this); 
	}	/*end createAttributes*/	
	
	protected GamePiecePromptDlg getPromptDlg (Frame frame, GameController gc)
	{
		return new StarmadaGenericShipPromptDlg (frame, "Generic Ship", gc, this);
	}
	
	public java.awt.Image getGenericImage()
	{
		SerializableImage image = ((StarmadaGenericShipGamePieceAttributes)attribs).getGenericImage();
		if (image == null)
			return null;
		
		return image.getImage();
	}	/*end getGenericImage*/

	
	/**
	 * The counter file followed by the facing, e.g. "cr.gif" facing 3 gives "cr.gif3".
	 */
	public String getImageFilename()
	{
		return getCounterFile() + getFacing();
	}	/*end getImageFilename*/

	
	/**
	 * Load the base in the same way as a ship.
	 */
	protected void loadBaseImage()
	{
		String imageFilename = getCounterFile();
		String pluginId = null;
				
		if (imageFilename == null)
			return;
		
		// The base image is loaded once and kept for the life of this piece.
		if (baseImage != null)
			return;
		
		// The cache key drops everything from '#' on, e.g. "cr.gif#" gives "cr.gif". The library
		// lookups below still use the full counter file name.
		if (imageFilename.indexOf("#") >= 0)
			imageFilename = imageFilename.substring (0, imageFilename.indexOf("#"));
		

		// A piece with no plugin looks in this plugin's library.
		if (getGamePlugin() == null)
			pluginId = StarmadaGamePlugin.PLUGIN_ID;
		else
			pluginId = getGamePlugin().getPluginId();
	
		if (Util.existsInLibrary(pluginId, getCounterFile()))
		{
			try
		{
				// The shared image holder is checked first, so pieces with the same counter share
				// one image.
				baseImage = getImageHolder().getImage(imageFilename);
				if (baseImage == null)
				{
						baseImage = Util.loadLibraryImage(pluginId, getCounterFile()).getImage();
						getImageHolder().addImage (baseImage, imageFilename);
				}
			}
			catch (Throwable t) { t.printStackTrace(); }
		}		// end if

		// When nothing loads, this plugin's default ship counter is used.
		if (baseImage == null)
			baseImage = StarmadaGamePlugin.getDefaultShipCounterImage();
	}	/*end loadBaseImage*/
	
	
	/**
	 * If the counter images are available, add them.
	 */
	protected Image getCurrentImage()
	{
		loadBaseImage();
		if (baseImage != null)
		{
			// The '#' placeholder becomes 'a', e.g. "cr.gif#" gives "cr.gifa". The base image is
			// registered under that name only once.
			String imageFilename = getImageFilename (getImagePatternName().replace('#', 'a'));	// Generate the filename (multiple images)
			
			if (!getImageHolder().isImageAvailable (imageFilename))
				getImageHolder().addImage (baseImage, imageFilename);
		}		// end if
		else
		{
			if (getCounterFile() == null)
			{
				// No counter file; cache the generated generic image under its name, if there is one.
				String generatedImageName = ((StarmadaGenericShipGamePieceAttributes)attribs).getGenerateImageName();
				if (generatedImageName != null && getGenericImage() != null)
				{
					// The generated image is cached under its name with "a" appended, matching the
					// counter naming above.
					String file = getImageFilename (generatedImageName + "a");
					
					if (!getImageHolder().isImageAvailable (file))
						getImageHolder().addImage (getGenericImage(), file);
				}
			}		// end if getCounterFile
		}		// end else
		
		// Let the super look for a replacement image.
		return super.getCurrentImage();
	}	/*end getCurrentImage*/
}
