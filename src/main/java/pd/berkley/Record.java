package pd.berkley;

import com.sleepycat.je.DatabaseEntry;

/**
 * One row of a RecordDefinition: the values of its key columns and of its data columns, each
 * held in definition order and moved to and from a DatabaseEntry as a whole.
 */
public class Record
{
	/**
	 * The key or the data columns of a record.
	 */
	public class Part
	{
		boolean key;
		Object[] values;

		Part(boolean key)
		{
			this.key = key;
			reset();
		}

		void reset()
		{
			// Each reset gives a fresh array holding the column defaults. Arrays handed out
			// earlier are not cleared.
			values = key ? definition.createKeyColumns() : definition.createDataColumns();
		}

		public void writeIntoEntry(DatabaseEntry entry)
		{
			if (key)
				definition.writeKey(values, entry);
			else
				definition.writeData(values, entry);
		}

		public void readFromEntry(DatabaseEntry entry)
		{
			// The array is replaced, not filled in place.
			values = key ? definition.readKey(entry) : definition.readData(entry);
		}
	}

	RecordDefinition definition;
	Part keyPart;
	Part dataPart;

	protected Record(RecordDefinition definition)
	{
		this.definition = definition;
		keyPart = new Part(true);
		dataPart = new Part(false);
	}

	public static Record createRecord(RecordDefinition definition)
	{
		return new Record(definition);
	}

	public RecordDefinition getDefinition()
	{
		return definition;
	}

	public Part getKey()
	{
		return keyPart;
	}

	public Part getData()
	{
		return dataPart;
	}

	/**
	 * Puts every column back to its type's default value.
	 */
	public void reset()
	{
		keyPart.reset();
		dataPart.reset();
	}

	/**
	 * The value must be of the column's class, or it cannot be written.
	 */
	public void setValue(String name, Object value)
	{
		// Key columns are searched first, so a name defined in both resolves to the key column.
		int col = definition.getKeyColumnNo(name);
		if (col >= 0)
		{
			// The value's class is not checked here. A mismatch shows only when the part is
			// written.
			keyPart.values[col] = value;
			return;
		}
		col = definition.getDataColumnNo(name);
		if (col < 0)
			throw new ColumnNotDefinedException(name);
		dataPart.values[col] = value;
	}

	public Object getValue(String name)
	{
		int col = definition.getKeyColumnNo(name);
		if (col >= 0)
			return keyPart.values[col];
		col = definition.getDataColumnNo(name);
		if (col < 0)
			throw new ColumnNotDefinedException(name);
		return dataPart.values[col];
	}

	/**
	 * Sets a column from text, converted to the column's class by the converter registered for
	 * it in RecordDefinition.stringConvertMap.
	 */
	public void setColumn(String name, String value)
	{
		RecordDefinition.ColumnDefinition[] defs = definition.getColumnDefinitions();
		for (int i = 0; i < defs.length; i++)
		{
			// The match is exact and case-sensitive, and the first column with the name wins.
			if (defs[i].getName().equals(name))
			{
				// The converter is chosen by the column's class. A class with no registered
				// converter throws IllegalArgumentException.
				RecordDefinition.ConvertFromString convert =
					(RecordDefinition.ConvertFromString)RecordDefinition.stringConvertMap.get(defs[i].getClassType());
				if (convert == null)
					throw new IllegalArgumentException("No text conversion for " + defs[i].getClassType().getName());
				setValue(name, convert.convert(value));
				return;
			}
		}
		throw new ColumnNotDefinedException(name);
	}
}
