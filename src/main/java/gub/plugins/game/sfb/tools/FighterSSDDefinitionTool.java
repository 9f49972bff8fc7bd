/*
 * Provides a Swing editor for fighter SSD definitions: the user loads an SSD picture, clicks
 * inside its white boxes to place typed boxes, edits properties and non-SSD weapons in separate
 * tabs, and saves the result as a .fighter_def file. A loaded image is copied into an int pixel
 * array that Pixelator reads. MouseClicked uses those colours to find the walls of the clicked
 * box, then adds the box to the FighterSSD held by def, which SSDImage paints over the picture.
 * Box kind names must be loaded before the frame is built, as createFrame does. Run with no
 * arguments it opens the tool; with arguments it rewrites a definition file with compressed
 * encoding.
 */
package gub.plugins.game.sfb.tools;

import gub.GUB;
import gub.GUBUI;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.exceptions.SaveFailedException;
import gub.plugins.game.sfb.FighterDefinition;
import gub.plugins.game.sfb.FighterSSD;
import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.ui.HashTableModel;
import pd.pfranz.util.ExtensionFilter;

/**
 * Acts as its own listener for the File menu commands, dispatching on the action command strings
 * below.
 */
public class FighterSSDDefinitionTool extends JFrame implements ActionListener
{
	public static final String ACTION_LOAD_IMAGE = "LI";
	public static final String ACTION_LOAD_SHIP = "LS";
	public static final String ACTION_SAVE_SHIP = "SOS";
	public static final String ACTION_EXIT = "EXIT";
	
	public static final String ACTION_SELECT_PROPS = "SELECT_PROPS";

	/**
	 * Pseudo box type offered in the type list; while it is chosen, clicks remove boxes instead of
	 * adding them.
	 */
	public static final String DELETE_BOX = "<Delete>";
	
	/**
	 * File last chosen for loading or saving; it seeds the file choosers and the window title.
	 */
	File loadedDef;
	FighterDefinition def;
	JTable propTable;
	SSDImage ssdImage;
	/**
	 * Exists only while a loaded image's pixels are being copied into pixels.
	 */
	PixelGrabber pg;
	/**
	 * Colour lookup over pixels; null until an image is loaded, which turns off box adding and the
	 * colour readout.
	 */
	Pixelator lookup;
	/**
	 * Loaded image as one int per pixel, row by row.
	 */
	int [] pixels;
	JTabbedPane tab;
	JScrollPane scroller;
	JLabel mouseLocation;
	boolean startedFromMain;
	boolean alignmentMode;
	/**
	 * Host window's menu bar, kept while this tool's menu replaces it so closing can put it back.
	 */
	JMenuBar savedMenuBar;
	WindowListener monitorFrame;
	BoxTypeListDlg boxTypeList;
	InternalWeaponsTable weaponsTable;
	
	/**
	 * startedFromMain decides whether closing exits the JVM and which window gets the menu bar.
	 */
	public FighterSSDDefinitionTool(boolean _startedFromMain)
	{
		def = new FighterDefinition(true,false);
		// A new fighter starts with the default property keys, so the Properties tab has rows to fill.
		try
		{
			def.loadDefaults();
		}
		catch (LoadFailedException e)
		{
			e.printStackTrace();
		}
		startedFromMain = _startedFromMain;
		initWindow();
		initMenu();
	}

	/**
	 * Lays out three tabs: the scrollable picture with a status line, the property table bound to
	 * the definition's property map, and the non-SSD weapons table with Add and Delete buttons.
	 */
	protected void initWindow()
	{
		JPanel panel = new JPanel();
		JButton btn;
		
		// Closing is left to SSDDefToolFrameMonitor, which asks for confirmation first.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setTitle("Fighter SSD Definition Tool");

		// Starts with no picture; the component takes a size only once setImage gets an image.
		ssdImage = new SSDImage(null,def.getSSD());
		scroller = new JScrollPane(ssdImage);
		tab = new JTabbedPane();
		
		panel.setLayout(new BorderLayout());
		panel.add(scroller,BorderLayout.CENTER);
		mouseLocation = new JLabel("Mouse : (-1,-1) Color: ");
		panel.add(mouseLocation,BorderLayout.SOUTH);
		
		// One listener object handles presses, releases, drags and moves, so drag state set on
		// press is seen on release.
		MouseClicked listener = new MouseClicked();
		ssdImage.addMouseListener(listener);
		ssdImage.addMouseMotionListener(listener);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tab,BorderLayout.CENTER);
		
