package pd.pfranz.classloader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * A class loader over a set of jar files that also keeps each jar's manifest.
 * Jars that cannot be opened are reported and left out.
 */
public class JarClassLoader {
	List<String> jarFiles = new ArrayList<String>();
	List<Manifest> manifests = new ArrayList<Manifest>();
	URLClassLoader loader;

	public JarClassLoader(String[] jars) {
		List<URL> urls = new ArrayList<URL>();
		for (int i = 0; i < jars.length; i++) {
			// The JarFile is closed once its manifest is read; the URLClassLoader opens the jar
			// again through its URL.
			try (JarFile jar = new JarFile(jars[i])) {
				URL url = new File(jars[i]).toURI().toURL();
				// The manifest, path and URL are added together only after every step that can
				// throw, so index i means the same jar in both lists and a jar that fails adds to
				// neither.
				manifests.add(jar.getManifest());
				jarFiles.add(jars[i]);
				urls.add(url);
			} catch (IOException e) {
				System.err.println("Cannot open jar " + jars[i] + ": " + e);
			}
		}
		// This class's own loader is the parent, so classes it can load are taken from there
		// before these jars.
		loader = new URLClassLoader(urls.toArray(new URL[0]), JarClassLoader.class.getClassLoader());
	}

	public ClassLoader getLoader() {
		return loader;
	}

	public int getJarFileCount() {
		return jarFiles.size();
	}

	/** @return the i-th jar's manifest, or null when it has none */
	public Manifest getManifest(int i) {
		return manifests.get(i);
	}

	/** @return the i-th jar's path */
	public String getJarFile(int i) {
		return jarFiles.get(i);
	}
}
