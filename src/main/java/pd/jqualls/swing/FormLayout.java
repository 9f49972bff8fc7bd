package pd.jqualls.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * FormLayout implements a custom LayoutManager2 that will display
 * components in a form with labels, text, etc. arranged in rows and columns.
 * Components are added to the container in row major order with no
 * constraints indicating component position (they're filled in to the
 * proper positions when added to the panel). If constraints are provided
 * when components are added, this is taken to indicate that a component
 * should grow to fill excess space. These constraints must always be one
 * of the following:
 * <ul>
 * <li><b>EXPAND_NONE</b> indicating that a component should remain at
 * its preferred size.</li>
 * <li><b>EXPAND_HORIZONTAL</b> indicating that the component should be
 * expanded as necessary to fill excess horizontal space up to its
 * maximum width.</li>
 * <li><b>EXPAND_VERTICAL</b> indicating that the component should be
 * expanded as necessary to fill excess vertical space up to its
 * maximum height.</li>
 * <li><b>EXPAND_BOTH</b>  indicating that the component should be
 * expanded as necessary to fill both excess horizontal and vertical
 * space up to its respective maximum width and height.
 * available.</li>
 * </ul>
 *
 * Constraints may be given either as the above constants or as their
 * string equivalents (e.g., "EXPAND_NONE" in place of EXPAND_NONE).
 * <p>
 * In addition, FormLayout allows for arbitrary alignment of rows and columns
 * by using the following methods:
 *
 * <ul>
 * <li><code>setColumnAlignment(num, alignment)</code> which sets the alignment
 * to one of: ALIGN_COL_NONE, ALIGN_COL_LEFT, ALIGN_COL_RIGHT, or 
 * ALIGN_COL_CENTER</li>
 * <li><code>setColumnStretch(num, boolean)</code> which indicates that all
 * components in the column should expand to the width of the column,
 * up to their maximum width.</li>
 * <li><code>setRowAlignment(num, alignment)</code> which sets the alignment
 * to one of: ALIGN_ROW_TOP, ALIGN_ROW_BOTTOM, or ALIGN_ROW_CENTER</li>
 * <li><code>setDefaultColumnAlignment(alignment)</code> and
 * <code>setDefaultColumnStretch(boolean)</code> which set the alignment and
 * stretch characteristics of any columns that do not have those explicitly
 * set</li>
 * <li><code>setDefaultRowAlignment(alignment)</code> which sets the alignment of
 * any row that does not have this set explicitly</li>
 * </ul>
 *
 * Finally, FormLayout allows for inserting arbitrary new line characters
 * into the form using the NewLineComponent. If a new NewLineComponent is
 * added to the container, the next components added will start a new row,
 * rather than continuing in the current row.
 *
 * For example, to place one group of components in the first row and
 * another group in the second row, you can do things like:
 *
 * <code>
 *	panel.setLayout(new FormLayout());
 *	panel.add(leftComp1);
 *	panel.add(leftComp2);
 *	panel.add(leftComp3);
 *      panel.add(new NewLineComponent());
 *	panel.add(rightComp1);
 *	panel.add(rightComp2);
 *	panel.add(rightComp3);
 * </code>
 */

public class FormLayout implements LayoutManager2 {

    /**
     * Row constants are 0 to 2 and column constants 3 to 6, so each setter can reject the other
     * group's values by checking ranges alone.
     */
    public static final int ALIGN_ROW_TOP = 0;
    public static final int ALIGN_ROW_BOTTOM = 1;
    public static final int ALIGN_ROW_CENTER = 2;

    public static final int ALIGN_COL_NONE = 3;
    public static final int ALIGN_COL_LEFT = 4;
    public static final int ALIGN_COL_RIGHT = 5;
    public static final int ALIGN_COL_CENTER = 6;

    public static final int DEFAULT_HGAP = 4;
    public static final int DEFAULT_VGAP = 4;

