package gub.gp;

import gub.Util;

import java.awt.Image;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Images of pieces by name (usually their path), shared by every piece of a game so each file is
 * read once.
 */
public class ImageHolder
{
	Hashtable images = new Hashtable();
	/** Names that were looked for and not found, so a missing file is not searched at every paint. */
	HashSet missing = new HashSet();
	boolean loadAsResource;

	public ImageHolder(boolean loadAsResource)
	{
		this.loadAsResource = loadAsResource;
	}

	/** The image held under name, or null; nothing is loaded. */
	public Image getImage(String name)
	{
		if (name == null)
			return null;
		return (Image) images.get(name);
	}

	/** The image held under name; with load a missing one is read from the file (or resource). */
	public synchronized Image getImage(String name, boolean load)
	{
		Image img = getImage(name);
		// A name in missing is never tried again here. Only addImage takes it off.
		if (img != null || !load || name == null || missing.contains(name))
			return img;
		try {
			// Only FileNotFoundException marks the name missing. Other exceptions pass to the
			// caller and the name stays unmarked.
			img = Util.loadImage(name, loadAsResource).getImage();
			images.put(name, img);
		} catch (FileNotFoundException e) {
			System.out.println("ImageHolder: image not found " + name);
			missing.add(name);
		}
		return img;
	}

	public synchronized void addImage(Image img, String name)
	{
		if (img == null || name == null)
			return;
		images.put(name, img);
		// This keeps missing limited to names that have no image held.
		missing.remove(name);
	}

	/**
	 * Only images already held count, and no load is tried.
	 */
	public boolean isImageAvailable(String name)
	{
		return name != null && images.containsKey(name);
	}
}
