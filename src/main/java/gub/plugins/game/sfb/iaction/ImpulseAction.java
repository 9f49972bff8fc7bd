package gub.plugins.game.sfb.iaction;

import gub.Util;
import gub.plugins.game.sfb.SFBGameBoardController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import pd.pfranz.util.ReaderUtil;

/**
 * An action a player attaches to his activity orders. It is chosen in the activity dialog from the
 * definitions loaded for the impulse segment, edited through its UI, turned into text orders by
 * save and carried out by execute when the player's segment comes up.
 * <p>
 * The definitions come from impulse.actions, one per line "segment,description,class" (blank lines
 * and lines starting with # are skipped); the class needs a no-argument constructor.
 */
public abstract class ImpulseAction implements Serializable {
	static final long serialVersionUID = 3187224062183645221L;

	/**
	 * Shared by every client in this JVM; loadImpulseActions replaces the whole list, never adds
	 * to it.
	 */
	static List definitions = new ArrayList();

	/** The "no action" entry at the top of the activity dialog's list. */
	public static final Definition emptyDef = new Definition(null, "", null);

	/**
	 * Replaces the loaded definitions with those of the file, read as a resource.
	 */
	public static void loadImpulseActions(String filename) throws IOException {
		// Lines are parsed into a new list and swapped in only after the whole file is read, so a
		// bad line throws and leaves the earlier definitions in place.
		List list = new ArrayList();
		BufferedReader in = new BufferedReader(ReaderUtil.getReader(filename, true));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				// A description cannot hold a comma. String.split drops trailing empty fields, so
				// "a,b," gives two fields and is rejected.
				String[] fields = line.split(",");
				if (fields.length != 3)
					throw new IOException("Bad impulse action line in " + filename + ": " + line);
				list.add(new Definition(fields[0].trim(), fields[1].trim(), fields[2].trim()));
			}
		} finally {
			// Closed in finally so a bad line does not leave the reader open.
			in.close();
		}
		definitions = list;
	}

	public static List getAllImpulseActions() {
		return definitions;
	}

	/** The definitions for one segment key, in file order. */
	public static List getImpulseActions(String segment) {
		List list = new ArrayList();
		for (int i = 0; i < definitions.size(); i++) {
			Definition def = (Definition)definitions.get(i);
			// A null segment key matches nothing and gives an empty list.
			if (def.getSegment().equals(segment))
				list.add(def);
		}
		return list;
	}

	/** The component the activity dialog shows in its Action tab. */
	public abstract JComponent getUI(SFBGameBoardController gc);

	/** False keeps the activity dialog open; the action tells the user why. */
	public abstract boolean validate(SFBGameBoardController gc, JComponent ui);

	/**
	 * Takes the values from the UI into the action and returns the orders: the public ones sent to
	 * everyone, or with privateInfo the owner's own log.
	 */
	public abstract TextOrder save(SFBGameBoardController gc, JComponent ui, boolean privateInfo);

	/** Carries the action out on this client. */
	public abstract void execute(SFBGameBoardController gc);

	/**
	 * One entry of impulse.actions. toString is the description, as the dialog's list shows it.
	 */
	public static class Definition {
		String segment;
		String description;
		String className;

		public Definition(String segment, String description, String className) {
			this.segment = segment;
			this.description = description;
			this.className = className;
		}

		public String getSegment() {
			return segment;
		}

		public String getDescription() {
			return description;
		}

		public boolean isEmpty() {
			return className == null;
		}

		/** The empty definition matches no action (null); the others match actions of their class. */
		public boolean isSame(ImpulseAction action) {
			if (action == null)
				return isEmpty();
			// Compares the fully qualified class name exactly as written in the file.
			return action.getClass().getName().equals(className);
		}

		/** A new action of this kind; null if the class cannot be made. */
		public ImpulseAction createImpulseAction() {
			if (isEmpty())
				return null;
			try {
				// Any failure, including a class that is not an ImpulseAction, is caught and gives
				// null instead of an exception.
				return (ImpulseAction)Util.loadClass(className).newInstance();
			} catch (Throwable t) {
				t.printStackTrace();
				return null;
			}
		}

		public String toString() {
			return description;
		}
	}

	/**
	 * Orders as text: a one-line summary and the details under it.
	 */
	public static class TextOrder implements Serializable {
		static final long serialVersionUID = -6297702263591340236L;

		String summary;
		String details;

		public TextOrder(String summary) {
			this(summary, null);
		}

		public TextOrder(String summary, String details) {
			this.summary = summary;
			this.details = details;
		}

		public String getSummary() {
			return summary;
		}

		public String getDetails() {
			return details;
		}

		public boolean isEmpty() {
			// Text of only whitespace counts as empty.
			return (summary == null || summary.trim().length() == 0) && (details == null || details.trim().length() == 0);
		}

		/** Summary and details, one under the other. */
		public String getFullDetails() {
			StringBuffer buf = new StringBuffer();
			if (summary != null)
				buf.append(summary);
			// An empty details string adds nothing. Example: ("Set Impulse", "x") gives "Set
			// Impulse\nx"; (null, "x") gives "x" with no leading newline.
			if (details != null && details.length() > 0) {
				if (buf.length() > 0)
					buf.append("\n");
				buf.append(details);
			}
			return buf.toString();
		}

		public String toString() {
			return getFullDetails();
		}
	}
}
