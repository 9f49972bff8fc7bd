/*
 * Moves rows between comma-separated text and a Berkeley DB JE database, using a RecordDefinition
 * read from a column-definition file to turn columns into key and data bytes. main parses "-name
 * value" arguments and either loads a CSV file into the named table or writes every stored record
 * back out as CSV, while loadFromCSVString loads CSV text held in memory. Each entry point opens
 * its own Environment and Database and closes both in finally blocks, so no handle outlives a
 * call. Header names starting with "@" take their value from the contents of a named file, kept
 * inside baseDir when one is given.
 */
package pd.berkley;

import com.sleepycat.je.Cursor;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;
import com.sleepycat.je.Transaction;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;

public class CSVUtil 
{

	/**
	 * Private constructor: every member is static, so no instance is needed.
	 */
	private CSVUtil ()
		{  }

	public static void main (String[] argv)
	{
		// Recognised keys are load or extract (the CSV path), env, table, recdef, trans ("true"
		// turns on transactions), basedir for loading and date_format for extracting.
		HashMap args = processArgs (argv);
		try {
			// load wins when both load and extract are given; with neither, main does nothing.
			if (args.containsKey ("load"))
				loadFromCSV ((String)args.get ("env")
								, (String)args.get ("table")
								, (String)args.get ("recdef")
								, (String)args.get ("load")
								, "true".equals (args.get ("trans"))
								, (String)args.get ("basedir"));
			else if (args.containsKey ("extract"))
				extractIntoCSV ((String)args.get ("env")
								, (String)args.get ("table")
								, (String)args.get ("recdef")
								, (String)args.get ("extract")
								, "true".equals (args.get ("trans"))
								, (String)args.get ("date_format"));
		} catch (Throwable t) {
			// Any failure, including a bad record definition, is only printed, and main then
			// returns normally.
			t.printStackTrace ();
		}
	}

	/**
	 *  Process the command line arguments into a hash map keyed by the
	 *  argument name.
	 */
	protected static HashMap processArgs (String[] argv)
	{
		HashMap map = new HashMap ();

		for (int i = 0; i < argv.length; i++)
		{
			// Each "-name" token takes the next token as its value and skips it, so
			// {"-load","a.csv","-trans","true"} gives load=a.csv and trans=true. A final "-name"
			// with nothing after it is dropped, tokens without "-" are ignored, and a repeated
			// name keeps its last value.
			if (argv[i].startsWith ("-"))
			{
				String key = argv[i].substring (1);
				if (i+1 < argv.length)
				{
					// The next token is taken even when it starts with "-", so "-a -b" maps a to
					// "-b".
					map.put (key, argv[i+1]);
					i++;
				}
			}
		}
		return map;
	}

	public static void  loadFromCSV (String envDir
									, String table
									, String recDefFile
									, String csvFile
									, boolean useTransactions
									, String baseDir)
		throws BadRecordDefinitionException, IOException, DatabaseException
	{
		// Without an explicit definition file, the default is <envDir>/<table>.col_def. For
		// example, env "db" and table "users" give "db/users.col_def".
		if (recDefFile == null)
			recDefFile = envDir + "/" + table + ".col_def";
		RecordDefinition recDef = new RecordDefinition (recDefFile);
		// trans stays null, so openDatabase and every put below run without an explicit
		// transaction handle.
		Transaction trans = null;
		EnvironmentConfig envConfig = new EnvironmentConfig ();
		// setAllowCreate here and on the database config lets a first load create both the
		// environment and the table.
		envConfig.setAllowCreate (true);
		envConfig.setTransactional (useTransactions);
		Environment myDbEnvironment = new Environment (new File (envDir), envConfig);
		Database db = null;
		try {
			DatabaseConfig dbConfig = new DatabaseConfig ();
			dbConfig.setAllowCreate (true);
			dbConfig.setTransactional (useTransactions);
			db = myDbEnvironment.openDatabase (trans, table, dbConfig);

			DelimitedFile file = new DelimitedFile (csvFile, ",", true, false);
			file.readFile ();
			// One Record is built from the definition and reused for every row, with reset called
			// before each row is filled.
			Record rec = Record.createRecord (recDef);
			for (int i = 0; i < file.getRowCount (); i++)
			{
				DatabaseEntry key = new DatabaseEntry ();
				DatabaseEntry data = new DatabaseEntry ();
				rec.reset (); 
				for (int j = 0; j < file.getColumnCount (); j++)
				{
					String column = file.getColumnName (j);
					String columnData = (String)file.getValueAt (i, j);
					// A header such as "@photo" names the column photo and treats the cell as a
					// file path. The file's contents become the value, and a read failure or a
					// path outside baseDir stores an empty string instead of stopping the load.
					if (column.startsWith ("@"))
					{
						String filename = null;
						column = column.substring (1);
						if (baseDir == null)
							filename = columnData;
						else
							filename = baseDir + "/" + columnData;
						try {
							if (baseDir != null)
								checkWithinBaseDir (baseDir, filename);
							columnData = readFile (filename);
						} catch (IOException ioe) {
							columnData = "";
							System.err.println ("Unable to read file " + filename + " Error " + ioe);
						}
					}
					rec.setColumn (column, columnData);
				}
				// The Record turns its columns into key bytes and data bytes. put stores the pair
				// and replaces any earlier row with the same key, because duplicates are not
				// configured.
				rec.getKey ().writeIntoEntry (key);
				rec.getData ().writeIntoEntry (data);
				db.put (trans, key, data);
			}
		} finally {
			// The database is closed before its environment. Each close has its own try, so a
			// failure closing one still lets the other close.
			try {
				if (db != null)
					db.close ();
			} catch (DatabaseException dbe) {
				dbe.printStackTrace ();
			}
			try {
				if (myDbEnvironment != null)
				{
					// sync flushes written records to disk before the environment is closed.
					myDbEnvironment.sync ();
					myDbEnvironment.close ();
				}
			} catch (DatabaseException dbe) {
				dbe.printStackTrace ();
			}
		}
	}

