/*
 * Builds the panel that shows a fighter's SSD with an editable table of its expendables below it.
 * The constructor stores the drone rack, plasma rack and plasma launcher vectors before calling
 * init, because init reads those fields. init puts the SSD component in the centre and the table,
 * if there is one, at the bottom.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.util.SortUtil;

public class FighterLoadPanel extends JPanel {

    Vector droneRacks;
    Vector plasmaRacks;
    Vector plasmaLaunchers;

    public FighterLoadPanel(SFBPlugin plugin,
                            String baseDir,
                            boolean libraryBased,
                            FighterSSD ssd,
                            Vector droneRacks,
                            Vector plasmaRacks,
                            Vector plasmaLaunchers) {
	super(new BorderLayout());

        this.droneRacks = droneRacks;
        this.plasmaRacks = plasmaRacks;
        this.plasmaLaunchers = plasmaLaunchers;

        init(plugin, baseDir, libraryBased, ssd);
    }

    /**
     * If the SSD returns no UI component, the method returns early and the panel stays empty.
     */
    protected void init(SFBPlugin plugin, String baseDir, boolean libraryBased, FighterSSD ssd) {

        // Build the SSD UI
	JComponent comp = ((FighterSSDComponent)ssd.createUI(plugin.getPluginId(), baseDir, !libraryBased));
        if (comp==null)
            return;

        // Combine all the expendables
        Vector boxes = new Vector();
        // Any of the three vectors may be null; the ones that are present are merged into one list
        // and sorted with the ExpendableBox comparator.
        if (droneRacks!=null)
            boxes.addAll(droneRacks);
        if (plasmaRacks!=null)
            boxes.addAll(plasmaRacks);
        if (plasmaLaunchers!=null)
            boxes.addAll(plasmaLaunchers);
        SortUtil.bubbleSort(boxes,ExpendableBox.getComparator());

        // Make a table if there are expendables (it would be pretty empty otherwise)
	ExpendableTable table = null;
        // The table is created only when at least one box exists.
        if (boxes.size()>0) {
            table = new ExpendableTable(plugin,boxes);
            table.setEditable(true);
        }

        // Build the panel
	add(comp,BorderLayout.CENTER);
	if (table!=null) {
            add(new JScrollPane(table),BorderLayout.SOUTH);
            // Set the size of the table to be the prefered size so all the rows are viewable
            table.setPreferredScrollableViewportSize(table.getPreferredSize());
            // The minimum size is set to match as well, so the layout does not shrink the table
            // below the height it needs to show every row.
            table.setMinimumSize(table.getPreferredSize());
	}
	setBackground(Color.white);
    }
}
