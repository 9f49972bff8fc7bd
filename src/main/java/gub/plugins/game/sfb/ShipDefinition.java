package gub.plugins.game.sfb;

import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.exceptions.SaveFailedException;
import gub.gp.EmbeddedImageFileDefinition;
import gub.gp.ImageFileDefinition;
import gub.gp.SimpleDefinition;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.util.StringSplitter;

/**
 * A ship definition (.def file): the ship's properties, its SSD (boxes and refits), the SSD image
 * and the layout of its energy allocation form. The SSD is a TextSSD (kind 0), a plain SSD
 * (kind 1) or an AbbrevSSD (kind 2).
 * <p>
 * The file holds the SSD's own lines (written by SSD.saveSSD, without '=') and "key=value" lines:
 * ssd_image (the base64 image), text_based=true or abbrev_ssd=true (the kind; neither means a
 * plain SSD), eaf_type, eaf_weapon_lines and eaf_non_weapon_lines (names separated by '|'), then
 * the ship properties. Only the ship properties are kept as properties once loaded.
 */
public class ShipDefinition extends SimpleDefinition {

    /**
     * Fixed so serialized definitions stay readable when the class changes.
     */
    static final long serialVersionUID = -2389160862817237541L;

    public static final int TEXT = 0;
    public static final int PLAIN = 1;
    public static final int ABBREV = 2;

    static final String IMAGE_PROPERTY = "ssd_image";
    static final String TEXT_PROPERTY = "text_based";
    static final String ABBREV_PROPERTY = "abbrev_ssd";
    static final String EAF_TYPE_PROPERTY = "eaf_type";
    static final String EAF_WEAPONS_PROPERTY = "eaf_weapon_lines";
    static final String EAF_NON_WEAPONS_PROPERTY = "eaf_non_weapon_lines";

    SSD ssd;

    EafDefinition eafDefinition = new EafDefinition();

    Base64EncodedImage image;

    boolean definitionMode;

    int kind = PLAIN;

    private String pluginId;
    private boolean useLibraryCache;
    private boolean compressed = false;

    /**
     * Shared by every definition.
     */
    static Vector excludedProps = new Vector();
    static {
        excludedProps.addElement("SSD");
        excludedProps.addElement("Eaf");
    }

    /**
     * An empty definition for the definition tools, holding an empty SSD of the given kind.
     * Loading keeps that kind, whatever the file says.
     */
    public ShipDefinition(boolean defMode, int kind) {
	definitionMode = defMode;
	this.kind = kind;
	ssd = createSSD(kind, defMode);
    }

    /**
     * From the whole file, as kept by the game library cache. A failed load is only printed.
     */
    public ShipDefinition(byte[] definition) {
	try {
	    loadDefinition(definition);
	    // Set only after a successful load. On failure the definition keeps no SSD and no cache
	    // flag.
	    setUseLibraryCache(true);
	} catch (LoadFailedException le) {
	    le.printStackTrace();
	}
    }

    public ShipDefinition(String file, String dir, boolean isResource) {
	try {
	    loadDefinition(file, dir, isResource);
	} catch (LoadFailedException le) {
	    le.printStackTrace();
	}
    }

    static SSD createSSD(int kind, boolean defMode) {
	if (kind == TEXT)
	    return new TextSSD(defMode);
	if (kind == ABBREV)
	    return new AbbrevSSD(defMode);
	return new SSD(defMode);
    }

    public boolean isInDefinitionMode() {
	return definitionMode;
    }

    /** TEXT, PLAIN or ABBREV. */
    public int getKind() {
	return kind;
    }

    public Vector getExcludedProperties() {
	return excludedProps;
    }

    public SSD getSSD() {
	return ssd;
    }

    public EafDefinition getEafDefinition() {
	return eafDefinition;
    }

    public void setEafDefinition(EafDefinition def) {
	eafDefinition = def;
    }

