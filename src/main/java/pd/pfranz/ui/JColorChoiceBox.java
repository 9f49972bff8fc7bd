/*
 * Combo box listing the colors known to a ColorHandler, each drawn on its own color with the
 * handler's name for it, optionally ending in an "Add Color..." entry. Picking that entry opens a
 * dialog, and its new color is registered with the handler and inserted just before the entry.
 * Picking a color also paints the box's own background.
 */
package pd.pfranz.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import pd.sgbeal.util.ColorHandler;

public class JColorChoiceBox extends JComboBox {

    static final String ADD_COLOR = "Add Color...";
	ColorHandler colorHandler;
    boolean dynamicColors;

	/**
	 * @param colorHandler 	Color manager
	 * @param addColors 	True if the capability to dynamically add colors should be allowed.
	 */
    public JColorChoiceBox(ColorHandler colorHandler, boolean addColors) {
        super();
        super.setEditable(false);
        this.colorHandler = colorHandler;
        setRenderer(new ColorCellRenderer());
        String[] straColors = this.colorHandler.getColorNameList();
        for (int i = 0; i < straColors.length; i++) addItem(this.colorHandler.getColorForName(straColors[i]));
        // The add entry is kept last, and the insertion index in setSelectedItem relies on that.
        if (addColors) addItem(ADD_COLOR);
        dynamicColors = addColors;
        setSelectedIndex(0);
    }

    public ColorHandler getColorHandler() {
		return colorHandler;
	}

    public Color getSelectedColor() {
        if (getSelectedItem() instanceof Color) return (Color)getSelectedItem();
        else return Color.white;
    }

    public void setSelectedItem(Object item) {
        super.setSelectedItem(item);
        if (item instanceof Color) {
            setBackground((Color)item);
        } else if (item.equals(ADD_COLOR)) {
            AddCustomColorDlg dlg = new AddCustomColorDlg(null);
            if (!dlg.wasCancelled()) {
                // A name the handler already knows leaves the list unchanged, and the selection
                // stays on the add entry set by the superclass call above.
                if (colorHandler.getColorForName(dlg.getColorName()) == null) {
                	colorHandler.addColor(dlg.getColorName(), dlg.getChooseColor());
                    insertItemAt(dlg.getChooseColor(), getItemCount()-1);  // Just before custom color
                    setSelectedIndex(0);  // This, and next one causes event to fire, results in user selection.
                    // The new color lands at count minus 2 because the add entry stays last: three
                    // colors plus the entry make 4 items, inserting at 3 makes 5, and 5-2 = 3
                    // selects it.
                    setSelectedIndex(getItemCount()-2);
                }
            }
        }
    }

    class ColorCellRenderer extends DefaultListCellRenderer {

        public ColorCellRenderer() {
          setOpaque(true);
        }

        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
        {
          if (value instanceof Color) {
            Color c = (Color)value;
            setBackground(c);
            // White text on black keeps the name readable, and every other color gets black text.
            if (c.equals(Color.black)) setForeground(Color.white);
            else setForeground(Color.black);
            setText(colorHandler.getNameForColor(c));
          } else {
            // Entries that are not colors, such as the add entry, show their text on white.
            setText(value.toString());
            setBackground(Color.white);
            setForeground(Color.black);
          }

          return this;
         }
    }
}
