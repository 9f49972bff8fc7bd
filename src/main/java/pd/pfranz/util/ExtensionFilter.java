package pd.pfranz.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and files with one of the given
 * extensions (given without the dot, matched ignoring case).
 */
public class ExtensionFilter extends FileFilter {
	String[] extensions;
	String description;

	public ExtensionFilter(String extension, String description) {
		this(new String[] { extension }, description);
	}

	public ExtensionFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	public boolean accept(File file) {
		if (file.isDirectory())
			return true;
		String name = file.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			if (name.endsWith("." + extensions[i].toLowerCase()))
				return true;
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