    /**
     * Any Integer constraint is stored as given; values other than 0, 1 and 2 expand nothing, the
     * same as EXPAND_NONE.
     */
    public static final int EXPAND_NONE = -1;
    public static final int EXPAND_HORIZONTAL = 0;
    public static final int EXPAND_VERTICAL = 1;
    public static final int EXPAND_BOTH = 2;

    // Mapping from string to Integer objects
    private static Map stringMap = new HashMap();

    // Implementation variables
    private List componentList = new ArrayList();
    /**
     * Only components added with a recognised constraint get an entry here; a missing entry means
     * no expansion.
     */
    private Map expandSetting = new HashMap();

    /**
     * Indexed [row][column] and rebuilt by divideIntoGrid whenever anything is countable. Cells
     * past a row's visible components stay null.
     */
    private Rectangle[][] positionGrid = null;
    private Component[][] componentGrid = null;

    private boolean[][] expandHGrid = null;
    private boolean[][] expandVGrid = null;

    /**
     * The parent's insets and size from the last layout; a change in either forces a full relayout
     * in layoutContainer.
     */
    private Insets insets = new Insets(0, 0, 0, 0);
    private int hGap = DEFAULT_HGAP;
    private int vGap = DEFAULT_VGAP;
    private int rowCount = 0;
    private int colCount = 0;
    private Dimension layoutSize = new Dimension(0, 0);
    private Dimension containerSize = new Dimension(0, 0);
    private boolean validLayout = false;

    private int defRowAlignment = ALIGN_ROW_TOP;
    private int defColAlignment = ALIGN_COL_NONE;
    private boolean defColStretch = false;
    private Map rowAlignment = new HashMap();
    private Map colAlignment = new HashMap();
    private Map colStretch = new HashMap();


    /**
    * Constructor ensures the static Map used to convert from strings
    * to ints is created
    */

    public FormLayout() {
	// Double-checked so that only the first constructor fills the shared map. Later instances skip
	// the lock once the map is non-empty.
	if( stringMap.isEmpty() ) {
	    synchronized( stringMap ) {
		if( stringMap.isEmpty() ) {
		    stringMap.put( "EXPAND_NONE", new Integer(EXPAND_NONE) );
		    stringMap.put( "EXPAND_HORIZONTAL", new Integer(EXPAND_HORIZONTAL) );
		    stringMap.put( "EXPAND_VERTICAL", new Integer(EXPAND_VERTICAL) );
		    stringMap.put( "EXPAND_BOTH", new Integer(EXPAND_BOTH) );
		    // Short aliases, so that panel.add("BOTH", comp) works as well as the full constant
		    // names.
		    stringMap.put( "NONE", new Integer(EXPAND_NONE) );
		    stringMap.put( "HORIZONTAL", new Integer(EXPAND_HORIZONTAL) );
		    stringMap.put( "VERTICAL", new Integer(EXPAND_VERTICAL) );
		    stringMap.put( "BOTH", new Integer(EXPAND_BOTH) );
		}
	    }
	}
    }


    /**
    * Add component with the given name, used as its expansion constraint
    *
    * @param name Name (constraint string) for the component
    * @param comp Component to add
    */

    public void addLayoutComponent( String name, Component comp ) {
	// Only swaps the argument order; both add paths share one implementation.
	addLayoutComponent( comp, name );
    }


    /**
    * Layout the container
    *
    * @param parent Container to layout
    */

    public void layoutContainer( Container parent ) {
	Insets parentInsets = parent.getInsets();
	Dimension parentSize = parent.getSize();
	
	// containerSize and layoutSize both include insets, so expandComponents can compare them
	// directly.
	if( !parentInsets.equals(insets) || !parentSize.equals(containerSize) ) {
	    insets = parentInsets;
	    containerSize = parentSize;
	    validLayout = false;
	}

	// The cached grid is reused only while nothing has invalidated it, including a
	// preferredLayoutSize call.
	if( !validLayout ) {
	    layoutComponents();
	    expandComponents();
	    validLayout = true;
	} 

	// Bounds are applied every time, even when the cached grid is reused.
	setComponents();
    }


