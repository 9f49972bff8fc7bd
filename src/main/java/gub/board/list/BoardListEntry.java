package gub.board.list;

import java.io.Serializable;

/**
 * One named value in a named list kept with the board (for example list "cards", entry "ace").
 * Its id is "list~entry", the form BoardListEntryEvent uses.
 */
public class BoardListEntry implements Serializable
{
	static final long serialVersionUID = 2269203640372407512L;

	String nameOfList;
	String key;
	Object value;

	public BoardListEntry()
	{
	}

	public BoardListEntry(String nameOfList, String key, Object value)
	{
		this.nameOfList = nameOfList;
		this.key = key;
		this.value = value;
	}

	public String getId()
	{
		// An entry with no list name has its entry name as id, and setId reads such an id back the
		// same way.
		if (nameOfList == null)
		{
			return key;
		}
		return nameOfList + "~" + key;
	}

	/** Sets list and entry name from an id of the form "list~entry". */
	public void setId(String id)
	{
		// Splits at the first '~', so "a~b~c" gives list "a" and entry "b~c".
		int index = id.indexOf('~');
		// Without a '~' only the entry name is set; the list name keeps whatever value it had.
		if (index < 0)
		{
			key = id;
		}
		else
		{
			nameOfList = id.substring(0, index);
			key = id.substring(index + 1);
		}
	}

	public String getNameOfList()
	{
		return nameOfList;
	}

	public String getKey()
	{
		return key;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public String toString()
	{
		return getId() + " = " + value;
	}
}
