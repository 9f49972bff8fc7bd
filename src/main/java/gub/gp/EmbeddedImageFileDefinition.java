package gub.gp;

import gub.GUB;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

import javax.swing.ImageIcon;

import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.util.ReaderUtil;

/**
 * An image kept inside a definition file, base64 encoded as the value of one property (e.g.
 * ssd_image). The file is read from the plugin's library cache or from disk or the class path.
 */
public class EmbeddedImageFileDefinition extends ImageFileDefinition
{
	static final long serialVersionUID = -2207104335470716427L;

	protected String propertyName;
	protected boolean compressed;
	protected boolean useLibraryCache;

	public EmbeddedImageFileDefinition(String pluginId, String filename, String propertyName)
	{
		super(pluginId, filename);
		this.propertyName = propertyName;
	}

	public EmbeddedImageFileDefinition(String filename, String propertyName)
	{
		super(filename);
		this.propertyName = propertyName;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	/** Whether the embedded image is deflated before encoding; reading finds that out itself. */
	public void setCompressed(boolean b)
	{
		compressed = b;
	}

	public boolean isCompressed()
	{
		return compressed;
	}

	/** Read the definition file from the plugin's library cache instead of the file system. */
	public void setUseLibraryCache(boolean b)
	{
		useLibraryCache = b;
	}

	public boolean isUseLibraryCache()
	{
		return useLibraryCache;
	}

	public ImageIcon getImage(String baseDir, boolean loadAsResource) throws FileNotFoundException
	{
		HashMap props = new HashMap();
		try {
			// The cache is used only when asked for and when there is a plugin id with a cache for
			// it. Otherwise the file is read from baseDir or the class path.
			if (useLibraryCache && getPluginId() != null && GUB.getGameLibraryCache(getPluginId()) != null) {
				byte[] bytes = GUB.getGameLibraryCache(getPluginId()).get(getFilename());
				SimpleDefinition.readLines(new InputStreamReader(new ByteArrayInputStream(bytes)), props);
			} else {
				try (Reader in = ReaderUtil.getReader(getFullPath(baseDir, loadAsResource), getLoadAsResource(loadAsResource))) {
					SimpleDefinition.readLines(in, props);
				}
			}
		} catch (FileNotFoundException fnf) {
			// A missing file is rethrown unchanged. Any other read failure also becomes a
			// FileNotFoundException, so callers handle a single exception type.
			throw fnf;
		} catch (IOException ioe) {
			throw new FileNotFoundException(getFilename() + ": " + ioe.getMessage());
		}
		String encoded = (String) props.get(propertyName);
		// A file without the property is reported like a missing file.
		if (encoded == null)
			throw new FileNotFoundException(propertyName + " not in " + getFilename());
		return new ImageIcon(new Base64EncodedImage(encoded).getImage());
	}
}