	/**
	 * Same load as loadFromCSV, but the CSV comes from csvData: the first line is the header and
	 * each later line is a row.
	 */
	public static void loadFromCSVString (String envDir
								, String table
								, String recDefFile
								, String csvData
								, boolean useTransactions
								, String baseDir)
		throws BadRecordDefinitionException, IOException, DatabaseException
	{
		if (recDefFile == null)
			recDefFile = envDir + "/" + table + ".col_def";
		RecordDefinition recDef = new RecordDefinition (recDefFile);
		Transaction trans = null;
		EnvironmentConfig envConfig = new EnvironmentConfig ();
		envConfig.setAllowCreate (true);
		envConfig.setTransactional (useTransactions);
		Environment myDbEnvironment = new Environment (new File (envDir), envConfig);
		Database db = null;
		try {
			DatabaseConfig dbConfig = new DatabaseConfig ();
			dbConfig.setAllowCreate (true);
			dbConfig.setTransactional (useTransactions);
			db = myDbEnvironment.openDatabase (trans, table, dbConfig);

			// Lines are split on CRLF, and the line and column counts are printed for diagnostics.
			Vector lines = StringSplitter.splitString (csvData, "\r\n");
			if (lines != null)
				System.out.println ("Number Of Lines = " + lines.size ());
			if (lines != null && lines.size () > 0)
			{
				Vector columns = StringSplitter.processCSVLine ((String)lines.get (0));
				if (columns != null)
					System.out.println ("Number Of Columns = " + columns.size ());
				Record rec = Record.createRecord (recDef);
				// If the header parses to null or to no columns, no rows are stored.
				for (int i = 1; i < lines.size () && columns != null && columns.size () != 0; i++)
				{
					Vector line = StringSplitter.processCSVLine ((String)lines.get (i));
					if (line != null) {
						DatabaseEntry key = new DatabaseEntry ();
						DatabaseEntry data = new DatabaseEntry ();
						rec.reset (); 
						// Only positions present in both header and row are set. A short row
						// leaves its trailing columns as reset left them, and extra fields are
						// ignored.
						for (int j = 0; j < columns.size () && line.size () > j; j++)
						{
							String column = (String)columns.get (j);
							String columnData = (String)line.get (j);
							if (column.startsWith ("@"))
							{
								String filename = null;
								column = column.substring (1);
								if (baseDir == null)
									filename = columnData;
								else
									filename = baseDir + "/" + columnData;
								try {
									if (baseDir != null)
										checkWithinBaseDir (baseDir, filename);
									columnData = readFile (filename);
								} catch (IOException ioe) {
									columnData = "";
									System.err.println ("Unable to read file " + filename + " Error " + ioe);
								}
							}
							rec.setColumn (column, columnData);
						}
						rec.getKey ().writeIntoEntry (key);
						rec.getData ().writeIntoEntry (data);
						db.put (trans, key, data);
					}
				}
			}
		} finally {
			try {
				if (db != null)
					db.close ();
			} catch (DatabaseException dbe) {
				dbe.printStackTrace ();
			}
			try {
				if (myDbEnvironment != null)
				{
					myDbEnvironment.sync ();
					myDbEnvironment.close ();
				}
			} catch (DatabaseException dbe) {
				dbe.printStackTrace ();
			}
		}
	}

