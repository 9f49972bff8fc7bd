package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * An SSD without an image: a list of summary boxes, each standing for a number of systems of one
 * kind, designation and arc. Summary box n sits at place n,0, which identifies it in damage
 * records.
 */
public class TextSSD extends SSD
{
	static final long serialVersionUID = -2203954779314632047L;

	public TextSSD(boolean defMode)
	{
		super(defMode);
	}

	public TextSSD(String fileName, String baseDir, boolean loadAsResource)
	{
		super(fileName, baseDir, loadAsResource);
	}

	public TextSSD(byte[] bytes)
	{
		super(bytes);
	}

	/**
	 * Adds a summary box of numOfBoxes intact systems. A designator list "A,B" is kept as "A/B",
	 * since the definition line separates its fields with commas.
	 */
	public Box addSummaryBox(int kind, String designator, int firingArc, int numOfBoxes, int[] hitTypes, int section)
	{
		Box box = createBox();

		// A box's x is its index among the boxes, and y is always 0. That gives the n,0 place
		// damage records use.
		box.setX((boxes == null) ? 0 : boxes.length);
		box.setY(0);
		box.setKind(kind);
		box.setDesignation(designator.replace(',', '/'));
		box.setFiringArc(firingArc);
		box.setMaxNumOfBoxes(numOfBoxes);
		box.setPossibleHits(hitTypes);
		box.setSection(section);
		box.assignNullIfDefault();
		addBaseBox(box);

		return box;
	}

	/**
	 * A table of the summary boxes; in mode 1 a click on a row damages that box one more step.
	 */
	public JComponent createUI(String pluginId, String baseDir, boolean loadAsResource)
	{
		// Each call builds a new component over this SSD.
		return new TextSSDComponent(this);
	}

	static class TextSSDComponent extends JPanel
	    implements SSDModify
	{
		SummarySsdTableModel model;
		JTable table;
		/**
		 * Starts at 4. Only mode 1 lets a click damage a box.
		 */
		int mode = 4;

		TextSSDComponent(TextSSD ssd)
		{
			// false selects play mode, so counts show as left/total.
			model = new SummarySsdTableModel(ssd, false);
			table = new JTable(model);
			setLayout(new BorderLayout());
			add(new JScrollPane(table), BorderLayout.CENTER);

			table.addMouseListener(new MouseAdapter()
			{
				public void mouseReleased(MouseEvent e)
				{
					int row = table.rowAtPoint(e.getPoint());

					// rowAtPoint gives -1 for a click below the last row.
					if((mode == 1) && (row >= 0))
					{
						model.getBox(row).incrementState();
						// This refreshes every row, so the count just changed shows at once.
						model.updateSummary();
					}
				}
			});
		}

		public void setSSD(SSD ssd)
		{
			model.setSsd(ssd);
		}

		public void update()
		{
			model.updateSummary();
		}

		public void setMode(int mode)
		{
			this.mode = mode;
		}
	}
}
