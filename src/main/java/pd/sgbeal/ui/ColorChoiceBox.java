package pd.sgbeal.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import pd.sgbeal.util.ColorHandler;

/**
 * A combo box of the shared colours, each shown on its own colour with its name. Selecting a
 * colour that is not in the list adds it.
 */
public class ColorChoiceBox extends JComboBox
{
	/**
	 * The shared handler: a box built later lists colours added to it since, while a box already
	 * built keeps its list.
	 */
	ColorHandler colorHandler = ColorHandler.getSharedInstance();

	public ColorChoiceBox()
	{
		super();
		String[] names = colorHandler.getColorNameList();
		for (int i = 0; i < names.length; i++)
			addItem(colorHandler.getColorForName(names[i]));
		setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus)
			{
				// The superclass call sets the selection colours and font. For Color values the
				// text and colours below replace them.
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof Color)
				{
					Color c = (Color)value;
					setText(colorHandler.getNameForColor(c));
					setBackground(c);
					// A sum under 384, half of 765, counts as dark and gets white text; gray
					// (128,128,128) sums to 384 and gets black.
					setForeground(c.getRed() + c.getGreen() + c.getBlue() < 384 ? Color.white : Color.black);
				}
				return this;
			}
		});
	}

	public void setSelectedItem(Object item)
	{
		// Unknown colours are added first so the model can select them; getIndexOf compares with
		// equals, so an equal Color is not added twice.
		if (item instanceof Color && ((DefaultComboBoxModel)getModel()).getIndexOf(item) < 0)
			addItem(item);
		super.setSelectedItem(item);
	}

	/**
	 * Null when nothing is selected.
	 */
	public Color getSelectedColor()
	{
		return (Color)getSelectedItem();
	}
}
