/*
 * Describes the columns of a Berkeley DB JE record, split into key columns and data columns, and
 * turns arrays of column values into tuple-encoded database entries and back. A definition is
 * built from a list of ColumnDefinition objects or from "name=class" lines in a stream or file. It
 * is then checked to have at least one key column and one data column. Three static maps keyed by
 * column class supply the tuple binding for each value, the default used for null or fresh values,
 * and a parser from text. Key arrays and data arrays each hold only their own kind of column, in
 * definition order, so index lookups by name count within one kind.
 */
package pd.berkley;

import com.sleepycat.bind.tuple.TupleBinding;
import com.sleepycat.bind.tuple.TupleInput;
import com.sleepycat.bind.tuple.TupleOutput;
import com.sleepycat.je.DatabaseEntry;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RecordDefinition
{
  /**
   * Maps a column class to the ConvertFromString that parses its text form; the static block fills
   * it for String, Long, Double, Integer, Date and Boolean.
   */
  public static final HashMap stringConvertMap = new HashMap();
  /**
   * Maps a column class to the TupleBinding used to encode and decode it. Built-in bindings and
   * those added through registerCustomTuple share this map, so registering a class that already
   * has a binding replaces it.
   */
  public static final HashMap tupleMap = new HashMap();
  /**
   * Maps a column class to the value written in place of a null and put into fresh column arrays.
   * Each entry is a single shared instance, so every fresh array for a class gets the same object.
   */
  public static final HashMap defaultMap = new HashMap();
  /**
   * Assigned at the end of the static block. It reads the pattern CSVUtil writes dates in.
   */
  static SimpleDateFormat dateFormat;

    /**
    * Handler for converting a column string to its value.
    **/
  static class StringConvert implements ConvertFromString
  {
    public Object convert(String value)
    {
      return value;
    }
  }

    static class DateConvert implements ConvertFromString
    {
        public Object convert(String value)
        {
            // Any parse failure is swallowed, including null or text not in the yyyy-MM-dd
            // HH:mm:ss pattern, and the current time at conversion is returned instead.
            try {
                return dateFormat.parse(value);
            } catch(Throwable t)
            {}
            return new Date();
        }
    }

  static class BooleanConvert implements ConvertFromString
  {
    public Object convert(String value)
    {
      // Boolean.valueOf yields TRUE only for "true" in any letter case; any other text, null
      // included, gives FALSE.
      try {
        return Boolean.valueOf(value);
      } catch(Throwable t)
      {}
      return Boolean.valueOf(false);
    }
  }

  static class LongConvert implements ConvertFromString
  {
    public Object convert(String value)
    {
      // Text that is not a whole number in long range, such as "10.5" or "abc", falls through to
      // 0.
      try {
        return Long.valueOf(value);
      } catch(Throwable t)
      {}
      return new Long(0);
    }
  }

  static class IntegerConvert implements ConvertFromString
  {
    public Object convert(String value)
    {
      // Text beyond int range, such as "3000000000", fails here and also falls back to 0.
      try {
        return Integer.valueOf(value);
      } catch(Throwable t)
      {}
      return new Integer(0);
    }
  }

  static class DoubleConvert implements ConvertFromString
  {
    public Object convert(String value)
    {
      // Double.valueOf accepts forms such as "1e3", which gives 1000.0; unparseable text gives
      // 0.0.
      try {
        return Double.valueOf(value);
      } catch(Throwable t)
      {}
      return new Double(0);
    }
  }

  /**
   * Encodes a string with writeString; each binding after it writes one primitive value for its
   * wrapper type.
   */
  static class StringTupleBinding extends TupleBinding
  {
    public Object entryToObject(TupleInput tupleInput)
    {
      return tupleInput.readString();
    }

    public void objectToEntry(Object obj, TupleOutput tupleOutput)
    {
      tupleOutput.writeString((String)obj);
    }
  }

  static class LongTupleBinding extends TupleBinding
  {
    public Object entryToObject(TupleInput tupleInput)
    {
      return new Long(tupleInput.readLong());
    }

    public void objectToEntry(Object obj, TupleOutput tupleOutput)
    {
      tupleOutput.writeLong(((Long)obj).longValue());
    }
  }

  static class IntegerTupleBinding extends TupleBinding
  {
    public Object entryToObject(TupleInput tupleInput)
    {
      return new Integer(tupleInput.readInt());
    }

    public void objectToEntry(Object obj, TupleOutput tupleOutput)
    {
      tupleOutput.writeInt(((Integer)obj).intValue());
    }
  }

  static class BooleanTupleBinding extends TupleBinding
  {
    public Object entryToObject(TupleInput tupleInput)
    {
      return tupleInput.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
    }

    public void objectToEntry(Object obj, TupleOutput tupleOutput)
    {
      tupleOutput.writeBoolean(((Boolean)obj).booleanValue());
    }
  }

  /**
   * Stores a Date as its millisecond time in a long, so decoding builds a new Date holding the
   * same instant.
   */
  static class DateTupleBinding extends TupleBinding
  {
    public Object entryToObject(TupleInput tupleInput)
    {
      return new Date(tupleInput.readLong());
    }

    public void objectToEntry(Object obj, TupleOutput tupleOutput)
    {
      tupleOutput.writeLong(((Date)obj).getTime());
    }
  }

  static class DoubleTupleBinding extends TupleBinding
  {
    public Object entryToObject(TupleInput tupleInput)
    {
      return new Double(tupleInput.readDouble());
    }

    public void objectToEntry(Object obj, TupleOutput tupleOutput)
    {
      tupleOutput.writeDouble(((Double)obj).doubleValue());
    }
  }


  /**
   * The map is static, so the added or replaced binding affects every RecordDefinition, not just
   * one.
   */
  public static void registerCustomTuple(Class classType, TupleBinding tuple)
  {
    tupleMap.put(classType,tuple);
  }

  public static void unregisterCustomTuple(Class classType)
  {
    tupleMap.remove(classType);
  }

  /**
   * Returns null for a class with no binding; the callers then fail on that column, print the
   * error and go on to the next column.
   */
  public static TupleBinding getTupleBinding(Class classType)
  {
    TupleBinding binding = (TupleBinding)tupleMap.get(classType);
    return binding;
  }

    /**
     * Byte, Character, Float and Short get defaults here but no tuple binding or converter, so
     * columns of those types cannot be encoded until registerCustomTuple adds a binding.
     */
    static
  {
    defaultMap.put(Long.class, new Long(0));
    defaultMap.put(Integer.class, new Integer(0));
    defaultMap.put(Double.class, new Double(0));
    defaultMap.put(Byte.class, new Byte((byte)0));
    defaultMap.put(Character.class, new Character(' '));
    defaultMap.put(Float.class, new Float(0));
    defaultMap.put(String.class, new String());
    defaultMap.put(Short.class, new Short((short)0));
    defaultMap.put(Boolean.class, Boolean.FALSE);
    // This Date default is the time the class was loaded, and the same instance is shared by every
    // use.
    defaultMap.put(Date.class, new Date());

    tupleMap.put(String.class, new StringTupleBinding());
    tupleMap.put(Long.class, new LongTupleBinding());
    tupleMap.put(Double.class, new DoubleTupleBinding());
    tupleMap.put(Integer.class, new IntegerTupleBinding());
    tupleMap.put(Date.class, new DateTupleBinding());
    tupleMap.put(Boolean.class, new BooleanTupleBinding());

    stringConvertMap.put(String.class, new StringConvert());
    stringConvertMap.put(Long.class, new LongConvert());
    stringConvertMap.put(Double.class, new DoubleConvert());
    stringConvertMap.put(Integer.class, new IntegerConvert());
    stringConvertMap.put(Date.class, new DateConvert());
    stringConvertMap.put(Boolean.class, new BooleanConvert());
    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  }

   /**
    * An inner class, so each call reads the enclosing definition's current colDefs; key selects
    * whether it handles the key columns or the data columns.
    */
   class DataTupleBinding extends TupleBinding
  {
     boolean key;

    public DataTupleBinding(boolean key)
    {
      this.key = key;
    }

    /**
     * Read the key or data columns from the tuple,
     * in definition order, using the binding for each
     * column's type.
     */
    public Object entryToObject(TupleInput tupleInput)
    {
      Object[] cols = new Object[getNumOfColumns(key)];
      int colNo = 0;
      // Stops once the input is exhausted, leaving the remaining slots null, so an entry shorter
      // than the definition still decodes.
      for (int i=0; i < colDefs.length && tupleInput.available() > 0; i++)
      {
        if (colDefs[i].isKey() == key)
        {
          // A failing column is printed and left null, and colNo still advances so later values
          // land in their own slots.
          try {
            TupleBinding binding = getTupleBinding(colDefs[i].getClassType());
             cols[colNo] = binding.entryToObject(tupleInput);
          } catch(Throwable t)
          {
            System.err.println("classType = " + colDefs[i].getClassType().getName());
            System.err.println("colNo = " + colNo + " i = " + i);
            t.printStackTrace();
          }
          colNo++;
        }
      }
      return cols;
    }

    public void objectToEntry(Object obj, TupleOutput tupleOutput)
    {
      Object[] cols =(Object[])obj;
      int colNo = 0;
      for (int i=0; i < colDefs.length; i++)
      {
        if (colDefs[i].isKey() == key)
        {
          try {
            TupleBinding binding = getTupleBinding(colDefs[i].getClassType());
            Object value = cols[colNo];
            // A null non-String value is replaced by the class default so the binding's cast and
            // unboxing succeed; a null String is passed to writeString as it is.
            if (value == null && colDefs[i].getClassType() != String.class)
              value = defaultMap.get(colDefs[i].getClassType());
            binding.objectToEntry(value, tupleOutput);
          } catch(Throwable t)
          {
            System.out.println("classType = " + colDefs[i].getClassType().getName());
            System.err.println("colNo = " + colNo + " i = " + i);
            t.printStackTrace();
          }
          colNo++;
        }
      }
    }
  }



  /**
   * Holds one column's name, value class and key flag; the no-argument form is filled by
   * processLine when definition lines are read.
   */
  public static class ColumnDefinition
  {
    private String name;
    private Class classType;
    private boolean isKey;

    public ColumnDefinition()
    {
    }

    public ColumnDefinition(String name, Class type)
    {
        this(name, type, false);
    }

      public ColumnDefinition(String name, Class type, boolean isKey)
      {
          this.name = name;
          this.classType = type;
          this.isKey = isKey;
      }

    public String getName()
    {
      return name;
    }

    public Class getClassType()
    {
      return classType;
    }

    public boolean isKey()
    {
      return isKey;
    }

    /**
     * Parse a "name=class" line; a trailing '*' marks a key column.
     */
    public void processLine(String line)
    {
      // Splits at the first '=': "maxspeed=java.lang.Long*" gives name "maxspeed", key true and
      // class java.lang.Long. The class must be a fully qualified name that Class.forName can
      // load.
      int index = line.indexOf("=");
      if (index < 0) throw new IllegalArgumentException("The line needs an equals");
      name = line.substring(0,index);
      String type = line.substring(index + 1);
      if (type.endsWith("*"))
      {
        isKey = true;
        type = type.substring(0,type.length() - 1);
      }
      try {
        classType = Class.forName(type);
      } catch(Throwable t)
      {
        throw new IllegalArgumentException("Invalid Class " + type);
      }
    }

    /**
     * Produces the same form processLine reads, so passing the result back through processLine
     * rebuilds an equal column.
     */
    public String createLine()
    {
      StringBuffer buf = new StringBuffer();
      buf.append(name);
      buf.append("=");
      buf.append(classType.getName());
      if (isKey) buf.append("*");
      return buf.toString();
    }
  }

    /**
     * Both are built before any constructor body sets colDefs; they read colDefs only when used,
     * so they see the columns the constructor loaded.
     */
    TupleBinding keyTuple = new DataTupleBinding(true);
    TupleBinding dataTuple = new DataTupleBinding(false);

  ColumnDefinition[] colDefs;

    /**
     * Create a record definition from a stream
     */
    public RecordDefinition(InputStream inp) throws BadRecordDefinitionException
  {
      // An unreadable stream is only printed and leaves colDefs null, so the failure surfaces as
      // "No Columns Defined" from checkDefinition.
      readDefinition(inp);
      checkDefinition();
  }

    /**
     * Create a record definition from a file
     */
    public RecordDefinition(String filename) throws BadRecordDefinitionException
  {
      // A missing or unreadable file is printed and swallowed by readDefinition, so it is reported
      // here as a BadRecordDefinitionException.
      readDefinition(filename);
      checkDefinition();
  }

    /**
     * Create from a list of column definitions.
     */
    public RecordDefinition(List colDefs) throws BadRecordDefinitionException
    {
        // Every list element must be a ColumnDefinition, and the list order becomes the column
        // order.
        this.colDefs = (ColumnDefinition[])colDefs.toArray(new ColumnDefinition[0]);
        checkDefinition();
    }

    /**
     * Rejects a definition with no columns, with only key columns or with only data columns.
     */
    protected void checkDefinition() throws BadRecordDefinitionException
    {
        if (colDefs == null)
        {
            throw new BadRecordDefinitionException("No Columns Defined");
        }
        if (getNumOfKeyColumns() == 0)
        {
            throw new BadRecordDefinitionException("No Key Columns Defined");
        }
        if (getNumOfDataColumns() == 0)
        {
            throw new BadRecordDefinitionException("No Data Columns Defined");
        }
    }

    /**
     * Read a record definition from a file.
     * Will load column definitions into the data
     * structure colDefs.
     */
    protected void  readDefinition(String filename)
  {
    try {
      readDefinition(new BufferedInputStream(new FileInputStream(filename)));
    } catch(Throwable t)
    {
      t.printStackTrace();
    }
  }

    protected void readDefinition(InputStream inp)
    {
        try
        {
            DataInputStream data = new DataInputStream(inp);
            ArrayList list = new ArrayList();
            String line;
            while ((line = data.readLine()) != null)
            {
                // Lines without an '=' after at least one character, such as blank lines, are
                // skipped.
                if (line.indexOf("=") > 0)
                {
                    ColumnDefinition def = new ColumnDefinition();
                    def.processLine(line);
                    list.add(def);
                }
                // colDefs is refreshed after every line, so if processLine throws on an unknown
                // class the definition keeps the columns read before that line. An empty stream
                // leaves colDefs null.
                colDefs = (ColumnDefinition[])list.toArray(new ColumnDefinition[0]);
            }
        } catch(Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Write out a definition file.
     */
    public void writeDefinition(String filename) throws IOException
  {
    // Writes one createLine per column, in order, in the form readDefinition reads back; the
    // writer is closed even when a write fails.
    BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
    try {
      for (int i=0; i < colDefs.length; i++)
      {
        writer.write(colDefs[i].createLine());
        writer.newLine();
      }
    } catch(IOException ioe)
    {
      throw ioe;
    } finally
    {
      writer.close();
    }
  }

    /**
     * Get all the column definitions.
     */
    public ColumnDefinition[] getColumnDefinitions()
  {
    return colDefs;
  }

    /**
     * Counts only columns of the requested kind. With race and type as keys and description and
     * maxspeed as data, getDataColumnNo("maxspeed") skips both keys, counts description as 1 and
     * returns 1, while getKeyColumnNo("description") returns -1 because that column is data. The
     * first column with the name decides.
     */
    protected final int getColumnNo(String name, boolean key)
    {
        int keyCol = 0;
        for (int i = 0; i < colDefs.length; i++)
        {
            if (name.equals(colDefs[i].getName()))
            {
                if (colDefs[i].isKey() != key) {
                    return -1;
                } else {
                    return keyCol;
                }
            }
            if (colDefs[i].isKey() == key) keyCol++;
        }
        return -1;
    }

    /**
     * Get the default value for the type of column.
     */
    protected final Object getDefaultValue(String name)
    {
        // Takes the first column with this name, key or data; null comes back when the name is
        // unknown or its class has no default.
        for (int i = 0; i < colDefs.length; i++)
        {
            if (name.equals(colDefs[i].getName()))
            {
                return defaultMap.get(colDefs[i].getClassType());
            }
        }
        return null;
    }

  public int getKeyColumnNo(String name)
  {
    return getColumnNo(name, true);
  }

  public int getDataColumnNo(String name)
  {
    return getColumnNo(name, false);
  }

    protected final int getNumOfColumns(boolean key)
    {
        if (colDefs == null) return 0;
        int cols = 0;
        // For race and type as keys plus description and maxspeed as data, this gives 2 for either
        // flag.
        for (int i = 0; i < colDefs.length; i++)
        {
            if (colDefs[i].isKey() == key) cols++;
        }
        return cols;
    }

  public int getNumOfKeyColumns()
  {
    return getNumOfColumns(true);
  }

  public int getNumOfDataColumns()
  {
    return getNumOfColumns(false);
  }

  public int getNumOfColumns()
  {
    if (colDefs == null) return 0;
    return colDefs.length;
  }

    /**
     * Create an empty columns based on the
     * column definitions type. You can
     * then add the values to them.
     */
    protected final Object[] createColumns(boolean key)
    {
        // Each slot gets the shared class default, or a new instance from the no-argument
        // constructor when the class has none; a class without such a constructor leaves its slot
        // null after the error is printed.
        Object[] cols = new Object[getNumOfColumns(key)];
        int colNo = 0;
        for (int i=0; i < colDefs.length; i++)
        {
            if (colDefs[i].isKey() == key)
            {
                try {
                    Object obj = defaultMap.get(colDefs[i].getClassType());
                    if (obj == null)
                    {
                        obj = colDefs[i].getClassType().newInstance();
                    }
                    cols[colNo] = obj;
                } catch(Throwable t)
                {
                    t.printStackTrace();
                }
                colNo++;
            }
        }
        return cols;
    }

    public Object[] createKeyColumns()
    {
        return createColumns(true);
    }

    public Object[] createDataColumns()
    {
        return createColumns(false);
    }

    /**
     * Read the key or data columns from
     * the entry.
     */
    protected final Object[] read(DatabaseEntry de, boolean key)
    {
        Object[] cols = new Object[getNumOfColumns(key)];
        // Reads only the entry's own offset and size, so an entry pointing into a larger array
        // decodes just its slice. Unlike DataTupleBinding it does not stop when the input runs
        // out; columns past the end print an error and stay null.
        TupleInput input = new TupleInput(de.getData(), de.getOffset(), de.getSize());
        int colNo = 0;
        for (int i=0; i < colDefs.length; i++)
        {
            if (colDefs[i].isKey() == key)
            {
                try
                {
                    TupleBinding binding = getTupleBinding(colDefs[i].getClassType());
                    cols[colNo] = binding.entryToObject(input);
                } catch(Throwable t)
                {
                    t.printStackTrace();
                }
                colNo++;
            }
        }
        return cols;
    }

    public Object[] readKey(DatabaseEntry de)
    {
        // Decodes through keyTuple, which stops quietly at the end of the entry instead of
        // reporting missing columns.
        return (Object[])keyTuple.entryToObject(de);
    }

    public Object[] readData(DatabaseEntry de)
    {
        return (Object[])dataTuple.entryToObject(de);
    }

    /**
     * write key or data columns into the entry.
     */
    protected final void write(Object[] cols, DatabaseEntry de, boolean key)
    {
        int colNo = 0;
        TupleOutput output = new TupleOutput();
        for (int i=0; i < colDefs.length; i++)
        {
            if (colDefs[i].isKey() == key)
            {
                try {
                    TupleBinding binding = getTupleBinding(colDefs[i].getClassType());
                    Object value = cols[colNo];
                    // As in DataTupleBinding.objectToEntry, null non-String values become the
                    // class default before encoding.
                    if (value == null && colDefs[i].getClassType() != String.class)
                        value = defaultMap.get(colDefs[i].getClassType());
                    binding.objectToEntry(value, output);
                } catch(Throwable t)
                {
                    t.printStackTrace();
                }
                colNo++;
            }
        }
        // The output buffer can be larger than what was written, so only its first getBufferLength
        // bytes become the entry.
        de.setData(output.getBufferBytes(), 0, output.getBufferLength());
    }

    public void writeKey(Object[] keyCols, DatabaseEntry de)
    {
        // The array must hold the key columns in definition order, as createKeyColumns builds
        // them.
        keyTuple.objectToEntry(keyCols, de);
    }

    public void writeData(Object[] dataCols, DatabaseEntry de)
    {
        dataTuple.objectToEntry(dataCols, de);
    }

    /**
     * Implemented by the parsers in stringConvertMap, each turning column text into a value of its
     * class.
     */
    interface ConvertFromString
  {
    public Object convert(String value);
  }
}
