/*
 * Draws and measures a grid of flat-topped hexagons whose vertex 0 points right, so columns sit
 * 1.5 cell sizes apart and every other column is pushed down half a row. Vertex and edge-midpoint
 * offsets are derived from cellSize and cached in transient fields; any method reading them first
 * calls possiblyRecalculatePoints, which rebuilds the cache when cellSize or oddTop differ from
 * the snapshot taken at the last rebuild. getCellPosition turns a grid location into a pixel
 * centre, and getLocation reverses it by testing candidate cells chosen by
 * minCol/maxCol/minRow/maxRow. The drawing methods outline, fill, mark and label single cells, and
 * drawCellGroup walks a group's border, drawing one edge at a time through the private drawCell
 * with a side bitmask.
 */
package pd.pfranz.map.hex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.text.NumberFormat;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.BoardLocationGroup;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.HexMapUtil;

public class HexMap extends Map {
	// Constants
	private static final String	DEFAULT_FONT			= "Monospaced";
	/**
	 * Five-decimal PI leaves each angle a little short of an exact multiple of 60 degrees, but
	 * round() absorbs it: for size 100 the vertices still come out (100,0), (50,87), (-50,87),
	 * (-100,0), (-50,-87), (50,-87).
	 */
	private static final double	PI			= 3.14159;
	/**
	 * Sixty degrees, the angle between neighbouring hex vertices.
	 */
	private static final double	DEGREE_INC	= PI / 3.0;

	// Calculated values
	private transient Map		calculatedMap	= null;
	/**
	 * Vertex offsets from a cell centre, clockwise on screen since y grows downward; index 6
	 * repeats index 0 so loops over seven points close the outline.
	 */
	private transient Point[]	hexPoints		= new Point[7];
	/**
	 * Entry i is the midpoint of the edge from vertex i-1 to vertex i (entry 0 uses vertex 5), and
	 * entry 6 repeats entry 0.
	 */
	private transient Point[]   hexMidPoints = new Point[7];
	/**
	 * Downward shift applied to alternate columns: half a row, which is hexPoints[1].y (87 for
	 * size 100).
	 */
	private transient Point		topOffset		= null;
	/**
	 * Pixel step between neighbouring column centres (1.5 × size) and row centres (twice the
	 * vertex height); for size 100 that is (150, 174).
	 */
	private transient Point		hexOffset		= null;
	private transient Point		drawOffset		= null;
	private transient Point		hexBoundingRectangle	= null;

  public HexMap() {
    super();
  }
  
  public HexMap(int size) {
    super(size);
  }

	protected void possiblyRecalculatePoints() {
		if (pointsNeedRecalculating())
			recalculatePoints();
	}
	/**
	 * calculatedMap is the copy made at the end of the last rebuild; null means the cache has
	 * never been filled, and only a change in cellSize or oddTop triggers a rebuild.
	 */
	protected boolean pointsNeedRecalculating() {
		if (calculatedMap == null)
			return true;
		return cellSize != calculatedMap.getCellSize()
				|| oddTop != calculatedMap.getOddTop();
	}

  /**
   * Builds the same vertex table as recalculatePoints for any size, without touching the cached
   * fields.
   */
  @Override
  public Point[] getCellPoints(double size) {
    double degree = 0;
    Point[] points = new Point[7];
    for (int i = 0; i < 6; i++) {
      points[i] = new Point();
      points[i].x = round(size * Math.cos(degree));
      points[i].y = round(size * Math.sin(degree));
      degree += DEGREE_INC;
    }
    points[6] = new Point(points[0]);
    return points;
  }
  