	/**
	 * Used when no date_format is given: year-month-day, then 24-hour time with seconds.
	 */
	static SimpleDateFormat defaultDateFormatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

	public static void  extractIntoCSV (String envDir
										, String table
										, String recDefFile
										, String csvFile
										, boolean useTransactions
										, String dateFormat)
		throws BadRecordDefinitionException, IOException, DatabaseException 
	{
		// A caller-supplied SimpleDateFormat pattern replaces the default only for this call.
		SimpleDateFormat dateFormatter = defaultDateFormatter;
		if (dateFormat != null)
		{
			dateFormatter = new SimpleDateFormat (dateFormat);
		}
		if (recDefFile == null)
			recDefFile = envDir + "/" + table + ".col_def";
		RecordDefinition recDef = new RecordDefinition (recDefFile);
        Transaction trans = null;
        EnvironmentConfig envConfig = new EnvironmentConfig ();
        envConfig.setAllowCreate (true);
		envConfig.setTransactional (useTransactions);
        Environment myDbEnvironment = new Environment (new File (envDir), envConfig);
		Database db = null;
		Cursor cursor = null;
		try {
			DatabaseConfig dbConfig = new DatabaseConfig ();
			dbConfig.setAllowCreate (true);
			dbConfig.setTransactional (useTransactions);
			db = myDbEnvironment.openDatabase (trans, table, dbConfig);

			PrintStream file = new PrintStream (new FileOutputStream (csvFile));
			try {
				Record rec = Record.createRecord (recDef);
				DatabaseEntry key = new DatabaseEntry ();
				DatabaseEntry data = new DatabaseEntry ();

				/** First Print out the column Headings */
				RecordDefinition.ColumnDefinition[] colDefs = rec.getDefinition ().getColumnDefinitions ();
				// Headings follow the definition's column order, the same order used for each
				// row's values, so fields line up under their headings.
				for (int j = 0; j < colDefs.length; j++)
				{
					if (j > 0)
						file.print (",");
					file.print (colDefs[j].getName ());
				}
				file.println ();

				// The cursor visits every stored pair in key order, and each pair is decoded back
				// into the reused Record.
				cursor = db.openCursor (trans, null);
				while (cursor.getNext (key, data, LockMode.DEFAULT) == OperationStatus.SUCCESS)
				{
					rec.getKey ().readFromEntry (key);
					rec.getData ().readFromEntry (data);
					for (int j = 0; j < colDefs.length; j++)
					{
						if (j > 0)
							file.print (",");
						Object obj = rec.getValue (colDefs[j].getName ());
						// Dates go through the chosen formatter; anything else uses print(Object),
						// so a null value prints as "null".
						if ( obj instanceof Date)
							file.print (dateFormatter.format ( (java.util.Date)obj,
										new StringBuffer (),
										new FieldPosition (0)));
						else file.print (obj);
					}
					file.println ();
				}

			} finally {
				// The output file and cursor are closed before the database, and any error while
				// closing them is ignored.
				try {
					if (file != null)
						file.close ();
					if (cursor != null)
						cursor.close ();
				} catch ( Throwable e) {
					;
				}
			}
		} finally {
			try {
				if (db != null)
					db.close ();
			} catch (DatabaseException dbe) {
				dbe.printStackTrace ();
			}
			try {
				if (myDbEnvironment != null)
				{
					myDbEnvironment.sync ();
					myDbEnvironment.close ();
				}
			} catch (DatabaseException dbe) {
				dbe.printStackTrace ();
			}
		}
	}

	private static void checkWithinBaseDir (String baseDir, String filename)
		throws IOException
	{
		// Canonical paths resolve ".", ".." and symbolic links, so "base/../x" is judged by where
		// it really points.
		String basePath = new File (baseDir + "/").getCanonicalPath ();
		// A trailing separator is added so that base "/data/in" does not accept "/data/input/x"
		// through a plain string-prefix match.
		if (!basePath.endsWith (File.separator))
			basePath = basePath + File.separator;
		String targetPath = new File (filename).getCanonicalPath ();
		if (!targetPath.startsWith (basePath))
			throw new IOException ("File " + filename + " is not inside " + baseDir);
	}

	public static String readFile (String filename)
		throws IOException
	{
		// Reads the whole file into memory as one string.
		return ReaderUtil.readFileIntoBuffer (filename).toString ();
	}

	public static void writeFile (String filename, String data)
		throws IOException
	{
		DataOutputStream out = new DataOutputStream (new FileOutputStream (filename));
		try {
			// writeChars writes each char as two bytes, high byte first, so the file holds UTF-16
			// big-endian text with no byte-order mark.
			out.writeChars (data);
		} finally {
			out.close ();
		}
	}

}