    /**
     * A new, empty energy allocation form laid out by the definition.
     */
    public Eaf getEaf() {
	return new Eaf(eafDefinition);
    }

    public void setEncodedImage(Base64EncodedImage image) {
	this.image = image;
    }

    public Base64EncodedImage getEncodedImage() {
	return image;
    }

    /**
     * Where a game finds the SSD image: inside this definition's file when it has one, else the
     * SSD's image file. Null when there is neither.
     */
    public ImageFileDefinition getImageFileDefinition(boolean useLibraryCache) {
	// The cache is used when asked for or when this definition was itself loaded from the cache.
	useLibraryCache = useLibraryCache || isUseLibraryCache();
	if (image == null) {
	    if (ssd == null || ssd.getImageFilename() == null)
		return null;
	    if (useLibraryCache)
		return new ImageFileDefinition(getPluginId(), ssd.getImageFilename());
	    return new ImageFileDefinition(ssd.getImageFilename());
	}
	EmbeddedImageFileDefinition embeddedDef;
	if (useLibraryCache)
	    embeddedDef = new EmbeddedImageFileDefinition(getPluginId(), getFilename(), IMAGE_PROPERTY);
	else
	    embeddedDef = new EmbeddedImageFileDefinition(getFilename(), IMAGE_PROPERTY);
	// Uses the current compressed flag, so it has to match how the file was saved.
	embeddedDef.setCompressed(isCompressed());
	embeddedDef.setUseLibraryCache(useLibraryCache);
	return embeddedDef;
    }

    public void loadDefinition(byte[] definition) throws LoadFailedException {
	// The properties must be read first: takeFileProperties sets the kind, and the kind picks the
	// SSD class.
	super.loadDefinition(definition);
	takeFileProperties();
	try {
	    // The SSD reads its own lines from the same bytes. Parse errors become
	    // LoadFailedException, so callers handle one exception type.
	    ssd = (kind == TEXT) ? new TextSSD(definition) : (kind == ABBREV) ? new AbbrevSSD(definition) : new SSD(definition);
	} catch (RuntimeException e) {
	    throw new LoadFailedException("Load Failed, bad SSD: " + e, e);
	}
	// A loaded SSD takes this definition's mode, not its own.
	ssd.setDefinitionMode(definitionMode);
    }

    public void loadDefinition(String filename, String dir, boolean isResource) throws LoadFailedException {
	super.loadDefinition(filename, dir, isResource);
	takeFileProperties();
	try {
	    ssd = (kind == TEXT) ? new TextSSD(filename, dir, isResource)
		: (kind == ABBREV) ? new AbbrevSSD(filename, dir, isResource) : new SSD(filename, dir, isResource);
	} catch (RuntimeException e) {
	    throw new LoadFailedException("Load Failed " + filename + " Root Problem:" + e, e);
	}
	ssd.setDefinitionMode(definitionMode);
    }