	/**
	 * Must finish by storing the clone, because pointsNeedRecalculating compares against it;
	 * otherwise every call would rebuild the tables.
	 */
	protected void recalculatePoints() {
		double degree = 0;

		for (int i = 0; i < 6; i++) {
			hexPoints[i] = new Point();
			hexPoints[i].x = round(cellSize * Math.cos(degree));
			hexPoints[i].y = round(cellSize * Math.sin(degree));
			degree += DEGREE_INC;
    }
    hexPoints[6] = new Point(hexPoints[0]);
    
		topOffset = new Point();
		topOffset.x = 0;
		topOffset.y = round(hexPoints[1].y);

		hexOffset = new Point();
		hexOffset.x = round(hexPoints[0].x * 1.5);
		hexOffset.y = round(hexPoints[1].y * 2.0);

    // A hex does not actually draw in a bounded rectangle, so this will probably go away.
		hexBoundingRectangle = new Point();
		hexBoundingRectangle.x = hexPoints[0].x - hexPoints[3].x;
		hexBoundingRectangle.y = hexPoints[1].y - hexPoints[4].y;

		// Three cell sizes wide and one row high: for size 100, (200 + 100, 174) = (300, 174).
		drawOffset = new Point();
    drawOffset.x = cellSize * 2 + hexPoints[1].x * 2;
    drawOffset.y = hexPoints[1].y * 2;

    for(int i=0;i<6;i++) {
      Point prevPt;
      if (i == 0) {
        prevPt = hexPoints[5];
      } else {
        prevPt = hexPoints[i-1];
      }
      hexMidPoints[i] = new Point();
      // round() splits odd differences away from zero: for size 100 the edge from (50,-87) to
      // (100,0) gives y = -87 + round(43.5) = -43, x = 75.
      hexMidPoints[i].x = prevPt.x + round((hexPoints[i].x - prevPt.x) / 2.0);
      hexMidPoints[i].y = prevPt.y + round((hexPoints[i].y - prevPt.y) / 2.0);
    }
    hexMidPoints[6] = new Point(hexMidPoints[0]);
		calculatedMap = this.cloneMap();
	}

  public Map cloneMap() {
    Map map = new HexMap();
    copyDataInto(map);
    return map;
  }
  
  public int range(BoardLocation from, BoardLocation to) {
    return HexMapUtil.range(from,to,this.oddTop); 
  }
  
	/**
	 * Lowest column that could hold pt.x, measured from column 0's lower-left vertex; for size
	 * 100, col0x = 100 - 50 = 50, so pt.x = 250 gives (250 - 50) / 150 = 1.
	 */
	protected int minCol(Point pt) {
		possiblyRecalculatePoints();

		Point startingPt = new Point();
		getUpperLeftHexPosition(startingPt);
		int col0x = startingPt.x + hexPoints[2].x;
		int minCol = (pt.x - col0x) / hexOffset.x;
		// Integer division truncates toward zero, so points slightly left of col0x also land on
		// cornerLocation.x, and larger negatives are clamped here.
		if (minCol < 0) return cornerLocation.x;
		return cornerLocation.x + minCol;
	}
	protected int maxCol(Point pt) {
		possiblyRecalculatePoints();

		Point startingPt = new Point();
		getUpperLeftHexPosition(startingPt);
		int col0x = startingPt.x + hexPoints[3].x;
		// Measured from column 0's left vertex (x = 0 for size 100), so pt.x = 250 also gives 1,
		// and the candidate range is a single column there.
		int maxCol = (pt.x - col0x) / hexOffset.x;
		// TODO - no idea why this should be what it is.
		if (maxCol >= mapSize.x)
			return mapSize.x;
		return cornerLocation.x + maxCol;
	}

