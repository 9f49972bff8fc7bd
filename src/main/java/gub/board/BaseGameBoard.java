/*
 * Swing layered panel that paints a grid map, terrain pieces, on-board game pieces, their movement
 * paths and string-end connector lines, and that can also print itself or be captured as an image.
 * The Map object supplies all geometry: cell size and board size set here are passed on to it, and
 * the pixel size from map.getBoardSize() sets the preferred size, the scroll steps, the printed
 * pages and the cached images. When the UI asks for the board as an image, the map and terrain are
 * rendered into a cached mapImage. dirtyMap asks for a redraw into that same image, while
 * resetMapImage discards it so the next paint rebuilds it at the current size. captureBoardType is
 * set around paintAll and printAll so that paintComponent can tell a screen paint from a capture
 * or a print. setMap must run before almost any other method, because they dereference map.
 */
package gub.board;

import gub.GUB;
import gub.GUBProperties;
import gub.gp.GamePiece;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.JPEGEncoder;
import pd.pfranz.util.SortUtil;

/**
 * This class is the panel that draws the the game board, game pieces, terrain
 * pieces, etc.
 */
public class BaseGameBoard extends JLayeredPane
	    implements GamePanelConsts,Serializable,Scrollable,Printable, GUBProperties
{
    public final static String ACTION_COPY = "ACTION_COPY";
    public final static String ACTION_PASTE = "ACTION_PASTE";
    
    /**
     * Geometry and drawing delegate; nearly every method here dereferences it without a null
     * check.
     */
    private Map map;
    /**
     * Kept alongside the overlay handed to map, so that setMapOverlay can compare the old and new
     * overlays.
     */
    private MapOverlay mapOverlay;
    
    /**
     * Values for captureBoardType; NO_CAPTURE means an ordinary screen paint.
     */
    public final static short NO_CAPTURE = 0;
    public final static short CAPTURE_IMAGE = 1;
    public final static short CAPTURE_SVG = 2;
    public final static short CAPTURE_PRINT = 3;
    
    /**
     * Set to CAPTURE_IMAGE or CAPTURE_PRINT only for the length of a paintAll or printAll call,
     * then reset; paintComponent reads it to choose what to draw.
     */
    private short captureBoardType;
     
    /**
     * Board extent as a BoardLocation, handed to map.setMapSize; the pixel size comes from
     * calcBoardSize instead.
     */
    private BoardLocation boardSize;
    /**
     * Mirrors the map's cell size. It starts at 0, so the first setCellSize with a non-zero value
     * always takes effect.
     */
    private int cellSize;
    private Color lineColor = Color.BLACK;
    private Color textColor = Color.BLACK;
    private Color boardColor = Color.WHITE;
    private boolean showLabels;
    
    /**
     * Null means no selection outline is drawn; updateSelectionRect edits this object in place.
     */
    private Rectangle selectionRect;

    /**
     * Once true, cleanUp does nothing more and paintComponent draws only the inherited background.
     */
    private boolean cleanedUp;
    
    /**
     * True when the cached mapImage is still the right size but must be redrawn in place; a null
     * mapImage means it must be rebuilt.
     */
    private boolean dirtyMap;
    private Image mapImage;
    
    /**
     * Holds StringEndPair objects whose two ends are also child components on layer 100.
     */
    private ArrayList vecStringEnds = new ArrayList();
    /**
     * Locations whose stacked pieces are spread out by getImageDepthOffset.
     */
    private HashSet expandHexes = new HashSet();
    
    /**
     * Package-visible lists: terrain is re-sorted by depth on every drawTerrain, and onBoardPieces
     * is what paintComponent renders.
     */
    List terrainPieces = new ArrayList();
    ArrayList onBoardPieces = new ArrayList();

    /**
     * Board image cached for one print job, so that each page call of a multi-page job reuses it;
     * startPrint and endPrint clear it.
     */
    private java.awt.Image printMapImage;
    
    public void setMap(Map map)
    {
        this.map = map;
    }
    public Map getMap()
    {
        return map;
    }
    
    /**
     * Only adds the piece as a child component; onBoardPieces, which paintComponent renders from,
     * is left unchanged.
     */
    public void addPiece(GamePiece gp)
    {
        add(gp);
    }
    public void removePiece(GamePiece gp)
    {
        // Goes through the overridden remove below, which repaints afterwards.
        remove(gp);
    }
    
    public List getBoardPieceList()
    {
        return onBoardPieces;
    }
    
    public void repaintPiece(GamePiece gp)
    {
        gp.repaint();
    }
    /**
     * JLayeredPane position within the piece's layer: 0 is the top of that layer and -1 the
     * bottom.
     */
    public void setPiecePosition(GamePiece gp, int depth)
    {
        setPosition(gp,depth);
    }
 
    /**
     * When the attributes yield no rectangle, the piece is still listed, but the cached image is
     * not marked dirty and nothing is repainted; otherwise only that area is repainted.
     */
    public void addTerrain(TerrainPiece tp)
    {
        this.terrainPieces.add(tp);
        Rectangle rect = tp.getAttributes().getBoundedRectangle(getMap());
        if (rect != null)
        {
	        dirtyMap = true;
            repaint(rect);
        }
    }
    
    public void replaceTerrainAttribute(TerrainPieceAttributes piece, TerrainPieceAttributes replaceWith)
    {
    }
 
    
    public List getTerrainPieces()
    {
        return this.terrainPieces;
    }
    public void removeTerrain(TerrainPiece tp)
    {
        // The rectangle comes from the piece's attributes, so the area it covered can be repainted
        // once it has left the list.
        Rectangle rect = tp.getAttributes().getBoundedRectangle(getMap());
        terrainPieces.remove(tp);
        if (rect != null)
        {
            dirtyMap = true;
            repaint(rect);
        }
    }
    
    /**
     * If both the old and new overlays are null, nothing happens. A non-null overlay whose map
     * size is null or equals the board size keeps the cached image and marks it dirty. Removing an
     * overlay, or one sized differently, discards the image. For example, a 10x8 board given an
     * overlay reporting 12x8 is rebuilt from scratch.
     */
    public void setMapOverlay(MapOverlay overlay)
    {
        if (overlay == null && getMapOverlay() == null)
            return;
        if (overlay != null && (overlay.getMapSize() == null
                				|| overlay.getMapSize().equals(getBoardSize())))
            dirtyMap = true;
        else
            resetMapImage();
		System.out.println("setMapOverlay: attrib.setMapOverlay");
        map.setMapOverlay(overlay);
        mapOverlay = overlay;
        repaint();
    }
    public MapOverlay getMapOverlay()
    {
        return mapOverlay;
    }
 
    /** This is for scrollable */
    public boolean getScrollableTracksViewportWidth()
    {
        // Stretches the panel to fill the viewport when the viewport is wider than the board;
        // otherwise the viewport scrolls.
        if(getParent() instanceof JViewport)
            return ((JViewport)getParent()).getWidth() > getPreferredSize().width;
        return false;
    }
    /** This is for scrollable */
    public boolean getScrollableTracksViewportHeight()
    {
        if(getParent() instanceof JViewport)
            return((JViewport)getParent()).getHeight() > getPreferredSize().height;
        return false;
    }
    /** This is for scrollable */
    public Dimension getPreferredScrollableViewportSize()
    {
        // Inside a viewport this reports the viewport's view size rather than the board's own
        // size.
        if(getParent() instanceof JViewport)
            return((JViewport)getParent()).getViewSize();
        return getPreferredSize();
    }
    /** This is for scrollable */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // Both unit and block scrolling move by exactly one map cell.
        return map.getCellSize();
    }
    /** This is for scrollable */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return map.getCellSize();
    }
 
    public void startPrint()
    {
        // Drops any earlier print image so that a new job renders the board's current state.
        printMapImage = null;
    }
    public void endPrint()
    {
        if(printMapImage != null)
            printMapImage.flush();
        printMapImage = null;        
    }
    /* (non-Javadoc)
     * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
    {
        // Always tiles the board across several pages; printSinglePage is the scaled one-page
        // alternative.
        return printMultiPage(graphics, pageFormat, pageIndex);
    }
    
    public int printMultiPage(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
    {
        // Pages are numbered row by row. With pages (3,2) there are six pages, and pageIndex 4
        // gives column 1 and row 1, so the graphics shift left by one imageable width and up by
        // one imageable height, and that tile lands in the printable area. An index of 6 or more
        // returns 1, which is Printable.NO_SUCH_PAGE, ending the job.
        Point pages = calcPrintPages(pageFormat.getImageableWidth(),pageFormat.getImageableHeight());
        if(pageIndex >= (pages.x * pages.y))
        {
            return 1;
        }
        int pageX = pageIndex % pages.x;
        int pageY = pageIndex / pages.x;
        double offsetX = pageFormat.getImageableWidth() * pageX;
        double offsetY = pageFormat.getImageableHeight() * pageY;
        System.out.println("PageIndex = " + pageIndex);
        System.out.println("Pages = (" + pages.x + "," + pages.y + ")");
        System.out.println("Offset = (" + offsetX + "," + offsetY + ")");

        System.out.println("pageFormat.orientation = " + pageFormat.getOrientation());
        System.out.println("pageFormat.imageX = " + pageFormat.getImageableX());
        System.out.println("pageFormat.imageY = " + pageFormat.getImageableY());
        System.out.println("pageFormat.width = " + pageFormat.getImageableWidth());
        System.out.println("pageFormat.height = " + pageFormat.getImageableHeight());
        
        Graphics2D g2d = (Graphics2D)graphics;
        g2d.translate(pageFormat.getImageableX() - offsetX,
                			    pageFormat.getImageableY() - offsetY);
        
        // Under CAPTURE_PRINT, paintComponent returns early and printComponent draws the map
        // itself; the type is reset afterwards.
        captureBoardType=CAPTURE_PRINT;
        printAll(graphics);
        captureBoardType=NO_CAPTURE;
        return Printable.PAGE_EXISTS;
    }
    
    /**
     * Scales the whole board onto one page, keeping its aspect ratio. For a 1000x500 board on a
     * 500x700 area, the ratio is 0.5, the fitted height of 250 fits, so the width is 500 and the
     * scale is 0.5. For a 500x1000 board, the ratio is 2, the height is capped at 700, and the
     * scale is 0.7.
     */
    public int printSinglePage(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
    {
        if(pageIndex >= 1)
            return 1;
        Point pt = calcBoardSize();
        double ratio =  (double)(pt.y) / (double)(pt.x);
        double calcWidth = pageFormat.getImageableHeight() / ratio;
        double calcHeight = pageFormat.getImageableWidth() * ratio;
        if(calcHeight < pageFormat.getImageableHeight())
            calcWidth = pageFormat.getImageableWidth();
        else
            calcHeight = pageFormat.getImageableHeight();
        ratio = calcHeight / (double)(pt.y);
        
        Graphics2D g2d = (Graphics2D)graphics;
        g2d.translate(pageFormat.getImageableX(),
        			    pageFormat.getImageableY());
        g2d.scale(ratio,ratio);
        captureBoardType=CAPTURE_PRINT;
        printAll(graphics);
        captureBoardType=NO_CAPTURE;
        return Printable.PAGE_EXISTS;
        
    }
    public void printPage(Graphics g)
    {
        // Labels and colours are set on the map returned by cloneMap rather than on map. Each
        // child is then painted after translating to its location, and the translation is undone
        // before the next child.
        Map newMap = (Map)map.cloneMap();
        newMap.setDrawLabels(getShowMapLabels());
        newMap.setLineColor(getMapLineColor());
        newMap.setTextColor(getMapTextColor());
        Point pt = calcBoardSize();
        Rectangle bndRect = new Rectangle(0,0,pt.x,pt.y);
        g.setColor(getBoardColor());
        g.fillRect(0,0,bndRect.width,bndRect.height);
        System.out.println("map rect = " + bndRect);
        newMap.draw(g,bndRect,this);
        Graphics2D g2d = (Graphics2D)g;
        for(int i = 0; i < getComponentCount(); i++)
        {
            Point pLoc = getComponent(i).getLocation();
            g2d.translate(pLoc.x,pLoc.y);
            getComponent(i).paintAll(g);
            g2d.translate(-pLoc.x,-pLoc.y);
        }
        
    }
    /**
     * Ceiling division of the board's pixel size by the imageable size, truncated to int. For
     * example, 1300 pixels across 540-pixel pages gives 2 with a remainder of 220, so 3 columns.
     */
    public Point calcPrintPages(double imageableWidth, double imageableHeight)
    {
        Point pt = calcBoardSize();
        Point pages = new Point();
        pages.x = pt.x / (int)imageableWidth;
        if(pt.x % (int)imageableWidth > 0)
            pages.x++;
        pages.y = pt.y / (int)imageableHeight;
        if(pt.y % (int)imageableHeight > 0)
            pages.y++;
        return pages;
    }
    
    public String formatBoardLocation(BoardLocation loc)
    {
        return map.formatBoardLocation(loc);
    }
    
    public BoardLocation calcBoardLocation(int x, int y)
    {
        // Converts a pixel point on the panel into the map location under it.
        return (BoardLocation)map.getLocation(new Point(x,y));
    }
    public Point getImageLocationFromBoardLocation(int x,int y)
    {
        return map.getImagePosition(new BoardLocation(x,y));
    }
    public Point getCenterOfBoardLocation(int x, int y)
    {
        return getCenterOfBoardLocation(new BoardLocation(x,y));
    }
    public Point getCenterOfBoardLocation(BoardLocation loc)
    {
        return map.getCenterOfBoardLocation(loc);
    }
    
    /** Returns the dimension of the image that makes up the board location.
     */
    public Point getImageSize()
    {
        return map.getImageSize();
    }
    
    /**
     * Returns null unless the location has been expanded; otherwise a fifth of the cell image
     * size, at least 1 in each direction. A 64x56 image gives 12x11, and a 4x3 image gives 0x0,
     * raised to 1x1.
     */
    public Point getImageDepthOffset(BoardLocation loc)
    {
       if (!expandHexes.contains(loc))
           return null;
       Point pt = getImageSize();
       pt.x = pt.x / 5;
       pt.y = pt.y / 5;
       if (pt.x == 0)
           pt.x = 1;
       if (pt.y == 0)
           pt.y = 1;
       return pt;
    }
    public void addExpandedHex(BoardLocation loc)
    {
        expandHexes.add(loc);
    }
    public void removeExpandedHex(BoardLocation loc)
    {
        expandHexes.remove(loc);
    }
    public boolean isExpandedHex(BoardLocation loc)
    {
        return expandHexes.contains(loc);
    }
    public void clearExpandedHexes()
    {
        expandHexes.clear();
    }
    public void setSizeBasedOnBoard()
    {
        Point pt = calcBoardSize();
        System.out.println("boardsize = " + pt.x + "," + pt.y);
        // Resizes the component to the map's pixel size, which the layout also sees through
        // getPreferredSize.
        setSize(pt.x,pt.y);
    }
    /** Returns the size of the board in pixels as calculated by the map.
     */
    public Point calcBoardSize()
    {
        return map.getBoardSize();
    }
    public BoardLocation getBoardSize()
    {
        return boardSize;
    }
    public void setBoardSize(BoardLocation size)
    {
        // An equal size returns at once; the first call, with no old size, always applies. The map
        // is resized first because setSizeBasedOnBoard reads the pixel size from it. The cached
        // image is then discarded, since its dimensions no longer match.
        BoardLocation old = boardSize;
        if (old != null && old.equals(size))
            return;
        System.out.println("new board size = " + size);
        boardSize = size;
        map.setMapSize(size);
        setSizeBasedOnBoard();
        
        repaintBoard(true);
    }
    
    public Rectangle getSelectionRect()
    {
        return selectionRect;
    }
    public void setSelectionRect(Rectangle rect)
    {
        selectionRect = rect;
    }
    
    /**
     * Has no effect unless a rectangle was set with setSelectionRect; the same Rectangle object
     * that getSelectionRect returns is changed.
     */
    public void updateSelectionRect(int x,int y,int width, int height)
    {
        if(getSelectionRect() == null)
            return;
        selectionRect.x = x;
        selectionRect.y = y;
        selectionRect.width = width;
        selectionRect.height = height;
        repaint();
    }
    
    public int getCellSize()
    {
        return cellSize;
    }
    public void setCellSize(int size)
    {
        // Like setBoardSize: pushes the size to the map, resizes the panel, and discards the
        // cached image because the pixel size changes.
        int old = getCellSize();
        if (old == size)
            return;
        System.out.println("cellsize = " + size);
        cellSize = size;
        map.setCellSize(size);
        setSizeBasedOnBoard();
        repaintBoard(true);
    }
    
    public boolean getShowMapLabels()
    {
        return showLabels;
    }
    public void setShowMapLabels(boolean show)
    {
        boolean old = getShowMapLabels();
        showLabels = show;
        // Label visibility does not change the board's pixel size, so the cached image is only
        // redrawn.
        if (old != show)
            repaintBoard(false);
    }
    
    public Color getMapLineColor()
    {
        return lineColor;
    }
    public void setMapLineColor(Color clr)
    {
        Color old = getMapLineColor();
        lineColor = clr;
        // A null old colour, or any change including to null, triggers a redraw of the cached
        // image.
        if (old == null || (! old.equals(clr)))
            repaintBoard(false);
    }
    public Color getMapTextColor()
    {
        return textColor;
    }
    public void setMapTextColor(Color clr)
    {
        Color old = getMapTextColor();
        textColor = clr;
        // A text colour change only triggers a redraw while labels are shown.
        if ((old == null || ! old.equals(clr)) && getShowMapLabels())
            repaintBoard(false);
    }
    
    public Color getBoardColor()
    {
        return boardColor;
    }
    
    public void setBoardColor(Color clr)
    {
        Color old = getBoardColor();
        boardColor = clr;
        // Also set as the Swing background, so the inherited background painting uses the same
        // colour.
        setBackground(clr);
        if (old == null || (! old.equals(clr)))
            repaintBoard(false);
        
    }
    
    public void addStringEndPair(StringEndPair sep, int x, int y)
    {
        // The second end defaults to 20 pixels right of and below the first.
        addStringEndPair(sep,x,y,x + 20 , y + 20);
    }
    
    public void addStringEndPair(StringEndPair sep, int x, int y, int x2, int y2)
    {
        StringEnd[] sea = sep.getStringEnds();
        sea[0].setLocation(x,y);
        sea[1].setLocation(x2,y2);
        addStringEndPair(sep);
    }
    
    public void addStringEndPair(StringEndPair sep)
    {
        // paintComponent draws the connecting line only for pairs whose isPainting is false.
        sep.setPainting(false);
        vecStringEnds.add(sep);
        StringEnd[] sea = sep.getStringEnds();
        try
        {
	        // Layer 100 is above JLayeredPane's default layer 0, so the ends stay on top of pieces
	        // there. If setting the layer fails, the trace is printed and the ends are still
	        // added.
	        setLayer(sea[0],100);
	        setLayer(sea[1],100);
        }catch(Throwable t)
	           {
        	    t.printStackTrace();
           }
        add(sea[0]);
        add(sea[1]);
        repaint();
    }
    public List getStringEndPairs()
    {
        return vecStringEnds;
    }
    /**
     * Applies one dot size to every pair.
     */
    protected void resizeStringEndPairs(int size)
    {
        for(int i = 0; i < vecStringEnds.size(); i++)
        {
		    StringEndPair sep = (StringEndPair)vecStringEnds.get(i);
            sep.setDotSize(size);
        }        
    }
    /**
     * Each pair records its own board location; moveToSaveLocationStringEndPairs later restores
     * from that record.
     */
    protected void saveLocationStringEndPairs()
    {
        for(int i = 0; i < vecStringEnds.size(); i++)
        {
		    StringEndPair sep = (StringEndPair)vecStringEnds.get(i);
            sep.saveBoardLocation();
        }        
    }

    protected void moveToSaveLocationStringEndPairs()
    {        
        for(int i = 0; i < vecStringEnds.size(); i++)
        {
		    StringEndPair sep = (StringEndPair)vecStringEnds.get(i);
            sep.moveToSavedLocation();
        }        
    }

    public void removeAllPieces() 
    {
        // remove(Component) drops the pair from the list, so walk it backwards
        for(int i = vecStringEnds.size() - 1; i >= 0; i--)
        {
		    // Removing the first end is enough, because the overridden remove finds the pair and
		    // also detaches the partner.
		    StringEndPair sep = (StringEndPair)vecStringEnds.get(i);
		    remove(sep.getStringEnds()[0]);
        }        
    }
    
    public void remove(Component c)
    {
        // A StringEnd is matched by identity against both ends of each pair. On a match, the pair
        // is dropped from the list and both ends are removed, with a single repaint. A StringEnd
        // found in no pair falls through to a plain removal.
        if(c instanceof StringEnd)
        {
            synchronized(c)
            {
                for(int i = 0; i < vecStringEnds.size(); i++)
                {
                    StringEndPair sep = (StringEndPair)vecStringEnds.get(i);
                    StringEnd[] ends = sep.getStringEnds();
                    for(int e = 0; e < ends.length; e++)
                    {
                        if(c == ends[e])
                        {
                            vecStringEnds.remove(sep);
                            super.remove(c);
                            super.remove(ends[e].getPartner());
                            repaint();
                            return;
                        }
                    }
                }
            }
        }
        super.remove(c);
        repaint();
    }
    
    protected void repaintBoard(boolean resetImage)
    {
        // true for size changes, where the image must be rebuilt; false for a redraw into the
        // existing image.
        if (resetImage)
            resetMapImage();
        else
            dirtyMap = true;
        repaint();
    }
 
    public void cleanUp()
    {
        // Runs once; afterwards painting is disabled and the cached image is released.
        if (cleanedUp)
            return;
        cleanedUp = true;
        resetMapImage();
    }
    
    public void resetMapImage()
    {
            if(mapImage != null)
                    mapImage.flush();
            mapImage = null;
    }
    
    
    public Image captureBoard()
    {
        // Renders the whole component at its current size. CAPTURE_IMAGE makes paintComponent skip
        // the string-end lines.
        Dimension dim = getSize();
        Image img = createImage(dim.width, dim.height);
        Graphics g = img.getGraphics();
        g.setClip(0, 0, dim.width, dim.height);

        try
        {
            captureBoardType = CAPTURE_IMAGE;
            paintAll(g);
            captureBoardType = NO_CAPTURE;
        }
        finally
        {
            g.dispose();
        }

        return img;
    }
    public boolean isCapturingBoard()
    {
        return (captureBoardType != NO_CAPTURE);
    }
    
    public short getCaptureType()
    {
        return captureBoardType;
    }
    
    public void setCaptureType(short type)
    {
        this.captureBoardType = type;
    }

    protected final void drawMap(Graphics g)
    {
    	// Pushes the label and colour settings into the map, fills the board area with the board
    	// colour, then draws the full map.
    	Point pt = calcBoardSize();
    	Rectangle bndRect = new Rectangle(0,0,pt.x,pt.y);
		map.setDrawLabels(getShowMapLabels());
		map.setLineColor(getMapLineColor());
		map.setTextColor(getMapTextColor());
        g.setColor(getBoardColor());
        g.fillRect(0,0,pt.x,pt.y);
        System.out.println("mapImage size: x = " + pt.x + " y = " + pt.y);
        map.draw(g,bndRect,this);
        bndRect = null;
    }
    
    protected java.util.Map createTerrainBuckets(List pieces)
    {
    	// Groups pieces by board location, each bucket ordered from highest to lowest depth. For a
    	// bucket [5,3], adding 4 stops at index 1, giving [5,4,3]. Adding 3 finds no smaller depth
    	// and is appended, giving [5,4,3,3], so equal depths keep their arrival order.
    	java.util.Map buckets = new HashMap();
        for (Iterator iter = pieces.iterator(); iter.hasNext();)
        {
            TerrainPiece tp = (TerrainPiece)iter.next();
            List bucket = (List)buckets.get(tp.getAttributes().getBoardLocation());
            if (bucket == null)
            {
                bucket = new ArrayList();
                buckets.put(tp.getAttributes().getBoardLocation(),bucket);
            }
            int i = 0;
            for (i = 0; i < bucket.size(); i++)
            {
                TerrainPiece t = (TerrainPiece)bucket.get(i);
                if (tp.getAttributes().getDepth() > t.getAttributes().getDepth())
                    break;
            }
            if (i >= bucket.size())
                bucket.add(tp);
            else
                bucket.add(i,tp);
        }
        return buckets;
    }

    protected final void drawTerrain(Graphics g)
    {
        // Sorts the shared terrainPieces list itself by ascending depth, so deeper values are
        // drawn later and end up on top. Pairs that are not TerrainPiece compare as equal.
        SortUtil.bubbleSort(terrainPieces,new SortUtil.Compare()
        {
            public int compare(Object first, Object second)
            {
                if (first instanceof TerrainPiece && second instanceof TerrainPiece)
                    return (new Integer(((TerrainPiece)first).getAttributes().getDepth())).compareTo(new Integer(((TerrainPiece)second).getAttributes().getDepth()));
                return 0;
            }
        });
        
        for (int i = 0; i < terrainPieces.size(); i++)
        {
            TerrainPiece tp = (TerrainPiece)terrainPieces.get(i);
            tp.draw(g,getMap());
        }
    }
    
    
    public Image getCurrentMapImage()
    {
        // Built lazily. A freshly built image already includes the map and terrain, so the dirty
        // flag is cleared without a second draw.
        if (mapImage == null)
        {
        	mapImage = createMapImage();
            dirtyMap = false;
        }
        if (dirtyMap)
        {
			System.out.println("getCurrentMapImage: updateImage");
            updateImage(mapImage);
            dirtyMap = false;
        }
        return mapImage;
    }
    
    protected void updateImage(Image img)
    {
        // The clip is limited to the board's pixel size. The map goes first, because drawMap fills
        // the background, and terrain is drawn over it.
        Point pt = calcBoardSize();
        Graphics g = img.getGraphics();
        try {
            g.setClip(0, 0, pt.x,pt.y);
            drawMap(g);
            drawTerrain(g);
            
        }
        finally
        {
            g.dispose();
        }
        g = null;
    }
    /**
     * Counter for the snapshot file names, shared by every board instance.
     */
    static int pictNum = 1;
    /**
     * Copies the image into a BufferedImage compatible with its device, then writes it as a
     * numbered JPEG at quality 1.0. File and I/O errors are printed, not thrown.
     */
    protected void snapImage(Image img)
    {
		BufferedOutputStream buf;
		try {
		    buf = new BufferedOutputStream(new FileOutputStream("C:/snap"+pictNum+".jpg"));
		    pictNum++;                
		    Graphics2D g2d = (Graphics2D)img.getGraphics();
		    BufferedImage bufImage = g2d.getDeviceConfiguration()
		        .createCompatibleImage(
		        img.getWidth(GUB.getGUB().getUI()),img.getHeight(GUB.getGUB().getUI()));
		    g2d.dispose();
		    
		    Graphics g = bufImage.getGraphics();
		    g.drawImage(img,0,0,GUB.getGUB().getUI());
		    g.dispose();
		    JPEGEncoder encoder = new JPEGEncoder(bufImage);					
		    encoder.writeFile(buf,1.0);
		} catch (FileNotFoundException fnf) {
		    fnf.printStackTrace();
		} catch (IOException ioe) {
		    ioe.printStackTrace();
		}
    }
    public Image createMapImage()
    {
        Point pt = calcBoardSize();
		System.out.println("createMapImage: x = " + pt.x + " y = " + pt.y);
        // Sized to the board's pixels, not to the component's current size.
        Image img = createImage(pt.x,pt.y);
        updateImage(img);
        return img;
    }
    public Image createPrintImage(Graphics2D g2d)
    {
                Point pt = calcBoardSize();
                // Built from the printer graphics' device configuration, so the image matches the
                // target device.
                Image img = g2d.getDeviceConfiguration().createCompatibleImage(pt.x,pt.y);
                Graphics g = img.getGraphics();
                
                try {
                    g.setClip(0, 0, pt.x, pt.y);
                    drawMap(g);
                    drawTerrain(g);
                } finally {
                    g.dispose();
                }
                g = null;
                return img;
    }

    public void paint(Graphics g)
    {
        // Applies the UI's double-buffer setting that matches the current drawing mode before
        // painting; this is skipped after cleanUp.
        if (! cleanedUp)
	        if(GUB.getGUB().getUI().getBoardAsImage())
	            setDoubleBuffered(GUB.getGUB().getUI().getDoubleBufferImages());
	        else
	            setDoubleBuffered(GUB.getGUB().getUI().getDoubleBuffer());
        super.paint(g);
        
    }
    
    public void print(Graphics g)
    {
        if(GUB.getGUB().getUI().getBoardAsImage())
            setDoubleBuffered(GUB.getGUB().getUI().getDoubleBufferImages());
        else
            setDoubleBuffered(GUB.getGUB().getUI().getDoubleBuffer());
        super.print(g);
    }
   
    /**
     * super.printComponent calls paintComponent, which returns early under CAPTURE_PRINT, so the
     * map is drawn here instead. In image mode, the print image is built on the first page and
     * reused by later pages.
     */
    public void printComponent(Graphics g)
    {
        super.printComponent(g);
        if(GUB.getGUB().getUI().getBoardAsImage())
        {
            if (printMapImage == null)
            {
            	printMapImage = createPrintImage((Graphics2D)g);
            }

            calcBoardSize();
            g.drawImage(printMapImage,0,0,this);
        }
        else
        {
	        map.setDrawLabels(getShowMapLabels());
	        map.setLineColor(getMapLineColor());
	        map.setTextColor(getMapTextColor());
	        Point pt = calcBoardSize();
	        Rectangle bndRect = new Rectangle(0,0,pt.x,pt.y);
	        g.setColor(getBoardColor());
	        g.fillRect(0,0,bndRect.width,bndRect.height);
	        map.draw(g,bndRect,this);
        }
    }

    /**
     * The inherited background is painted before any early return.
     */
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (cleanedUp)
        {
            System.out.println("paintComponent: cleanedUp");
            return;
        }
        // Printing draws its map in printComponent, so painting stops here.
        if (getCaptureType() == CAPTURE_PRINT)
            return;
        if (getCaptureType() != CAPTURE_SVG && getCaptureType() != CAPTURE_PRINT)
        {
            // Image mode draws the cached map. Direct mode discards any cache and redraws only the
            // clip area that falls within the board.
            if (GUB.getGUB().getUI().getBoardAsImage())
                g.drawImage(getCurrentMapImage(),0,0,this);
            else
            {
                resetMapImage();
                Rectangle clipRect = g.getClipBounds();
                map.setDrawLabels(getShowMapLabels());
                map.setLineColor(getMapLineColor());
                map.setTextColor(getMapTextColor());
                Point pt = calcBoardSize();
                Rectangle bndRect = new Rectangle(0,0,pt.x,pt.y);
                getBounds();
                // Intersecting with the board bounds keeps the fill and map drawing inside the
                // board when the clip extends beyond it.
                clipRect = clipRect.intersection(bndRect);
                g.setColor(getBoardColor());
                g.fillRect(clipRect.x,clipRect.y,clipRect.width,clipRect.height);
                getBoardSize();
                map.draw(g,clipRect,this);
            }
        }
        else
        {
            // Reached for CAPTURE_SVG: the full map is drawn directly, without the cache.
            map.setDrawLabels(getShowMapLabels());
            map.setLineColor(getMapLineColor());
            map.setTextColor(getMapTextColor());
            Point pt = calcBoardSize();
            Rectangle bndRect = new Rectangle(0,0,pt.x,pt.y);
            g.setColor(getBoardColor());
            g.fillRect(0,0,bndRect.width,bndRect.height);
            map.draw(g,bndRect,this);
        }
        
        if(getSelectionRect() != null)
        {
            Rectangle selectionRect = getSelectionRect();
            // The outline uses white on a black board and black otherwise, so it stays visible.
            if(Color.black.equals(getBoardColor()))
                g.setColor(Color.white);
            else
                g.setColor(Color.black);
            g.drawRect(selectionRect.x,selectionRect.y,selectionRect.width,selectionRect.height);
        }
        
        for (int i = 0; i < onBoardPieces.size(); i++)
        {
            GamePiece gp = (GamePiece)onBoardPieces.get(i);
            // Each piece is rendered into the board's graphics at its own component position.
            gp.renderComponent(g,gp.getX(),gp.getY());
        }
        
        // movement paths are drawn with a stroke a third of the cell size wide
        Graphics2D g2 = (Graphics2D)g;
        StringStroke stroke = new StringStroke();
        // The previous stroke is restored after the paths, so later drawing is unaffected.
        Stroke savedStroke = g2.getStroke();
        float lineWidth = (float)getCellSize()/(float)3;
        stroke.setLineWidth(lineWidth);
        g2.setStroke(stroke);
        g2.setColor(getMapLineColor());
        stroke = null;
        for (int i = 0; i < onBoardPieces.size(); i++)
        {
            GamePiece gp = (GamePiece)onBoardPieces.get(i);
            gp.renderMovementPath(g);
        }
        g2.setStroke(savedStroke);

        // String lines are left out of image and print captures. XOR mode with green lets a line
        // drawn twice erase itself.
        if(getStringEndPairs().size() != 0 && !isCapturingBoard())
        {
            try
            {
                Stroke old = g2.getStroke();
                for(int i = 0; i < vecStringEnds.size(); i++)
                {
        		    StringEndPair sep = (StringEndPair)vecStringEnds.get(i);
        		    if(!sep.isPainting())
        		    {
        		        if(sep.isXOR())
        		            g2.setXORMode(Color.green);
        		        int[] c = sep.getLine();
      		            g2.setColor(sep.getStringColor());
        		        UIUtil.drawWideLine(g,c[0],c[1],c[2],c[3],sep.getStringWidth());
        		    }
                }
                g2.setStroke(old);
                g2.setPaintMode();
            }catch(Throwable t)
	        {
	        }
        }
    }
    /**
     * Minimum and maximum both equal the preferred size, so layouts keep the board at its exact
     * pixel size.
     */
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }

    public Dimension getPreferredSize()
    {
        // Computed from the map on each call, so it follows cell-size and board-size changes.
        Point pt = calcBoardSize();
        return new Dimension(pt.x,pt.y);
    }
    /**
     * getLineWidth reports the value last given to setLineWidth, starting at 3; the width passed
     * to the BasicStroke constructor is 3, with butt caps and round joins.
     */
    private class StringStroke extends BasicStroke implements Serializable
    {
        float w = 3f;
        public StringStroke()
        {
            super(3f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND);
        }
        public void setLineWidth(float width)
        {
            this.w = width;
        }
        public float getLineWidth()
        {
            return w;
        }
    }

    
}
