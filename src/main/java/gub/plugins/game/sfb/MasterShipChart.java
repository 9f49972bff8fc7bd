/*
 * Loads a comma-delimited chart of ships once into a shared static instance and answers lookups by
 * race and ship type. Rows with exactly three fields open a race (name, number, full name), longer
 * rows become ship entries tagged with the most recent race, and shorter rows are skipped. Each
 * race records the first and last index of its ships in the entries vector, which
 * getEntriesForRace uses to return a slice. A ship entry keeps its columns in a property table
 * keyed by field name, and a shared comparator orders entries by race and then ship type.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.exceptions.LoadFailedException;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class MasterShipChart 
{
	/**
	 * Both vectors stay null until load runs; getAllEntries hands out the internal vector itself.
	 */
	Vector entries;
	Vector raceEntries;
	/**
	 * Instance returned by getMasterShipChart; null until a load succeeds.
	 */
	static MasterShipChart msc;

    final static SortUtil.Compare byRaceAndShipType = new SortByRaceAndShipType();

	/**
	 * Orders non-null before null, then by race, then by ship type with null types last.
	 */
	static class SortByRaceAndShipType implements pd.pfranz.util.SortUtil.Compare
    {
        public int compare(Object obj1, Object obj2)
        {
            int result;
            MasterShipChart.Entry entry1 = (MasterShipChart.Entry)obj1;
            MasterShipChart.Entry entry2 = (MasterShipChart.Entry)obj2;
		
			if (obj1 != null && obj2 == null)
				return -1;
			if (obj1 == null && obj2 != null)
				return 1;
			if (obj1 == obj2)
				return 0;
			result = entry1.getRace().compareTo(entry2.getRace());
			if (result != 0) return result;
			String type1 = entry1.getShipType();
			String type2 = entry2.getShipType();
			if (type1 == null || type2 == null)
				return type1 == null ? (type2 == null ? 0 : 1) : -1;
	        return type1.compareTo(type2);
		}
    }

    static public SortUtil.Compare getSorting() { return byRaceAndShipType; }

	/**
	 * Loads at most once: later calls return at once even for another file. On failure the
	 * instance is reset to null and the exception rethrown, so a later call can try again.
	 */
	public static void loadMasterShipChart(String filename, String baseDir, boolean loadAsResource) throws LoadFailedException
	{
		if (msc != null)
		{
			return;
		}

		msc = new MasterShipChart();
		try 
		{
			msc.load(filename, baseDir, loadAsResource);
		}
		catch (LoadFailedException e)
		{
			msc = null;
			throw e;
		}
	}

	public static MasterShipChart getMasterShipChart()
	{
		return msc;
	}

	public void load(String filename, String baseDir, boolean loadAsResource) throws LoadFailedException
	{
		try 
		{
			String race=null;
			Vector newLine = new Vector();
			boolean processingGroups = true;
			RaceEntry currentRace=null;

			DelimitedFile file = new DelimitedFile(Util.getFullPath(baseDir, filename, loadAsResource), ",", false, loadAsResource);
			file.readFile();
			entries = new Vector();
			raceEntries = new Vector();
			for (int i = 0; i < file.getRowCount(); i++)
			{
				DelimitedLine line = file.getRow(i);
				if (line.size() >= 3)
				{
					if (line.size() == 3) 
					{
						if (currentRace != null)
						{
							// Closes the previous race at the last entry so far. Example: race A
							// starts at 0, four ship rows follow, and B's header sets A's end to 3
							// and B's start to 4; a race with no ships gets an end one below its
							// start, giving an empty slice.
							currentRace.setEndIndex(entries.size() - 1);
						}
						currentRace = new RaceEntry(line.elementAt(0), line.elementAt(1), line.elementAt(2));
						currentRace.setStartIndex(entries.size());
						raceEntries.addElement(currentRace);
						race = line.elementAt(0);
					}
		            else
					{
			            // Ship rows before any race header get a null race.
			            Entry entry = new Entry(race);
						try {
						    // A row shorter than 14 fields is still added as an entry holding only
						    // its race; a row that throws is reported and left out.
						    entry.processLine(line.getVector());
							entries.addElement(entry);
						}
						catch (Throwable t)
						{
							System.err.println("Problem processing line <" + line.toString() + ">");
							t.printStackTrace();
						}
					}
				}
			}
			 
			// The last race has no following header to close it, so it is closed here.
			if (currentRace != null)
			{
				currentRace.setEndIndex(entries.size() - 1);
			}
		} 
		catch (FileNotFoundException e) 
		{
			// Every failure, a missing file included, surfaces as LoadFailedException.
			throw new LoadFailedException("Problem loading Master Ship Chart" + filename);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			throw new LoadFailedException("Problem loading Master Ship Chart" + filename);
		}
	}

	public Vector getAllEntries()
	{
		return entries;
	}

	/**
	 * A null race returns every entry and an unknown race an empty vector; the result is always a
	 * new vector, so callers may reorder it without touching the chart.
	 */
	public Vector getEntriesForRace(String race)
	{
		Vector vec = new Vector();
		int startIndex = 0;
		int endIndex = -1;

		if (race != null)
		{
			int i;

			for (i = 0; i < raceEntries.size(); i++)
			{
				RaceEntry entry = (RaceEntry)raceEntries.elementAt(i);
				if (race.equals(entry.getName()))
		      	{
					startIndex = entry.getStartIndex();
					endIndex = entry.getEndIndex();
					break;
				}
			}
			if (i == raceEntries.size()) return vec; //insure that race exists
		}
		else
		{
			startIndex = 0;
			endIndex = entries.size() - 1;
		}
		
		for (int i = startIndex; i <= endIndex; i++)
		{
			vec.addElement(entries.elementAt(i));
		}
		return vec;
	}
	/**
	 * Linear search returning the first entry matching both race and ship type, or null.
	 */
	public Entry getEntry(String race, String shipType)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			Entry entry = (Entry)entries.get(i);
			if (race.equals(entry.getRace()) && shipType.equals(entry.getShipType()))
			{
				return entry;
			}
		}
		return null;
	}
	/**
	 * Null before a load, otherwise race names in file order.
	 */
	public Vector getRaces()
	{
		if (raceEntries == null) 
		{
			return null;
		}
		
		Vector vec = new Vector();
		for (int i = 0; i < raceEntries.size(); i++)
		{
			vec.addElement(((RaceEntry)raceEntries.elementAt(i)).getName());
		}
		
		return vec;
	}

	public class RaceEntry
	{
		String name;
		String number;
		String fullName;
		int startIndex;
		int endIndex;

		public RaceEntry(String name, String number, String fullName)
		{
		    this.name = name;
		    this.number = number;
		    this.fullName = fullName;
		}
		public String getName()
		{
			return name;
		}
		public String getFullName()
		{
			return fullName;
		}
		public String getNumber()
		{
			return number;
		}
		public void setStartIndex(int index)
		{
			startIndex = index;
		}
		public int getStartIndex()
		{
			return startIndex;
		}
		public void setEndIndex(int index)
		{
			endIndex = index;
		}	
		public int getEndIndex()
		{
			return endIndex;
		}
	}

    public final static Double oneThird = new Double(1.0/3.0);
    public final static Double twoThird = new Double(2.0/3.0);

	public class Entry 
	{
		Hashtable props = new Hashtable();
		String[] mscNotes;

		public Entry(String race)
		{
			props.put("race", race);
		}

		public String getRace()
		{
			return (String)props.get("race"); 
		}

		public String getShipType()
		{
			return (String)props.get("ship_type"); 
		}

		/**
		 * Values starting with "0.3" or "0.6" map to exact thirds, so "0.33" gives 1/3 and "0.67"
		 * gives 2/3; other values are parsed, and unparsable ones give 0.0.
		 */
		public double getMovementCost() { 
			String mc = (String)props.get("movement_cost");
			if (mc.startsWith("0.3")) return oneThird.doubleValue();
			if (mc.startsWith("0.6")) return twoThird.doubleValue();
			try {
				return Double.valueOf(mc).doubleValue();
			} catch (Throwable t) {
				return 0.0;
			} 
		} 

		/**
		 * Parsed once and cached: a leading quote is dropped, the text split on commas and each
		 * part trimmed, so "\"A, B" yields {"A","B"}; a missing column yields an empty array.
		 */
		public String[] getMscNotes() {
			if (mscNotes != null) return mscNotes;
			String str = (String)props.get("msc_notes");
			if (str == null) {
				mscNotes = new String[0];
				return mscNotes;
			}
			if (str.startsWith("\"")) str = str.substring(1); // strip off leading quote
		   Vector parts = StringSplitter.splitString(str,",");
		   mscNotes = new String[parts.size()];
		   parts.copyInto(mscNotes);
			for (int i=0; i<mscNotes.length; i++) mscNotes[i] = mscNotes[i].trim();
			return mscNotes;
		} 

		public String getValue(String field) {
			return (String)props.get(field);
		}
		public Hashtable getProperties() {
			return props;
		}

	    /**
	     * Columns map to keys in fixed order; rows shorter than 14 leave the properties untouched,
	     * and a 15th column, when present, becomes the notes.
	     */
	    public void processLine(Vector parts)
		{
			int partNo = 0;

			if (parts.size() < 14)
			{
				return;
			}

			props.put("ship_type", parts.elementAt(partNo++)); 
			props.put("crew_units", parts.elementAt(partNo++));
			props.put("boarding_parties", parts.elementAt(partNo++));
			props.put("bpv", parts.elementAt(partNo++));
			props.put("breakdown", parts.elementAt(partNo++));
			props.put("movement_cost", parts.elementAt(partNo++));
			props.put("spare_shuttles", parts.elementAt(partNo++));
			props.put("size_class", parts.elementAt(partNo++));
			props.put("turn_mode", parts.elementAt(partNo++)); 
			props.put("reference_number", parts.elementAt(partNo++));
			props.put("year_in_service", parts.elementAt(partNo++));
			props.put("docking_points", parts.elementAt(partNo++));
			props.put("explosion_strength", parts.elementAt(partNo++));
			props.put("f&e_command_rating", parts.elementAt(partNo++));
			// the notes column is optional
			if (partNo < parts.size())
			{
				props.put("msc_notes", parts.elementAt(partNo++));
			}
		}
	}
}