	protected int minRow(Point pt) {
		possiblyRecalculatePoints();

		Point startingPt = new Point();
		getUpperLeftHexPosition(startingPt);
		// hexPoints[5].y and topOffset.y cancel, so row0y equals startingPt.y (100 for size 100);
		// pt.y = 150 gives row 0.
		int row0y = startingPt.y + hexPoints[5].y + topOffset.y;
		int minRow = (pt.y - row0y) / hexOffset.y;
		if (minRow < 0) return cornerLocation.y;
		return cornerLocation.y + minRow;
	}
	protected int maxRow(Point pt) {
		possiblyRecalculatePoints();

		Point startingPt = new Point();
		getUpperLeftHexPosition(startingPt);
		// Without the half-row term row0y is 13 for size 100, so the upper bound reaches one row
		// further for shifted columns.
		int row0y = startingPt.y + hexPoints[5].y;
		int maxRow = (pt.y - row0y) / hexOffset.y;
		// TODO - no idea why this should be what it is.
		if (maxRow >= mapSize.y)
			return mapSize.y;
		return cornerLocation.y + maxRow;
	}

	/**
	 * Returns the first candidate whose hexagon contains pt, or null when none does, for example a
	 * point outside every cell in range.
	 */
	public BoardLocation getLocation(Point pt) {
    BoardLocation hl=new BoardLocation();
    
    possiblyRecalculatePoints();
    Point center=new Point();
		Point startingPt = new Point();
		BoardLocation mapSize=getMapSize();

		getUpperLeftHexPosition(startingPt);

    int[]x=new int[7];
    int[]y=new int[7];
    
		// The bounds are recomputed on each pass of the loop condition; they depend only on pt and
		// cached geometry, so they stay fixed within one call.
		for (hl.y=minRow(pt);hl.y<=maxRow(pt);hl.y++)
			for (hl.x=minCol(pt);hl.x<=maxCol(pt);hl.x++) {
				center=getCellPosition(hl);

        for (short i = 0; i < 7; i++) {
          x[i] = center.x + hexPoints[i].x;
          y[i] = center.y + hexPoints[i].y;
        }
        // Seven points with the last repeating the first; Polygon treats the closing duplicate as
        // a zero-length edge.
        Polygon poly = new Polygon(x, y, 7);
        if (poly.contains(pt.x, pt.y)) {
          return hl;
        }
			}

    return null;
	}
  
	public Point getCenterOfBoardLocation(BoardLocation loc) {
		return getCellPosition(loc);
	}

	/**
	 * Centres an image of getImageSize() on the cell: for cellSize 100 the image is 150 × 150 and
	 * its corner sits 75 pixels up and left of the centre.
	 */
	public Point getImagePosition(BoardLocation loc) {
		Point center = getCellPosition(loc);
		Point offset=getImageSize();
		center.x -= offset.x / 2;
		center.y -= offset.y / 2;
		return center;
	}
	public Point getImageSize() {
		Point size = new Point();
		size.x = this.cellSize*3/2;
		size.y = this.cellSize*3/2;
		return size;
	}
  
  public int getMaxTextWidth() {
    return this.getCellSize()*3/2;
  }


  /**
   * Column offset times hexOffset plus the upper-left start; for size 100, corner (0,0) and oddTop
   * true, (2,1) maps to (400, 274 + 87 = 361) and (1,1) to (250, 274).
   */
  public Point getCellPosition(BoardLocation loc) {
		Point center = new Point();
		Point startingPt = new Point();
		// getUpperLeftHexPosition reads only cellSize, so calling it before the cache refresh is
		// harmless.
		getUpperLeftHexPosition(startingPt);
		possiblyRecalculatePoints();

		center.x = (loc.x - cornerLocation.x) * hexOffset.x + startingPt.x;
		center.y = (loc.y - cornerLocation.y) * hexOffset.y + startingPt.y;

		// A column is shifted down half a row when oddTop equals "column is even".
		if (oddTop == (loc.x % 2 == 0)) {
			center.x += topOffset.x;
			center.y += topOffset.y;
		}

		return center;
	}
	public void getUpperLeftHexPosition(Point startingPt) {
		startingPt.x = cellSize;
		startingPt.y = cellSize;
	}

