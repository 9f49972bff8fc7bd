package pd.pfranz.ui.editor;

/**
 * A table cell editor for decimal numbers; the value handed to the model is a Double.
 */
public class DoubleCellEditor extends IntegerCellEditor
{
	protected Object parse(String text)
	{
		return Double.valueOf(text.trim());
	}
}
