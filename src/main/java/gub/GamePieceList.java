/*
 * Shows game pieces as a JList whose rows display each piece's name and, when the "show icons" box
 * is ticked, its icon. The optional icon scale comes from size. The list sits in a scroll pane
 * inside a panel that the caller places, with the checkbox above it unless icons are hidden. Rows
 * come from an array-backed model that can be replaced whole or grown one piece at a time.
 */
package gub;

import gub.gp.GamePieceInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

public class GamePieceList extends JList implements ItemListener
{
	GPListModel model;	
	GPListRenderer renderer;
	JPanel pnl;
	JCheckBox preview;
	/**
	 * Icon edge in pixels. Values of 0 or less show each icon at its own size.
	 */
	int size = -1;
	
	public GamePieceList()
	{
		this(false);
	}
	public GamePieceList(int size)
	{
		this(size, false);
	}
	public GamePieceList(int size, boolean hideIcon)
	{
		// size is assigned after the chained constructor, which is harmless because it is only
		// read when a row is rendered.
		this(hideIcon);
		this.size = size;
	}
	public GamePieceList(boolean hideIcon)
	{
		model = new GPListModel();
		renderer = new GPListRenderer();
		setCellRenderer(new GPListRenderer());
		super.setModel(model);
		
		pnl = new JPanel(new BorderLayout());
		// With hideIcon set, no checkbox exists, preview stays null, and rows never show icons.
		if (!hideIcon)
		{
			preview = new JCheckBox("Show icons in List?", false);
			preview.setToolTipText("Turn this off on slower systems");
			preview.addItemListener(this);
			pnl.add("North", preview);
		}
		pnl.add("Center", new JScrollPane(this));
	}	
	public JPanel getUserInterface()
	{
		return pnl;
	}
	public void addPiece(GamePieceInfo gp)
	{
		model.addElement(gp);
	}
	public void setModel(ListModel l)
	{
		if (l == null)
		{
			return;
		}
		// Models that are null or not a GPListModel are silently ignored, so model always stays a
		// GPListModel for addPiece and clear.
		if (!(l instanceof GPListModel))
		{
			return;
		}
		model = (GPListModel)l;
		super.setModel(model);
	}
	public void clear()
	{
		synchronized (model)
		{
			model.clear();
		}
	}
	public void setListData(Object[] o)
	{
		if (o == null)
		{
			return;
		}
		// The selection is cleared first, because old selected indices may not exist in the new
		// array.
		clearSelection();
		model.setList(o);
	}
	public void setListData(Vector v)
	{
		if (v == null)
		{
			return;
		}
		Object[] o = new Object[v.size()];
		v.copyInto(o);
		setListData(o);
	}
	public void itemStateChanged(ItemEvent ie)
	{
		// Installing a fresh renderer and repainting makes every row render again with the
		// checkbox's new state.
		synchronized (renderer)
		{
			renderer = null;
			renderer = new GPListRenderer();
			setCellRenderer(renderer);
		}
		repaint();
	}
	class GPListRenderer extends DefaultListCellRenderer
	{
		public GPListRenderer()
		{
			
		}
		public Component getListCellRendererComponent(JList list, Object val, int index, boolean selected, boolean focus)
		{
			JLabel lbl = (JLabel)super.getListCellRendererComponent(list, val, index, selected, focus);
			if (val instanceof GamePieceInfo)
			{
				GamePieceInfo gp = (GamePieceInfo)val;
				lbl.setText(gp.getPieceName());
				if (preview != null)
				{
					if (preview.isSelected())
					{
						// For example, with size 24, every icon is scaled to 24 by 24 pixels
						// before it is shown.
						if (size > 0)
						{
							Image img = gp.getImageIcon().getImage().getScaledInstance(size, size, Image.SCALE_DEFAULT);
							ImageIcon icon = new ImageIcon();
							icon.setImage(img);
							lbl.setIcon(icon);
						}
						else
						{
							lbl.setIcon(gp.getImageIcon());
						}
					}
				}
			}
			return lbl;
		}
	}
	static class GPListModel extends AbstractListModel
	{
		/**
		 * Holds the rows, with null meaning empty. setList stores the caller's array itself rather
		 * than a copy.
		 */
		Object[] objs;
		
		public GPListModel()
		{
		}
		public void clear()
		{
			int size = getSize();
			objs = null;
			// The removal event is fired only when there were rows, since an empty range would
			// give the invalid interval 0 to -1.
			if (size > 0)
				fireIntervalRemoved(this, 0, size - 1);
		}
		public void addElement(Object obj)
		{
			if (objs == null)
			{
				objs = new Object[1];
			}
			else
			{
				// The array grows by exactly one slot for each add, copying every existing
				// element. Three adds to an empty model give arrays of length 1, 2 and 3.
				Object[] newArray = new Object[objs.length + 1];
				System.arraycopy(objs, 0, newArray, 0, objs.length);
				objs = newArray;
			}
			objs[objs.length - 1] = obj; 
			fireIntervalAdded(this, getSize() - 1, getSize() - 1);
		}
		public void setList(Object[] objs)
		{
			this.objs = objs;
			// The event spans 0 to getSize(), one past the last index, and tells views to reread
			// the whole list.
			fireContentsChanged(this, 0, getSize());
		}
		public int getSize()
		{
			if (objs == null)
			{
				return 0;
			}
			return objs.length;
		}
		public Object getElementAt(int i)
		{
			// There is no bounds check, so an index outside the array throws
			// ArrayIndexOutOfBoundsException.
			return objs[i];
		}
	}
	public boolean isPreviewing()
	{
		if (preview == null)
		{
			return false;
		}
		else
		{
			// Reports false whenever icons are hidden, because then no checkbox exists.
			return preview.isSelected();
		}
	}
	public void setPreview(boolean b)
	{
		if (preview != null)
		{
			preview.setSelected(b);
		}		
	}

}