  /**
   * Without a projection, the extent is the right vertex and bottom of the cell at getMapSize(),
   * plus one pixel so the last coordinate is included.
   */
  public Point getBoardSize() {
    BoardLocation size = getMapSize();
    if (projection == null) {
      Point pt = getCellPosition(size);

      int maxX = 0;
      int maxY = 0;
      maxX = pt.x + hexPoints[0].x;
      maxY = pt.y + hexPoints[1].y;
      if (size.x > 1) {
        // For positive size.x this holds exactly when column size.x - 1 is the shifted one, so an
        // extra half row is added to cover its lower edge.
        if (oddTop == (size.x % 2 == 1)) {
          maxX += topOffset.x;
          maxY += topOffset.y;
        }
      }
      return new Point(maxX + 1, maxY + 1);
    }
    // With a projection, the right-vertex/bottom point of four corner cells is passed through
    // projection.convert and the largest x and y are kept.
    Point topLeftCorner = getCellPosition(new BoardLocation(0,0));
    Point topRightCorner  = getCellPosition(new BoardLocation(0,size.y));
    Point bottomLeftCorner = getCellPosition(new BoardLocation(size.x, 0));
    Point bottomRightCorner = getCellPosition(size);
    int maxX = 0;
    int maxY = 0;

    Point tlPt = projection.convert(topLeftCorner.x + hexPoints[0].x, topLeftCorner.y + hexPoints[1].y, 0);
    Point trPt = projection.convert(topRightCorner.x + hexPoints[0].x, topRightCorner.y + hexPoints[1].y, 0);
    Point blPt = projection.convert(bottomLeftCorner.x + hexPoints[0].x, bottomLeftCorner.y + hexPoints[1].y, 0);
    Point brPt = projection.convert(bottomRightCorner.x + hexPoints[0].x, bottomRightCorner.y + hexPoints[1].y, 0);
    maxX = tlPt.x;
    maxY = tlPt.y;
    maxX = Math.max(maxX, trPt.x);
    maxY = Math.max(maxY, trPt.y);
    maxX = Math.max(maxX, blPt.x);
    maxY = Math.max(maxY, blPt.y);
    maxX = Math.max(maxX, brPt.x);
    maxY = Math.max(maxY, brPt.y);

    if (size.x > 1) {
      if (oddTop == (size.x % 2 == 1)) {
        maxX += topOffset.x;
        maxY += topOffset.y;
      }
    }
    return new Point(maxX + 1, maxY + 1);
  }
  
  /**
   * Rounds half away from zero: 43.5 gives 44 and -43.5 gives -44, so shapes stay symmetric about
   * the centre.
   */
  public int round(double max) {
    if (max >= 0) {
      return (int)(max + 0.5);
    }
    return (int)(max - 0.5);
  }


	/**
	 * Draws vertex 1 to 4, 4 to 2 and 2 to 5: two diagonals joined by a vertical chord, since
	 * vertices 2 and 4 share the same x. Leaves the Graphics colour set to line.
	 */
	public void markCell(Graphics gr, BoardLocation loc) {
		Point center = new Point();
		Point size = new Point();

		possiblyRecalculatePoints();
		center = getCellPosition(loc);

		int fromX = center.x + hexPoints[1].x;
		int fromY = center.y + hexPoints[1].y;
		int toX = center.x + hexPoints[4].x;
		int toY = center.y + hexPoints[4].y;

		gr.setColor(line);
		drawLine(gr, fromX, fromY, toX, toY);
		fromX = toX;
		fromY = toY;
		toX = center.x + hexPoints[2].x;
		toY = center.y + hexPoints[2].y;
		drawLine(gr, fromX, fromY, toX, toY);
		fromX = toX;
		fromY = toY;
		toX = center.x + hexPoints[5].x;
		toY = center.y + hexPoints[5].y;
		drawLine(gr, fromX, fromY, toX, toY);
	}

  
  /**
   * Border width defaults to 3 pixels unless a map overlay supplies its own thickness.
   */
  public void drawCell(Graphics gr, BoardLocation loc, short sides) {
    int lineWidth = 3;
    
    if (this.getMapOverlay() != null) {
      lineWidth = getMapOverlay().getBorderThickness();
    }
    
    this.drawCell(gr, loc, sides, lineWidth);
  }
  