    /**
    * Retrieve minimum layout size
    *
    * @param parent The Container to check 
    * @return The minimum layout size
    */

    public Dimension minimumLayoutSize( Container parent ) {
	// Minimum, preferred and maximum size are always the same value. Growing beyond it happens
	// only inside layoutContainer.
	return preferredLayoutSize(parent);
    }


    /**
    * Retriever preferred layout size
    *
    * @param parent Container to check
    * @return The preferred layout size
    */

    public Dimension preferredLayoutSize( Container parent ) {
	Insets parentInsets = parent.getInsets();

	if( !parentInsets.equals(insets) ) {
	    insets = parentInsets;
	}

	// Resets every cell to its preferred size, which discards any earlier expansion.
	layoutComponents();
	setLayoutSize();

	// Forces the next layoutContainer to rebuild and re-expand instead of reusing these unexpanded
	// positions.
	validLayout = false;
	// Returns a copy, so later layouts do not change the size given to the caller.
	return new Dimension( layoutSize );
    }


    /**
    * Remove component from the form
    *
    * @param comp Component to remove
    */

    public void removeLayoutComponent( Component comp ) {
	componentList.remove( comp );
	expandSetting.remove( comp );

	// The grid still holds the removed component until the next rebuild, which this flag forces.
	validLayout = false;
    }


    /**
    * Add component to the form with the given constraints
    *
    * @param comp Component to add
    * @param constraints Expansion constraints
    */

    public void addLayoutComponent( Component comp, Object constraints ) {
	Integer intConstraint = null;

	componentList.add( comp );

	// Unrecognised strings and non-Integer objects leave the component without an expansion entry,
	// but it is still added.
	if( constraints != null ) {
	    if( constraints instanceof String ) {
		intConstraint = (Integer) stringMap.get(constraints);
	    }

	    if( constraints instanceof Integer ) {
		intConstraint = (Integer) constraints;
	    }

	    if( intConstraint != null ) {
		expandSetting.put( comp, intConstraint );
	    }
	}

	validLayout = false;
    }


    /**
    * Retrieve the X axis alignment (always 0.0f)
    *
    * @param target Container to check
    */

    public float getLayoutAlignmentX( Container target ) {
	return 0.0f;
    }


    /**
    * Retrieve the Y axis alignment (always 0.0f)
    *
    * @param target Container to check
    */

    public float getLayoutAlignmentY( Container target ) {
	return 0.0f;
    }


    /**
    * Signal that layout is invalid now
    *
    * @param target Invalidate the layout
    */

    public void invalidateLayout( Container target ) {
	validLayout = false;
    }


    /**
    * Retrieve the maximum layout size (same as the preferred size)
    *
    * @param target Target container to check
    */

    public Dimension maximumLayoutSize( Container target ) {
	return preferredLayoutSize(target);
    }


    /**
    * Set the gap between columns
    * 
    * @param newHGap New horizontal gap
    */

    public void setHGap( int newHGap ) {
	// Zero or negative gaps are ignored and the current gap is kept.
	if( newHGap > 0 ) {
	    hGap = newHGap;
	    validLayout = false;
	}
    }


    /**
    * Set the gap between rows
    *
    * @param newVGap New vertical gap
    */

    public void setVGap( int newVGap ) {
	if( newVGap > 0 ) {
	    vGap = newVGap;
	    validLayout = false;
	}
    }


    /**
    * Set the alignment of a given column
    *
    * @param col Column number to set
    * @param alignment Alignment to set
    */

    public void setColumnAlignment( int col, int alignment ) {
	// Values outside the column constants, including row constants, are ignored without notice.
	if( alignment == ALIGN_COL_NONE || alignment == ALIGN_COL_LEFT ||
	    alignment == ALIGN_COL_RIGHT || alignment == ALIGN_COL_CENTER ) {
	    colAlignment.put( new Integer(col), new Integer(alignment) );
	    validLayout = false;
	}
    }


    /**
    * Set whether the given column should stretch
    *
    * @param col Column number to set 
    * @param stretch Indicates whether the column should stretch or not
    */

