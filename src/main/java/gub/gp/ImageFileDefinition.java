package gub.gp;

import gub.GUB;
import gub.Util;

import java.io.FileNotFoundException;
import java.io.Serializable;

import javax.swing.ImageIcon;

/** 
 * Provides a way to store/keep track of a number of 
 * parameters used to place an image on the screen.
 * This includes the image file name and the id of the
 * plugin library it comes from, if any.
 */
public class ImageFileDefinition implements Serializable
{
	/**
	 * Fixed so that instances saved earlier still deserialize after compatible changes to the
	 * class.
	 */
	static final long serialVersionUID = 2956575444341333609L;
	
	protected String pluginId;
	protected String filename;
	
	public ImageFileDefinition(String pluginId, String filename) {
		this.pluginId = pluginId;
		this.filename = filename;
	}
	
	/**
	 * No plugin id is set, so isLibraryBased is false.
	 */
	public ImageFileDefinition(String filename) {
		this.filename = filename;
	}
	
	public boolean isLibraryBased() {
		return pluginId != null;
	}
	
	public void setFilename(String file) {
		filename = file;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public void setPluginId(String id) {
		pluginId = id;		
	}
	
	public String getPluginId() {
		return pluginId;
	}
	
	public String getBaseDir(String baseDir) {
		// A plugin id replaces the given directory with that plugin's library directory; otherwise
		// baseDir comes back as passed.
		if (pluginId != null)
			baseDir = GUB.getLibraryDir(pluginId);
		return baseDir;
	}
	
	public boolean getLoadAsResource(boolean loadAsResource) {
		// Library images are always loaded as files, never as resources.
		if (pluginId != null)
			loadAsResource = false;
		return loadAsResource;
	}
	
	/**
	 * Applies both plugin overrides before building the path.
	 */
	public String getFullPath(String baseDir, boolean loadAsResource) {
		baseDir = getBaseDir(baseDir);
		loadAsResource = getLoadAsResource(loadAsResource);
		return Util.getFullPath( baseDir, filename, loadAsResource);
	}
	
	public ImageIcon getImage(String baseDir, boolean loadAsResource) throws FileNotFoundException {
		return Util.loadImage(getFullPath(baseDir, loadAsResource), getLoadAsResource(loadAsResource));				
	}
	
}