	/**
	 * sides is a bitmask: bits 0-5 draw outline edges 0→1 through 5→0, and bits 6-11 draw spokes
	 * from the centre to the midpoints of those same edges. A zero mask draws nothing.
	 */
	private void drawCell(Graphics gr, BoardLocation loc, short sides, int lineWidth) {
    // Create a hex map of the cell. Loop through and make sure that all passed in edges have a color.
    short whichSide = 1;
    
    if (sides == (short) 0) {
      return;
    }
 
		possiblyRecalculatePoints();
		Point center = getCellPosition(loc);
		Color current = gr.getColor();
		gr.setColor(line);

		int fromX = 0;
		int fromY = 0;
		int toX = 0;
		int toY = 0;

		// whichSide advances only for i > 0, so the first loop consumes bits 1 to 32 and leaves
		// whichSide at 64 for the spoke loop.
		for (int i = 0; i < hexPoints.length; i++) {
			toX = center.x + hexPoints[i].x;
      toY = center.y + hexPoints[i].y;
      if (i > 0) {
        if ((whichSide & sides) != 0) {
          UIUtil.drawWideLine(gr, fromX, fromY, toX, toY, lineWidth);
        }

        whichSide <<= 1;
      }

      fromX = toX;
      fromY = toY;
		}

    // Spokes are two pixels wider than the outline and use the cell overlay's symbol colour when
    // one is set, otherwise line.
    int internalLineWidth = lineWidth + 2;
    if (this.getMapOverlay() != null) {
      MapOverlay.CellOverlay cellOverlay = this.getMapOverlay().findCellOverlay(loc);
      if (cellOverlay != null && cellOverlay.getSymbolColor() != null) {
        gr.setColor(cellOverlay.getSymbolColor());
      }
    }
    // Index 0 only supplies nothing; entries 1-6 map to bits 64 to 2048, so entry 6 (equal to
    // entry 0) serves edge 5→0.
    for(int i=0;i<hexMidPoints.length;i++) {
      
      toX = center.x + hexMidPoints[i].x;
      toY = center.y + hexMidPoints[i].y;

      if (i > 0) {
        if ((whichSide & sides) != 0) {
          UIUtil.drawWideLine(gr, center.x, center.y, toX, toY, internalLineWidth);
        }
        whichSide <<= 1;
      }
      
    }
		gr.setColor(current);
	}

  /**
   * Traces the outer border of a set of cells, starting from the cell with the smallest y and then
   * the smallest x.
   */
  public void drawCellGroup(Graphics gr, BoardLocation group[], Color color, int lineWidth) {
    BoardLocation topLeftHex = null;
    for (int i = 0; i < group.length; i++) {
      if (topLeftHex == null) {
        topLeftHex = group[i];
      } else if (group[i].y < topLeftHex.y) {
        topLeftHex = group[i];
      } else if (group[i].y == topLeftHex.y && group[i].x < topLeftHex.x) {
        topLeftHex = group[i];
      }
    }
    // Set up the variables that track the currently active hex cell and the direction we are going in
    BoardLocation currentHex = topLeftHex;
    boolean finished = false;
    // Facing f is the direction passed to HexMapUtil.moveOne; the edge drawn for it is (f + 4) %
    // 6, so facing 0 draws edge 4, between vertices 4 and 5, which is the top edge.
    int currentFacing = 0;

    // Loop until we have drawn the outline around all the provinces
    while (!finished) {
      boolean drawnNextLine = false;

      // Loop until we have drawn the next line.
      while (!drawnNextLine) {
        // Check to see if the cell adjacent in the direction we are facing is part of the current territory
        BoardLocation adjacentHex = HexMapUtil.moveOne(currentHex, currentFacing);
        boolean inGroup = false;
        for (int i = 0; i < group.length; i++) {
          if (group[i].x == adjacentHex.x && group[i].y == adjacentHex.y) {
            inGroup = true;
            // Stepping into a group member turns the facing by four steps before continuing the
            // walk from that cell.
            currentFacing = (currentFacing + 4) % 6;
            currentHex = adjacentHex;
          }
        }
        if (!inGroup) {
          // Draw the current side of the hex
          short sides = (short) (1 << ((currentFacing + 4) % 6));
          drawCell(gr, currentHex, sides, lineWidth);
          currentFacing = (currentFacing + 1) % 6;
          drawnNextLine = true;
        }
      }
      // Check to see if we are finished.
      if (currentFacing == 0 && currentHex.x == topLeftHex.x && currentHex.y == topLeftHex.y) {
        finished = true;
      }
    }
  }
  
