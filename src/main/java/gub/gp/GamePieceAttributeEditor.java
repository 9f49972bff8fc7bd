/*
 * Holds one attribute row of piece entry. The column description supplies the name, heading,
 * editability and cell editor, while the value entered for the row is kept in this object.
 */
package gub.gp;

import gub.plugins.game.GamePlugin;

import javax.swing.table.TableCellEditor;

/**
 * One row of a GamePieceEditTable: an attribute, described by its column description, and the
 * value entered for it.
 */
public class GamePieceAttributeEditor
{
	GamePlugin.ColumnDescription desc;
	/**
	 * The value is null until setValue stores one, and getValue hands it back exactly as it was
	 * stored.
	 */
	Object value;

	public static GamePieceAttributeEditor createEditor(GamePlugin.ColumnDescription desc)
	{
		return new GamePieceAttributeEditor(desc);
	}

	public GamePieceAttributeEditor(GamePlugin.ColumnDescription desc)
	{
		this.desc = desc;
	}

	public GamePlugin.ColumnDescription getColumnDescription()
	{
		return desc;
	}

	public String getAttributeName()
	{
		return desc.getAttributeName();
	}

	public String getHeading()
	{
		return desc.getHeading();
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public boolean isEditable()
	{
		return desc.isEditable();
	}

	public TableCellEditor getTableCellEditor()
	{
		return desc.getTableCellEditor();
	}
}