    public void setColumnStretch( int col, boolean stretch ) {
	// Any index is accepted; entries for columns beyond colCount are never read.
	colStretch.put( new Integer(col), stretch );
	validLayout = false;
    }


    /**
    * Set the row alignment for a given row
    *
    * @param row Row to set
    * @param alignment Alignment to set
    */

    public void setRowAlignment( int row, int alignment ) {
	if( alignment == ALIGN_ROW_TOP || alignment == ALIGN_ROW_BOTTOM ||
	    alignment == ALIGN_ROW_CENTER ) {
	    rowAlignment.put( new Integer(row), new Integer(alignment) );
	    validLayout = false;
	}
    }


    /**
    * Set the default column alignment style
    *
    * @param alignment Alignment to set
    */

    public void setDefaultColumnAlignment( int alignment ) {
	if( alignment == ALIGN_COL_NONE || alignment == ALIGN_COL_LEFT ||
	    alignment == ALIGN_COL_RIGHT || alignment == ALIGN_COL_CENTER ) {
	    defColAlignment = alignment;
	    validLayout = false;
	}
    }


    /**
    * Set the default column stretch style
    *
    * @param stretch Indicates whether column should stretch or not
    */

    public void setDefaultColumnStretch( boolean stretch ) {
	defColStretch = stretch;
	validLayout = false;
    }


    /**
    * Set the default row alignment style
    *
    * @param alignment Alignment to set
    */

    public void setDefaultRowAlignment( int alignment ) {
	if( alignment == ALIGN_ROW_TOP || alignment == ALIGN_ROW_BOTTOM ||
	    alignment == ALIGN_ROW_CENTER ) {
	    defRowAlignment = alignment;
	    validLayout = false;
	}
    }


    /**
    * Private method that actually performs component layout
    */

    private void layoutComponents() {
	// Order matters: cells need preferred sizes before rows place them, and rows set x before
	// columns read the extents. The size is measured last.
	divideIntoGrid();
	setToPreferredSize();
	setRowLayout();
	setColLayout();
	setLayoutSize();
    }


    /**
    * Private method that handles dividing the components into rows
    * and columns
    */

    private void divideIntoGrid() {

	// Start by counting the number of rows and the largest number
	// of columns in any row.

	rowCount = 0;
	colCount = 0;

	// Starting true makes the first component open row 1. A NewLineComponent directly after
	// another opens an empty row, and a trailing one opens none.
	boolean lastWasNewLine = true;
	int thisRowColCount = 0;

	Iterator iterator = componentList.iterator();

	while( iterator.hasNext() ) {

	    // If last component was a new line, start counting a new
	    // row

	    if( lastWasNewLine ) {
		rowCount++;
		thisRowColCount = 0;
		lastWasNewLine = false;
	    }

	    Component c = (Component) iterator.next();

	    if( c instanceof NewLineComponent ) {
		lastWasNewLine = true;
	    } else {
		
		// Every other component is counted as a column here,
		// whether visible or not

		if( c.isVisible() ) {
		}
		// Counted even when invisible, so colCount can exceed the number of cells actually filled.
		thisRowColCount++;

		// If current row has more columns than any previous row,
		// bump the max column count
		
		if( thisRowColCount > colCount ) {
		    colCount = thisRowColCount;
		}
	    }
	}

	// If there is anything to lay out, allocate the grids

	if( rowCount > 0 && colCount > 0 ) {
	    // Fresh arrays on every call, so rectangles and expand flags never carry over. When
	    // nothing is countable, the old arrays stay, but rowCount or colCount is 0 and no loop
	    // reads them.
	    positionGrid = new Rectangle[rowCount][colCount];
	    componentGrid = new Component[rowCount][colCount];
	    expandHGrid = new boolean[rowCount][colCount];
	    expandVGrid = new boolean[rowCount][colCount];

	    // Run through the component list again and wire components into
	    // grid.

	    iterator = componentList.iterator();

	    int x = 0, y = 0;

	    while( iterator.hasNext() ) {

		Component c = (Component) iterator.next();

		// If new line component, reset to column 0 and bump row count

		if( c instanceof NewLineComponent ) {
		    y++;
		    x = 0;
		} else {

		    // Add any visible components into the grid

		    if( c.isVisible() ) {
			// Invisible components are skipped, so later visible components in the row shift left
			// into the freed column.
			componentGrid[y][x++] = c;
		    }
		}
	    }
	}
    }


