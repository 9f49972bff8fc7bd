/*
 * Runs a small Berkeley DB JE round trip: it opens an environment in a fixed directory, defines a
 * record with two String key columns and two data columns, and opens the database "test". With
 * read set to true it only fills the key values. With read false it also fills the data values and
 * stores the record with db.put. The database is closed in a finally block, and the environment is
 * then synced, compacted and closed.
 */
package pd.berkley;

import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.Transaction;

import java.io.File;
import java.util.ArrayList;

public class TestRecord
{
  static Transaction    myTrans;
  static Environment    myDbEnvironment;
  static EnvironmentConfig    envConfig;

  /**
   * setAllowCreate lets a new environment be made in the directory. A DatabaseException is printed
   * and leaves myDbEnvironment null, so openDatabase then throws a NullPointerException that
   * main's catch prints.
   */
  static void initEnvironment(String dir)
    {
        try
       {
            envConfig = new EnvironmentConfig();
            envConfig.setAllowCreate(true);
          myDbEnvironment = new Environment(new File(dir),
              envConfig);
        }
        catch(DatabaseException dbe) 
       {
           dbe.printStackTrace();
        }
    }


  /**
   * When myTrans is null the open runs outside an explicit transaction; setAllowCreate makes a
   * missing database be created.
   */
  static Database openDatabase(String db) throws DatabaseException
  {
      DatabaseConfig    dbConfig;
    dbConfig = new DatabaseConfig();
    dbConfig.setAllowCreate(true);
    return myDbEnvironment.openDatabase(myTrans, db, dbConfig);
  }

  static void closeEnvironment()
   {
      try
      {
         if (myDbEnvironment != null)
         {
            // Writes are flushed with sync before compress and cleanLog tidy the tree and log
            // files, and only then is the environment closed.
            myDbEnvironment.sync();
            myDbEnvironment.compress();
            myDbEnvironment.cleanLog();
            myDbEnvironment.close();
         }
      }
      catch(DatabaseException dbe)
      {
         dbe.printStackTrace();
      }
   }

    public static void main(String[] argv)
      {
          boolean read = true;
          initEnvironment("C:/TestRecordDB");
          ArrayList colDefs = new ArrayList();
          colDefs.add(new RecordDefinition.ColumnDefinition("race", String.class, true));
          colDefs.add(new RecordDefinition.ColumnDefinition("type", String.class, true));
          colDefs.add(new RecordDefinition.ColumnDefinition("description", String.class));
          colDefs.add(new RecordDefinition.ColumnDefinition("maxspeed", Long.class));
          RecordDefinition recDef = null;
          try {
              recDef = new RecordDefinition(colDefs);
          } catch(Throwable t)
          {
              t.printStackTrace();
              return;
          }
          Record rec = Record.createRecord(recDef);
          DatabaseEntry key = new DatabaseEntry();
          DatabaseEntry data = new DatabaseEntry();
          Database db = null;
          try
          {
              String dbName = "test";
              db = openDatabase(dbName);
              if (myTrans != null)
              {
                  myTrans.commit();
              }
              rec.setValue("race","Federation");
              rec.setValue("type","CA");
              // With read true nothing is written, so the run only opens and closes the database.
              if (!read)
              {
                  rec.setValue("description","Heavy Cruiser");
                  rec.setValue("maxspeed",10L);
                  rec.getKey().writeIntoEntry(key);
                  rec.getData().writeIntoEntry(data);
                  // Passing null as the transaction stores the record outside any explicit
                  // transaction.
                  db.put(null, key, data);
              }
          }
              catch(Throwable t)
          {
                  t.printStackTrace();
              } finally
              {
                  try {
                      if (db != null)
                      {
                          db.close();
                      }
                  } catch(DatabaseException dbe)
                  {
                      dbe.printStackTrace();
                  }
              }
              closeEnvironment();
        }
  }