  /**
   * Fills the hexagon in the given colour, then restores the previous Graphics colour.
   */
  public void fillCell(Graphics gr, BoardLocation loc, Color color) {
		Point center = new Point();

		possiblyRecalculatePoints();
		center = getCellPosition(loc);
		int[] x = new int[hexPoints.length];
		int[] y = new int[hexPoints.length];
		for (int i = 0; i < hexPoints.length; i++) {
			x[i] = center.x + hexPoints[i].x;
			y[i] = center.y + hexPoints[i].y;
    }

    Color current = gr.getColor();
    gr.setColor(color);
		gr.fillPolygon(x, y, hexPoints.length);
		gr.setColor(current);
	}

  /**
   * Spans left to right vertex and top to bottom vertex: for size 100 a 200 × 174 rectangle around
   * the centre.
   */
  public Rectangle getBoundedRect(BoardLocation loc) {
		possiblyRecalculatePoints();

		Point center = getCellPosition(loc);
		int maxX = center.x + hexPoints[0].x;
    int minX = center.x + hexPoints[3].x;
		int maxY = center.y + hexPoints[1].y;
    int minY = center.y + hexPoints[4].y;
    return new Rectangle(minX, minY, maxX - minX, maxY - minY);
  }
  
  /**
   * Outlines all six edges in the given colour through drawLine, then restores the previous
   * colour.
   */
  public void drawCell(Graphics gr, BoardLocation loc, Color color) {
		possiblyRecalculatePoints();
		Point center = getCellPosition(loc);
		Color current = gr.getColor();
    gr.setColor(color);
		

		int fromX = 0;
		int fromY = 0;
		int toX = 0;
		int toY = 0;

		for (int i = 0; i < hexPoints.length; i++) {
			toX = center.x + hexPoints[i].x;
			toY = center.y + hexPoints[i].y;
			if (i > 0)
				drawLine(gr, fromX, fromY, toX, toY);
			fromX = toX;
			fromY = toY;
		}
		gr.setColor(current);
  }
  
