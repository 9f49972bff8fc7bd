/*
 * Holds a fighter's definition: the property data loaded by the parent class, the FighterSSD
 * parsed from the same source, and an optional Base64 SSD image taken from the "ssd_image"
 * property. Every loadDefinition variant loads the parent's properties first, then builds the SSD,
 * then reads the image, so the image lookup sees the freshly loaded properties. saveDefinition
 * writes these back in a fixed order: SSD, image, then the remaining properties.
 * getImageFileDefinition points at either the SSD's own image file or the embedded image,
 * depending on whether an image was loaded.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.exceptions.SaveFailedException;
import gub.gp.EmbeddedImageFileDefinition;
import gub.gp.ImageFileDefinition;
import gub.gp.SimpleDefinition;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import pd.pfranz.ui.Base64EncodedImage;

public class FighterDefinition extends SimpleDefinition {

    static final long serialVersionUID = 5134051635129622595L;

    public static final String defaultProperties = "default.fighter_properties";

    FighterSSD ssd;

    Base64EncodedImage image;

    boolean definitionMode;
    
    private String pluginId;
    private boolean useLibraryCache;
    private boolean compressed = false;

    /**
     * Shared by all instances; getExcludedProperties returns this same Vector, so any change to it
     * affects every definition.
     */
    static Vector excludedProps = new Vector();
    static {
        excludedProps.addElement("SSD");
    }

    public FighterDefinition() {
    }

    /**
     * Loading errors are printed, not thrown, so the caller always gets an object back. The
     * library cache is enabled only after a load that succeeds.
     */
    public FighterDefinition(byte[] definition) {
	try {
	    loadDefinition(definition);
	    setUseLibraryCache(true);
	} catch (LoadFailedException le) {
	    le.printStackTrace();
	}
    }

    public FighterDefinition(String file, String dir, boolean isResource) {
	try {
	    loadDefinition(file, dir, isResource);
	} catch(LoadFailedException le) {
	    le.printStackTrace();
	}
    }    
	
    /**
     * The SSD is created empty and given the same definition mode as this object.
     */
    public FighterDefinition(boolean defMode, boolean split) {
	setDefinitionMode(defMode);
	ssd = new FighterSSD();
	ssd.setDefinitionMode(defMode);
    }

    public void setDefinitionMode(boolean defMode) {
	definitionMode = defMode;
    }

    public boolean isInDefinitionMode() {
	return definitionMode;
    }

    public Vector getExcludedProperties() {
	return excludedProps;
    }

    public FighterSSD getSSD() {
	return ssd;
    }

    public void setEncodedImage(Base64EncodedImage image) {
	this.image = image;
    }

    public Base64EncodedImage getEncodedImage() {
	return image;
    }
	
    /**
     * The parameter overrides the useLibraryCache field for this call. With no image, the SSD's
     * image filename is used, and null is returned if there is no SSD. With an image, the
     * definition refers to the "ssd_image" entry inside this definition's own file, and the
     * compressed flag is copied onto it.
     */
    public ImageFileDefinition getImageFileDefinition(boolean useLibraryCache) {
	ImageFileDefinition imageDef = null;
	if(image == null) {
	    // Case for no image, just to be safe
	    if(ssd == null) {
		return null;
	    }
	    if(useLibraryCache) {
		imageDef = new ImageFileDefinition(getPluginId(), ssd.getImageFilename());
	    } else {
		imageDef = new ImageFileDefinition(ssd.getImageFilename());		
	    }
	} else {
	    // Embedded image case
	    EmbeddedImageFileDefinition embeddedDef = null;
	    if(useLibraryCache) {
		embeddedDef = new EmbeddedImageFileDefinition(getPluginId(), getFilename(), "ssd_image");
	    } else {
		embeddedDef = new EmbeddedImageFileDefinition(getFilename(), "ssd_image");		
	    }
	    embeddedDef.setCompressed(isCompressed());
	    embeddedDef.setUseLibraryCache(useLibraryCache);
	    imageDef = embeddedDef;
	}
	return imageDef;		
    }

    public void loadDefaults() throws LoadFailedException {
	readProperties(defaultProperties, "data/sfbol", true);
    }

    public void loadDefinition(byte[] definition) throws LoadFailedException {
	super.loadDefinition(definition);
	// The SSD is parsed from the same bytes the parent class just loaded.
	ssd = new FighterSSD(definition);
	if(getProperty("ssd_image") != null) {
	    image = new Base64EncodedImage(getProperty("ssd_image"));
	} else {
	    image = null;
	}
    }

    /**
     * In definition mode, the mode is set on the empty SSD before loadFighter runs. Otherwise the
     * FighterSSD constructor loads the file directly. Either way, an IOException is rethrown as a
     * LoadFailedException naming the file.
     */
    public void loadDefinition(String filename, String dir, boolean isResource) throws LoadFailedException {
	super.loadDefinition(filename, dir, isResource);
	if(isInDefinitionMode()) {
	    ssd = new FighterSSD();
	    ssd.setDefinitionMode(isInDefinitionMode());
	    try {
		ssd.loadFighter(filename, dir, isResource);
	    } catch(java.io.IOException ioe) {
		throw new LoadFailedException("Load Failed " + filename + " Root Problem:" + ioe);
	    }
	} else {
	    try {	
		ssd = new FighterSSD(filename, dir, isResource);
	    } catch(java.io.IOException ioe) {
		throw new LoadFailedException("Load Failed " + filename + " Root Problem:" + ioe);
	    }
	}

	// Clearing the image when the property is absent stops an image from an earlier load from
	// being kept.
	if(getProperty("ssd_image") != null) {
	    image = new Base64EncodedImage(getProperty("ssd_image"));
	} else {
	    image = null;
	}
    }

    public void saveDefinition(String filename, String dir) throws SaveFailedException {
	PrintWriter output = null;
	try {
	    output = new PrintWriter(new FileOutputStream(Util.getFullPath(dir, filename, false)));
	    output.println("###################");
	    output.println("# Fighter Definition");
	    output.println("###################");
	    ssd.saveFighter(output);
	    if(image != null) {
		output.println("");
		output.println("###################");
		output.println("# SSD Image");
		output.println("###################");
		output.println("ssd_image=" + image.encode());
	    }
	    output.println("");
	    output.println("###################");
	    output.println("# Fighter Properties");
	    output.println("###################");
	    Enumeration enumKeys = getProperties().keys();
	    while(enumKeys.hasMoreElements()) {
		String key = (String)enumKeys.nextElement();
		// ssd_image was already written above in encoded form, so it is skipped here to avoid
		// writing the key twice.
		if(key.equals("ssd_image"))
		    continue;
		output.println(key + "=" + getProperty(key));
	    }
	} catch(Exception e) {
	    e.printStackTrace();
	    throw new SaveFailedException("Attempt at saving Fighter Definition data to baseDir: " + dir + " file: " + filename + " failed.", e);
	} finally {
	    if(output != null) {
		try {
		    output.close();
		} catch(Throwable t) {
		    // ignore
		}
	    }
	}

    }	
	
    public String getPluginId() {
	// With no plugin id set, it falls back to "SFB", which is also stored in the field.
	if(pluginId == null) {
	    pluginId = "SFB";
	}
	return pluginId;
    }
	
    public void setPluginId(String pluginId) {
	this.pluginId = pluginId;
    }
	
    public boolean isUseLibraryCache() {
	return useLibraryCache;
    }
	
    public void setUseLibraryCache(boolean useLibraryCache) {
	this.useLibraryCache = useLibraryCache;
    }
	
    public boolean isCompressed() {
	return compressed;
    }
	
    public void setCompressed(boolean compressed) {
	this.compressed = compressed;
    }	
	
} // FighterDefinition
