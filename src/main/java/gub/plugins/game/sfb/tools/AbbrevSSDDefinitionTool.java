/*
 * Provides a Swing editor for ship definitions in which system boxes are placed by clicking on a
 * loaded SSD image. Screen coordinates are divided by the zoom factor to get image coordinates. A
 * click then creates, edits, selects or drags boxes in the AbbrevSSD held by the single
 * ShipDefinition, and every menu or toolbar command arrives in actionPerformed as an
 * action-command string. Loading an image or a definition refills a pixel array that Pixelator
 * reads, so clicks on near-black pixels or outside the image create nothing. Importing an old
 * definition or applying a variant swaps in a second mouse listener, which places one summarized
 * box per click until the summaries run out. The main method also offers command-line convert,
 * extract, verify and summary modes that work without the window.
 */
package gub.plugins.game.sfb.tools;

import gub.GUB;
import gub.GUBUI;
import gub.Util;
import gub.exceptions.SaveFailedException;
import gub.plugins.game.sfb.AbbrevSSD;
import gub.plugins.game.sfb.MasterShipChart;
import gub.plugins.game.sfb.MasterShipChartDlg;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.ShipDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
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
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.ui.HashTableModel;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.ui.ColorChoiceBox;
import pd.sgbeal.util.DelimitedLine;

/**
 * A tool to allow users to create their own SSD definitions(.def files). A ship definition
 * consists of a multitude of items. A list of properties that hold basic
 * information about the ship. An image that represents the ship. A list of boxes for each
 * refit. Lastly, an EAF definition.<br><br>
 * This tool loads and saves files with a .def file extension.
 */

public class AbbrevSSDDefinitionTool extends SSDDefinitionTool implements ActionListener, ItemListener
{
	
	/**
	 * Action-command strings that actionPerformed dispatches on. Most are compared with equals,
	 * but ACTION_SCALE is matched as a prefix because each scale menu item appends its zoom step
	 * to it, for example ACTION_SCALE + "-4". A new command must therefore not begin with that
	 * text.
	 */
	public static final String ACTION_LOAD_IMAGE           = "LI";
	public static final String ACTION_LOAD_SHIP            = "LS";
	public static final String ACTION_IMPORT_SHIP          = "IMPORT_SHIP";
	public static final String ACTION_APPLY_VARIANT_SHIP   = "APPLY_VARIANT_SHIP";
	


	public static final String ACTION_SAVE_SHIP            = "SOS";
	public static final String ACTION_EXIT                 = "EXIT";
	public static final String ACTION_SELECT_PROPS         = "SELECT_PROPS";
	public static final String ACTION_ALIGNMENT_MODE       = "ACTION_ALIGNMENT_MODE";
	public static final String ACTION_AUTO_INC_MODE        = "ACTION_AUTO_INC_MODE";
	public static final String ACTION_NORMAL_MODE          = "ACTION_NORMAL_MODE";
	public static final String ACTION_OVERLAY_MODE         = "ACTION_OVERLAY_MODE";
	public static final String ACTION_OVERLAY_AUTO_INC_MODE= "ACTION_OVERLAY_AUTO_INC_MODE";
	public static final String ACTION_SELECT_ALL           = "ACTION_SELECT_ALL";
	public static final String ACTION_UNSELECT_ALL         = "ACTION_UNSELECT_ALL";
	public static final String ACTION_UNDO_LAST_ADD        = "ACTION_UNDO_LAST_ADD";
	public static final String ACTION_DELETE               = "ACTION_DELETE";
	public static final String ACTION_COPY                 = "ACTION_COPY";
	public static final String ACTION_PASTE                = "ACTION_PASTE";
	public static final String ACTION_EDIT                 = "ACTION_EDIT";
	public static final String ACTION_PANEL_GROUPS         = "ACTION_PANEL_GROUPS";

	public static final String ACTION_SHOW_REFIT_LIST      = "ACTION_SHOW_REFIT_LIST";

	public static final String ACTION_SCALE                = "ACTION_SCALE";
	public static final String ACTION_SET_GRID             = "ACTION_SET_GRID";

	public static final String ACTION_FILTER               = "ACTION_FILTER";
	public static final String ACTION_LEFT_ONE             = "ACTION_LEFT_ONE";
	public static final String ACTION_RIGHT_ONE            = "ACTION_RIGHT_ONE";
	public static final String ACTION_UP_ONE               = "ACTION_UP_ONE";
	public static final String ACTION_DOWN_ONE             = "ACTION_DOWN_ONE";
	public static final String ACTION_INCREMENT_WIDTH      = "ACTION_INCREMENT_WIDTH";
	public static final String ACTION_DECREMENT_WIDTH      = "ACTION_DECREMENT_WIDTH";
	public static final String ACTION_INCREMENT_HEIGHT     = "ACTION_INCREMENT_HEIGHT";
	public static final String ACTION_DECREMENT_HEIGHT     = "ACTION_DECREMENT_HEIGHT";
	public static final String ACTION_LEFT_16              = "ACTION_LEFT_16";
	public static final String ACTION_RIGHT_16             = "ACTION_RIGHT_16";
	public static final String ACTION_UP_16                = "ACTION_UP_16";
	public static final String ACTION_DOWN_16              = "ACTION_DOWN_16";
	public static final String ACTION_LEFT_ALIGN           = "ACTION_LEFT_ALIGN";
	public static final String ACTION_RIGHT_ALIGN          = "ACTION_RIGHT_ALIGN";
	public static final String ACTION_UP_ALIGN             = "ACTION_UP_ALIGN";
	public static final String ACTION_DOWN_ALIGN           = "ACTION_DOWN_ALIGN";
	public static final String ACTION_HORIZ_SPACE          = "ACTION_HORIZ_SPACE";
	public static final String ACTION_VERT_SPACE           = "ACTION_VERT_SPACE";
	public static final String ACTION_MATCH_BOX            = "ACTION_MATCH_BOX";
	public static final String ACTION_IN_SYNC              = "ACTION_IN_SYNC";
	public static final String ACTION_SHOW_ALL_BOXES       = "ACTION_SHOW_ALL_BOXES";
    public static final String ACTION_SHOW_BASE_ON_TOP     = "ACTION_SHOW_BASE_ON_TOP";
	public static final String ACTION_SET_TITLE            = "ACTION_SET_TITLE";
	public static final String ACTION_SET_TITLE_FONT       = "ACTION_SET_TITLE_FONT";
	public static final String ACTION_SET_DAMAGE_COLOR     = "ACTION_DAMAGE_COLOR";
	public static final String ACTION_PREVIEW_DAMAGE       = "ACTION_PREVIEW_DAMAGE";


	/**
	 * Largest difference allowed in each colour channel, on the 0–255 scale, for a clicked pixel
	 * to count as black; a click on such a pixel creates no box.
	 */
	public static final int TOLERANCE = 20;

	static Point[] testMatrix = { new Point(-1,0),
							      new Point(0,-1),
								  new Point(1,0),
								  new Point(0,1) };

	/**
	 * Definition file last loaded or saved. It preselects the file in the load and save choosers
	 * and supplies the path in the window title; it stays null until the first load or successful
	 * save.
	 */
	File            loadedDef;
	/**
	 * The one definition being edited. Its SSD, property table and EAF definition are shared by
	 * the image view, the property table and the EAF panel, so those views must be rebound
	 * whenever its contents are replaced, as the load branch does.
	 */
	ShipDefinition  def = new ShipDefinition(true, 2);
	JTable          propTable;
	SSDImage        ssdImage;
	/**
	 * Short-lived grabber that copies the image's pixels into pixels; it is set back to null as
	 * soon as grabPixels returns.
	 */
	PixelGrabber    pg;       
	/**
	 * Colour lookup over pixels. It is null until an image is loaded, and while it is null mouse
	 * releases do nothing and the status label shows no colour.
	 */
	Pixelator       lookup;   
	/**
	 * ARGB value of every image pixel in row-major order, width times height entries.
	 */
	int[]           pixels;   
	JTabbedPane     tab;      
	JScrollPane     scroller; 
	JLabel          mouseLocation;
	EafLinesPanel   eafLinesPanel;
	JPanel          ssdPanel;
	JToolBar        filterToolBar;
	/**
	 * True when the tool was launched by main. Exiting then ends the JVM, instead of restoring the
	 * host menu bar and disposing only this frame.
	 */
	boolean         startedFromMain;
	/**
	 * Editing-mode flags set together by the mode menu items. alignmentMode gates every move,
	 * align, size, copy, paste, delete, edit and select command. autoIncrement lets a click reuse
	 * the last box with its designation advanced.
	 */
	boolean         alignmentMode,autoIncrement;
	boolean         overlayMode;
	boolean         inSyncMode;
	/**
	 * Host application's menu bar. It is saved when the tool's menus are installed into the global
	 * menu and put back on exit.
	 */
	JMenuBar        savedMenuBar;
	WindowListener  monitorFrame;
	/**
	 * Undo stack of AddBoxes records, newest last. It is replaced by an empty vector whenever an
	 * image, ship or variant is loaded, so undo never reaches boxes from an earlier file.
	 */
	Vector          adds = new Vector();
	/**
	 * Boxes taken by the copy command; paste does nothing while this is null.
	 */
	AbbrevSSD.Box[] clipboard;
	DlgRefitList refList;
	/**
	 * Parameters of the most recently added box, reused by auto-increment mode. It counts as
	 * uninitialized until a box with a non-zero count has been added.
	 */
	BoxTypeParams   lastBox = new BoxTypeParams();
	/**
	 * Zoom factor from image pixels to screen pixels. Mouse coordinates are divided by it and
	 * painting multiplies by it: at 2.0 a click at screen x 100 lands on image x 50, and at 0.5
	 * the same click lands on image x 200.
	 */
	double          sizeMultiplier = 1.0;
    /**
     * When true, painting and select-all cover the base and every refit rather than only the
     * selected refit.
     */
    boolean         paintAllBoxes;
    /**
     * Passed to paintAllBoxes to choose the painting order of base and refit boxes; the
     * show-base-on-top command flips it.
     */
    boolean         paintBaseFirst = true;
    JMenuItem       paintBoxes;

	/**
	 * Scale and mode check-box menu items. Each list is treated as a group in which
	 * setCheckBoxMenuGroup leaves only the clicked item checked.
	 */
	ArrayList       scales = new ArrayList();
	ArrayList       modes = new ArrayList();
    BoxCategoryFilterPanel filterPanel;
    /**
     * Categories the user has checked, handed to the box dialogs. Its list is null until a filter
     * checkbox changes or the filter dialog is confirmed.
     */
    BoxFilter filter = new BoxFilter();
	/**
	 * Two mouse listeners, of which only one is attached to the image at a time: listener for
	 * normal editing and importListener while an import places boxes. startImport and stopImport
	 * swap them.
	 */
	MouseClicked    listener = new MouseClicked();
	ImportMouseClicked importListener = new ImportMouseClicked();
	/**
	 * Import cursor over summarized boxes and refits. The import and variant commands fill it, and
	 * each import click consumes one box.
	 */
	ImportShip      importData = new ImportShip(this);
	/**
	 * Non-null exactly while an import is in progress; isImporting tests it, and painting shows
	 * every refit while it is set.
	 */
	AbbrevImportBoxDlg importDlg;

	/**
	 * Box categories are loaded before initWindow because initFilterToolBar reads them to build
	 * one checkbox per category; an empty category list would give a toolbar holding only its
	 * label.
	 */
	public AbbrevSSDDefinitionTool(boolean startedFromMain)
	{
		// Load the component box Categories
		SSD.loadBoxTypeCategories("data/sfbol/boxtypekind.category");
		this.startedFromMain = startedFromMain;
		initWindow();
		initMenu();
	}
	/**
	 * Builds three tabs that all share def: the scrollable image with a status label below it, the
	 * property table, and the EAF panel. Setting DO_NOTHING_ON_CLOSE means the title-bar close is
	 * handled only by SSDDefToolFrameMonitor's confirmation. The refit list dialog is created and
	 * shown at once, so it is visible before the frame itself is shown.
	 */
	protected void initWindow()
	{
		// Creating a scrollable image
		JPanel panel = ssdPanel = new JPanel();
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setTitle("Graphical SSD Definition Tool");
		ssdImage = new SSDImage(null, def.getSSD());
        scroller = new JScrollPane(ssdImage);
		// Grid size comes from the user preferences, defaulting to 0, and is stored on the SSD,
		// where both addBoxes methods read it as the size of each new box.
		def.getSSD().setBoxSizeX(GUB.getUserInfoPropInt("AbbrevSSDTool.GridX", 0));
		def.getSSD().setBoxSizeY(GUB.getUserInfoPropInt("AbbrevSSDTool.GridY", 0));

		// Creating the tabbed pane
		tab = new JTabbedPane();
		
		panel.setLayout(new BorderLayout());
		panel.add(scroller, BorderLayout.CENTER);
		mouseLocation = new JLabel("Mouse : (-1,-1) Color: ");
		panel.add(mouseLocation, BorderLayout.SOUTH);
		// The normal listener takes both click and motion events; startImport detaches both before
		// attaching the import listener.
		ssdImage.addMouseListener(listener); 
		ssdImage.addMouseMotionListener(listener);
        
        // Creating the filter toolbar
        initFilterToolBar();
        
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tab, BorderLayout.CENTER);
        getContentPane().add(filterToolBar, BorderLayout.NORTH);