    /**
     * Moves the kind, image and energy allocation lines out of the properties. Outside definition
     * mode the kind comes from the file.
     */
    protected void takeFileProperties() throws LoadFailedException {
	// In definition mode the kind given to the constructor is kept.
	if (!definitionMode) {
	    if ("true".equals(getProperty(TEXT_PROPERTY)))
		kind = TEXT;
	    else if ("true".equals(getProperty(ABBREV_PROPERTY)))
		kind = ABBREV;
	    else
		kind = PLAIN;
	}
	try {
	    // A bad encoded image fails the load instead of leaving the definition without an image.
	    image = (getProperty(IMAGE_PROPERTY) == null) ? null : new Base64EncodedImage(getProperty(IMAGE_PROPERTY));
	} catch (IllegalArgumentException e) {
	    throw new LoadFailedException("Bad " + IMAGE_PROPERTY + ": " + e.getMessage(), e);
	}
	EafDefinition eaf = new EafDefinition();
	String type = getProperty(EAF_TYPE_PROPERTY);
	if (type != null) {
	    try {
		eaf.setEafType(Integer.parseInt(type.trim()));
	    } catch (NumberFormatException e) {
		throw new LoadFailedException("Bad " + EAF_TYPE_PROPERTY + ": " + type, e);
	    }
	}
	eaf.getWeaponLines().addAll(splitLines(getProperty(EAF_WEAPONS_PROPERTY)));
	eaf.getNonWeaponLines().addAll(splitLines(getProperty(EAF_NON_WEAPONS_PROPERTY)));
	eafDefinition = eaf;

	// Removed so they are not kept as ship properties. saveDefinition writes them in their own
	// section, so keeping them would write them twice.
	String[] fileKeys = { IMAGE_PROPERTY, TEXT_PROPERTY, ABBREV_PROPERTY, EAF_TYPE_PROPERTY,
	    EAF_WEAPONS_PROPERTY, EAF_NON_WEAPONS_PROPERTY };
	for (int i = 0; i < fileKeys.length; i++)
	    setProperty(fileKeys[i], null);
    }

    static Vector splitLines(String value) {
	// A missing or empty value gives no names rather than one empty name.
	if (value == null || value.length() == 0)
	    return new Vector();
	return StringSplitter.splitString(value, "|");
    }

    /**
     * Writes the definition; with compressed set the image is written compressed.
     */
    public void saveDefinition(String filename, String dir) throws SaveFailedException {
	PrintWriter output = null;
	try {
	    output = new PrintWriter(new FileOutputStream(Util.getFullPath(dir, filename, false)));
	    output.println("###################");
	    output.println("# Ship Definition");
	    output.println("###################");
	    ssd.saveSSD(output);
	    if (image != null) {
		// The flag is set on the image itself and stays set after saving.
		if (isCompressed())
		    image.setCompressedEncoding(true);
		output.println("");
		output.println("###################");
		output.println("# SSD Image");
		output.println("###################");
		output.println(IMAGE_PROPERTY + "=" + image.encode());
	    }
	    output.println("");
	    output.println("###################");
	    output.println("# Energy Allocation");
	    output.println("###################");
	    // A plain SSD writes neither flag; loading reads their absence as plain.
	    if (kind == TEXT)
		output.println(TEXT_PROPERTY + "=true");
	    else if (kind == ABBREV)
		output.println(ABBREV_PROPERTY + "=true");
	    output.println(EAF_TYPE_PROPERTY + "=" + eafDefinition.getEafType());
	    output.println(EAF_WEAPONS_PROPERTY + "=" + StringSplitter.join(eafDefinition.getWeaponLines(), "|"));
	    output.println(EAF_NON_WEAPONS_PROPERTY + "=" + StringSplitter.join(eafDefinition.getNonWeaponLines(), "|"));
	    output.println("");
	    output.println("###################");
	    output.println("# Ship Properties");
	    output.println("###################");
	    List keys = new ArrayList(getProperties().keySet());
	    // Sorted so the same properties always save in the same order.
	    Collections.sort(keys);
	    for (int i = 0; i < keys.size(); i++)
		output.println(keys.get(i) + "=" + getProperty((String)keys.get(i)));
	    // PrintWriter does not throw on write errors; checkError is the only way to learn of them.
	    if (output.checkError())
		throw new SaveFailedException("Problems writing " + filename);
	} catch (SaveFailedException e) {
	    // Passed on as is, so the generic catch below does not wrap it again.
	    throw e;
	} catch (Exception e) {
	    throw new SaveFailedException("Attempt at saving Ship Definition data to baseDir: " + dir + " file: " + filename + " failed.", e);
	} finally {
	    if (output != null)
		output.close();
	}
    }

    /**
     * Falls back to "SFB" while no id is set.
     */
    public String getPluginId() {
	// The fallback is stored, so it stays until setPluginId is called.
	if (pluginId == null)
	    pluginId = "SFB";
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
}