    /**
    * Private method that sets components to their preferred size
    */

    private void setToPreferredSize() {
	for( int y=0; y<rowCount; y++ ) {
	    for( int x=0; x<colCount; x++ ) {
		if( componentGrid[y][x] != null ) {
		    Dimension pSize = componentGrid[y][x].getPreferredSize();

		    if( positionGrid[y][x] == null ) {
			positionGrid[y][x] = new Rectangle( 0, 0, pSize.width, pSize.height );
		    } else {
			positionGrid[y][x].width = pSize.width;
			positionGrid[y][x].height = pSize.height;
		    }
		}
	    }
	}
    }


    /**
    * Private method that sets up the component grid so that components
    * with expansion constraints programmed can be expanded if necessary
    */

    private void setExpandGrids() {
	for( int y=0; y<rowCount; y++ ) {
	    for( int x=0; x<colCount; x++ ) {
		Integer constraint = (Integer) expandSetting.get(componentGrid[y][x]);

		if( constraint != null ) {
		    if( constraint.intValue() == EXPAND_HORIZONTAL ||
			constraint.intValue() == EXPAND_BOTH ) {
			// Only ever sets flags to true; this relies on divideIntoGrid allocating clean arrays
			// first.
			expandHGrid[y][x] = true;
		    }

		    if( constraint.intValue() == EXPAND_VERTICAL ||
			constraint.intValue() == EXPAND_BOTH ) {
			expandVGrid[y][x] = true;
		    }
		}
	    }
	}
    }


    /**
    * Private method that computes the X/Y positions of components
    * in the grid.
    */

    private void setRowLayout() {
	int lastX = insets.left;
	int lastY = insets.top;
	int maxY = insets.top;

	Rectangle r = null;

	for( int y=0; y<rowCount; y++ ) {
	    int maxHeight = 0;
	 
	    for( int x=0; x<colCount; x++ ) {
		if( positionGrid[y][x] != null ) {
		    r = positionGrid[y][x];
		    // Each cell starts one gap past the previous cell's right edge; the first cell starts
		    // at insets.left + hGap.
		    r.x = lastX + hGap;
		    r.y = lastY + vGap;
		    lastX = r.x + r.width;
		    maxHeight = Math.max( maxHeight, r.height );
		}
	    }

	    // The row bottom is the row top plus one gap plus the tallest cell. With top 0, vGap 4 and
	    // cells 20 and 30 high this gives 34, and the next row's cells start at 38. An empty row
	    // still adds one vGap.
	    maxY = Math.max( maxY, lastY + vGap + maxHeight );

	    alignRow( y, lastY, maxY );

	    lastX = insets.left;
	    lastY = maxY;
	}
    }


    /**
    * Private method used to alignment components in a row
    *
    * @param row Row to align
    * @param lastY Last Y position before we started the row
    * @param maxY Max Y position components will bottom out in
    */

    private void alignRow( int row, int lastY, int maxY ) {
	Integer rowKey = new Integer(row);
	Integer alignValue = (Integer) rowAlignment.get(rowKey);
	int alignment = defRowAlignment;

	if( alignValue != null ) {
	    alignment = alignValue;
	} else {
	    alignment = defRowAlignment;
	}

	if( alignment != ALIGN_ROW_TOP ) {
	    for( int x=0; x<colCount; x++ ) {
		if( positionGrid[row][x] != null ) {
		    switch( alignment ) {
			case ALIGN_ROW_BOTTOM:
			    positionGrid[row][x].y = maxY-positionGrid[row][x].height;
			    break;
			case ALIGN_ROW_CENTER:
			    // Centres within the band from lastY to maxY, which includes the gap above. With
			    // lastY 0, maxY 34 and height 20: 34 - 17 - 10 = 7.
			    positionGrid[row][x].y = maxY-((maxY-lastY)/2)-(positionGrid[row][x].height/2);
			    break;
			default:
			    break;
		    }
		}
	    }
	}
    }


