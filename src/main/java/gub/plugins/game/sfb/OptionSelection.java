package gub.plugins.game.sfb;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;

/**
 * An optional rule a game can be played with. The list comes from options.list, lines
 * "key,name" (blank lines and # comments skipped); option.letters gives the one-letter
 * abbreviations, lines "letter,key", used when the options of a game are written in short.
 * Both files are read as resources.
 */
public class OptionSelection {
	/**
	 * The list is replaced as a whole by loadOptions and never changed in place, so a Vector
	 * already taken from getOptions keeps the old entries.
	 */
	static Vector options = new Vector();
	static Hashtable abbreviations = new Hashtable();

	String key;
	String name;

	public OptionSelection(String key, String name) {
		this.key = key;
		this.name = name;
	}

	public String toString() {
		return name;
	}

	/**
	 * Replaces the option list with the entries of file (baseDir is the plugin's data folder the
	 * path was built from). Malformed lines are skipped.
	 */
	public static void loadOptions(String file, String baseDir) throws FileNotFoundException {
		Vector list = new Vector();
		for (String[] fields : readLines(file)) {
			list.addElement(new OptionSelection(fields[0], fields[1]));
		}
		options = list;
	}

	public static void loadOptionAbbreviations(String file) throws FileNotFoundException {
		Hashtable table = new Hashtable();
		for (String[] fields : readLines(file)) {
			// Lines read "letter,key", so the table maps key to letter. A repeated key keeps the
			// letter from its last line.
			table.put(fields[1], fields[0]);
		}
		abbreviations = table;
	}

	public static Vector getOptions() {
		return options;
	}

	/** The letter of the option key, or null when it has none. */
	public static String getAbbreviation(String key) {
		return (String)abbreviations.get(key);
	}

	/** The two-field lines of a resource; a read error after opening is printed. */
	static Vector<String[]> readLines(String file) throws FileNotFoundException {
		Vector<String[]> lines = new Vector<String[]>();
		BufferedReader in = new BufferedReader(ReaderUtil.getReader(file, true));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				int comma = line.indexOf(',');
				// Lines with no comma or an empty key are skipped. Only the first comma splits, so
				// "a,b,c" gives key "a" and name "b,c".
				if (comma <= 0)
					continue;
				lines.addElement(new String[] { line.substring(0, comma).trim(), line.substring(comma + 1).trim() });
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}
}
