/*
 * Serializable record of one expendable item on a unit: a count, 0 by default, and a description,
 * null until set.
 */
package gub.plugins.game.sfb_campaign;

import java.io.Serializable;

public class ExpendableEntry implements Serializable
{
	public ExpendableEntry()
	{
	}

	public int getNumOfItem()
	{
		return numOfItem;
	}

	public void setNumOfItem(int value)
	{
		this.numOfItem = value;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String value)
	{
		this.description = value;
	}

	static final long serialVersionUID = 3929598141463573734L;

	protected String description;

	protected int numOfItem;
}