    /**
    * Private method that aligns all columns using the current data stored
    * in the positionGrid. Any components that end up out of place are moved
    * accordingly.
    */

    private void setColLayout() {
	for( int x=0; x<colCount; x++ ) {
	    alignColumn( x );
	}
    }


    /**
    * Private method used to align an individual column
    *
    * @param col Column to align
    */

    private void alignColumn( int col ) {
	int align = defColAlignment;
	boolean stretch = defColStretch;
	int maxRightX = 0;
	int maxLeftX = 0;
	int maxWidth = 0;

	Integer colKey = new Integer(col);
	Integer alignValue = (Integer) colAlignment.get(colKey);
	Boolean stretchValue = (Boolean) colStretch.get(colKey);

	if( alignValue != null ) {
	    align = alignValue;
	}

	if( stretchValue != null ) {
	    stretch = stretchValue;
	}

	// Stretch is applied only inside this branch, so it has no effect on a column left at
	// ALIGN_COL_NONE.
	if( align != ALIGN_COL_NONE ) {

	    // Find the left and right extents of this column across
	    // all rows

	    for( int y=0; y<rowCount; y++ ) {
		if( positionGrid[y][col] != null ) {
		    if( maxRightX < positionGrid[y][col].x+positionGrid[y][col].width ) {
			maxRightX = positionGrid[y][col].x+positionGrid[y][col].width;
		    }

		    // maxLeftX is the largest left edge among the rows, so left alignment moves every cell
		    // to the rightmost starting point.
		    if( maxLeftX < positionGrid[y][col].x ) {
			maxLeftX = positionGrid[y][col].x;
		    }

		    if( maxWidth < positionGrid[y][col].width ) {
			maxWidth = positionGrid[y][col].width;
		    }

		    // Keeps room for each cell when placed at maxLeftX. Cells at x 8 with widths 50 and 90
		    // give left 8 and right 98; right alignment then puts them at 48 and 8.
		    maxRightX = Math.max( maxRightX, maxLeftX+positionGrid[y][col].width );
		}
	    }

	    // If stretch set, allow component to expand to maximum column
	    // size

	    if( stretch ) {
		// Runs before positioning so that right and centre alignment use the new widths. Each
		// width becomes the column span capped at the component's maximum width.
		stretchColumn( col, maxRightX-maxLeftX );
	    }

	    for( int y=0; y<rowCount; y++ ) {
		if( positionGrid[y][col] != null ) {
		    switch( align ) {
			case ALIGN_COL_LEFT:
			    positionGrid[y][col].x = maxLeftX;
			    break;
			case ALIGN_COL_RIGHT:
			    positionGrid[y][col].x = maxRightX-positionGrid[y][col].width;
			    break;
			case ALIGN_COL_CENTER:
			    positionGrid[y][col].x = maxRightX-((maxRightX-maxLeftX)/2)-(positionGrid[y][col].width/2);

			    break;
			default:
			    break;
		    }
		}
	    }

	    // Later cells in each row are moved to start one hGap past their left neighbour. Columns
	    // are handled left to right, so each sees positions already shifted.
	    for( int x2=col+1; x2<colCount; x2++ ) {
		for( int y=0; y<rowCount; y++ ) {
		    if( positionGrid[y][x2] != null && positionGrid[y][x2-1] != null ) {
			positionGrid[y][x2].x = positionGrid[y][x2-1].x+positionGrid[y][x2-1].width+hGap;
		    }
		}
	    }
	}
    }


    /**
    * Private method used to stretch a column
    *
    * @param col Column number to stretch
    * @param colSize The new size of the column 
    */