        tab.addTab("Ship", panel);
                                     // Add the properties to the vector
		Vector propOrder = new Vector();
		try
		{
			// The property order is the first "="-separated field of each line. A missing file is
			// swallowed, leaving the table with an empty order vector.
			DelimitedFile file = new DelimitedFile("data/sfbol/default.ship_properties", "=", false, GUB.loadFilesAsResource());
			file.readFile();
			int count = file.getRowCount();
			for(int i=0; i < count; i++)
			{
				DelimitedLine line = file.getRow(i);
				propOrder.add(line.getElementAt(0));
			}
		} catch (FileNotFoundException e) {}

		// The table model wraps the definition's own property hashtable, so edits in the table
		// change def directly. After a load the model must be pointed at the new hashtable, which
		// the load and select-properties branches do.
		propTable = new JTable(new HashTableModel(def.getProperties(), propOrder, "Property", "Value"));
		propTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
             
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(propTable), BorderLayout.CENTER);
		JButton btn = new JButton("Select ship properties from Master Ship Chart");
		btn.setActionCommand(ACTION_SELECT_PROPS);
		btn.addActionListener(this);
		panel.add(btn, BorderLayout.SOUTH);

		tab.addTab("Properties", panel);

		eafLinesPanel = new EafLinesPanel();
		eafLinesPanel.setSSD(def.getSSD());
		eafLinesPanel.setEafDefinition(def.getEafDefinition());
		tab.addTab("Eaf", eafLinesPanel);

		// Together with DO_NOTHING_ON_CLOSE, this listener is the only way the title-bar close
		// button closes the window.
		monitorFrame = new SSDDefToolFrameMonitor();
		addWindowListener(monitorFrame);

		refList = new DlgRefitList(this);	
		refList.setVisible(true);

        // set the Frame icon
		try
		{
                                     // load the icon
        	Image img = Util.loadImage("data/sfbol/icons/shipdeficon.gif", true).getImage();
        	// Any failure loading or setting the icon is caught and ignored, leaving the default
        	// frame icon.
        	setIconImage(img);
        } catch(Throwable t) {}

	}
    
    /**
    * Creates and fills the filter tool bar.
    */
    protected void initFilterToolBar()
    {
        // Every checkbox starts checked and reports to itemStateChanged. Its action command
        // carries the "Filter_" prefix, which actionPerformed also recognizes. The leading label
        // is one more definition in the vector but is not a checkbox.
        List<String> categories = SSD.getBoxTypeCategories();
        Vector vec = new Vector();
        UIUtil.ToolBarDefinition def = new UIUtil.ToolBarDefinition(new JLabel("Box Type Filter:"));
        vec.add(def);
                                                                                              // Add a filter checkbox for each category
        for(final String category : categories)
        {
            JCheckBox comp = new JCheckBox(category, true);
            comp.addItemListener(this);
            def = new UIUtil.ToolBarDefinition(comp);
            def.setActionCommand("Filter_"+category);
            vec.add(def);
        }

        filterToolBar = UIUtil.createToolBarFromDefinitions(vec, this);
    }

    /**
    * Returns the names of the categories checked in the filter tool bar.
    */
    public List<String> getCategories()
    {
        List<String> result = new ArrayList<String>();
        // Scans every toolbar child and keeps the text of each selected JCheckBox. The label and
        // any other component are skipped by the instanceof test, and the result is empty when
        // nothing is checked.
        int numOfCategories = filterToolBar.getComponentCount();
        for(int i = 0; i < numOfCategories; i++)
        {
            if(filterToolBar.getComponent(i) instanceof JCheckBox)
            {
                JCheckBox box = (JCheckBox)filterToolBar.getComponent(i);
                if(box.isSelected())
                    result.add(box.getText());
            }
        }
        return(result);
    }

    public void itemStateChanged(ItemEvent ie)
    {
        // Any toggle rebuilds the whole list from the toolbar instead of adding or removing the
        // one category that changed.
        filter.setBoxes(getCategories());
    }

	public void startImport()
	{
		// importData must already hold boxes, because the first box's label is read at once. The
		// cursor is reset to the first box, the dialog starts on the base refit, and the normal
		// listener is swapped out so clicks place imported boxes instead of opening the definition
		// dialog.
		importData.reset();
		importDlg = new AbbrevImportBoxDlg(this);
		importDlg.setRefit("Base");
		importDlg.setBoxType(importData.getCurrentBox().getLabel());
		importDlg.setVisible(true);
		ssdImage.removeMouseListener(listener);
		ssdImage.removeMouseMotionListener(listener);
		ssdImage.addMouseListener(importListener);
		ssdImage.addMouseMotionListener(importListener);
	}

	public void stopImport()
	{
		// Reverses startImport. It also returns the selection to the base refit (index 0).
		// importDlg is set to null last, so isImporting turns false only after the listeners are
		// restored.
		importDlg.setVisible(false);
		importDlg.dispose();
		ssdImage.removeMouseListener(importListener);
		ssdImage.removeMouseMotionListener(importListener);
		ssdImage.addMouseListener(listener);
		ssdImage.addMouseMotionListener(listener);
		setSelectedRefit(0);
		ssdImage.repaint();
		importDlg = null;
	}

	public boolean isImporting()
	{
		return(importDlg != null);
	}

	class ImportMouseClicked extends MouseAdapter implements MouseMotionListener
	{
		/**
		 * Each release places the current summary at the clicked image point, advances the cursor,
		 * and then either ends the import or relabels the dialog with the next box's refit and
		 * label.
		 */
		public void mouseReleased(MouseEvent e)
		{
			AbbrevSSD ssd = (AbbrevSSD)def.getSSD();
			int x = (int)(e.getX()/sizeMultiplier);
			int y = (int)(e.getY()/sizeMultiplier);

			SSD.SystemBoxSummary summBox = importData.getCurrentBox();
			addBoxes(x, y, summBox.getNumOfBoxes(), summBox.getDesignations(), summBox.getFiringArc(), summBox.getKind(),
					 summBox.getPossibleHits(), summBox.getSection());

			importData.nextBox();
			if(importData.moreBoxes() == false)
			{
				stopImport();
			} else
			{
				// Refit index 0 is the base and is shown as "Base"; any other index is looked up
				// among the import's refit summaries.
				importDlg.setRefit((importData.getImportRefitIndex() == 0) ?  "Base" : importData.getImportRefitInfo(importData.getImportRefitIndex()).getName());
				importDlg.setBoxType(importData.getCurrentBox().getLabel());
			}
		}

		/**
		 * Places a box the same way as the normal addBoxes, except that the designations arrive as
		 * a list and are set after the box is created. The box is neither pushed onto the undo
		 * stack nor remembered in lastBox, so undo and auto-increment ignore imported boxes.
		 */
		protected void addBoxes(int x, int y, int numOfBoxes, List<String> desigs, int firingArc, int boxType, int hitOn[], int section)
		{
			AbbrevSSD ssd = (AbbrevSSD)def.getSSD();
			int sizeX = ssd.getBoxSizeX();
			int sizeY = ssd.getBoxSizeY();

			AbbrevSSD.Box box = (AbbrevSSD.Box)ssd.addBox(x, y, sizeX, sizeY, numOfBoxes, null, firingArc, boxType,
														   hitOn, section);
			box.setDesignations(desigs);

			// The repaint area is the box's bounds scaled by the zoom factor, so only the screen
			// region covering the new box is redrawn.
			Rectangle rect = box.getBoundRectangle((Graphics2D)getGraphics(), sizeMultiplier, sizeMultiplier);

			ssdImage.repaint(rect.x, rect.y, (int)rect.getWidth(), (int)rect.getHeight());
		}
	}

	/**
	 * Applies the differences between a base and a variant box list to the given refit.
	 * Boxes only in the variant are returned for import, boxes whose count changed are
	 * updated, and boxes missing from the variant are removed.
	 */
	List<SSD.SystemBoxSummary> applyVariant(int refitNo, SSD.SystemBoxSummary[] baseBoxes, SSD.SystemBoxSummary[] variantBoxes)
	{
		List<SSD.SystemBoxSummary> importBoxes = new ArrayList<SSD.SystemBoxSummary>();
		// The refit is selected first because the removal pass reads getSelectedRefitBoxes. Index
		// 0 is the base, and a refit index n corresponds to getRefit(n - 1), as the logged name
		// shows.
		def.getSSD().setSelectedRefit((short)refitNo);
		System.out.println("Apply Variant: Refit No = " + refitNo);
		if(refitNo > 0)
		{
			System.out.println("Apply Variant: Refit Name = " + def.getSSD().getRefit(refitNo - 1).getName());
		}
		System.out.println("Apply Variant: baseBoxes.length = " + baseBoxes.length);
		System.out.println("Apply Variant: variantBoxes.length = " + variantBoxes.length);

		for(int i = 0; i < variantBoxes.length; i++)
		{
			SSD.SystemBoxSummary found = null;
			// Linear search in which the first base summary that is like() the variant entry wins;
			// a second base entry that would also match is never reached.
			for(int j = 0; j < baseBoxes.length; j++)
			{
				if(baseBoxes[j].like(variantBoxes[i]))
				{
					found = baseBoxes[j];
					break;
				}
			}
			if(found == null)                                // New in the variant
			{
				importBoxes.add(variantBoxes[i]);
			} else
			if(found.getNumOfBoxes() != variantBoxes[i].getNumOfBoxes())
			{
				SSD.Box[] boxes = ((AbbrevSSD)def.getSSD()).findBoxByDesignation(def.getSSD().getBoxes(), found.getKind(), found.getDesignations());
				if(boxes != null)
				{
					for(int k = 0; k < boxes.length; k++)
					{
						((AbbrevSSD.Box)boxes[k]).setNumOfBoxes(variantBoxes[i].getNumOfBoxes());
						((AbbrevSSD.Box)boxes[k]).setMaxNumOfBoxes(variantBoxes[i].getNumOfBoxes());
						((AbbrevSSD.Box)boxes[k]).setDesignations(variantBoxes[i].getDesignations());
					}
				}
			}
		}

		// Mirror pass: any base summary with no like() entry in the variant marks its boxes for
		// removal.
		for(int i = 0; i < baseBoxes.length; i++)
		{
			SSD.SystemBoxSummary found = null;
			for(int j = 0; j < variantBoxes.length; j++)
			{
				if(variantBoxes[j].like(baseBoxes[i]))
				{
					found = variantBoxes[j];
					break;
				}
			}
			if(found == null)                                // Not in the variant, remove it
			{
				System.out.println("Apply Variant: Delete Box = " + baseBoxes[i].getLabel());
				SSD.Box[] refitBoxes = def.getSSD().getSelectedRefitBoxes();
				if(refitBoxes == null)
				{
					System.out.println("Apply Variant: refitBoxes == null");
				} else
				{
					System.out.println("Apply Variant: refitBoxes.length = " + refitBoxes.length);
				}
				// Removal looks only among the selected refit's boxes. When nothing matches, the
				// else branch only logs that refit's box labels.
				SSD.Box[] boxes = ((AbbrevSSD)def.getSSD()).findBoxByDesignation(def.getSSD().getSelectedRefitBoxes(), baseBoxes[i].getKind(), baseBoxes[i].getDesignations());
				if(boxes != null)
				{
					System.out.println("Boxes Found length = " + boxes.length);
					for(int k = 0; k < boxes.length; k++)
					{
						def.getSSD().removeBox(boxes[k]);
					}
				} else
				{
					for(SSD.Box box : refitBoxes)
					{
						System.out.println("   refitBox: " + box.getLabel());
					}
				}
			}
		}
		// The returned list holds only the summaries that are new in the variant; callers hand it
		// to importData so the user places those boxes by clicking.
		System.out.println("Apply Variant: Num Of Boxes = " + importBoxes.size());
		for(SSD.SystemBoxSummary box : importBoxes)
		{
			System.out.println("diff box = " + box.getLabel());
		}
		return(importBoxes);
	}

    /**
     * Dialog version of the filter toolbar, with one initially checked box per category stacked
     * vertically.
     */
    public static class BoxCategoryFilterPanel extends JPanel
    {
        public BoxCategoryFilterPanel(List<String> c)
        {
            initPanel(c);
        }

        protected void initPanel(List<String> categories)
        {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                                                                                              // Add each box cat
            for(String cat : categories)
            {
                JCheckBox box = new JCheckBox(cat, true);
                add(box);
            }
        }

        public List<String> getCategories()
        {
            List<String> result = new ArrayList<String>();
            int numOfCategories = getComponentCount();
            for(int i = 0; i < numOfCategories; i++)
            {
                JCheckBox box = (JCheckBox)getComponent(i);
                if(box.isSelected())
                    result.add(box.getText());
            }
            return(result);
        }
    }
    
    /**
     * Holds the category list given to the box dialogs. getBoxes returns null until setBoxes is
     * called, and the list is kept by reference as passed.
     */
    public static class BoxFilter
    {
        private List<String> boxes;
        public List<String> getBoxes()
        {
            return(boxes);
        }
        public void setBoxes(List<String> boxes)
        {
            this.boxes = boxes;
        }
    }
	public void addRefit(String name)
	{
		// Refit changes go straight to the SSD. Only deleteRefit repaints, because it can remove
		// boxes that are on screen; adding and renaming leave the drawing as it is.
		def.getSSD().addRefit(name);
	}

	public void deleteRefit(int refit)
	{
		def.getSSD().deleteRefit(refit);
		ssdImage.repaint();
	}

	public void renameRefit(String name, int refit)
	{
		def.getSSD().renameRefit(name, refit);
	}
    
    public SSD.RefitInfo getRefitInfo(String name)
    {
        return def.getSSD().getRefit(name);
    }
    
    /**
     * The index is cast to short for the SSD, with 0 meaning the base. The repaint is needed
     * because normal painting shows only the selected refit's boxes.
     */
    public void setSelectedRefit(int refit)
    {
        def.getSSD().setSelectedRefit((short)refit);
        ssdImage.repaint();
    }

	/**
	 * Checks only the item identical to selected and unchecks the rest, giving radio-button
	 * behaviour. For example, choosing 2:1 unchecks 1:1 and every other scale. If selected is not
	 * in the group, every item ends up unchecked.
	 */
	static void setCheckBoxMenuGroup(Object selected, List group)
	{
		int i;
		JCheckBoxMenuItem scale;
		for(i=0; i < group.size(); i++)
		{
			scale = (JCheckBoxMenuItem)group.get(i);
			scale.setState(scale == selected);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
        // Checkbox action events rebuild the filter in the same way itemStateChanged does.
        if(e.getActionCommand().startsWith("Filter_"))
        {
            filter.setBoxes(getCategories());
        } else
		if(e.getActionCommand().startsWith(ACTION_SCALE))
		{
			try
			{
				// The suffix after ACTION_SCALE is parsed. Zoom-in steps are kept as-is, and
				// zoom-out steps map to fractions: "-4" gives 0.25, "-3" gives 0.333, "-2" gives
				// 0.5, and "3" gives 3.0. A non-numeric suffix throws before the assignment, so
				// the catch leaves the old multiplier unchanged.
				sizeMultiplier = Integer.parseInt(e.getActionCommand().substring(ACTION_SCALE.length()));
				if(sizeMultiplier <= -4)
				{
					sizeMultiplier = .25;
				} else
				if(sizeMultiplier <= -3)
				{
					sizeMultiplier = .333;
				} else
				if(sizeMultiplier <= -2)
				{
					sizeMultiplier = .5;
				}
				// The component is resized to the scaled image before repainting. The multiplier
				// is stored as text in the "scaling" property, for example "0.5", so loading the
				// definition can restore both the zoom and the checked menu item.
				ssdImage.resize();
				ssdImage.repaint();
				setCheckBoxMenuGroup(e.getSource(), scales);

				def.setProperty("scaling", "" + sizeMultiplier);
			} catch (Throwable ex)
			{
			}
		} else
		if(e.getActionCommand().equals("ACTION_EXTRACT") == true)
		{
			// Writes the image bytes exactly as the definition stores them in encoded form; any
			// failure prints a trace and shows a message.
			JFileChooser    fileDlg = new JFileChooser(new File(".").getPath());
			fileDlg.setFileFilter(new ExtensionFilter(new String[] { "gif", "jpg" }, "Graphic Image"));
			fileDlg.setSelectedFile(new File(GUB.getUserInfoProp("AbbrevSSDDefinionTool.imageDir", GUB.getLibraryDir("SFB")) + "/."));
			fileDlg.setDialogTitle("Select image file");
			if(fileDlg.showSaveDialog(scroller) == JFileChooser.APPROVE_OPTION)
			{
				try
				{
					                                          // Extract the image from the ship definition and save it to disk
					FileOutputStream out = new FileOutputStream(fileDlg.getSelectedFile());
					out.write(def.getEncodedImage().getBytes());
					out.close();
				} catch (Throwable t)
				{
        			t.printStackTrace();
					JOptionPane.showMessageDialog(scroller, "There was a problem with extracting the image");
				}
			}
        } else
		if(e.getActionCommand().equals(ACTION_LOAD_IMAGE) == true)
		{
			// Only an approved choice of an existing file is accepted. Its directory is remembered
			// as the starting point for the next image choice.
			JFileChooser    fileDlg = new JFileChooser(new File(".").getPath());
			fileDlg.setFileFilter(new ExtensionFilter(new String[] { "gif", "jpg" }, "Graphic Image"));
			fileDlg.setSelectedFile(new File(GUB.getUserInfoProp("AbbrevSSDDefinionTool.imageDir", GUB.getLibraryDir("SFB")) + "/."));
			fileDlg.setDialogTitle("Select image file");
			if(fileDlg.showOpenDialog(scroller) == JFileChooser.APPROVE_OPTION &&
		       fileDlg.getSelectedFile().exists() == true)
			{
				ImageIcon img = new ImageIcon(fileDlg.getSelectedFile().getPath());

				GUB.setUserInfoProp("AbbrevSSDDefinionTool.imageDir", fileDlg.getSelectedFile().getParent());
				try
				{
					                                           // Encode the image into base 64 for the definition file
					Base64EncodedImage encodedImage = new Base64EncodedImage(fileDlg.getSelectedFile().getPath(), false);

					// The displayed image is rebuilt from the encoded form, so the screen shows
					// the same data that is saved into the definition. If encoding throws, the
					// icon read directly from the file is still displayed, but the definition
					// keeps whatever encoded image it had.
					def.setEncodedImage(encodedImage);

					if(img.getImage() != null) img.getImage().flush();
					img = new ImageIcon(encodedImage.getImage());
				} catch (Throwable f) { f.printStackTrace(); }

				ssdImage.setImage(img);
				// The filename is set to "none" because the image now travels inside the
				// definition.
				def.getSSD().setImageFilename("none");
				adds = new Vector();
 				// One int per pixel; a 400 by 300 image needs 120000 entries. The scan size equals
 				// the width, so row y starts at index y times width.
 				pixels = new int[(img.getIconWidth())*(img.getIconHeight())]; 
				pg = new PixelGrabber(img.getImage(), 0, 0, img.getIconWidth(), img.getIconHeight(), pixels, 0, img.getIconWidth()); 
				if(lookup != null)
				{
					lookup.nullify();
					lookup = null;                                       
				}                                                        
				def.getSSD().setImageSizeX(img.getIconWidth());
				def.getSSD().setImageSizeY(img.getIconHeight());
				// The Pixelator is created before grabPixels but wraps the same array, so it sees
				// the pixels once the grab completes. An interrupt only logs and leaves whatever
				// was filled in.
				lookup = new Pixelator(pixels, img.getIconWidth(), img.getIconHeight());
				try
				{
					pg.grabPixels();
				} catch(InterruptedException ex) { System.out.println("Pixel grab interrupted for some reason."); }
				pg = null;
			}
		} else
		if(e.getActionCommand().equals(ACTION_LOAD_SHIP) == true)
		{
			JFileChooser    fileDlg = new JFileChooser(new File(".").getPath());
			fileDlg.setFileFilter(new ExtensionFilter("def", "Ship Definition"));
			fileDlg.setDialogTitle("Select ship definition file");

			if(loadedDef != null)
			{
				// The chooser reopens on the last definition, otherwise on the remembered
				// directory or the SFB library folder.
				fileDlg.setSelectedFile(loadedDef);
			} else
			{
  				fileDlg.setSelectedFile(new File(GUB.getUserInfoProp("AbbrevSSDDefinionTool.definitionDir", GUB.getLibraryDir("SFB")) + "/."));
			}
			if(fileDlg.showOpenDialog(scroller) == JFileChooser.APPROVE_OPTION)
			{
 				File file = fileDlg.getSelectedFile();

				GUB.setUserInfoProp("AbbrevSSDDefinionTool.definitionDir", file.getParent());
				// loadedDef, the title and the empty undo stack are set before loading, so they
				// reflect the chosen file even if loading throws.
				loadedDef = file;
        		adds = new Vector();
				updateTitle();
				try
				{
  					def.loadDefinition(file.getName(), file.getParent(), false);

					// A missing "scaling" property defaults to "1.0". A value that fails to parse
					// prints a trace and keeps the current multiplier.
					String scaling = def.getProperty("scaling", "1.0").trim();
					System.out.println("AbbrevSSD Tool: scaling = " + scaling);
					try
					{
						sizeMultiplier = Double.valueOf(scaling).doubleValue();
					} catch(Throwable t)
					{
						t.printStackTrace();
					}

					// Reverses the scale mapping to find the menu item to check: 0.25 becomes -4,
					// 0.333 becomes -3, and any other value up to 0.5 becomes -2. Larger values
					// stay as they are, so 1.0 or 2.0 matches the item whose suffix parses to 1 or
					// 2.
					double mult = sizeMultiplier;
					if(mult == .25)
					{
						mult = -4.0;
					} else if(mult == .333)
					{
						mult = -3.0;
					} else if(mult <= .5)
					{
						mult = -2.0;
					}

					int j;
					for(j=0; j < scales.size(); j++)
					{
						JCheckBoxMenuItem ci = (JCheckBoxMenuItem)scales.get(j);
						double scaleValue = (double)Integer.parseInt(ci.getActionCommand().substring(ACTION_SCALE.length()));
	   					ci.setSelected(scaleValue == mult);
					}

					// The image view, the refit list's race flag, the pixel lookup, the EAF panel
					// and the property table are all rebound to the freshly loaded data.
					ssdImage.setSSD(def.getSSD());

					refList.setRaceBasedRefit(def.getSSD().isRaceRefit());

					// The image and pixel lookup are rebuilt only when the definition embeds an
					// image; otherwise the previously loaded image and lookup stay in place.
					if(def.getEncodedImage() != null)
					{
		    			ImageIcon img = new ImageIcon(def.getEncodedImage().getImage());

						ssdImage.setImage(img);
 						pixels = new int[(img.getIconWidth())*(img.getIconHeight())]; 
						pg = new PixelGrabber(img.getImage(), 0, 0, img.getIconWidth(), img.getIconHeight(), pixels, 0, img.getIconWidth()); 
						if(lookup != null)
						{
							lookup.nullify();
							lookup = null;
						}
						lookup = new Pixelator(pixels, img.getIconWidth(), img.getIconHeight());
						def.getSSD().setImageSizeX(img.getIconWidth());
						def.getSSD().setImageSizeY(img.getIconHeight());
						try
						{
							pg.grabPixels();
						} catch(InterruptedException ex) { System.out.println("Pixel grab interrupted for some reason."); }
						pg = null;
					}
					eafLinesPanel.setSSD(def.getSSD());
					eafLinesPanel.setEafDefinition(def.getEafDefinition());
					((HashTableModel)propTable.getModel()).setHashTable(def.getProperties());      
					updatePanels();         

					// "Base" is put in front of the refit names, so refits ["A","B"] become
					// ["Base","A","B"], and a list position equals the index passed to
					// setSelectedRefit.
					String[] list = def.getSSD().listOfRefits();
					ArrayList names = new ArrayList();
					names.add("Base");
					for(int i=0; i < list.length; i++)
					{
						names.add(list[i]);
					}
					list = new String[list.length + 1];
					names.toArray(list);
                    refList.setListOfRefits(list);
 				} catch(Throwable t)              
				{
					t.printStackTrace();
					JOptionPane.showMessageDialog(scroller, "There was a problem with loading the ship");
				}
			}
		} else
		if(e.getActionCommand().equals(ACTION_IMPORT_SHIP) == true)
		{
			JFileChooser    fileDlg = new JFileChooser(new File(".").getPath());
			fileDlg.setFileFilter(new ExtensionFilter("def", "Ship Definition"));
			fileDlg.setDialogTitle("Select ship definition file");
			// Import and variant choices share their own remembered directory, separate from the
			// one used to load definitions.
			fileDlg.setSelectedFile(new File(GUB.getUserInfoProp("AbbrevSSDDefinionTool.importDefinitionDir", GUB.getLibraryDir("SFB")) + "/."));
			if(fileDlg.showOpenDialog(scroller) == JFileChooser.APPROVE_OPTION)
			{
 				File file = fileDlg.getSelectedFile();

				GUB.setUserInfoProp("AbbrevSSDDefinionTool.importDefinitionDir", file.getParent());

        		adds = new Vector();
				updateTitle();
				try
				{
					                                         // read in old file (with old def.)
					ShipDefinition importDef = new ShipDefinition(true, 1);  
  					// The old file is read through a separate ShipDefinition built with a
  					// different second argument, and its parts are then copied into def.
  					importDef.loadDefinition(file.getName(), file.getParent(), false);

					                                         // Since the eaf may have changed, copy the import def.
					eafLinesPanel.setEafDefinition(importDef.getEafDefinition());
					// The EAF definition is replaced outright. Every property is then copied over
					// the same key in def, except the keys that def reports as excluded.
					def.setEafDefinition(importDef.getEafDefinition());
					Hashtable props = importDef.getProperties();
					Vector exclude = def.getExcludedProperties();
					Enumeration en = props.keys(); 
					while(en.hasMoreElements() == true)
					{
						String key = (String)en.nextElement();
						if(exclude.contains(key) == true) continue;
						def.setProperty(key, importDef.getProperty(key));
						System.out.println("AbbrevSSD: transfer key = " + key);
					}

					SSD ssd = importDef.getSSD();
					// Box and refit summaries go into importData for click placement. The refits
					// themselves are imported into the current SSD first, so that imported boxes
					// have refits to belong to. startImport runs only after the refit list has
					// been refreshed.
					importData.setImportBoxes(ssd.summarize(ssd.getBoxes()));
					importData.setImportRefits(ssd.summarizeRefits());

					importData.setOriginalSSD(ssd);
                    ((AbbrevSSD)def.getSSD()).importRefits(ssd.getRefits());     

					String[] list = def.getSSD().listOfRefits();
					ArrayList names = new ArrayList();
					names.add("Base");
					for(int i=0; i < list.length; i++)
					{
						names.add(list[i]);
					}
					list = new String[list.length + 1];
					names.toArray(list);
					refList.setListOfRefits(list);
        			startImport();
					updatePanels();
 				} catch(Throwable t)
				{
					t.printStackTrace();
					JOptionPane.showMessageDialog(scroller, "There was a problem with importing the ship");
				}
			}

		} else
		if(e.getActionCommand().equals(ACTION_APPLY_VARIANT_SHIP) == true)
		{
            // The base and the variant file are chosen in turn. If either is cancelled or fails to
            // read, its summaries stay null and the check below returns before any box or refit
            // changes, although a variant read that succeeded has already copied its properties.
            SSD.SystemBoxSummary[] baseBoxes = null;
            List<SSD.SystemBoxSummaryRefitInfo> baseRefits = null;
            SSD.SystemBoxSummary[] variantBoxes = null;
            List<SSD.SystemBoxSummaryRefitInfo> variantRefits = null;
            SSD variantSSD = null;
			JFileChooser    fileDlg = new JFileChooser(new File(".").getPath());
			fileDlg.setFileFilter(new ExtensionFilter("def", "Ship Definition"));
			fileDlg.setDialogTitle("Select the base ship definition file");
			fileDlg.setSelectedFile(new File(GUB.getUserInfoProp("AbbrevSSDDefinionTool.importDefinitionDir", GUB.getLibraryDir("SFB")) + "/."));
			if(fileDlg.showOpenDialog(scroller) == JFileChooser.APPROVE_OPTION)
			{
 				File file = fileDlg.getSelectedFile();
				try
				{
					                                         // read in old file (with old def.)
					ShipDefinition baseDef = new ShipDefinition(true, 1);
  					baseDef.loadDefinition(file.getName(), file.getParent(), false);
					SSD ssd = baseDef.getSSD();
                    baseBoxes = ssd.summarize(ssd.getBoxes());
                    baseRefits = ssd.summarizeRefits();
 				} catch(Throwable t)
				{
					t.printStackTrace();
					JOptionPane.showMessageDialog(scroller, "There was a problem with reading the base ship");
				}
			}

			// The chooser is reused for the variant. The base choice does not update the
			// remembered directory, so both dialogs open in the same place.
			fileDlg.setFileFilter(new ExtensionFilter("def", "Ship Definition"));
			fileDlg.setDialogTitle("Select the variant ship definition file");
			fileDlg.setSelectedFile(new File(GUB.getUserInfoProp("AbbrevSSDDefinionTool.importDefinitionDir", GUB.getLibraryDir("SFB")) + "/."));
			if(fileDlg.showOpenDialog(scroller) == JFileChooser.APPROVE_OPTION)
			{
 				File file = fileDlg.getSelectedFile();

				GUB.setUserInfoProp("AbbrevSSDDefinionTool.importDefinitionDir", file.getParent());

        		adds = new Vector();
				updateTitle();
				try
				{
					ShipDefinition importDef = new ShipDefinition(true, 1);
  					importDef.loadDefinition(file.getName(), file.getParent(), false);

					// Variant properties are copied into def here, before the base refit is
					// compared, with the same exclusion rule as the old-file import.
					Hashtable props = importDef.getProperties();
					Vector exclude = def.getExcludedProperties();
					Enumeration en = props.keys(); 
					while(en.hasMoreElements() == true)
					{
						String key = (String)en.nextElement();
						if(exclude.contains(key) == true) continue;
						def.setProperty(key, importDef.getProperty(key));
						System.out.println("AbbrevSSD: transfer key = " + key);
					}

					SSD ssd = importDef.getSSD();
                    variantSSD = ssd;
                    variantBoxes = ssd.summarize(ssd.getBoxes());
                    variantRefits = ssd.summarizeRefits();
                    importData.setOriginalSSD(variantSSD);      
				} catch(Throwable t)
				{
					t.printStackTrace();
					JOptionPane.showMessageDialog(scroller, "There was a problem with reading the variant ship");
				}
			}
                                        // Nothing to apply unless both ships were read
            if(baseBoxes == null || baseRefits == null || variantBoxes == null || variantRefits == null)
                return;

            // The base refit is compared first. Its new boxes become the import boxes, while the
            // full variant box list is kept separately in importData.
            List<SSD.SystemBoxSummary> importBoxes = applyVariant(0, baseBoxes, variantBoxes);   // Base Refit
            List<SSD.SystemBoxSummaryRefitInfo> importRefits = new ArrayList();
            SSD.SystemBoxSummary [] impBoxes = importBoxes.toArray(new SSD.SystemBoxSummary[0]);
            List<SSD.SystemBoxSummaryRefitInfo> variantFullRefits = new ArrayList();
            importData.setImportBoxes(impBoxes);
            importData.setFullBoxes(variantBoxes);

            // Create Refit Match Dialog
            List<String> listOfRefits = new ArrayList();
            for(SSD.SystemBoxSummaryRefitInfo ref : variantRefits)
            {
                listOfRefits.add(ref.getName());
            }
            List<String> baseListOfRefits = new ArrayList();
            for(SSD.SystemBoxSummaryRefitInfo ref : baseRefits)
            {
                baseListOfRefits.add(ref.getName());
            }
            // The user pairs base refits with variant refits in a table. Cancelling returns after
            // the base-level changes above have already been applied to def.
            RefitMatchTable table = new RefitMatchTable(baseListOfRefits, listOfRefits);
            JScrollPane pane = new JScrollPane(table);
            int result =JOptionPane.showConfirmDialog(this,pane,"Match up the Refits",JOptionPane.OK_CANCEL_OPTION);
            if(result != JOptionPane.OK_OPTION)
                return; 

            List<RefitMatchTableModel.RefitMatch> matches = table.getRefitMatches();
            // Add new boxes to refit
            for(int i = 0; i < variantRefits.size(); i++)
			{
                SSD.SystemBoxSummaryRefitInfo found = null;
                int refitNo = 0;
                // For each variant refit, the match row naming it is found, then the base refit
                // whose name equals that row's base choice. refitNo is that base refit's position
                // in baseRefits, and 1 is added when comparing because index 0 means the base.
                for(int j = 0; j < matches.size(); j++)
                {
                    if(matches.get(j).getVariantRefit().equals(variantRefits.get(i).getName()))
                    {
                        for(int k = 0; k < baseRefits.size(); k++)
                        {
                            if(baseRefits.get(k).getName().equals(matches.get(j).getBaseRefit()))
                            {
                                found = baseRefits.get(k);
                                refitNo = k;
                                break;
                            }
                        }
                        break;
                    }
                }
                // The clone is taken before setBoxes replaces the refit's box list with the
                // differences, so variantFullRefits keeps the full list while importRefits gets
                // only the new boxes.
                variantFullRefits.add((SSD.SystemBoxSummaryRefitInfo)variantRefits.get(i).clone());      // Keep a copy of every refit

                if(found == null)                                                // no matching base refit
                {
                    // An unmatched variant refit is copied whole from the variant SSD using the
                    // same index i. This requires summarizeRefits to list refits in the same order
                    // as getRefit.
                    importRefits.add((SSD.SystemBoxSummaryRefitInfo)variantRefits.get(i));               // Add
                    ((AbbrevSSD)def.getSSD()).addRefit(variantSSD.getRefit(i));
                } else
                {
                    List<SSD.SystemBoxSummary> resultBoxes = applyVariant(refitNo + 1, found.getBoxes(), variantRefits.get(i).getBoxes());
                    SSD.SystemBoxSummary[] boxes = resultBoxes.toArray(new SSD.SystemBoxSummary[0]);
                    variantRefits.get(i).setBoxes(boxes);
                    importRefits.add((SSD.SystemBoxSummaryRefitInfo)variantRefits.get(i));                 
                }
            }
                                        // Remove base refits that aren't present in the variant refits
                                        // walk the list backwards so deleting doesn't shift the remaining indices
            for(int i = baseRefits.size() - 1; i >= 0; i--)
			{
                String found = null;
                for(int j = 0; j < matches.size(); j++)
                {
                    if(matches.get(j).getBaseRefit().equals(baseRefits.get(i).getName()))
                    {
                        found = matches.get(j).getVariantRefit();
                        break;
                    }
                }
                // A base refit is deleted when no match row names it or when the user chose
                // "<Delete>" for it.
                if(found == null)
                {
                    def.getSSD().deleteRefit(i);               // Remove
                } else
                if(found.equals("<Delete>"))
                {
                    def.getSSD().deleteRefit(i);               // Remove
                }
            }
            // The import cursor receives the per-refit differences and the full copies. The refit
            // list is refreshed, and import mode starts so the user can place the new boxes.
            importData.setImportRefits(importRefits);
            importData.setFullRefits(variantFullRefits);

			String[] list = def.getSSD().listOfRefits();
			ArrayList names = new ArrayList();
			names.add("Base");
            names.addAll(Arrays.asList(list));
			list = new String[list.length + 1];
			names.toArray(list);
			refList.setListOfRefits(list);
            startImport();
			updatePanels();


		} else
		if(e.getActionCommand().equals(ACTION_SAVE_SHIP) == true)
		{
			JFileChooser    fileDlg = new JFileChooser(new File(".").getPath());
			fileDlg.setFileFilter(new ExtensionFilter("def", "Ship Definition"));
			fileDlg.setDialogTitle("Save ship definition file");
			if(loadedDef != null)
			{
				fileDlg.setSelectedFile(loadedDef);
			} else
			{
  				fileDlg.setSelectedFile(new File(GUB.getUserInfoProp("AbbrevSSDDefinionTool.definitionDir", GUB.getLibraryDir("SFB")) + "/."));
			}
			if(fileDlg.showSaveDialog(scroller) == JFileChooser.APPROVE_OPTION)
			{
				File    file = Util.enforceExtension(fileDlg.getSelectedFile(), ".def");

				// The refit list dialog's edits and its race-refit flag are pushed into def before
				// saving, so the saved file reflects that dialog's current state.
				refList.saveRefitInfo();

				try
				{
					// When the EAF type is 3, the dac_file property is set to a fixed table name;
					// otherwise it is set to null.
					if(def.getEafDefinition().getEafType() == 3)
					{
						def.setProperty("dac_file", "pf_dac.table");
					} else
					{
						def.setProperty("dac_file", null);
					}
                    def.getSSD().setRaceRefit(refList.isRaceBasedRefit());
					def.saveDefinition(file.getName(), file.getParent());
  					// loadedDef changes only when saveDefinition returns normally.
  					// SaveFailedException shows a message, and any other exception is not caught
  					// here.
  					loadedDef = file;
				} catch(SaveFailedException ex)
				{
					JOptionPane.showMessageDialog(scroller, "There was a problem with saving the ship");
				}
			}
		} else
		if(e.getActionCommand().equals(ACTION_EXIT) == true)
		{
			// Same confirmation and shutdown path as SSDDefToolFrameMonitor.windowClosing; the two
			// must be kept in step.
			int result = JOptionPane.showConfirmDialog(scroller, "Are you sure you want to exit?", "Confirmation", JOptionPane.OK_CANCEL_OPTION);
			if(result == JOptionPane.OK_OPTION)
			{
				Util.saveWindowBounds(this, "AbbrevSSDDefinitionToolWin");
				refList.savePosition();

				if(startedFromMain == true)
				{
    				System.exit(0);
				} else
				{
					if(GUBUI.globalMenu() == true)
					{
						GUB.getGUB().getUI().setJMenuBar(savedMenuBar);
					}
					removeWindowListener(monitorFrame);
					nullify();
					dispose();
				}
			}
		} else
		if(e.getActionCommand().equals(ACTION_SET_TITLE) == true)
		{
			// A cancelled input dialog returns null and leaves the title unchanged.
			String result = (String)JOptionPane.showInputDialog(this, "Enter Title:", def.getSSD().getTitle());
			if(result != null)
			{
				def.getSSD().setTitle(result);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_SET_TITLE_FONT) == true)
		{
			String result = (String)JOptionPane.showInputDialog(this, "Enter Title Font Size:", ""+def.getSSD().getTitleFontSize());
			if(result != null)
			{
				try
				{
					// Input that is not an integer after trimming fails to parse and is silently
					// ignored.
					def.getSSD().setTitleFontSize(Integer.valueOf(result.trim()).intValue());
					ssdImage.repaint();
				} catch(Throwable ex) {}
			 }
		} else
        if(e.getActionCommand().equals(ACTION_SET_DAMAGE_COLOR) == true)
		{
            ColorChoiceBox choice = new ColorChoiceBox();
            Color current = def.getSSD().getDamageColor();
            // Red is preselected when the SSD has no damage colour yet.
            if(current == null) current = Color.red;
            choice.setSelectedItem(current);
			int result = JOptionPane.showConfirmDialog(this, choice, "Select Damage Color", JOptionPane.OK_CANCEL_OPTION);
			if(result == JOptionPane.OK_OPTION)
			{
				try
				{
					def.getSSD().setDamageColor(choice.getSelectedColor());
				} catch(Throwable ex) {}
			 }
		} else
		if(e.getActionCommand().equals(ACTION_SET_GRID) == true)
		{
			int result;
			GridSettingsPanel panel = new GridSettingsPanel(false);
			// The dialog starts from the saved preferences, overridden by the SSD's own sizes
			// where they are positive. On OK the values are written both to the SSD and to the
			// preferences, so the next session starts with this grid.
			int gridX = GUB.getUserInfoPropInt("AbbrevSSDTool.GridX", 0);
			int gridY = GUB.getUserInfoPropInt("AbbrevSSDTool.GridY", 0);

			if(def.getSSD().getBoxSizeX() > 0) gridX = def.getSSD().getBoxSizeX();
			if(def.getSSD().getBoxSizeY() > 0) gridY = def.getSSD().getBoxSizeY();

			panel.setGridX(gridX);
			panel.setGridY(gridY);
			result = JOptionPane.showConfirmDialog(null, panel, "Grid Settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );
			if(result == JOptionPane.OK_OPTION)
			{
				def.getSSD().setBoxSizeX(panel.getGridX());
				def.getSSD().setBoxSizeY(panel.getGridY());

				GUB.setUserInfoProp("AbbrevSSDTool.GridX", panel.getGridX());
				GUB.setUserInfoProp("AbbrevSSDTool.GridY", panel.getGridY());
			}
		} else
		if(e.getActionCommand().equals(ACTION_LEFT_ALIGN) == true)
		{
			if(alignmentMode)
			{
				// The alignment commands pass codes to align: left 3, right 2, top 0, bottom 1,
				// and "All" 4. evenSpace takes 0 for horizontal and 1 for vertical spacing.
				def.getSSD().align(3);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_RIGHT_ALIGN) == true)
		{
			if(alignmentMode)
			{
				def.getSSD().align(2);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_UP_ALIGN) == true)
		{
			if(alignmentMode)
			{
				def.getSSD().align(0);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_DOWN_ALIGN) == true)
		{
			if(alignmentMode)
			{
				def.getSSD().align(1);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_HORIZ_SPACE) == true)
		{
			if(alignmentMode)
			{
				def.getSSD().evenSpace(0);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_VERT_SPACE) == true)
		{
			if(alignmentMode)
			{
				def.getSSD().evenSpace(1);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_MATCH_BOX) == true)
		{
			if(alignmentMode)
			{
				def.getSSD().align(4);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_LEFT_ONE) == true)
		{
			if(alignmentMode)
			{
				// Moves are in image pixels, 1 per step here and 16 for the *_16 commands, so at
				// 2:1 a single step moves the boxes 2 screen pixels.
				def.getSSD().increment(-1, 0);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_RIGHT_ONE) == true)
		{
			if(alignmentMode)
			{
				def.getSSD().increment(1, 0);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_UP_ONE) == true)
		{
			if(alignmentMode)
			{
				def.getSSD().increment(0, -1);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_DOWN_ONE) == true)
		{
			if(alignmentMode)
			{
				def.getSSD().increment(0, 1);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_DECREMENT_WIDTH) == true)
		{
			if(alignmentMode)
			{
				((AbbrevSSD)def.getSSD()).incrementSize(-1, 0);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_INCREMENT_WIDTH) == true)
		{
			if(alignmentMode)
			{
				((AbbrevSSD)def.getSSD()).incrementSize(1, 0);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_DECREMENT_HEIGHT) == true)
		{
			if(alignmentMode)
			{
				((AbbrevSSD)def.getSSD()).incrementSize(0, -1);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_INCREMENT_HEIGHT) == true)
		{
			if(alignmentMode)
			{
				((AbbrevSSD)def.getSSD()).incrementSize(0, 1);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_LEFT_16) == true)
		{
			if(alignmentMode)
			{
				def.getSSD().increment(-16, 0);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_RIGHT_16) == true)
		{
			if(alignmentMode)
			{
				def.getSSD().increment(16, 0);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_UP_16) == true)
		{
			if(alignmentMode)
			{
				def.getSSD().increment(0, -16);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_DOWN_16) == true)
		{
			if(alignmentMode)
			{
				def.getSSD().increment(0, 16);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_PANEL_GROUPS) == true)
		{
			// Panel groups are kept as text in the "pa_panels" property; a null result from the
			// dialog leaves the property unchanged.
			PanelDefDlg dlg = new PanelDefDlg(this, (String)def.getProperties().get("pa_panels"));
			if(dlg.getPanelGroups() != null)
			{
				def.getProperties().put("pa_panels", dlg.getPanelGroups());
			}
		} else
		if(e.getActionCommand().equals(ACTION_COPY) == true)
		{
			if(alignmentMode)
			{
				// The clipboard keeps whatever copySelection returns, and a later paste reuses it.
				clipboard = (AbbrevSSD.Box[])def.getSSD().copySelection();
			}
		} else
		if(e.getActionCommand().equals(ACTION_PASTE) == true)
		{
			if(alignmentMode && clipboard != null)
			{
				// The current selection is cleared before the paste, and the clipboard boxes are
				// pasted with no offset.
				def.getSSD().unSelectAll();
				def.getSSD().pasteSelection(clipboard, 0, 0);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_DELETE) == true)
		{
			if(alignmentMode)
			{
				// Deletion needs the Yes answer; any other answer returns without changes.
				int result = JOptionPane.showConfirmDialog(ssdImage, "Are you sure?", "Delete Selection Confirmation", JOptionPane.YES_NO_OPTION);
				if(result != JOptionPane.YES_OPTION)
				{
					return;
				}
				def.getSSD().removeSelectedBoxes();
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_SHOW_REFIT_LIST) == true)
		{
			refList.setVisible(true);
        } else
        if(e.getActionCommand().equals(ACTION_SHOW_ALL_BOXES) == true)
        {
            // The menu text always names the state that the next toggle will switch to.
            paintAllBoxes = !paintAllBoxes;
            if(paintAllBoxes)
                paintBoxes.setText("Only Show the Current Refit");
            else
                paintBoxes.setText("Show Both Base and Refits");
            ssdImage.repaint();
        } else
        if(e.getActionCommand().equals(ACTION_SHOW_BASE_ON_TOP) == true)
        {
            paintBaseFirst = !paintBaseFirst;
            ssdImage.repaint();
		} else
		if(e.getActionCommand().equals(ACTION_EDIT) == true)
		{
			if(alignmentMode)
			{
				AbbrevSSD.Box[] boxes = (AbbrevSSD.Box[])def.getSSD().getSelectedBoxes();
				// Editing needs at least one selected box; with none, the command is ignored.
				if(boxes.length == 0) return;
				new AbbrevSSDBoxEditDlg(this, boxes, filter);
			}
		} else
		if(e.getActionCommand().equals(ACTION_UNDO_LAST_ADD) == true)
		{
			// Undo removes whichever box lies at the recorded image point of the newest add. Only
			// boxes added through the normal click path are recorded.
			if(adds.size() > 0)
			{
				AddBoxes add = (AddBoxes)adds.elementAt(adds.size() - 1);
				adds.removeElementAt(adds.size() - 1);
				 def.getSSD().removeBox(add.x, add.y);
			}
		} else
		if(e.getActionCommand().equals(ACTION_IN_SYNC) == true)
		{
			// The toggle is mirrored into the menu item's check mark and into the SSD's move-sync
			// setting.
			inSyncMode = !inSyncMode;
			((JCheckBoxMenuItem)e.getSource()).setState(inSyncMode);
			def.getSSD().setMoveSync(inSyncMode);
		} else
		if(e.getActionCommand().equals(ACTION_NORMAL_MODE) == true)
		{
			// orig is captured before the flags are reset. Leaving alignment mode clears the
			// selection and repaints, because selections matter only in that mode.
			boolean orig = alignmentMode;
			autoIncrement = false;
			alignmentMode = false;
			overlayMode   = false;

			setCheckBoxMenuGroup(e.getSource(), modes);

			if(orig)
			{
				def.getSSD().unSelectAll();
				ssdImage.repaint();
			}

		} else
		if(e.getActionCommand().equals(ACTION_AUTO_INC_MODE) == true)
		{
			boolean orig = alignmentMode;
			autoIncrement = true;
			alignmentMode = false;
			overlayMode   = false;

			setCheckBoxMenuGroup(e.getSource(), modes);

			if(orig)
			{
				def.getSSD().unSelectAll();
				ssdImage.repaint();
			}
		}  else
		if(e.getActionCommand().equals(ACTION_OVERLAY_MODE) == true)
		{
			boolean orig = alignmentMode;
			autoIncrement = false;
			alignmentMode = false;
			overlayMode   = true;

			setCheckBoxMenuGroup(e.getSource(), modes);

			if(orig)
			{
				def.getSSD().unSelectAll();
				ssdImage.repaint();
			}
		}  else
		if(e.getActionCommand().equals(ACTION_OVERLAY_AUTO_INC_MODE) == true)
		{
			boolean orig = alignmentMode;
			autoIncrement = true;
			alignmentMode = false;
			overlayMode   = true;

			setCheckBoxMenuGroup(e.getSource(), modes);

			if(orig)
			{
				def.getSSD().unSelectAll();
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_ALIGNMENT_MODE) == true)
		{
			// Entering alignment mode keeps any existing selection.
			alignmentMode = true;
			autoIncrement = false;
			overlayMode   = false;

			setCheckBoxMenuGroup(e.getSource(), modes);
		} else
		if(e.getActionCommand().equals(ACTION_SELECT_ALL) == true)
		{
			if(alignmentMode)
			{
				// With show-all on, select-all also takes boxes from the base and other refits.
				def.getSSD().selectAll(paintAllBoxes);
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_UNSELECT_ALL) == true)
		{
			if(alignmentMode)
			{
				def.getSSD().unSelectAll();
				ssdImage.repaint();
			}
		} else
		if(e.getActionCommand().equals(ACTION_SELECT_PROPS) == true)
		{
			// A null entry means nothing was chosen. Each property of the entry overwrites the
			// same key in def, and the table model is then reset so the new values show.
			MasterShipChartDlg dlg = new MasterShipChartDlg(this, true);
			MasterShipChart.Entry  entry = dlg.getSelectedEntry();
			if(entry == null) return;

			Enumeration keys = entry.getProperties().keys();
			while(keys.hasMoreElements() == true)
			{
				String key = (String)keys.nextElement();
				def.setProperty(key, entry.getValue(key));
			}
			((HashTableModel)propTable.getModel()).setHashTable(def.getProperties());
		} else
		if(e.getActionCommand().equals(ACTION_FILTER) == true)
		{
			// The panel is created once and reused, so checkbox states persist between openings;
			// the filter changes only when the dialog is confirmed with OK.
			if(filterPanel == null)
				filterPanel = new BoxCategoryFilterPanel(AbbrevSSD.getBoxTypeCategories());
			int result = JOptionPane.showConfirmDialog(this, filterPanel, "Select Box Filter Options", JOptionPane.OK_CANCEL_OPTION);
			if(result == JOptionPane.OK_OPTION)
			{
				filter.setBoxes(filterPanel.getCategories());
			}
		}
	}

	public BoxFilter getFilter()
    {
	    return filter;
    }

    /**
     * Handles normal editing. anchor is the screen point where a rubber-band selection began,
     * initialPt is the last screen point of a box drag, and processing is true while a dialog
     * opened by a release is running.
     */
    class MouseClicked extends MouseAdapter implements MouseMotionListener
	{
		protected boolean processing;
		Point anchor,initialPt;

		public void mouseClicked(MouseEvent e)
		{
		}

		public void mouseReleased(MouseEvent e)
		{
			AbbrevSSD ssd = (AbbrevSSD)def.getSSD();
			int x = (int)(e.getX()/sizeMultiplier);
			int y = (int)(e.getY()/sizeMultiplier);

			AbbrevSSD.Box box = (AbbrevSSD.Box)ssd.findBoxByLocation(x, y);
			// Nothing happens until an image has been loaded, and releases arriving while an
			// earlier release's dialog is running are ignored.
			if(processing == false && lookup != null)
			{
				// A release after pressing on a box ends the drag; the boxes have already moved
				// during the drag events.
				if(initialPt != null)                     // Moving Box
				{
					initialPt = null;
					return;
				}
				// In alignment mode every other release finishes a rubber-band selection. Without
				// Ctrl or Shift the rectangle replaces the selection; with either one it adds to
				// it.
				if(anchor != null || alignmentMode)       // Finishing a selection
				{
					updateSelect(e);
					if((e.getModifiers() & InputEvent.CTRL_MASK) == 0 &&
					   (e.getModifiers() & InputEvent.SHIFT_MASK) == 0) // Neither Ctrl nor Shift held
					{
						def.getSSD().unSelectAll();
					}
					Rectangle rect = ssdImage.getSelectionRect();
					// The screen rectangle is converted to image coordinates: at 2:1,
					// (20,40,30,30) becomes (10,20,15,15).
					rect.x = (int)(rect.x/sizeMultiplier);
					rect.y = (int)(rect.y/sizeMultiplier);
					rect.width = (int)(rect.width/sizeMultiplier);
					rect.height= (int)(rect.height/sizeMultiplier);
					def.getSSD().select(rect, paintAllBoxes);

					ssdImage.setSelectionRect(null);
					anchor = null;
					return;
				}
	     
				processing = true;
				if(box != null)                   // Modifying Existing Box
				{
					AbbrevSSD.Box[] boxes = new AbbrevSSD.Box[1];
					boxes[0] = box;
					// Only cancel and delete are handled here. A delete removes the box and
					// repaints its grid-sized area scaled to the screen.
					AbbrevSSDBoxEditDlg dlg = new AbbrevSSDBoxEditDlg(AbbrevSSDDefinitionTool.this, boxes, filter);
					processing = false;
					if(dlg.wasCancelled()) return;
					if(dlg.wasDeleted())
					{
						ssd.removeBox(box);
						ssdImage.repaint((int)(box.getX()*sizeMultiplier), (int)(box.getY()*sizeMultiplier), (int)(ssd.getBoxSizeX()*sizeMultiplier), (int)(ssd.getBoxSizeY()*sizeMultiplier));
						return;
					}
				} else                            // Creating new box
				{
					// A click on a near-black pixel creates nothing: against black, (15,20,5) is
					// within 20 and is ignored, while (25,0,0) goes on. Points outside the image
					// read as black, so clicks there never create boxes.
					if(closeEnough(Color.black, lookup.getColor(x, y), TOLERANCE) == true)
					{
						processing = false;
						return;
					}
                          					// if autoincrement and lastbox is valid
					if((autoIncrement == true) && lastBox.isInitialized() == true)
					{
						lastBox.increment();
						addBoxes(x, y, lastBox.numOfBoxes, lastBox.desig, lastBox.firingArc, lastBox.boxType, lastBox.hitOn, lastBox.section);
						processing = false;
						return;
					} else
					{
						AbbrevSSDDefinitionDlg dlg = new AbbrevSSDDefinitionDlg(AbbrevSSDDefinitionTool.this, getFilter());

						if(dlg.wasCancelled() == true)
						{
							processing = false;
							return;
						} else
						{
							addBoxes(x, y, dlg.getNumOfBoxes(), dlg.getDesignator(), dlg.getFiringArc(), dlg.getBoxType(), dlg.getHitTypes(), dlg.getSection());
						}
					}
				}
				processing = false;
			}
		}

		/**
		 * New boxes take the SSD's grid size. Their parameters are remembered in lastBox for
		 * auto-increment, and their position is pushed onto the undo stack.
		 */
		protected void addBoxes(int x, int y, int numOfBoxes, String desig, int firingArc, int boxType, int hitOn[], int section)
		{
			AbbrevSSD ssd = (AbbrevSSD)def.getSSD();
			int sizeX = ssd.getBoxSizeX();
			int sizeY = ssd.getBoxSizeY();

			AbbrevSSD.Box box = (AbbrevSSD.Box)ssd.addBox(x, y, sizeX, sizeY, numOfBoxes, desig, firingArc, boxType,
														   hitOn, section);
			lastBox.numOfBoxes = numOfBoxes;
			lastBox.desig      = desig;
			lastBox.firingArc  = firingArc;
			lastBox.boxType    = boxType;
			lastBox.hitOn      = hitOn;
			lastBox.section    = section;
			adds.addElement(new AddBoxes(x, y, sizeX, sizeY));

			Rectangle rect = box.getBoundRectangle((Graphics2D)getGraphics(), sizeMultiplier, sizeMultiplier);

			ssdImage.repaint(rect.x, rect.y, (int)rect.getWidth(), (int)rect.getHeight());
		}

		public void mousePressed(MouseEvent e)
		{
			// Pressing on an already selected box keeps the whole selection and starts a drag.
			// Pressing on an unselected box selects only that box. Pressing on empty space starts
			// a rubber band of size 1 at the press point.
			if(alignmentMode)
			{
				SSD ssd = def.getSSD();
				int x = (int)(e.getX()/sizeMultiplier);
				int y = (int)(e.getY()/sizeMultiplier);
				SSD.Box box = (SSD.Box)ssd.findBoxByLocation(x, y);
				if(box != null)                            // If box exists, do not un-select
				{
					if(ssd.isSelectedBox(box) == true)         // already selected, process later keep all selected
					{
						initialPt = new Point(e.getX(), e.getY());   
						return;
					}
					ssd.clearSelectedBoxList();                // Only Select current box
					ssd.addSelectedBoxList(box);

 					initialPt = new Point(e.getX(), e.getY());
					if(ssdImage != null) ssdImage.repaint();
					return;
				}
	 			anchor = new Point(e.getX(), e.getY());
				ssdImage.setSelectionRect(new Rectangle(e.getX(), e.getY(), 1, 1));  
			}
		}

		public void mouseEntered(MouseEvent e)
		{
		}

		public void mouseExited(MouseEvent e)
		{
		}

		protected void updateSelect(MouseEvent e)
		{
			// Normalizes the anchor and the current point into a rectangle with positive width and
			// height: an anchor at (50,40) with the mouse at (20,70) gives (20,40,30,30).
			if(anchor != null)
			{
				int maxX = Math.max(e.getX(), anchor.x);
				int maxY = Math.max(e.getY(), anchor.y);
				int minX = Math.min(e.getX(), anchor.x);
				int minY = Math.min(e.getY(), anchor.y);

				ssdImage.updateSelectionRect(minX, minY, maxX - minX, maxY - minY);
			}
		}

		public void mouseMoved(MouseEvent e)
		{
			// The screen delta is converted to image pixels and truncated, and initialPt is reset
			// on every event. At 2:1 a one-pixel mouse move therefore gives (int)0.5 = 0 and moves
			// nothing.
			if(initialPt != null)            // drag selected items
			{
				SSD ssd = def.getSSD();
				int x = (int)((e.getX() - initialPt.getX())/sizeMultiplier);
				int y = (int)((e.getY() - initialPt.getY())/sizeMultiplier);
				ssd.increment(x, y);

 				initialPt = new Point(e.getX(), e.getY());
				if(ssdImage != null) ssdImage.repaint();
			} else
			{
				updateSelect(e);
			}
			updateLocationInfo(e);
		}

		public void mouseDragged(MouseEvent e)
		{
			if(initialPt != null)                       // drag selected items
			{
				SSD ssd = def.getSSD();
				int x = (int)((e.getX() - initialPt.getX())/sizeMultiplier);
				int y = (int)((e.getY() - initialPt.getY())/sizeMultiplier);
				ssd.increment(x, y);

 				initialPt = new Point(e.getX(), e.getY());
				if(ssdImage != null) ssdImage.repaint();
			}else
			{
				updateSelect(e);
			}
			updateLocationInfo(e);
		}

		public void updateLocationInfo(MouseEvent e)
		{
			// Shows the raw screen coordinates but reads the colour at the image point, which is
			// black for any point outside the image.
			String text = "Mouse : (" + e.getX() + "," + e.getY() + ") Color: ";
 
			if(lookup != null)
			{
				int x = (int)(e.getX()/sizeMultiplier);
				int y = (int)(e.getY()/sizeMultiplier);
				Color color = lookup.getColor(x, y);
				text = text + "r = " + color.getRed() + " , g = " + color.getGreen() + " , b =" + color.getBlue();
			}
			mouseLocation.setText(text);
		}
	}

	/**
	 * View component whose size is the image size times the zoom factor; it draws the image, then
	 * the boxes, then the selection rectangle.
	 */
	class SSDImage extends JComponent
	{
		ImageIcon   img;
		SSD         ssd;
		Rectangle   selectionRect;

		public SSDImage(ImageIcon img, SSD ssd)
		{
			setImage(img);
			setSSD(ssd);
			setDoubleBuffered(GUB.getUserInfoPropBoolean("board.doubleBufferImages", true));
		}

		public void nullify()
		{
			img = null;
			if(ssd != null) ssd.nullify();
		}

		public boolean hasSelectionRect()
		{
			return(selectionRect != null);
		}

		public void setSelectionRect(Rectangle rect)
		{
			// Repaints only when a different rectangle object is set or the rectangle is cleared.
			// updateSelectionRect changes the existing object in place and repaints, and does
			// nothing while no rectangle is active.
			boolean paint = (selectionRect != rect);
			selectionRect = rect;
			if(paint) repaint();
		}

		public Rectangle getSelectionRect()
		{
			return(selectionRect);
		}

		public void updateSelectionRect(int x, int y, int width, int height)
		{
			if(selectionRect == null) return;
			selectionRect.x = x;
			selectionRect.y = y;
			selectionRect.width = width;
			selectionRect.height = height;

			repaint();
		}

		public SSD getSSD()
		{
			return(ssd);
		}

		public ImageIcon getImage()
		{
			return(img);
		}

		public void setSSD(SSD ssd)
		{
			this.ssd = ssd;
		}

		public void setImage(ImageIcon img)
		{
			// The old image is flushed before being replaced. With a null image the method returns
			// after clearing, and the component keeps its previous size.
			if(this.img != null) this.img.getImage().flush();
			this.img = img;
            System.gc();
			if(img == null) return;

			Dimension dim = new Dimension();
			dim.width = (int)(img.getIconWidth()*sizeMultiplier);
			dim.height = (int)(img.getIconHeight()*sizeMultiplier);

			setSize(dim.width, dim.height);
			setPreferredSize(dim);
			setMinimumSize(dim);
			setMaximumSize(dim);
			// SSDImage, as a JComponent, has no pack method, so this call resolves to the
			// enclosing frame's pack and re-lays out the whole window.
			pack();
			invalidate();
			repaint();
		}

		public void resize()
		{
			// Same sizing as setImage without replacing the image or packing the frame; the caller
			// repaints.
			if(img != null)
			{
				Dimension dim = new Dimension();
				dim.width = (int)(img.getIconWidth()*sizeMultiplier);
				dim.height = (int)(img.getIconHeight()*sizeMultiplier);

				setSize(dim.width, dim.height);
				setPreferredSize(dim);
				setMinimumSize(dim);
				setMaximumSize(dim);
			}
		}

		public void paintComponent(Graphics g)
		{
			Point pt = getLocation();
			super.paintComponent(g);
			if(img != null) g.drawImage(img.getImage(), 0, 0, (int)(img.getIconWidth()*sizeMultiplier), (int)(img.getIconHeight()*sizeMultiplier), null);
			if(ssd != null)
			{
				Rectangle clipRect = g.getClipBounds();
				Dimension dim = getSize();
				Rectangle bndRect = new Rectangle(0, 0, dim.width, dim.height);

				// Box painting is limited to the part of the clip that lies inside the component.
				// During an import every refit is drawn so placed boxes stay visible whatever
				// refit is selected.
				clipRect = clipRect.intersection(bndRect);
				if(isImporting() == true)
				{
					ssd.paintAllBoxes(g, clipRect, sizeMultiplier, sizeMultiplier, paintBaseFirst);
				} else
				if(paintAllBoxes == true)
				{
					ssd.paintAllBoxes(g, clipRect, sizeMultiplier, sizeMultiplier, paintBaseFirst);
				} else
				{
					ssd.paintSelectedRefitBoxes(g, clipRect, sizeMultiplier, sizeMultiplier);
				}

				if(selectionRect != null)
				{
					// The selection rectangle is kept in screen coordinates, so it is drawn
					// without scaling.
					g.setColor(Color.cyan);
					g.drawRect(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height);
				}
			}
		}
	}

	public void nullify()
	{
		// Releases the view, the SSD and the other large references before the frame is disposed;
		// the exit paths call it just before dispose.
		if(ssdImage != null) ssdImage.nullify();   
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
		eafLinesPanel = null;
		savedMenuBar = null;
		monitorFrame = null;
	}

	protected void updatePanels()
	{
		updateEafPanel();
	}

	protected void updateEafPanel()
	{
		eafLinesPanel.updateBoxList();
	}

	protected void updateTitle()
	{
		// The title shows the full path of the current definition file when there is one.
		if(loadedDef != null)
		{
			setTitle("Graphical SSD Definition Tool (" + loadedDef.getPath() + ")");
		} else
		{
			setTitle("Graphical SSD Definition Tool");
		}
	}

	/**
	 * Colour lookup over a row-major ARGB array: pixel (x,y) is index y times width plus x, so
	 * with width 400 the point (3,2) is index 803.
	 */
	class Pixelator
	{
		int[] pixels;
		int   width, height;

		public Pixelator(int[] pixels, int width, int height)
		{
			this.pixels = pixels;
			this.width = width;
			this.height = height;
		}

		public void nullify()
		{
			pixels = null;
		}

		public boolean validPoint(int x, int y)
		{
			if(x >= 0 && x < width &&
			   y >= 0 && y < height)
			{
				return(true);
			}
			return(false);
		}

		public Color getColor(int x, int y)
		{
			// Out-of-range points return black instead of throwing, which lets callers treat them
			// as blocked.
			if(validPoint(x, y) == false) return(Color.black);
			return(new Color(pixels[(y*width) + x]));
		}

		/**
		 * True only when every pixel in the inclusive rectangle equals color; minX equal to maxX
		 * tests a single column. A null colour gives false, and out-of-range pixels count as
		 * black.
		 */
		public boolean sameColor(int minX, int maxX,
								  int minY, int maxY,
								  Color color)
		{
			int x,y;
			if(color == null) return(false);

			for(x=minX; x <= maxX; x++)
			{
				for(y=minY; y <= maxY; y++)
				{
					if(color.equals(getColor(x, y)) == false) return(false);
				}
			}
			return(true);
		}
	}

	/**
	 * Checks each channel separately against the tolerance, with no combined distance. With a
	 * tolerance of 20, black and (20,20,20) are close, but black and (21,0,0) are not.
	 */
	public static boolean closeEnough(Color clr1, Color clr2, int tolerance)
	{
		int diff;
		if(clr1.equals(clr2) == true) return(true);

		diff = Math.abs(clr1.getRed() - clr2.getRed());
		if(diff > tolerance) return(false);

		diff = Math.abs(clr1.getGreen() - clr2.getGreen());
		if(diff > tolerance) return(false);

		diff = Math.abs(clr1.getBlue() - clr2.getBlue());
		if(diff > tolerance) return(false);

		return(true);
	}
	// We need to prevent users from exiting
	// inadvertently

	class SSDDefToolFrameMonitor extends WindowAdapter
	{
		/**
		 * Runs on the title-bar close button; after confirmation it follows the same shutdown
		 * steps as the Close menu command.
		 */
		public void windowClosing(WindowEvent e)
		{
			int result = JOptionPane.showConfirmDialog(scroller, "Are you sure you want to exit?", "Confirmation", JOptionPane.OK_CANCEL_OPTION);
			if(result == JOptionPane.OK_OPTION)
			{
				Util.saveWindowBounds(AbbrevSSDDefinitionTool.this, "AbbrevSSDDefinitionToolWin");
				refList.savePosition();

				if(startedFromMain == true)
				{
    				System.exit(0);
				} else
				{
					if(GUBUI.globalMenu() == true)
					{
						GUB.getGUB().getUI().setJMenuBar(savedMenuBar);
					}
					removeWindowListener(this);
					nullify();
					dispose();
				}
			}
		}
	}

	/**
	 * Accelerators use the platform's menu shortcut mask. When the tool runs inside the host and
	 * the host uses a global menu, the host's bar is saved and this menu bar replaces it;
	 * otherwise the bar goes on this frame.
	 */
	protected void initMenu()
	{
		JMenuBar menuBar = new JMenuBar();
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		JMenu menu = new JMenu("File");
		menu.setMnemonic('F');
		menuBar.add(menu);

		JMenuItem mi = new JMenuItem("Load Image");
		mi.setMnemonic('I');
		mi.setActionCommand(ACTION_LOAD_IMAGE);
		mi.addActionListener(this);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, mask, true));

		menu.add(mi);

		mi = new JMenuItem("Load Ship Definition");
		mi.setMnemonic('L');
		mi.setActionCommand(ACTION_LOAD_SHIP);
		mi.addActionListener(this);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, mask, true));

		menu.add(mi);

		mi = new JMenuItem("Save Ship Definition");
		mi.setMnemonic('S');
		mi.setActionCommand(ACTION_SAVE_SHIP);
		mi.addActionListener(this);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, mask, true));

		menu.add(mi);

