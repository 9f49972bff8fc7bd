package pd.pfranz.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * Opens text from a file or from the class path. Resources are looked up
 * through the plugin class loader kept in the system property
 * "CustomClassLoader" when there is one, so plugin jars are searched too.
 */
public class ReaderUtil {

	static ClassLoader getLoader() {
		ClassLoader loader = (ClassLoader)System.getProperties().get("CustomClassLoader");
		return loader != null ? loader : ReaderUtil.class.getClassLoader();
	}

	/**
	 * Finds a class-path resource; a leading "/" is ignored.
	 * @return the URL, or null when there is no such resource
	 */
	public static URL getResourceURL(String name) {
		if (name.startsWith("/"))
			name = name.substring(1);
		return getLoader().getResource(name);
	}

	/**
	 * @return the resource's stream, or null when there is no such resource
	 */
	public static InputStream getResourceStream(String name) {
		if (name.startsWith("/"))
			name = name.substring(1);
		return getLoader().getResourceAsStream(name);
	}

	/**
	 * Opens name as a class-path resource when asResource is set, otherwise as a file.
	 */
	public static Reader getReader(String name, boolean asResource)
		throws FileNotFoundException {
		if (!asResource)
			return new FileReader(name);
		InputStream is = getResourceStream(name);
		if (is == null)
			throw new FileNotFoundException(name);
		return new InputStreamReader(is);
	}

	public static StringBuffer readFileIntoBuffer(String filename)
		throws IOException {
		StringBuffer buf = new StringBuffer();
		try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
			char[] chars = new char[4096];
			int n;
			while ((n = reader.read(chars)) > 0)
				buf.append(chars, 0, n);
		}
		return buf;
	}
}