    private void stretchColumn( int col, int colSize ) {
	for( int y=0; y<rowCount; y++ ) {
	    if( componentGrid[y][col] != null ) {
		Dimension maxSize = componentGrid[y][col].getMaximumSize();
		positionGrid[y][col].width = Math.min( colSize, maxSize.width );
	    }
	}
    }


    /**
    * Private method that expands components in the grid if they have
    * Expansion constraints set
    */

    private void expandComponents() {
	// Runs only when the sizes differ. A negative difference reaches the expand methods but is
	// ignored there, so a smaller container never shrinks components.
	if( !layoutSize.equals(containerSize) ) {
	    // Must follow divideIntoGrid, which supplies the fresh flag arrays.
	    setExpandGrids();

	    int expandWidth = containerSize.width - layoutSize.width;
	    int expandHeight = containerSize.height - layoutSize.height;

	    // Only widths and heights change here; positions are rebuilt from them below.
	    expandHorizontal( expandWidth );
	    expandVertical( expandHeight );

	    // After expansion the components may have shifted around,
	    // set their X/Y positions accordingly

	    setRowLayout();
	    setColLayout();

	    // Re-measured so that later size comparisons use the expanded layout.
	    setLayoutSize();
	}
    }


    /**
    * Private method used to expand components horizontally
    *
    * @param expandQty Amount to expand components
    */

    private void expandHorizontal( int expandQty ) {
	if( expandQty > 0 && colCount != 0 ) {

	    // Given excess horizontal space in expandQty, figure out how much
	    // to expand each column (assuming even distribution)

	    int expandLeftover = expandQty;
	    int prevLeftover = expandLeftover;

	    while( expandLeftover > 0 ) {
		// Spare space is shared evenly and rounded up. With 10 spare pixels, 3 columns and only
		// one expandable column with room, passes give 4, 2, 2, 1 and 1, so that column gets all
		// 10.
		int expandPerComponent = (int) Math.ceil((double)expandLeftover/(double)colCount);

		if( expandPerComponent < 1 ) {
		    return;
		}

		for( int x=0; x<colCount; x++ ) {
		    int maxExpand = 0;

		    for( int y=0; y<rowCount; y++ ) {
			if( expandHGrid[y][x] == true ) {
			    if( componentGrid[y][x] != null ) {
				Dimension maxSize = componentGrid[y][x].getMaximumSize();
				int expand = Math.min(maxSize.width-positionGrid[y][x].width,expandPerComponent);
				positionGrid[y][x].width += expand;
				maxExpand = Math.max(maxExpand,expand);
			    }
			}
		    }

		    // Cells in one column grow side by side, so the column consumes the largest growth
		    // among them.
		    expandLeftover -= maxExpand;
		}

		// Stops once a pass consumes nothing, for example when every expandable cell has reached
		// its maximum width.
		if( prevLeftover == expandLeftover ) {
		    break;
		} else {
		    prevLeftover = expandLeftover;
		}
	    }
	}
    }


    /**
    * Private method used to expand components vertically
    *
    * @param expandQty Amount to expand
    */

    private void expandVertical( int expandQty ) {
	// colCount above zero implies rowCount above zero, so the division below is by a positive
	// count.
	if( expandQty > 0 && colCount != 0 ) {

	    // Like the horizontal version above, figure out the amount to expand
	    // each row and expand accordingly

	    int expandLeftover = expandQty;
	    int prevLeftover = expandLeftover;

	    while( expandLeftover > 0 ) {
		int expandPerComponent = (int) Math.ceil((double)expandLeftover/(double)rowCount);

		if( expandPerComponent < 1 ) {
		    return;
		}

		for( int y=0; y<rowCount; y++ ) {
		    int maxExpand = 0;

		    for( int x=0; x<colCount; x++ ) {
			if( expandVGrid[y][x] == true ) {
			    if( componentGrid[y][x] != null ) {
				Dimension maxSize = componentGrid[y][x].getMaximumSize();
				int expand = Math.min(maxSize.height-positionGrid[y][x].height,expandPerComponent);
				positionGrid[y][x].height += expand;
				maxExpand = Math.max(maxExpand,expand);
			    }
			}
		    }

		    expandLeftover -= maxExpand;
		}

		if( prevLeftover == expandLeftover ) {
		    break;
		} else {
		    prevLeftover = expandLeftover;
		}
	    }
	}
    }