//  NOTE: the E shortcut is taken by Edit Box, so R is used
if(GUB.isSuperUser() == true)
{
		mi = new JMenuItem("Extract Image");
		mi.setMnemonic('E');
		mi.setActionCommand("ACTION_EXTRACT");
		mi.addActionListener(this);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, mask, true));

		menu.add(mi);
}

		menu.add(new JSeparator());
		mi = new JMenuItem("Import Old Ship Definition");
		mi.setMnemonic('I');
		mi.setActionCommand(ACTION_IMPORT_SHIP);
		mi.addActionListener(this);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, mask, true));

		menu.add(mi);

		mi = new JMenuItem("Apply Variant Ship Definition");
		mi.setMnemonic('A');
		mi.setActionCommand(ACTION_APPLY_VARIANT_SHIP);
		mi.addActionListener(this);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, mask, true));

		menu.add(mi);

		menu.add(new JSeparator());
		mi = new JMenuItem("Close");
		mi.setMnemonic('X');
		mi.setActionCommand(ACTION_EXIT);
		mi.addActionListener(this);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, mask, true));

		menu.add(mi);

		menu = new JMenu("Edit");
		menu.setMnemonic('E');
		menuBar.add(menu);

		mi = new JMenuItem("Undo Last Add");
		mi.setActionCommand(ACTION_UNDO_LAST_ADD);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask));
		mi.addActionListener(this);

		menu.add(mi);

		menu.add(new JSeparator());

		mi = new JMenuItem("Copy");
		mi.setMnemonic('C');
		mi.setActionCommand(ACTION_COPY);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, mask));
		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Paste");
		mi.setMnemonic('P');
		mi.setActionCommand(ACTION_PASTE);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, mask));
		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Delete");
		mi.setMnemonic('D');
		mi.setActionCommand(ACTION_DELETE);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));

		mi.addActionListener(this);

		menu.add(mi);
		menu.add(new JSeparator());

		mi = new JMenuItem("Select All");
		mi.setMnemonic('S');
		mi.setActionCommand(ACTION_SELECT_ALL);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, mask));
		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Un-select");
		mi.setActionCommand(ACTION_UNSELECT_ALL);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, mask));
		mi.addActionListener(this);

		menu.add(mi);
		menu.add(new JSeparator());

		mi = new JMenuItem("Edit Box");
		mi.setMnemonic('E');
		mi.setActionCommand(ACTION_EDIT);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, mask));
		mi.addActionListener(this);

		menu.add(mi);

		menu.add(new JSeparator());

		JMenu editMenu = menu;
		menu = new JMenu("Move");
		menu.setMnemonic('M');
		editMenu.add(menu);

		mi = new JMenuItem("Left One");
		mi.setMnemonic('L');
		mi.setActionCommand(ACTION_LEFT_ONE);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, ActionEvent.SHIFT_MASK));
		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Right One");
		mi.setMnemonic('R');
		mi.setActionCommand(ACTION_RIGHT_ONE);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, ActionEvent.SHIFT_MASK));
		mi.addActionListener(this);


		menu.add(mi);

		mi = new JMenuItem("Up One");
		mi.setMnemonic('U');
		mi.setActionCommand(ACTION_UP_ONE);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.SHIFT_MASK));
		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Down One");
		mi.setMnemonic('D');
		mi.setActionCommand(ACTION_DOWN_ONE);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ActionEvent.SHIFT_MASK));
		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Left 16");
		mi.setActionCommand(ACTION_LEFT_16);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, ActionEvent.ALT_MASK));

		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Right 16");
		mi.setActionCommand(ACTION_RIGHT_16);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, ActionEvent.ALT_MASK));
		mi.addActionListener(this);


		menu.add(mi);

		mi = new JMenuItem("Up 16");
		mi.setActionCommand(ACTION_UP_16);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.ALT_MASK));
		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Down 16");
		mi.setActionCommand(ACTION_DOWN_16);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ActionEvent.ALT_MASK));
		mi.addActionListener(this);

		menu.add(mi);

		menu = new JMenu("Size");
		menu.setMnemonic('S');
		editMenu.add(menu);

		mi = new JMenuItem("Increase Width");
		mi.setMnemonic('I');
		mi.setActionCommand(ACTION_INCREMENT_WIDTH);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Decrease Width");
		mi.setMnemonic('D');
		mi.setActionCommand(ACTION_DECREMENT_WIDTH);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));

		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Increase Height");
		mi.setMnemonic('n');
		mi.setActionCommand(ACTION_INCREMENT_HEIGHT);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));

		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Decrease Height");
		mi.setMnemonic('e');
		mi.setActionCommand(ACTION_DECREMENT_HEIGHT);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));


		mi.addActionListener(this);

		menu.add(mi);

		menu = new JMenu("Align");
		menu.setMnemonic('M');
		editMenu.add(menu);

		mi = new JMenuItem("Left");
		mi.setMnemonic('L');
		mi.setActionCommand(ACTION_LEFT_ALIGN);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, ActionEvent.CTRL_MASK));


		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Right");
		mi.setMnemonic('R');
		mi.setActionCommand(ACTION_RIGHT_ALIGN);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, ActionEvent.CTRL_MASK));

		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Top");
		mi.setMnemonic('U');
		mi.setActionCommand(ACTION_UP_ALIGN);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.CTRL_MASK));

		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Bottom");
		mi.setMnemonic('D');
		mi.setActionCommand(ACTION_DOWN_ALIGN);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ActionEvent.CTRL_MASK));
		mi.addActionListener(this);

		menu.add(mi);

		menu.add(new JSeparator());
		mi = new JMenuItem("All");
		mi.setMnemonic('D');
		mi.setActionCommand(ACTION_MATCH_BOX);
		mi.addActionListener(this);

		menu.add(mi);

		menu = new JMenu("Even Spacing");
		menu.setMnemonic('E');
		editMenu.add(menu);

		mi = new JMenuItem("Horizontal");
		mi.setMnemonic('H');
		mi.setActionCommand(ACTION_HORIZ_SPACE);
		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Vertical");
		mi.setMnemonic('V');
		mi.setActionCommand(ACTION_VERT_SPACE);
		mi.addActionListener(this);

		menu.add(mi);

		menu = new JMenu("Tool");
		menu.setMnemonic('T');
		menuBar.add(menu);

        // zoom in/out
        JMenu menuScale = new JMenu("Scale");
        menuScale.setMnemonic('S');

        menu.add(menuScale);

		// Scale item suffixes -4 to -2 zoom out and 1 to 4 zoom in. 1:1 starts checked to match
		// the initial multiplier of 1.0.
		mi = new JCheckBoxMenuItem("1:4");
		mi.setActionCommand(ACTION_SCALE + "-4");
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_7, mask));
		mi.addActionListener(this);

		menuScale.add(mi);
		scales.add(mi);

        // zoom out one step
		mi = new JCheckBoxMenuItem("1:3");
		mi.setActionCommand(ACTION_SCALE + "-3");
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, mask));
		mi.addActionListener(this);

		menuScale.add(mi);
		scales.add(mi);

        // zoom out one step
		mi = new JCheckBoxMenuItem("1:2");
		mi.setActionCommand(ACTION_SCALE + "-2");
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, mask));
		mi.addActionListener(this);

		menuScale.add(mi);
        scales.add(mi);

		mi = new JCheckBoxMenuItem("1:1");
		mi.setMnemonic('1');
		mi.setActionCommand(ACTION_SCALE + "1");
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, mask));
		((JCheckBoxMenuItem)mi).setState(true);
		mi.addActionListener(this);

		menuScale.add(mi);
		scales.add(mi);

		mi = new JCheckBoxMenuItem("2:1");
		mi.setMnemonic('2');
		mi.setActionCommand(ACTION_SCALE + "2");
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, mask));

		mi.addActionListener(this);

		menuScale.add(mi);
		scales.add(mi);

		mi = new JCheckBoxMenuItem("3:1");
		mi.setMnemonic('3');
		mi.setActionCommand(ACTION_SCALE + "3");
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, mask));

		mi.addActionListener(this);

		menuScale.add(mi);
		scales.add(mi);

		mi = new JCheckBoxMenuItem("4:1");
		mi.setMnemonic('4');
		mi.setActionCommand(ACTION_SCALE + "4");
		mi.addActionListener(this);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, mask));

		menuScale.add(mi);
		scales.add(mi);

		mi = new JMenuItem("Set Grid Size");
		mi.setMnemonic('G');
		mi.setActionCommand(ACTION_SET_GRID);
		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Specify Panel Groups");
		mi.setMnemonic('P');
		mi.setActionCommand(ACTION_PANEL_GROUPS);
		mi.addActionListener(this);

		menu.add(mi);

 		mi = new JMenuItem("Show Refit List");
		mi.setMnemonic('L');
		mi.setActionCommand(ACTION_SHOW_REFIT_LIST);
		mi.addActionListener(this);

		menu.add(mi);
		menu.add(new JSeparator());

		mi = new JMenuItem("Show Both Base and Refits");
		mi.setActionCommand(ACTION_SHOW_ALL_BOXES);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, mask));
		mi.addActionListener(this);

		menu.add(mi);
        // The item is kept so that the show-all toggle can change its text.
        paintBoxes = mi;

		mi = new JMenuItem("Set Title");
		mi.setMnemonic('T');
		mi.setActionCommand(ACTION_SET_TITLE);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, mask));
		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Set Title Font Size");
		mi.setMnemonic('S');
		mi.setActionCommand(ACTION_SET_TITLE_FONT);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, mask));
		mi.addActionListener(this);

		menu.add(mi);

		mi = new JMenuItem("Set Damage Color");
		mi.setMnemonic('C');
		mi.setActionCommand(ACTION_SET_DAMAGE_COLOR);
		mi.addActionListener(this);

		menu.add(mi);

		menu.add(new JSeparator());

		mi = new JCheckBoxMenuItem("In Sync");
		mi.setMnemonic('M');
		mi.setActionCommand(ACTION_IN_SYNC);
		((JCheckBoxMenuItem)mi).setState(false);
		mi.addActionListener(this);

		menu.add(mi);
		menu.add(new JSeparator());

		// Normal mode starts checked, which matches all mode flags starting false. The mode group
		// holds only the two items added here.
		mi = new JCheckBoxMenuItem("Normal Mode");
		mi.setMnemonic('M');
		mi.setActionCommand(ACTION_NORMAL_MODE);
		((JCheckBoxMenuItem)mi).setState(true);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, mask));
		mi.addActionListener(this);


		menu.add(mi);
		modes.add(mi);

		mi = new JCheckBoxMenuItem("Selection Mode");
		mi.setMnemonic('M');
		mi.setActionCommand(ACTION_ALIGNMENT_MODE);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, mask));
		mi.addActionListener(this);

		menu.add(mi);
		modes.add(mi);
		if(startedFromMain == false && GUBUI.globalMenu() == true)
		{
			savedMenuBar = GUB.getGUB().getUI().getJMenuBar();                                                               
			GUB.getGUB().getUI().setJMenuBar(menuBar);                
		} else
		{
			setJMenuBar(menuBar);
		}
	}

                                          // Tool Main Routines
	public static void startTool()
	{
		// Opens the tool from inside the host application, so closing it disposes the frame
		// instead of exiting.
		createFrame(false);
	}

	static void loadNeededFiles()
	{
		// Loads the static name and definition tables that the SSD and the dialogs look up. A
		// failure to load the master ship chart is caught and ignored.
		SSD.loadHitTypeNames("data/sfbol/hittypes.names");
		SSD.loadKindNames("data/sfbol/boxtypes.names");
		AbbrevSSD.loadAbbrevKindNames("data/sfbol/abbrev_boxtypes.names");
		SSD.loadBoxDefinitions("data/sfbol/boxtype.defs");
		SSD.loadDefaultHitTypes("data/sfbol/default.hittypes");
		try
		{
			MasterShipChart.loadMasterShipChart("master_ship.chart", "data/sfbol", true);
		} catch(Throwable t) {}
	}

	public static void createFrame(boolean startedFromMain)
	{
		// The needed files are loaded after the frame is constructed but before it is packed and
		// shown.
		JFrame w = new AbbrevSSDDefinitionTool(startedFromMain);
		loadNeededFiles();
		w.pack();

		Util.restoreWindowBounds(w, "AbbrevSSDDefinitionToolWin");
		w.show();
	}

	public static void main(String []args)
	{
		// With no arguments the client settings are initialized and the tool opens in standalone
		// mode. The other modes take a command flag followed by a directory and a file name, and
		// never open the window.
		if(args.length == 0)
		{
			// The client settings and user info are loaded first; the client's own window is not opened.
			GUB.initializeClient();
			AbbrevSSDDefinitionTool.createFrame(true);
		} else
		if(args[0].equals("-convert"))
		{
			// -convert reads the definition uncompressed, then writes it back compressed to the
			// same directory and file name, overwriting the original.
			ShipDefinition def = new ShipDefinition(true, 2);
			try
			{
 				def.setCompressed(false);
  				def.loadDefinition(args[2], args[1], false);
				Base64EncodedImage img = def.getEncodedImage();
				img.setCompressedEncoding(true);
	  			def.setCompressed(true);
				def.saveDefinition(args[2], args[1]);
			} catch(Throwable t)
			{
				t.printStackTrace();
			}
		} else
		if(args[0].equals("-extract"))
		{
			// -extract writes the definition's encoded image bytes to the path given as the fourth
			// argument.
			ShipDefinition def = new ShipDefinition(true, 2);
			try
			{
 				def.setCompressed(false);
  				def.loadDefinition(args[2], args[1], false);

				FileOutputStream out = new FileOutputStream(new File(args[3]));
				out.write(def.getEncodedImage().getBytes());
				out.close();
			} catch(Throwable t)
			{
				t.printStackTrace();
			}
		} else
		if(args[0].equals("-verify"))
		{
            String dir;
            String file;
            // -verify accepts either a directory and a file name, or one path that is split into
            // them. It exits with code 1 if the file is missing and 2 if loading throws, and
            // otherwise prints that the file is valid.
            if(args.length > 2)
            {
                dir = args[1];
                file = args[2];
            } else
            {
		        File path = new File(args[1]);
                dir = path.getParent();
                file = path.getName();
            }
			File filePath = new File(Util.getFullPath(dir, file, false));
			if(filePath.exists() == false)
			{
				System.out.println("File is missing");
				System.exit(1);
			}

		    loadNeededFiles();
			ShipDefinition def = new ShipDefinition(true, 2);
			try
			{
 				def.setCompressed(false);
  				def.loadDefinition(file, dir, false);
                System.out.println("File is valid");
            } catch(Throwable t)
            {
                System.out.println("File is invalid");
                System.exit(2);
			}
		} else
		if(args[0].equals("-stack_summary"))
		{
		    loadNeededFiles();
			ShipDefinition def = new ShipDefinition(true, 2);
			try
			{
 				def.setCompressed(false);
  				def.loadDefinition(args[2], args[1], false);
                    
                // Prints one "count,label" line per stacked summary entry, sorted with the SSD's
                // stacked comparator.
                SSD.StackedSystemBoxSummary[] summaryBoxes = (SSD.StackedSystemBoxSummary[])def.getSSD().createBoxSummary(SSD.STACK_SUMMARY);
                    
                SortUtil.bubbleSort(summaryBoxes, SSD.getStackedSystemBoxSystemComparator());
                for(int i = 0; i < summaryBoxes.length; i++)
                {
                    System.out.print(summaryBoxes[i].getNumOfBoxes());
                    System.out.print(",");
                    System.out.print(summaryBoxes[i].getLabel());
                    System.out.println();
                }
			} catch(Throwable t)
			{
				t.printStackTrace();
			}
		} else
		if(args[0].equals("-summary"))
		{
			File filePath = new File(Util.getFullPath(args[1], args[2], false));
			if(filePath.exists() == false)
			{
				System.out.println("Base: File is missing (" + filePath.getPath() + ")");
				System.exit(1);
			}

		    loadNeededFiles();
			ShipDefinition def = new ShipDefinition(true, 2);
			try
			{
 				def.setCompressed(false);
  				def.loadDefinition(args[2], args[1], false);
                    
                // Prints "Base:count,kind" lines for the base boxes, then "refit:count,kind" lines
                // for each refit, each group sorted with the SSD's system comparator.
                SSD.SystemBoxSummary[] summaryBoxes = def.getSSD().createBoxSummary(SSD.KIND_SUMMARY);
                    
                SortUtil.bubbleSort(summaryBoxes, SSD.getSystemBoxSystemComparator());
                for(int i = 0; i < summaryBoxes.length; i++)
                {
                    System.out.print("Base:");
                    System.out.print(summaryBoxes[i].getNumOfBoxes());
                    System.out.print(",");
                    System.out.print((String)SSD.getKindName(summaryBoxes[i].getKind()));
                    System.out.println();
                }

                List refitInfos = def.getSSD().getRefits();
                for(Object r : refitInfos)
                {
                    SSD.RefitInfo refitInfo = (SSD.RefitInfo)r;
                    summaryBoxes = def.getSSD().createBoxSummary(refitInfo, SSD.KIND_SUMMARY);
                    
                    SortUtil.bubbleSort(summaryBoxes, SSD.getSystemBoxSystemComparator());
                    if(summaryBoxes == null) continue;
                    for(int i = 0; i < summaryBoxes.length; i++)
                    {
                        System.out.print(refitInfo.getName());
                        System.out.print(":");
                        System.out.print(summaryBoxes[i].getNumOfBoxes());
                        System.out.print(",");
                        System.out.print((String)SSD.getKindName(summaryBoxes[i].getKind()));
                        System.out.println();
                    }
                }
			} catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * One undo record: the image point of a normal click add and the grid size at that moment.
	 * Undo uses only x and y.
	 */
	static class AddBoxes
	{
		public int x,y,width,height;
		public AddBoxes(int x, int y, int width, int height)
		{
			this.x = x; this.y = y; this.width = width; this.height = height;
		}
	}

	/**
	 * Alphabet used by BoxTypeParams.increment to advance letter designations.
	 */
	static String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Remembered parameters of the last normally added box, reused by auto-increment mode.
	 */
	static class BoxTypeParams
	{
		int numOfBoxes;
		String desig;
		int firingArc;
		int boxType;
		int hitOn[];
		int section;

		public boolean isInitialized()
		{
			// A count of 0 marks the record as unset, so auto-increment falls back to the
			// definition dialog.
			return(numOfBoxes != 0);
		}

		public void increment()
		{
			// Advances the designation for the next auto-placed box. Numeric text counts up, so
			// "7" becomes "8". Otherwise the first character is uppercased and replaced by the
			// next letter, dropping the rest, so "b2" becomes "C". "Z", a first character that is
			// not a letter, or an empty designation leaves it unchanged.
			if(desig == null || desig.trim().length() == 0) return;

			try
			{
				int num = Integer.valueOf(desig).intValue();
				num++;
				desig = "" + num;                 // Numeric increment
			} catch(Throwable t)
			{
				String token = desig.substring(0, 1).toUpperCase();
				int index = letters.indexOf(token); 
				if(index < 0 || index + 1 >= letters.length()) return;
				desig = letters.substring(index + 1, index + 2);
			}
		}

	}

}
