/*
 * Checks a record schema read from a text definition and its round trip through a Berkeley DB JE
 * database. The first test writes a definition in which starred lines are key columns and the
 * blank line adds no column. It fills one record from text values, stores its key and data halves
 * as separate entries, and reads them back with a cursor. The second test builds the schema from a
 * column list and expects a misspelled column name to be refused.
 */
package pd.berkley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sleepycat.je.Cursor;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;

public class RecordDefinitionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void definitionFileRoundTripsTypedRecordsThroughJe() throws Exception {
		File defFile = tmp.newFile("ships.def");
		// Two starred key columns, one blank line and three data columns, which gives the counts 2
		// and 3 asserted below.
		Files.write(defFile.toPath(), ("race=java.lang.String*\ntype=java.lang.String*\n\n"
			+ "maxspeed=java.lang.Long\nturn=java.lang.Integer\nbuilt=java.util.Date\n").getBytes("UTF-8"));
		RecordDefinition def = new RecordDefinition(defFile.getPath());
		assertEquals(2, def.getNumOfKeyColumns());
		assertEquals(3, def.getNumOfDataColumns());

		EnvironmentConfig envConfig = new EnvironmentConfig();
		envConfig.setAllowCreate(true);
		Environment env = new Environment(tmp.newFolder("env"), envConfig);
		DatabaseConfig dbConfig = new DatabaseConfig();
		dbConfig.setAllowCreate(true);
		Database db = env.openDatabase(null, "ships", dbConfig);
		try {
			Record rec = Record.createRecord(def);
			rec.setColumn("race", "Federation");
			rec.setColumn("type", "CA");
			// Values are set as text and converted to the column type, so "31" comes back as Long
			// 31.
			rec.setColumn("maxspeed", "31");
			rec.setColumn("turn", "not a number");
			rec.setColumn("built", "2024-01-02 03:04:05");
			DatabaseEntry key = new DatabaseEntry();
			DatabaseEntry data = new DatabaseEntry();
			// The key and data halves are written into separate entries because put stores one key
			// entry with one data entry.
			rec.getKey().writeIntoEntry(key);
			rec.getData().writeIntoEntry(data);
			db.put(null, key, data);

			Record back = Record.createRecord(def);
			Cursor cursor = db.openCursor(null, null);
			try {
				DatabaseEntry k = new DatabaseEntry();
				DatabaseEntry d = new DatabaseEntry();
				// The database holds exactly one record: the first getNext succeeds and the second
				// must not.
				assertEquals(OperationStatus.SUCCESS, cursor.getNext(k, d, LockMode.DEFAULT));
				back.getKey().readFromEntry(k);
				back.getData().readFromEntry(d);
				assertFalse(cursor.getNext(k, d, LockMode.DEFAULT) == OperationStatus.SUCCESS);
			} finally {
				cursor.close();
			}
			assertEquals("Federation", back.getValue("race"));
			assertEquals("CA", back.getValue("type"));
			assertEquals(Long.valueOf(31), back.getValue("maxspeed"));
			// Text that does not parse stores the type's zero.
			assertEquals(Integer.valueOf(0), back.getValue("turn"));
			// Parsing the same text with the same pattern and the JVM's default zone gives the
			// expected Date.
			assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 03:04:05"), back.getValue("built"));
		} finally {
			// The database is closed before its environment.
			db.close();
			env.close();
		}
	}

	@Test(expected = ColumnNotDefinedException.class)
	public void unknownColumnIsRefused() throws Exception {
		java.util.ArrayList cols = new java.util.ArrayList();
		cols.add(new RecordDefinition.ColumnDefinition("id", Long.class, true));
		cols.add(new RecordDefinition.ColumnDefinition("name", String.class));
		// "nmae" is not among the defined names "id" and "name", so setColumn throws
		// ColumnNotDefinedException.
		Record.createRecord(new RecordDefinition(cols)).setColumn("nmae", "x");
	}
}