    /**
    * Private method that sets the components to the specified
    * bounds in the positionGrid
    */

    private void setComponents() {
	// Components outside the grid, such as invisible ones, keep their current bounds.
	for( int y=0; y<rowCount; y++ ) {
	    for( int x=0; x<colCount; x++ ) {
		if( componentGrid[y][x] != null ) {
		    componentGrid[y][x].setBounds(positionGrid[y][x]);
		}
	    }
	}
    }


    /**
    * Private method used to set the preferred layout size for the panel
    */

    private void setLayoutSize() {
	int maxX = 0;
	int maxY = 0;

	for( int y=0; y<rowCount; y++ ) {
	    for( int x=0; x<colCount; x++ ) {
		if( positionGrid[y][x] != null ) {
		    if( positionGrid[y][x].x + positionGrid[y][x].width > maxX ) {
			maxX = positionGrid[y][x].x + positionGrid[y][x].width;
		    }

		    if( positionGrid[y][x].y + positionGrid[y][x].height > maxY ) {
			maxY = positionGrid[y][x].y + positionGrid[y][x].height;
		    }
		}
	    }
	}

	// Positions already include insets.left and the leading gaps; this adds the trailing gap and
	// the right inset. A right edge of 198, hGap 4 and right inset 2 give 204.
	layoutSize.width = maxX + hGap + insets.right;
	layoutSize.height = maxY + vGap + insets.bottom;
    }



    /**
     * Demonstration with three rows: label, field and button; label, field and long label; label
     * and text area.
     */
    public static void main( String[] args ) {
	JFrame win = new JFrame();
	win.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

	FormLayout layout = new FormLayout();

	layout.setColumnAlignment( 0, ALIGN_COL_RIGHT );
	layout.setColumnAlignment( 1, ALIGN_COL_LEFT );
	layout.setColumnAlignment( 2, ALIGN_COL_CENTER );

	// Column 1 holds tf1 and tf2; stretching tf2 is capped by its 300-pixel maximum width.
	layout.setColumnStretch( 1, true );

	layout.setDefaultRowAlignment( ALIGN_ROW_BOTTOM );
	// Row 2 is the text area row; all other rows align to the bottom.
	layout.setRowAlignment( 2, ALIGN_ROW_TOP );

	JPanel panel = new JPanel( layout );

	JLabel l1 = new JLabel( "Label 1:" );
	JTextField tf1 = new JTextField();
	JButton b1 = new JButton( "Silly" );

	JLabel l2 = new JLabel( "Long Label #2:" );
	JTextField tf2 = new JTextField();

	JLabel l3 = new JLabel( "A really long label to fit in a column" );

	JLabel l4 = new JLabel( "Text Area:" );
	JTextArea ta1 = new JTextArea();
	JScrollPane ts1 = new JScrollPane( ta1 );

	tf1.setPreferredSize( new Dimension(100,20) );
	tf2.setPreferredSize( new Dimension(200,20) );
	ts1.setPreferredSize( new Dimension(200,200) );

	tf2.setMaximumSize( new Dimension(300,20) );

	panel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createRaisedBevelBorder(), "Test of FormLayout" ) );

	panel.add( l1 );
	// The alias strings from stringMap are accepted as constraints.
	panel.add( "HORIZONTAL", tf1 );
	panel.add( "HORIZONTAL", b1 );

	panel.add( new NewLineComponent() );

	panel.add( l2 );
	panel.add( tf2 );

	panel.add( l3 );

	panel.add( new NewLineComponent() );

	panel.add( l4 );
	panel.add( "BOTH", ts1 );

	win.getContentPane().setLayout( new BorderLayout() );
	win.getContentPane().add( panel, "Center" );

	win.pack();
	win.setVisible( true );
    }

}