		tab.addTab("Fighter",panel);
		
		propTable = new JTable(new HashTableModel(def.getProperties(),"Property","Value"));
		propTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(propTable),BorderLayout.CENTER);
		btn = new JButton("Select fighter properties from Master Ship Chart");
		btn.setActionCommand(ACTION_SELECT_PROPS);
		btn.addActionListener(this);
		panel.add(btn,BorderLayout.SOUTH);
		tab.addTab("Properties",panel);
		
		weaponsTable = new InternalWeaponsTable();
		panel = new JPanel(new BorderLayout());
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel,BoxLayout.X_AXIS));
		btnPanel.add(Box.createHorizontalGlue());
		btn = new JButton("Add");
		btn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				weaponsTable.addRow();
			}
		});
		btnPanel.add(btn);
		btn = new JButton("Delete");
		btn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				weaponsTable.deleteCurrentRow();
			}
		});
		btnPanel.add(btn);
		btnPanel.add(Box.createHorizontalGlue());
		panel.add(btnPanel,BorderLayout.NORTH);
		panel.add(new JScrollPane(weaponsTable),BorderLayout.CENTER);
		tab.addTab("Non-SSD Weapons",panel);
			
		monitorFrame = new SSDDefToolFrameMonitor();
		addWindowListener(monitorFrame);
		
		// The delete pseudo type is added to the kind names and then sorted with them, so the
		// sort, not the insert index, fixes its place in the list.
		Vector boxTypeNames = new Vector();
		boxTypeNames.addAll(SSD.getKindNames((short) 2));
		boxTypeNames.add(0,DELETE_BOX); 
		Collections.sort(boxTypeNames);
		String [] values = new String[boxTypeNames.size()];
		boxTypeNames.toArray(values);
		boxTypeList = new BoxTypeListDlg(this,values);
	}
	
	protected void initMenu()
	{
		JMenuBar menuBar = new JMenuBar();
		JMenu menu;
		JMenuItem item;
		// Uses the platform's shortcut modifier; each accelerator below fires on key release.
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		
		// File menu
		menu = new JMenu("File");
		menu.setMnemonic('F');
		menuBar.add(menu);
		
		item = new JMenuItem("Load Image");
		item.setMnemonic('I');
		item.setActionCommand(ACTION_LOAD_IMAGE);
		item.addActionListener(this);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,mask,true));
		menu.add(item);
		
		item = new JMenuItem("Load Fighter Definition");
		item.setMnemonic('L');
		item.setActionCommand(ACTION_LOAD_SHIP);
		item.addActionListener(this);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,mask,true));
		menu.add(item);
		
		item = new JMenuItem("Save Fighter Definition");
		item.setMnemonic('S');
		item.setActionCommand(ACTION_SAVE_SHIP);
		item.addActionListener(this);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,mask,true));
		menu.add(item);
		
		item = new JMenuItem("Close");
		item.setMnemonic('X');
		item.setActionCommand(ACTION_EXIT);
		item.addActionListener(this);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,mask,true));
		menu.add(item);

		// Standalone runs, or a host without a shared menu, give this frame its own menu bar;
		// otherwise the host window's bar is swapped out and saved for restoring on close.
		if (startedFromMain || !GUBUI.globalMenu())
		{
			setJMenuBar(menuBar);
		}
		else
		{
			savedMenuBar = GUB.getGUB().getUI().getJMenuBar();
			GUB.getGUB().getUI().setJMenuBar(menuBar);
		}
	}
	
	/**
	 * Drops references after close; ssdImage.nullify also nullifies the SSD it paints, so the
	 * definition is unusable afterwards.
	 */
	public void nullify()
	{
		if (ssdImage != null)
			ssdImage.nullify();
		loadedDef = null;
		def = null;
		propTable = null;
		ssdImage = null;
		pg = null;
		lookup = null;
		pixels = null;
		tab = null;
		scroller = null;
		mouseLocation = null;
		savedMenuBar = null;
		monitorFrame = null;
	}
	
	protected void updatePanels()
	{
		// Only the weapons table is refilled here; the property table is rebound separately in the
		// load path.
		weaponsTable.loadInternalWeapons(def.getSSD());
	}
	
	protected void updateTitle()
	{
		if (loadedDef != null)
			setTitle("Fighter SSD Definition Tool (" + loadedDef.getPath() + ")");
		else
			setTitle("Fighter SSD Definition Tool");
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(ACTION_LOAD_IMAGE))
		{
			JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
			fileDlg.setFileFilter(new ExtensionFilter(new String[] {"gif","jpg"},"Graphic Image"));
			// Appending "/." aims the chooser inside the remembered image directory, which
			// defaults to the library directory for SFB.
			fileDlg.setSelectedFile(new File(GUB.getUserInfoProp("FighterDefinionTool.imageDir",GUB.getLibraryDir("SFB")) + "/."));
			fileDlg.setDialogTitle("Select image file");
			if (fileDlg.showOpenDialog(scroller) == JFileChooser.APPROVE_OPTION)
			{
				if (fileDlg.getSelectedFile().exists())
				{
					// This file-based icon is kept only if encoding below throws; otherwise it is
					// replaced by the image decoded from the encoded copy, which is also stored in
					// the definition.
					ImageIcon img = new ImageIcon(fileDlg.getSelectedFile().getPath());
				
					GUB.setUserInfoProp("FighterDefinionTool.imageDir",fileDlg.getSelectedFile().getParent());
					try
					{
						Base64EncodedImage encodedImage = new Base64EncodedImage(fileDlg.getSelectedFile().getPath(),false);
						def.setEncodedImage(encodedImage);
						img = new ImageIcon(encodedImage.getImage());
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
					ssdImage.setImage(img);			
					// The picture is carried by the definition's encoded image, so the SSD gets
					// the placeholder name "none".
					def.getSSD().setImageFilename("none");
					// One int per pixel: a 200 x 150 image gives 30000 entries, indexed y * width
					// + x.
					pixels = new int[img.getIconWidth() * img.getIconHeight()];
					pg = new PixelGrabber(img.getImage(),0,0,img.getIconWidth(),img.getIconHeight(),pixels,0,img.getIconWidth());
					if (lookup != null)
					{
						lookup.nullify();
						lookup = null;
					}
					// The Pixelator keeps a reference to the same array, so creating it before
					// grabPixels fills the array still lets it see the grabbed colours.
					lookup = new Pixelator(pixels,img.getIconWidth(),img.getIconHeight());
					try {
						// grabPixels blocks until the pixels are copied; the grabber is dropped
						// afterwards.
						pg.grabPixels();
					} catch (InterruptedException ex) {
						System.out.println("Pixel grab interrupted for some reason.");
					}
					pg = null;
				}
			}
		}
		else if (e.getActionCommand().equals(ACTION_LOAD_SHIP))
		{
			JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
			fileDlg.setFileFilter(new ExtensionFilter("fighter_def","Fighter Definition"));
			fileDlg.setDialogTitle("Select Fighter definition file");
			// The chooser starts at the last definition file, or else at the remembered definition
			// directory.
			if (loadedDef != null)
			{
				fileDlg.setSelectedFile(loadedDef);
			}
			else
			{
				fileDlg.setSelectedFile(new File(GUB.getUserInfoProp("FighterDefinionTool.definitionDir",GUB.getLibraryDir("SFB")) + "/."));
			}
			if (fileDlg.showOpenDialog(scroller) == JFileChooser.APPROVE_OPTION)
			{
				File file = fileDlg.getSelectedFile();
				GUB.setUserInfoProp("FighterDefinionTool.definitionDir",file.getParent());
				// The file and title are set before loading, so after a failed load they still
				// name the file that failed.
				loadedDef = file;
				updateTitle();
				try
				{
					// Loading replaces the SSD, so the painting component is re-pointed at the new
					// one before the picture is restored.
					def.loadDefinition(file.getName(),file.getParent(),false);
					ssdImage.setSSD(def.getSSD());
					// A definition without an encoded image keeps the currently shown picture and
					// pixel lookup.
					if (def.getEncodedImage() != null)
					{
						ImageIcon img = new ImageIcon(def.getEncodedImage().getImage());
						ssdImage.setImage(img);
						pixels = new int[img.getIconWidth() * img.getIconHeight()];
						pg = new PixelGrabber(img.getImage(),0,0,img.getIconWidth(),img.getIconHeight(),pixels,0,img.getIconWidth());
						if (lookup != null)
						{
							lookup.nullify();
							lookup = null;
						}
						lookup = new Pixelator(pixels,img.getIconWidth(),img.getIconHeight());
						try {
							pg.grabPixels();
						} catch (InterruptedException ex) {
							System.out.println("Pixel grab interrupted for some reason.");
						}
						pg = null;
					}
					((HashTableModel)propTable.getModel()).setHashTable(def.getProperties());
					// Refills the weapons table from the loaded SSD, after the property table was
					// rebound to the new property map.
					updatePanels();
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					JOptionPane.showMessageDialog(scroller,"There was a problem with loading the ship");
				}
			}
			
		}
		else if (e.getActionCommand().equals(ACTION_SAVE_SHIP))
		{
			JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
			fileDlg.setFileFilter(new ExtensionFilter("fighter_def","Fighter Definition"));
			fileDlg.setDialogTitle("Save Fighter definition file");
			if (loadedDef != null)
			{
				fileDlg.setSelectedFile(loadedDef);
			}
			else
			{
				fileDlg.setSelectedFile(new File(GUB.getUserInfoProp("FighterDefinionTool.definitionDir",GUB.getLibraryDir("SFB")) + "/."));
			}
			if (fileDlg.showSaveDialog(scroller) == JFileChooser.APPROVE_OPTION)
			{
				File file = Util.enforceExtension(fileDlg.getSelectedFile(), ".fighter_def");
				try
				{
					// Edits live only in the weapons table until this copies them into the SSD, so
					// it must run before saveDefinition.
					weaponsTable.saveInternalWeapons(def.getSSD());
					def.saveDefinition(file.getName(), file.getParent());
					// Becomes the default file for the next load or save dialog.
					loadedDef = file;
				}
				catch (SaveFailedException ex)
				{
					JOptionPane.showMessageDialog(scroller,"There was a problem with saving the ship");
				}
			}
		}
		else if (e.getActionCommand().equals(ACTION_EXIT))
		{
			// Same confirmation and shutdown sequence as SSDDefToolFrameMonitor.windowClosing.
			int result = JOptionPane.showConfirmDialog(scroller,"Are you sure you want to exit?","Confirmation",JOptionPane.OK_CANCEL_OPTION);
			if (result == JOptionPane.YES_OPTION)
			{
				Util.saveWindowBounds(this, "FighterDefinitionToolWin");
				boxTypeList.savePosition();
				// A standalone run ends the JVM; when hosted, the host's menu bar is restored and
				// the close listener removed before nullify and dispose.
				if (startedFromMain)
				{
					System.exit(0);
				}
				else
				{
					if (GUBUI.globalMenu())
						GUB.getGUB().getUI().setJMenuBar(savedMenuBar);
					removeWindowListener(monitorFrame);
					nullify();
					dispose();
				}
			}
		}
	}
	
	/**
	 * Turns mouse input on the picture into box edits: a press on a box starts a drag, a release
	 * ends it or adds or removes a box, and motion moves the dragged box and updates the status
	 * line.
	 */
	class MouseClicked extends MouseAdapter implements MouseMotionListener
	{
		/**
		 * Guards mouseReleased against re-entry; the finally block clears it on every early return
		 * too.
		 */
		protected boolean processing;
		/**
		 * Offset from the pointer to the dragged box's corner; non-null only between a press on a
		 * box and the next release.
		 */
		Point anchorOffset;
		
		public void mouseClicked(MouseEvent e)
		{
		}
		
		public void mouseReleased(MouseEvent e)
		{
			FighterSSD ssd = def.getSSD();
			// A press that selected a box means this release ends a drag, so nothing is added or
			// removed.
			if (ssd.getSelectedBox() != null)
			{
				ssd.setSelectedBox(null);
				anchorOffset = null;
				ssdImage.repaint();
				return;
			}
			
			if (!processing && lookup != null)
			{
				int minX, maxX, minY, maxY, searchX, searchY, sizeX, sizeY;
				
				FighterSSD.Box box = ssd.findBoxByLocation(e.getX(), e.getY());
				processing = true;
				try
				{
					if (box != null)
					{
						// A box is found here only when the press did not select it, as in delete
						// mode or with the right button, both of which mousePressed ignores.
						if (DELETE_BOX.equals(boxTypeList.getCurrentBoxType())
							||(e.getButton() == MouseEvent.BUTTON3))
						{
							ssd.removeBox(box);
							ssdImage.repaint( (int) box.getX(), (int) box.getY(), ssd.getBoxSizeX(), ssd.getBoxSizeY());
						}
						return;
					}
					
					if (DELETE_BOX.equals(boxTypeList.getCurrentBoxType()))
						return;
					
					// Adding starts only from a white pixel; clicks on lines or coloured areas are
					// ignored.
					if (!Color.white.equals(lookup.getColor(e.getX(),e.getY())))
						return;
					
					// mouse was clicked on a white region (probably an empty box)
					//   find the enclosing walls of the white region this pixel is in.
					
					minX = e.getX();
					// Walk example for the loops below: with white pixels x = 11..18 on the click
					// row and walls at 10 and 19, clicking x = 14 leaves minX = 10. Pixelator
					// returns black outside the image, so every walk stops at the border.
					maxX = e.getX();
					minY = e.getY();
					maxY = e.getY();
					
					// Move left until an enclosing wall is hit
					for ( ; Color.white.equals(lookup.getColor(minX,e.getY())) ; minX--)
						;
					
					// Move up until an enclosing wall is hit
					for ( ; Color.white.equals(lookup.getColor(e.getX(),minY)) ; minY--)
						;
					
					// minX and minY end on wall pixels, so one step in lands inside the box; the
					// right and down walks run along that inner row and column rather than the
					// clicked ones.
					searchX = minX + 1;
					searchY = minY + 1;
					
					// Move right until an enclosing wall is hit
					for ( ; Color.white.equals(lookup.getColor(maxX,searchY)) ; maxX++)
						;
					
					// Move down until an enclosing wall is hit
					for ( ; Color.white.equals(lookup.getColor(searchX,maxY)) ; maxY++)
						;
					
					// Both walls are counted: in the example, maxX = 19 and minX = 10 give sizeX =
					// 10.
					sizeX = maxX - minX + 1;
					sizeY = maxY - minY + 1;
					
					// The first box added fixes the SSD's box size once the user confirms it; a
					// refusal adds nothing.
					if (ssd.getBoxSizeX() == 0 || ssd.getBoxSizeY() == 0)
					{
						int result = JOptionPane.showConfirmDialog(scroller,
							"Is the box size of (" + sizeX + "," + sizeY + ") correct?",
							"Right Size ?",
							JOptionPane.YES_NO_OPTION);
							
						if (result != JOptionPane.YES_OPTION)
							return;
							
						ssd.setBoxSizeX((short) sizeX);
						ssd.setBoxSizeY((short) sizeY);
					}
					
					// The box corner is the top-left wall pixel; its arc, kind and weapon number
					// come from the box type dialog's current choices.
					ssd.addBox(minX, minY,
						boxTypeList.getFiringArc(),
						SSD.getKindInt(boxTypeList.getCurrentBoxType()).shortValue(),
						boxTypeList.getWeaponNum());
						
					ssdImage.repaint(minX, minY, minX + sizeX, minY + sizeY);
				}
				finally
				{
					processing = false;
				}
			}
		}
		
		
		/**
		 * A drag can start only outside delete mode, with a button other than the right one, and
		 * only on an existing box.
		 */
		public void mousePressed(MouseEvent e)
		{
			if (DELETE_BOX.equals(boxTypeList.getCurrentBoxType()))
				return;
				
			if (e.getButton() == MouseEvent.BUTTON3)
				return;
				
			FighterSSD ssd = def.getSSD();
			FighterSSD.Box box = ssd.findBoxByLocation(e.getX(), e.getY());
			
			if (box != null)
			{
				ssd.setSelectedBox(box);
				// Example: a box at (100,50) pressed at (104,53) gives offset (-4,-3).
				anchorOffset = new Point((int)box.getX() - e.getX(), (int)box.getY() - e.getY());
			}
		}
		
		public void mouseEntered(MouseEvent e)
		{
		}
		
		public void mouseExited(MouseEvent e)
		{
		}

		/**
		 * Keeps the selected box at its offset from the pointer: with offset (-4,-3), the mouse at
		 * (120,60) puts the box at (116,57). It also runs on plain moves, since anchorOffset lasts
		 * until release.
		 */
		protected void updateSelect(MouseEvent e)
		{
			if (anchorOffset != null)
			{
				FighterSSD ssd = def.getSSD();
				ssd.getSelectedBox().setX((short) (e.getX() + anchorOffset.getX()));
				ssd.getSelectedBox().setY((short) (e.getY() + anchorOffset.getY()));
				ssdImage.repaint();
			}
		}
		
		public void mouseMoved(MouseEvent e)
		{
			updateLocationInfo(e);
			updateSelect(e);
		}
		
		public void mouseDragged(MouseEvent e)
		{
			updateLocationInfo(e);
			updateSelect(e);
		}

		/**
		 * Shows the pointer position, and once an image is loaded also that pixel's RGB from the
		 * lookup.
		 */
		public void updateLocationInfo(MouseEvent e)
		{
			String info = "Mouse : (" + e.getX() + "," + e.getY() + ") Color: "; 
			if (lookup != null)
			{
				Color color = lookup.getColor(e.getX(), e.getY());
				info = info + "r = " + color.getRed() + " , g = " + color.getGreen() + " , b =" + color.getBlue();
			}
			mouseLocation.setText(info);
		}
	}
	
	/**
	 * Paints the loaded picture at its natural size, the SSD's boxes over it, and an optional cyan
	 * selection rectangle.
	 */
	class SSDImage extends JComponent
	{
		ImageIcon img;
		FighterSSD ssd;
		Rectangle selectionRect;
		
		public SSDImage(ImageIcon img, FighterSSD ssd)
		{
			setImage(img);
			setSSD(ssd);
			setDoubleBuffered(GUB.getUserInfoPropBoolean("board.doubleBufferImages", true));
		}
		
		public void nullify()
		{
			img = null;
			if (ssd != null)
				ssd.nullify();
		}
		
		public boolean hasSelectionRect()
		{
			return (selectionRect != null);
		}
		
		public void setSelectionRect(Rectangle rect)
		{
			// Compares references, so setting the same rectangle again does not repaint.
			boolean paint = selectionRect != rect;
			selectionRect = rect;
			if (paint)
				repaint();
		}
		
		public Rectangle getSelectionRect()
		{
			return selectionRect;
		}
		
		/**
		 * Changes the existing rectangle in place; it does nothing when none is set.
		 */
		public void updateSelectionRect(int x, int y, int width, int height)
		{
			if (selectionRect == null)
				return;
				
			selectionRect.x = x;
			selectionRect.y = y;
			selectionRect.width = width;
			selectionRect.height = height;
			repaint();
		}
		
		public FighterSSD getSSD()
		{
			return ssd;
		}
		
		public ImageIcon getImage()
		{
			return img;
		}
		
		public void setSSD(FighterSSD v)
		{
			ssd = v;
		}
		
		/**
		 * Fixing the preferred, minimum and maximum size to the picture lets the scroll pane
		 * scroll over it at full size. A null image is stored but leaves the size unchanged.
		 */
		public void setImage(ImageIcon v)
		{
			img = v;
			if (img == null)
				return;
			Dimension dim = new Dimension();
			setSize(img.getIconWidth(), img.getIconHeight());
			dim.width = img.getIconWidth();
			dim.height = img.getIconHeight();
			this.setPreferredSize(dim);
			this.setMinimumSize(dim);
			this.setMaximumSize(dim);
			// JComponent has no pack, so this calls the enclosing frame's pack to lay out again
			// around the new size.
			pack();
			invalidate();
			repaint();
		}
		
		public void paintComponent(Graphics g)
		{
			Point loc = getLocation();
			super.paintComponent(g);
			if (img != null)
				g.drawImage(img.getImage(), 0, 0, null);
			if (ssd != null)
			{
				// Boxes are painted only within the part of the clip that lies on the component,
				// at scale 1.0 in both directions.
				Rectangle clipRect = g.getClipBounds();
				Dimension dim = getSize();
				Rectangle bndRect = new Rectangle(0,0,dim.width,dim.height);
				clipRect = clipRect.intersection(bndRect);
				ssd.paintBoxes(g, clipRect, 1.0, 1.0);
				if (selectionRect != null)
				{
					g.setColor(Color.cyan);
					g.drawRect(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height);
				}
			}
		}
	}
	
	/**
	 * Reads colours from a pixel array laid out row by row, with width entries per row.
	 */
	class Pixelator
	{
		int [] pixels;
		int width;
		int height;
		
		public Pixelator(int [] _pixels, int _width, int _height)
		{
			pixels = _pixels;
			width = _width;
			height = _height;
		}
		
		public void nullify()
		{
			pixels = null;
		}
		
		/**
		 * Example: with width 200, (3,2) reads index 2 * 200 + 3 = 403. new Color(int) ignores the
		 * top byte and gives an opaque colour, so a white pixel can equal Color.white.
		 */
		public Color getColor(int x, int y)
		{
			// Outside the image counts as black
			if (x < 0 || x >= width || y < 0 || y >= height)
				return Color.black;
			else
				return new Color(pixels[y * width + x]);
		}
		
		/**
		 * True when every pixel in the inclusive rectangle equals color; it prints and stops at
		 * the first mismatch. A null color yields false, and an empty range with min above max
		 * yields true.
		 */
		public boolean sameColor(int minX, int maxX, int minY, int maxY, Color color)
		{
			if (color == null)
				return false;
				
			for (int x = minX ; x <= maxX ; x++)
			{
				for (int y = minY ; y <= maxY ; y++)
				{
					if (!color.equals(getColor(x,y)))
					{
						System.out.println("Found color = " + getColor(x,y) + " at (" + x + "," + y + ")");
						return false;
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * Handles the window close button, since the frame itself does nothing on close.
	 */
	class SSDDefToolFrameMonitor extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
			int result = JOptionPane.showConfirmDialog(scroller,"Are you sure you want to exit?","Confirmation",JOptionPane.OK_CANCEL_OPTION);
			if (result == JOptionPane.YES_OPTION)
			{
				Util.saveWindowBounds(FighterSSDDefinitionTool.this, "FighterDefinitionToolWin");
				boxTypeList.savePosition();
				if (startedFromMain)
				{
					System.exit(0);
				}
				else
				{
					if (GUBUI.globalMenu())
						GUB.getGUB().getUI().setJMenuBar(savedMenuBar);
					// Removes this listener before nullify and dispose, as the menu path does.
					removeWindowListener(this);
					nullify();
					dispose();
				}
			}
		}
		
	}
	
	/**
	 * Entry point when the tool runs inside the host application; closing then disposes the frame
	 * instead of exiting.
	 */
	public static void startTool()
	{
		createFrame(false);
	}
	
	public static void createFrame(boolean startedFromMain)
	{
		// Kind names and box definitions load before the frame because initWindow builds the box
		// type list from the kind names; hit types load afterwards.
		SSD.loadKindNames("data/sfbol/boxtypes.names");
		SSD.loadBoxDefinitions("data/sfbol/boxtype.defs");
		JFrame frame = new FighterSSDDefinitionTool(startedFromMain);
		SSD.loadHitTypeNames("data/sfbol/hittypes.names");
		SSD.loadDefaultHitTypes("data/sfbol/default.hittypes");
		frame.pack();
		// Saved window bounds override the packed size.
		Util.restoreWindowBounds(frame, "FighterDefinitionToolWin");
		frame.show();
	}
	
	public static void main(String[] args)
	{
		if (args.length == 0)
		{
			// The client settings and user info are loaded first; the client's own window is not opened.
			GUB.initializeClient();
			createFrame(true);
		}
		else
		{
			// With arguments, args[0] is the directory and args[1] the file name; the definition
			// is read uncompressed and written back to the same file with compressed encoding for
			// both the definition and its image.
			FighterDefinition def = new FighterDefinition(true,false);
			try
			{
				def.setCompressed(false);
				def.loadDefinition(args[1],args[0],false);
				Base64EncodedImage img = def.getEncodedImage();
				img.setCompressedEncoding(true);
				def.setCompressed(true);
				def.saveDefinition(args[1],args[0]);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
}