	/**
	 * Draws the overlay first when enabled, then labels and grid lines for every cell whose column
	 * and row fall inside rect. The font it sets is left in place afterwards.
	 */
	public void draw(Graphics gr, Rectangle rect, ImageObserver imageObs) {
		Point center = new Point();
		Point startingPt = new Point();
    int textSize = getTextSize();
		BoardLocation mapSize = getMapSize();
		
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMinimumIntegerDigits(2);

		possiblyRecalculatePoints();
		getUpperLeftHexPosition(startingPt);
		gr.getFont();
		gr.setFont(new Font(DEFAULT_FONT, Font.PLAIN, textSize));

		int fromX = 0;
		int fromY = 0;
		int toX = 0;
		int toY = 0;
    if (isOverlayEnabled()) {
      this.drawOverlay(gr, rect, imageObs);
    }
		gr.setColor(line);

    BoardLocation topLeft = new BoardLocation();
    // Column and row bounds come from the rectangle's corners through the same estimates
    // getLocation uses.
    topLeft.x = minCol(rect.getLocation());
    topLeft.y = minRow(rect.getLocation());
    BoardLocation bottomRight = new BoardLocation();
    bottomRight.x = maxCol(new Point(rect.x + rect.width, rect.y));
    bottomRight.y = maxRow(new Point(rect.x, rect.y + rect.height));

		// Questions - what's going on here?  Wouldn't the for loops be much
		// more intuitive if they were counting the other direction?
		for (int xPos = topLeft.x; xPos <= bottomRight.x; xPos++) {
      for (int yPos = topLeft.y; yPos <= bottomRight.y; yPos++) {
				center = getCellPosition(new BoardLocation(xPos, yPos));
				
        if (getDrawLabels()) {
		      drawCellLabel(gr, new BoardLocation(xPos, yPos));
        }
        
        if (isDrawLines()) {
  				for (short i=0;i<7;i++) {
  					toX = center.x + hexPoints[i].x;
  					toY = center.y + hexPoints[i].y;

  					// Case i draws the edge from vertex i-1 to i. Bottom edges (case 2) are always
  					// drawn; top edges only on the first row. Slanted edges are drawn by columns
  					// where oddTop equals "column is odd", and by other columns only along the map
  					// border, so shared edges are drawn once.
  					switch(i) {
  						case 1:
  							if (oddTop==(xPos%2==1) || xPos==mapSize.x || yPos==mapSize.y)
  								drawLine(gr,fromX,fromY,toX,toY);
  							break;
  						case 2:
								drawLine(gr,fromX,fromY,toX,toY);
  							break;
  						case 3:
  							if (oddTop==(xPos%2==1) || xPos==cornerLocation.x || yPos==mapSize.y)
  								drawLine(gr,fromX,fromY,toX,toY);
  							break;
  						case 4:
  							if (oddTop==(xPos%2==1) || xPos==cornerLocation.x)
  								drawLine(gr,fromX,fromY,toX,toY);
  							break;

  						case 5:
  							if (yPos==cornerLocation.y)
  								drawLine(gr,fromX,fromY,toX,toY);
  							break;
  						case 6:
  							if (oddTop==(xPos%2==1) || xPos==mapSize.x)
  								drawLine(gr,fromX,fromY,toX,toY);
  							break;
  					}

  					fromX = toX;
  					fromY = toY;
  				}
        }
				center.y += hexOffset.y;
      }
  
  	 if (boardLocationGroups != null) {
  		 for (int blg_num = 0; blg_num < boardLocationGroups.size(); blg_num++) {
  			  // A group is drawn when either its minimum or its maximum corner lies inside the
  			  // visible column and row range.
  			  BoardLocationGroup group = (BoardLocationGroup) boardLocationGroups.get(blg_num);
  			  // Quick and dirty method for checking whether the bounding rect of the group sits inside the currently drawn area
  			  if (topLeft.x <= group.minCol() && topLeft.y <= group.minRow() &&
  				  bottomRight.x >= group.minCol() && bottomRight.y >= group.minRow() ||
  				  topLeft.x <= group.maxCol() && topLeft.y <= group.maxRow() &&
  				  bottomRight.x >= group.maxCol() && bottomRight.y >= group.maxRow()) {
  				    drawCellGroup(gr, group.toBoardLocationArray(), this.line, group.getBorderSize());
  			  }
  		}
  	}
		}
	}
	
	/**
	 * Does nothing unless labels are enabled; saves and restores both font and colour.
	 */
	public void drawCellLabel(Graphics gr, BoardLocation loc) {
    if (!this.getDrawLabels()) {
      return;
    }
    
    int textSize = getTextSize();

		possiblyRecalculatePoints();
		Font currentFont = gr.getFont();
		gr.setFont(new Font(DEFAULT_FONT, Font.PLAIN, textSize));
		
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMinimumIntegerDigits(2);
		
		Point center = getCellPosition(loc);

		Color saveColor=gr.getColor();

		gr.setColor(this.getTextColor());
		
		// Column then row, each padded to two digits: location (3,12) becomes "0312".
		String pos = format.format(loc.x).concat(format.format(loc.y));
		// Places the text baseline one text height below the upper-left vertex, so the label sits
		// inside the top-left of the cell.
		gr.drawString(pos,center.x+hexPoints[4].x,
                       center.y+hexPoints[4].y+textSize);
		gr.setColor(saveColor);

    gr.setFont(currentFont);
  }
  
  /**
   * Outlines three fixed groups of cells at border width 5.
   */
  private void kludgyTestOfDrawProvinces(Graphics gr) {
    // This is really klugy. To draw an arbitrary province, i just popped the provinces down on the board to see where their edges were.
    
    BoardLocation hex1 = new BoardLocation(14,1);
    BoardLocation hex2 = new BoardLocation(15,1);
    BoardLocation hex3 = new BoardLocation(15,2);
    BoardLocation province1[] = {hex1, hex2, hex3};
    this.drawCellGroup(gr, province1, Color.BLACK, 5);
    
    BoardLocation hex4 = new BoardLocation(14,11);
    BoardLocation hex5 = new BoardLocation(14,12);
    BoardLocation hex6 = new BoardLocation(15,12);
    BoardLocation hex7 = new BoardLocation(15,13);
    BoardLocation hex8 = new BoardLocation(16,13);
    BoardLocation hex9 = new BoardLocation(16,14);

    BoardLocation province2[] = {hex4, hex5, hex6, hex7, hex8, hex9};
    this.drawCellGroup(gr, province2, Color.BLACK, 5);
    
    BoardLocation hex10 = new BoardLocation(15,6);
    BoardLocation hex11 = new BoardLocation(16,5);
    BoardLocation hex12 = new BoardLocation(16,6);
    BoardLocation hex13 = new BoardLocation(19,6);
    BoardLocation province3[] = {hex10, hex11, hex12, hex13};
    this.drawCellGroup(gr, province3, Color.BLACK, 5);
  }

	/**
	 * Prints the vertex table and the upper-left start for a 100-pixel cell, then the location
	 * found at pixel (250,150) and the centres of four sample cells.
	 */
	public static void main(String args[]) {
		Point[] hexPoints = new HexMap().getCellPoints(100);
		Point offset = new Point();
		Point startingPt = new Point();

		HexMap map = new HexMap(100);

		map.getUpperLeftHexPosition(startingPt);

		System.out.println("startingPt = (" + startingPt.x + "," + startingPt.y + ")");

		System.out.println("offset = (" + offset.x + "," + offset.y + ")");
		for (int i = 0; i < hexPoints.length; i++) {
			System.out.println("Point #" + i + " : (" + hexPoints[i].x + "," + hexPoints[i].y + ")");
		}

		Point pt = new Point(250, 150);
		BoardLocation loc = map.getLocation(pt);
		System.out.println("loc = (" + loc.x + "," + loc.y + ")");

		Point out = map.getCellPosition(new BoardLocation(2, 2));
		System.out.println("in = (2,2), out = (" + out.x + "," + out.y + ")");
		out = map.getCellPosition(new BoardLocation(1, 2));
		System.out.println("in = (1,2), out = (" + out.x + "," + out.y + ")");
		out = map.getCellPosition(new BoardLocation(1, 1));
		System.out.println("in = (1,1), out = (" + out.x + "," + out.y + ")");

		out = map.getCellPosition(new BoardLocation(2, 1));
		System.out.println("in = (2,1), out = (" + out.x + "," + out.y + ")");
	}
}
