package gub.gp;

import gub.GUB;
import gub.GameController;
import gub.GameJFrame;
import gub.Util;
import gub.board.GameBoard;
import gub.event.PieceEvent;
import gub.exceptions.LoadFailedException;
import gub.gp.stack.CreateStackPieceDlg;
import gub.gp.stack.ManageStacks;
import gub.gp.stack.StackTreeModel;
import gub.plugins.game.GamePlugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.ui.JFileSaver;

/**
 * A counter on the game board. The piece is a component of the board's layered pane; its state
 * lives in its GamePieceAttributes, which is what the game saves and shares. The piece draws
 * itself, is dragged with the mouse to another cell, and offers its menu on a right click.
 */
public class GamePiece extends JComponent implements GamePieceInfo, ActionListener
{
	static final long serialVersionUID = -3902817364402512001L;

	public static final int DEFAULT_SIZE = 40;
	public static final String MSG_CLICKED = "MsgPcClicked";

	/** Used while the piece belongs to no game. */
	static ImageHolder images = new ImageHolder(GUB.loadFilesAsResource());
	/**
	 * Static, so all pieces not on a board share these numbers.
	 */
	static int idCounter = 0;

	protected GamePieceAttributes attribs;

	/**
	 * These are transient: after deserialization frozen is false, and popup and mouseHandler are
	 * null until popupMenu or reAddListeners rebuild them.
	 */
	transient boolean frozen;
	transient GamePiecePopupMenu popup;
	transient PieceMouseHandler mouseHandler;

	public GamePiece()
	{
		// Called from the constructor, so a subclass override runs before the subclass's own
		// fields are set and must not rely on them.
		attribs = createAttributes();
		attribs.setGamePiece(this);
		init();
	}

	public GamePiece(String name, String label)
	{
		this();
		setPieceName(name);
		setLabel(label);
	}

	/**
	 * The given attributes are used as they are, not copied, and are linked to this piece.
	 */
	public GamePiece(GamePieceAttributes attribs)
	{
		this.attribs = attribs;
		attribs.setGamePiece(this);
		init();
	}

	void init()
	{
		setOpaque(false);
		setSize(DEFAULT_SIZE, DEFAULT_SIZE);
		reAddListeners();
	}

	/** The attributes class of this kind of piece. */
	protected GamePieceAttributes createAttributes()
	{
		return new GamePieceAttributes(this);
	}

	public GamePieceAttributes getAttributeObject()
	{
		return attribs;
	}

	/** (Re)installs the mouse handling and the tool tip. */
	public void reAddListeners()
	{
		// The old handler is removed first so a second call does not leave two handlers reacting
		// to each press.
		if (mouseHandler != null) {
			removeMouseListener(mouseHandler);
			removeMouseMotionListener(mouseHandler);
		}
		mouseHandler = new PieceMouseHandler();
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
		// A non-null tip registers the component with the tool tip manager so
		// getToolTipText(MouseEvent) is asked. Null would switch tips off.
		setToolTipText("");
	}

	public void cleanUp()
	{
		if (popup != null)
			popup.cleanUp();
		popup = null;
		if (mouseHandler != null) {
			removeMouseListener(mouseHandler);
			removeMouseMotionListener(mouseHandler);
		}
		mouseHandler = null;
	}

	// ----- identity

	/** The id of the piece; one is made on first use. */
	public String getID()
	{
		return attribs.getID();
	}

	public void setID(String id)
	{
		attribs.setID(id);
	}

	/** Gives the piece a new id, unique in its game (the player's name and the board's counter). */
	public void resetId()
	{
		GameBoard board = getGameBoard();
		// Without a board, the static counter supplies the number, giving e.g. "<user>_3".
		long num = board != null ? board.getNextId() : ++idCounter;
		setID(GamePieceAttributes.getLocalUserName() + "_" + num);
	}

	public String getLabel()
	{
		return attribs.getLabel();
	}

	public void setLabel(String label)
	{
		attribs.setLabel(label);
	}

	public String getPieceName()
	{
		return attribs.getPieceName();
	}

	public void setPieceName(String name)
	{
		attribs.setPieceName(name);
	}

	public String getNote()
	{
		return attribs.getNote();
	}

	public void setNote(String note)
	{
		attribs.setNote(note);
	}

	public String getOwner()
	{
		return attribs.getOwner();
	}

	public void setOwner(String owner)
	{
		attribs.setOwner(owner);
	}

	/** True when the piece belongs to this player. */
	public boolean isLocal()
	{
		return attribs.isLocal();
	}

	public boolean isLocalOwner()
	{
		return attribs.isLocal();
	}

	/** The owner and, for pieces of "nobody", everyone may act on the piece. */
	public boolean canControl()
	{
		return isLocalOwner() || GUB.OFFLINE_USER.equals(getOwner());
	}

	/** Whether this player may move the piece now: not frozen, controlled and in player mode. */
	public boolean canMove()
	{
		if (isFrozen() || !canControl())
			return false;
		GamePlugin plugin = getGamePlugin();
		// A piece with no plugin skips the mode check.
		return plugin == null || plugin.isInPlayerMode();
	}

	public void setBoardId(String id)
	{
		attribs.setBoardId(id);
	}

	public String getBoardId()
	{
		return attribs.getBoardId();
	}

	public boolean decode(String s, String pluginId)
	{
		return attribs.decode(s, pluginId);
	}

	// ----- state

	public boolean isFrozen()
	{
		return frozen;
	}

	/** A frozen piece can not be dragged, and is placed without the legal move check. */
	public void setIsFrozen(boolean b)
	{
		frozen = b;
	}

	public boolean isRemovable()
	{
		return attribs.getBooleanAttribute(GamePieceAttributes.IS_REMOVABLE, true);
	}

	public void setRemovable(boolean b)
	{
		attribs.setAttribute(GamePieceAttributes.IS_REMOVABLE, Boolean.valueOf(b));
	}

	public boolean isCovered()
	{
		return attribs.isCovered();
	}

	public void setCovered(boolean b)
	{
		// A value is set only when it changes, so choosing the current state sets no attribute.
		if (b != isCovered())
			attribs.setAttribute(GamePieceAttributes.IS_COVERED, Boolean.valueOf(b));
	}

	public boolean isHidden()
	{
		return attribs.isHidden();
	}

	/** A hidden piece is only shown to its owner. */
	public void setHidden(boolean b)
	{
		if (b != isHidden())
			attribs.setAttribute(GamePieceAttributes.IS_HIDDEN, Boolean.valueOf(b));
	}

	public boolean isMarked()
	{
		return attribs.getBooleanAttribute(GamePieceAttributes.IS_MARKED, false);
	}

	public void setMarked(boolean b)
	{
		attribs.setAttribute(GamePieceAttributes.IS_MARKED, Boolean.valueOf(b));
	}

	/** A colour stripe drawn across the piece, e.g. to show the unit a counter belongs to. */
	public Color getStripeColor()
	{
		return getColor(GamePieceAttributes.STRIPE_COLOR, null);
	}

	public void setStripeColor(Color c)
	{
		attribs.setAttribute(GamePieceAttributes.STRIPE_COLOR, c);
	}

	/** Shown on the board to this player: not in a stack, and not hidden from him. */
	public boolean isShownOnBoard()
	{
		// A piece in a stack is never shown on the board, not even to its owner.
		return !inStack() && (!isHidden() || isLocal());
	}

	// ----- stacks and groups

	public boolean isStackPiece()
	{
		return attribs.isStackPiece();
	}

	/** Marks the piece as a stack, a piece that holds other pieces. */
	public void setStackPiece(boolean b)
	{
		attribs.setIsStackPiece(b);
	}

	/** Puts the piece into the stack with the given id; null or "" takes it out of its stack. */
	public void setStackPiece(String stackId)
	{
		attribs.setStackPiece(stackId);
	}

	public boolean inStack()
	{
		return attribs.inStack();
	}

	public void addPieceToStack(String id)
	{
		attribs.addPieceToStack(id);
	}

	public void removeFromStack(String id)
	{
		attribs.removeFromStack(id);
	}

	public Vector getStackPieceIds()
	{
		return attribs.getStackPieceIds();
	}

	public Vector getGroups()
	{
		return attribs.getGroups();
	}

	public void addGroup(String group, int pos)
	{
		attribs.addGroup(group, pos);
	}

	public void removeGroup(String group)
	{
		attribs.removeGroup(group, true);
	}

	// ----- the game around the piece

	public GameBoard getGameBoard()
	{
		return attribs.getGameBoard();
	}

	public GameController getGameController()
	{
		return attribs.getGameController();
	}

	public GamePlugin getGamePlugin()
	{
		return attribs.getGamePlugin();
	}

	/** The game window when it is a frame of its own, else null. */
	public GameJFrame getGameFrame()
	{
		GamePlugin plugin = getGamePlugin();
		if (plugin != null && plugin.getGameFrame() instanceof GameJFrame)
			return (GameJFrame) plugin.getGameFrame();
		return null;
	}

	/** The component dialogs about this piece are shown over. */
	public Component notifyParentComponent()
	{
		GameBoard board = getGameBoard();
		return board == null ? this : board.notifyParentComponent();
	}

	public Frame notifyFrame()
	{
		GameBoard board = getGameBoard();
		return board == null ? Util.getFirstFrame(this) : board.notifyFrame();
	}

	/** Keeps the board's parent for messages while a dialog of this piece is open. */
	public void lockParentComp()
	{
		if (getGameBoard() != null)
			getGameBoard().lockParentComp();
	}

	public void unlockParentComp()
	{
		if (getGameBoard() != null)
			getGameBoard().unlockParentComp();
	}

	// ----- location

	public BoardLocation getBoardLocation()
	{
		return attribs.getBoardLocation();
	}

	public void setBoardLocation(BoardLocation loc)
	{
		attribs.setBoardLocation(loc);
	}

	public void setBoardLocation(int x, int y)
	{
		setBoardLocation(new BoardLocation(x, y));
	}

	public int getDepth()
	{
		return attribs.getDepth();
	}

	public void setDepth(int depth)
	{
		attribs.setDepth(depth);
	}

	/** Puts the piece on top of the others in its cell. */
	public void moveToFront()
	{
		GameBoard board = getGameBoard();
		// Only a piece whose parent is the board is reordered. A piece shown in a list or preview
		// is left alone.
		if (board != null && getParent() == board)
			board.moveToFront(this);
	}

	/** The size of a piece: the size of a cell's image on the board. */
	public Dimension getPieceSize()
	{
		GameBoard board = getGameBoard();
		if (board != null && board.getMap() != null) {
			Point pt = board.getImageSize();
			// A zero or negative cell size falls back to the component's own size, then to
			// DEFAULT_SIZE (40 x 40).
			if (pt != null && pt.x > 0 && pt.y > 0)
				return new Dimension(pt.x, pt.y);
		}
		if (getWidth() > 0 && getHeight() > 0)
			return getSize();
		return new Dimension(DEFAULT_SIZE, DEFAULT_SIZE);
	}

	/**
	 * Places the component on its cell. In an expanded cell the pieces below the top one are
	 * shifted by their depth so all can be seen.
	 */
	public void calcPositionFromBoardLocation()
	{
		GameBoard board = getGameBoard();
		BoardLocation loc = getBoardLocation();
		// A negative x is treated as having no cell on the map, and the component keeps its place.
		if (board == null || board.getMap() == null || loc == null || loc.x < 0)
			return;
		// a piece shown elsewhere (a list, a preview) keeps its own place
		if (getParent() != null && getParent() != board)
			return;
		Point pt = board.getImageLocationFromBoardLocation(loc.x, loc.y);
		Point offset = board.getImageDepthOffset(loc);
		if (offset != null) {
			// e.g. an offset of (3, -3) at depth 2 moves the piece 6 right and 6 up.
			pt.x += offset.x * getDepth();
			pt.y += offset.y * getDepth();
		}
		Dimension size = getPieceSize();
		setBounds(pt.x, pt.y, size.width, size.height);
	}

	/**
	 * Sets the board location from where the component now is (its centre) and puts the
	 * component exactly on that cell. A move of a piece that is not frozen must pass isLegalMove,
	 * else the piece goes back; it can then be taken back.
	 */
	public void snapToBoardLocation()
	{
		GameBoard board = getGameBoard();
		if (board == null || board.getMap() == null)
			return;
		BoardLocation old = getBoardLocation();
		// The centre decides the cell, so a piece dropped mostly over a neighbour lands on that
		// neighbour.
		BoardLocation loc = board.calcBoardLocation(getX() + getWidth() / 2, getY() + getHeight() / 2);
		// A drop off the map or on the same cell only puts the component back. No move is
		// recorded.
		if (loc == null || !isOnMap(loc) || loc.equals(old)) {
			calcPositionFromBoardLocation();
			return;
		}
		// A frozen piece, or one that had no cell yet, is placed without the legal move check and
		// without a take back step.
		boolean moving = !isFrozen() && old != null && old.x >= 0;
		if (moving) {
			if (!isLegalMove(old, loc)) {
				calcPositionFromBoardLocation();
				return;
			}
			// Pushed before setBoardLocation so the take back step holds the old cell.
			attribs.pushBoardLocationInfo(attribs.isGroupChange());
		}
		setBoardLocation(loc);
		if (moving)
			moveToFront();
		calcPositionFromBoardLocation();
	}

	protected boolean isOnMap(BoardLocation loc)
	{
		GameBoard board = getGameBoard();
		BoardLocation size = board == null ? null : board.getBoardSize();
		// Map cells run from 1 to the map size.
		if (loc.x < 1 || loc.y < 1)
			return false;
		// An unknown board size accepts any cell from 1 up.
		return size == null || (loc.x <= size.x && loc.y <= size.y);
	}

	/**
	 * Whether the piece may go from oldLoc to newLoc; subclasses add their rules (and may ask the
	 * player). The base only keeps the piece on the map.
	 */
	public boolean isLegalMove(BoardLocation oldLoc, BoardLocation newLoc)
	{
		return newLoc != null && isOnMap(newLoc);
	}

	/** Returns the piece to where it was before its last move. */
	public void takeBackMove()
	{
		if (!canMove())
			return;
		if (!attribs.takeBack())
			java.awt.Toolkit.getDefaultToolkit().beep();
	}

	/** True when the board point x,y (board coordinates) is on this piece as shown. */
	public boolean hit(int x, int y)
	{
		GameBoard board = getGameBoard();
		// Only a piece drawn on the board and shown to this player can be hit. Its bounds include
		// the depth shift set by calcPositionFromBoardLocation.
		if (board == null || getParent() != board || !isShownOnBoard())
			return false;
		return getBounds().contains(x, y);
	}

	/** Refreshes the component after an attribute of the piece changed. */
	protected void attributeChanged(String name, Object oldValue, Object newValue)
	{
		// the attributes of a piece being built are set up before the piece knows them
		if (attribs == null)
			return;
		// Location and depth move the component. Other attributes only need a repaint.
		if (GamePieceAttributes.BOARD_LOCATION.equals(name) || GamePieceAttributes.DEPTH.equals(name))
			calcPositionFromBoardLocation();
		repaint();
	}

	/** Applies a change made by another player: the value is stored without being sent again. */
	public void changePiece(PieceEvent pe)
	{
		if (pe.getAttribute() != null)
			attribs.setAttribute(pe.getAttribute(), pe.getNewValue(), false);
		else
			repaint();
	}

	// ----- images

	public ImageHolder getImageHolder()
	{
		GameController gc = getGameController();
		// Pieces in a game take their images from the controller. Others use the static holder.
		if (gc != null && gc.getImageHolder() != null)
			return gc.getImageHolder();
		return images;
	}

	public String getImagePatternName()
	{
		return attribs.getImagePatternName();
	}

	protected String getImageDir()
	{
		return attribs.getPluginDir();
	}

	/** The path of the image shown now, or null for a piece without an image. */
	public String getImageFilename()
	{
		String pattern = getImagePatternName();
		return pattern == null ? null : getImageFilename(pattern);
	}

	/** The path of an image file named relative to the plugin directory. */
	protected String getImageFilename(String imageFile)
	{
		String dir = getImageDir();
		if (dir == null)
			return imageFile;
		return Util.getFullPath(dir, imageFile, GUB.loadFilesAsResource());
	}

	/** Hook to put the images a piece is made from into the image holder; nothing here. */
	protected void loadBaseImage()
	{
	}

	protected Image getCurrentImage()
	{
		// Runs before every lookup so a subclass can put its images into the holder before they
		// are asked for.
		loadBaseImage();
		return getImageHolder().getImage(getImageFilename(), true);
	}

	/** The piece as it is drawn, at the size of a piece on the board. */
	public ImageIcon getScaledImageIcon()
	{
		Dimension size = getPieceSize();
		// ARGB keeps the unpainted parts of the piece transparent.
		BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		try {
			renderPiece(g, 0, 0, size.width, size.height);
		} finally {
			g.dispose();
		}
		return new ImageIcon(img);
	}

	public ImageIcon getImageIcon()
	{
		return getScaledImageIcon();
	}

	// ----- drawing

	protected void paintComponent(Graphics g)
	{
		renderComponent(g, 0, 0);
	}

	/** Draws the piece with its top left corner at x,y. */
	public void renderComponent(Graphics g, int x, int y)
	{
		renderPiece(g, x, y, getWidth(), getHeight());
	}

	protected void renderPiece(Graphics g, int x, int y, int w, int h)
	{
		if (g == null || w <= 0 || h <= 0)
			return;
		// Drawing on a copy keeps the translate and colour changes out of the caller's Graphics.
		// The copy is disposed in finally.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.translate(x, y);
			// Other players see only the cover colour (gray by default) of a covered piece. The
			// owner sees the piece itself.
			if (isCovered() && !isLocal()) {
				g2.setColor(getColor(GamePieceAttributes.COLOR_COVER, Color.gray));
				g2.fillRect(0, 0, w, h);
			} else {
				Color bg = getColor(GamePieceAttributes.COLOR_BACKGROUND, null);
				if (bg != null) {
					g2.setColor(bg);
					g2.fillRect(0, 0, w, h);
				}
				Image img = getCurrentImage();
				if (img != null)
					g2.drawImage(img, 0, 0, w, h, this);
				Color stripe = getStripeColor();
				if (stripe != null) {
					g2.setColor(stripe);
					// The stripe is an eighth of the height and at least 2 pixels: a piece 40 high
					// gets 5.
					g2.fillRect(0, 0, w, Math.max(2, h / 8));
				}
				if (attribs.getBooleanAttribute(GamePieceAttributes.SHOW_LABEL, true))
					drawLabel(g2, w, h);
			}
			if (attribs.getBooleanAttribute(GamePieceAttributes.SHOW_BORDER, true)) {
				g2.setColor(getColor(GamePieceAttributes.COLOR_BORDER, Color.black));
				// Uses w - 1 and h - 1 because drawRect covers one pixel more than its width and
				// height.
				g2.drawRect(0, 0, w - 1, h - 1);
			}
			if (isMarked()) {
				g2.setColor(Color.yellow);
				// A 7 pixel yellow dot in the top right corner, 1 pixel in from the edges.
				g2.fillOval(w - 8, 1, 7, 7);
			}
			GameBoard board = getGameBoard();
			// The red double frame of the selection is drawn only on the board, never in icons or
			// lists.
			if (board != null && getParent() == board && board.isSelectedGamePiece(this)) {
				g2.setColor(Color.red);
				g2.drawRect(0, 0, w - 1, h - 1);
				g2.drawRect(1, 1, w - 3, h - 3);
			}
		} finally {
			g2.dispose();
		}
	}

	protected void drawLabel(Graphics2D g, int w, int h)
	{
		String label = getLabel();
		if (label == null || label.length() == 0)
			return;
		// The font is a fifth of the height and at least 8: a piece 40 high gets 8.
		g.setFont(new Font("SansSerif", Font.PLAIN, Math.max(8, h / 5)));
		FontMetrics fm = g.getFontMetrics();
		g.setColor(getColor(GamePieceAttributes.COLOR_TEXT, Color.black));
		// Centred, but starting at least 1 pixel from the left, so a long label is cut on the
		// right. The baseline sits above the descent so descenders stay inside.
		g.drawString(label, Math.max(1, (w - fm.stringWidth(label)) / 2), h - fm.getDescent() - 1);
	}

	protected Color getColor(String name, Color defaultColor)
	{
		Object obj = attribs.getAttribute(name);
		// A missing value or one that is not a Color gives the default.
		return obj instanceof Color ? (Color) obj : defaultColor;
	}

	/** Draws the last move of a selected piece: a line from its previous cell to its cell. */
	public void renderMovementPath(Graphics g)
	{
		GameBoard board = getGameBoard();
		BoardLocation from = attribs.getSavedBoardLocation();
		BoardLocation to = getBoardLocation();
		// Nothing is drawn without a previous cell, off the map, after no move, or for a piece not
		// shown or not selected.
		if (board == null || from == null || to == null || from.x < 0 || to.x < 0 || from.equals(to)
				|| !isShownOnBoard() || !board.isSelectedGamePiece(this))
			return;
		Point p1 = board.getCenterOfBoardLocation(from);
		Point p2 = board.getCenterOfBoardLocation(to);
		g.drawLine(p1.x, p1.y, p2.x, p2.y);
	}

	// ----- tool tips

	/** One line about the piece (HTML without html tags), for a tip listing several pieces. */
	public String getMultiPieceToolTipTextLine()
	{
		// Other players are not told the name of a covered piece.
		if (isCovered() && !isLocal())
			return "Covered Piece";
		return getLabel() + " (" + getPieceName() + ")";
	}

	public String getSinglePieceToolTipText()
	{
		return "<html>" + getMultiPieceToolTipTextLine() + "</html>";
	}

	/** Tells about every piece shown in the cell of this one. */
	public String getToolTipText(MouseEvent e)
	{
		GameController gc = getGameController();
		BoardLocation loc = getBoardLocation();
		if (gc != null && loc != null && getParent() instanceof GameBoard) {
			Vector pcs = gc.findGamePieceExistsByAttribute(GamePieceAttributes.BOARD_LOCATION, loc, GameController.ON_BOARD_PILE);
			List lines = new ArrayList();
			for (int i = 0; pcs != null && i < pcs.size(); i++) {
				GamePiece gp = (GamePiece) pcs.elementAt(i);
				if (gp.isShownOnBoard())
					lines.add(gp.getMultiPieceToolTipTextLine());
			}
			// A cell with a single shown piece uses the plain tip. The list is only for two or
			// more.
			if (lines.size() > 1)
				return "<html>" + StringSplitter.join(lines, "<br>") + "</html>";
		}
		return getSinglePieceToolTipText();
	}

	// ----- dialogs

	/** The dialog that asks for the settings of a new piece. */
	protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc)
	{
		return new GamePiecePromptDlg(frame, "Game Piece", gc, this);
	}

	/** Asks for the settings of the piece; false when the player cancelled. */
	public boolean prompt(Component comp, GameController gc)
	{
		GamePiecePromptDlg dlg = getPromptDlg(Util.getFirstFrame(comp), gc);
		// a dialog that already ran (and was disposed) in its constructor is not shown again
		if (dlg.isDisplayable())
			dlg.setVisible(true);
		return !dlg.wasCancelled();
	}

	/** Checks the answers of the prompt; a label in use needs the player's consent. */
	public boolean validatePrompt(Component comp, GameController gc)
	{
		// A blank label is refused without a message.
		if (getLabel() == null || getLabel().trim().length() == 0)
			return false;
		// Without a controller the name can not be checked and is accepted.
		if (gc == null || !gc.gamePieceExistsByAttribute(GamePieceAttributes.LABEL, getLabel()))
			return true;
		int result = JOptionPane.showConfirmDialog(comp, "A piece named " + getLabel()
				+ " is already in the game. Use this name anyway?", "Name In Use", JOptionPane.YES_NO_OPTION);
		return result == JOptionPane.YES_OPTION;
	}

	public void viewInfo()
	{
		GamePlugin plugin = getGamePlugin();
		if (plugin == null)
			return;
		Vector cols = attribs.getInfoColumns();
		new SinglePieceAttributeDlg(notifyFrame(), plugin.getColumnsList(), attribs,
				(String[]) cols.toArray(new String[cols.size()]), getLabel() + " Info", false);
	}

	/** What a double click does: show the piece's information. */
	public void doubleClickAction()
	{
		viewInfo();
	}

	public void changeLabel()
	{
		String str = (String) JOptionPane.showInputDialog(notifyParentComponent(), "New name of the piece:",
				"Change Name", JOptionPane.QUESTION_MESSAGE, null, null, getLabel());
		// Cancel (null) and a blank name both keep the old label.
		if (str != null && str.trim().length() > 0)
			setLabel(str);
	}

	public void changeNote()
	{
		String str = (String) JOptionPane.showInputDialog(notifyParentComponent(), "Note:", "Change Note",
				JOptionPane.QUESTION_MESSAGE, null, null, getNote());
		// An empty answer is stored as an empty note. Only Cancel keeps the old note.
		if (str != null)
			setNote(str);
	}

	public void changeBackground()
	{
		Color c = JColorChooser.showDialog(notifyParentComponent(), "Background Color",
				getColor(GamePieceAttributes.COLOR_BACKGROUND, Color.white));
		if (c != null)
			attribs.setAttribute(GamePieceAttributes.COLOR_BACKGROUND, c);
	}

	/** Asks for the ranges (e.g. "3,5") at which rings are drawn round the piece. */
	public void changeRangeRings()
	{
		// The current ranges are offered as the default answer.
		String str = StringSplitter.join(attribs.getRangeRadiusList(), ",");
		str = (String) JOptionPane.showInputDialog(notifyParentComponent(), "Ranges of the rings (e.g. 3,5):",
				"Range Rings", JOptionPane.QUESTION_MESSAGE, null, null, str);
		if (str == null)
			return;
		List list = new ArrayList();
		Vector parts = StringSplitter.splitString(str, ",");
		for (int i = 0; parts != null && i < parts.size(); i++) {
			try {
				// Parts that are not whole numbers are dropped, so "3, x,5" gives [3, 5].
				list.add(Integer.valueOf(((String) parts.elementAt(i)).trim()));
			} catch (NumberFormatException nfe) {
			}
		}
		attribs.setRangeRadiusList(list);
	}

	/** Tells the room the given attributes of the piece. */
	public void revealInfo(Vector cols)
	{
		GamePlugin plugin = getGamePlugin();
		if (plugin == null)
			return;
		StringBuffer buf = new StringBuffer(getLabel() + ":");
		for (int i = 0; i < cols.size(); i++) {
			String name = (String) cols.elementAt(i);
			// Gives e.g. "Label: Heading1 = v1, Heading2 = v2".
			buf.append(i == 0 ? " " : ", ");
			buf.append(plugin.getColumnsList().getColumnHeading(name) + " = " + attribs.getFormattedAttribute(name));
		}
		plugin.sendMessage(buf.toString(), GamePlugin.REVEAL_INFO_STYLE);
	}

	public void addToGroup()
	{
		String name = JOptionPane.showInputDialog(notifyParentComponent(), "Name of the group:");
		// The new group goes at the end of the piece's group list.
		if (name != null && name.trim().length() > 0)
			addGroup(name.trim(), getGroups().size());
	}

	public void removeFromGroup()
	{
		Vector groups = getGroups();
		if (groups.size() == 0)
			return;
		Object sel = JOptionPane.showInputDialog(notifyParentComponent(), "Leave which group?", "Remove From Group",
				JOptionPane.QUESTION_MESSAGE, null, groups.toArray(), groups.elementAt(0));
		if (sel != null)
			removeGroup((String) sel);
	}

	public void exportPiece()
	{
		JFileSaver jfs = new JFileSaver(".");
		jfs.setTextToSave(exportString(this));
		jfs.showSaveDialog(notifyParentComponent());
	}

	public void importPiece()
	{
		JFileSaver jfs = new JFileSaver(".");
		if (jfs.showOpenDialog(notifyParentComponent()) == JFileSaver.APPROVE_OPTION) {
			try {
				importString(this, jfs.getTextToSave());
			} catch (LoadFailedException lfe) {
				JOptionPane.showMessageDialog(notifyParentComponent(), lfe.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// ----- removing

	/** Removes the piece after asking when confirm is set. */
	public boolean removePiece(boolean confirm)
	{
		if (confirm && JOptionPane.showConfirmDialog(notifyParentComponent(), "Remove " + getLabel() + "?",
				"Confirm Discard", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return false;
		return removePiece(notifyParentComponent());
	}

	/**
	 * Moves the piece to the discard pile, or out of the game when it is discarded already.
	 * Returns false when the piece may not be removed.
	 */
	public boolean removePiece(Component parent)
	{
		GameController gc = getGameController();
		if (gc == null)
			return false;
		if (!isRemovable()) {
			JOptionPane.showMessageDialog(parent, getLabel() + " can not be removed.");
			return false;
		}
		if (!canControl()) {
			JOptionPane.showMessageDialog(parent, "Only the owner can remove " + getLabel() + ".");
			return false;
		}
		if (gc.isDiscarded(getID()))
			gc.removePieceFromBoard(this);
		else
			gc.movePieceToDiscardPile(this);
		return true;
	}

	// ----- copies and transfer strings

	/** A copy of the piece without an id; the copy gets a new id when first asked for one. */
	public GamePiece getClone()
	{
		GamePieceAttributes copy = (GamePieceAttributes) StreamUtil.cloneViaSerialization(attribs);
		// Without an id the copy makes a new one. Clearing the saved positions keeps it from
		// taking back to this piece's cells.
		copy.attributes.remove(GamePieceAttributes.ID);
		copy.savedPositions.clear();
		GamePiece gp = GamePlugin.createGamePiece(copy);
		if (gp == null)
			throw new IllegalStateException("Can not copy " + getClass().getName());
		gp.setSize(getSize());
		return gp;
	}

	/** The piece as text, for the clipboard or a file. */
	public static String exportString(GamePiece gp)
	{
		return StreamUtil.streamObjectToString(gp.getAttributeObject());
	}

	static GamePieceAttributes readExport(String str) throws LoadFailedException
	{
		Object obj = null;
		if (str != null)
			obj = StreamUtil.streamStringBufferToObject(new StringBuffer(str), false);
		if (!(obj instanceof GamePieceAttributes))
			throw new LoadFailedException("This is not an exported piece.");
		return (GamePieceAttributes) obj;
	}

	/** The attributes that stay with a piece when another piece is imported into it. */
	static final Set KEEP_ON_IMPORT = new HashSet(Arrays.asList(new String[] { GamePieceAttributes.ID,
			GamePieceAttributes.BOARD_LOCATION, GamePieceAttributes.SAVED_BOARD_LOCATION, GamePieceAttributes.BOARD_ID,
			GamePieceAttributes.OWNER, GamePieceAttributes.DEPTH, GamePieceAttributes.PIECE_CLASS_NAME,
			GamePieceAttributes.STACK_PIECE, GameController.BOARD_PILE_ATTRIBUTE }));

	/** Gives gp the settings of an exported piece, keeping its id, owner and place. */
	public static void importString(GamePiece gp, String str) throws LoadFailedException
	{
		GamePieceAttributes in = readExport(str);
		String[] names = in.getAttributeNames();
		for (int i = 0; i < names.length; i++) {
			// Only names present in the export are set. Attributes the export lacks keep their
			// values in gp.
			if (!KEEP_ON_IMPORT.contains(names[i]))
				gp.getAttributeObject().setAttribute(names[i], in.attributes.get(names[i]));
		}
	}

	/** A new piece (with a new id, owned by this player) from an exported one. */
	public static GamePiece importPiece(String str) throws LoadFailedException
	{
		GamePieceAttributes in = readExport(str);
		// The id and pile are dropped and the take back steps cleared, so the new piece starts
		// fresh. The owner is set with false, as in changePiece, so the value is not sent out.
		in.attributes.remove(GamePieceAttributes.ID);
		in.attributes.remove(GameController.BOARD_PILE_ATTRIBUTE);
		in.savedPositions.clear();
		in.setAttribute(GamePieceAttributes.OWNER, GamePieceAttributes.getLocalUserName(), false);
		GamePiece gp = GamePlugin.createGamePiece(in);
		if (gp == null)
			throw new LoadFailedException("Can not create a piece of class " + in.getPieceClassName());
		return gp;
	}

	// ----- menus

	protected GamePiecePopupMenu createPopupMenu()
	{
		return new GamePieceMenu(attribs);
	}

	/** The piece's menu as a menu for a menu bar. */
	public JMenu getMenu()
	{
		GamePiecePopupMenu pm = createPopupMenu();
		JMenu menu = pm.createMenu();
		menu.setText(getLabel());
		// Only a GamePieceMenu can keep the menu bar copy up to date when it opens.
		if (pm instanceof GamePieceMenu)
			menu.addMenuListener(((GamePieceMenu) pm).createMenuListener(menu));
		return menu;
	}

	public void popupMenu(Component comp, int x, int y)
	{
		// The popup is built once and reused until cleanUp drops it.
		if (popup == null)
			popup = createPopupMenu();
		if (comp instanceof JComponent)
			popup.setAssignedParent((JComponent) comp);
		popup.show(comp, x, y);
	}

	/** Piece commands from the board's keys and the piece menu. */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (GamePieceMenu.ACTION_TAKE_BACK.equals(cmd)) {
			takeBackMove();
		} else if (GamePieceMenu.ACTION_ROTATE_STACK.equals(cmd)) {
			if (getGameBoard() != null)
				getGameBoard().rotateStack(getBoardLocation());
		} else if (GamePieceMenu.ACTION_MANAGE_STACKS.equals(cmd)) {
			manageStacks();
		}
	}

	/**
	 * The stack manager for the pieces in this piece's cell: a new stack is made from the pieces
	 * chosen there (Split) or empty (Create), of a kind of piece the plugin offers.
	 */
	public void manageStacks()
	{
		final GameController gc = getGameController();
		Vector here = gc.findGamePieceExistsByAttribute(GamePieceAttributes.BOARD_LOCATION, getBoardLocation(),
				GameController.ON_BOARD_PILE);
		new ManageStacks(notifyFrame(), "Manage Stacks", "Stacks", (GamePiece[]) here.toArray(new GamePiece[0]), gc) {
			public StackTreeModel.TreePieceInfo createStackPiece() {
				// Inside the ManageStacks subclass, getOwner is the dialog's own method, not the
				// piece's owner name, so the cast to Frame compiles.
				CreateStackPieceDlg dlg = new CreateStackPieceDlg((Frame) getOwner(), "Select Stack Type",
						Arrays.asList(gc.getGamePlugin().getGamePieceDefs()));
				if (dlg.wasCancelled())
					return null;
				return StackTreeModel.createStackTreePieceInfo(dlg.getPieceName(), dlg.getDefinition().getTotalBreakdown());
			}
		}.setVisible(true);
	}

	/**
	 * The menu of a piece. Its commands act on the piece; those in OWNER_ACTIONS only for the
	 * owner and those of the plugin's player piece actions only in player mode.
	 */
	public static class GamePieceMenu extends GamePiecePopupMenu implements ActionListener
	{
		public static final String ACTION_INFO = "ACTION_INFO";
		public static final String ACTION_EDIT_PIECE = "ACTION_EDIT_PIECE";
		public static final String ACTION_LABEL_MENU = "ACTION_LABEL_MENU";
		public static final String ACTION_NOTE = "ACTION_NOTE";
		public static final String ACTION_TAKE_BACK = "ACTION_TAKE_BACK";
		public static final String ACTION_ROTATE_STACK = "ACTION_ROTATE_STACK";
		public static final String ACTION_MANAGE_STACKS = "ACTION_MANAGE_STACKS";
		public static final String ACTION_TO_FRONT = "ACTION_TO_FRONT";
		public static final String ACTION_HIDE = "ACTION_HIDE";
		public static final String ACTION_COVER = "ACTION_COVER";
		public static final String TOGGLE_MARKED = "TOGGLE_MARKED";
		public static final String ACTION_BG_COLOR_CHANGE = "ACTION_BG_COLOR_CHANGE";
		public static final String ACTION_RANGE_RINGS = "ACTION_RANGE_RINGS";
		public static final String ACTION_REVEAL_INFO = "ACTION_REVEAL_INFO";
		public static final String ACTION_REVEAL_ALL_INFO = "ACTION_REVEAL_ALL_INFO";
		public static final String ACTION_ADD_TO_GROUP = "ACTION_ADD_TO_GROUP";
		public static final String ACTION_REMOVE_FROM_GROUP = "ACTION_REMOVE_FROM_GROUP";
		public static final String ACTION_EXPORT = "ACTION_EXPORT";
		public static final String ACTION_IMPORT = "ACTION_IMPORT";
		public static final String ACTION_ADD_PIECE_HERE = "ACTION_ADD_PIECE_HERE";
		public static final String ACTION_DISCARD = "ACTION_DISCARD";
		public static final String ACTION_REMOVE = "ACTION_REMOVE";

		/**
		 * Commands not listed here, such as Info and Bring To Front, stay enabled for every
		 * player.
		 */
		public static final Set OWNER_ACTIONS = new HashSet(Arrays.asList(new String[] { ACTION_EDIT_PIECE,
				ACTION_LABEL_MENU, ACTION_NOTE, ACTION_TAKE_BACK, ACTION_HIDE, ACTION_COVER, TOGGLE_MARKED,
				ACTION_BG_COLOR_CHANGE, ACTION_RANGE_RINGS, ACTION_REVEAL_INFO, ACTION_REVEAL_ALL_INFO,
				ACTION_ADD_TO_GROUP, ACTION_REMOVE_FROM_GROUP, ACTION_IMPORT, ACTION_DISCARD, ACTION_REMOVE,
				ACTION_MANAGE_STACKS }));

		public GamePieceMenu(GamePieceAttributes attribs)
		{
			setGamePiece(attribs.getGamePiece());
			addItem("Info...", ACTION_INFO);
			addItem("Edit...", ACTION_EDIT_PIECE);
			addItem("Name...", ACTION_LABEL_MENU);
			addItem("Note...", ACTION_NOTE);
			addSeparator();
			addItem("Take Back Move", ACTION_TAKE_BACK);
			addItem("Bring To Front", ACTION_TO_FRONT);
			addItem("Rotate Stack", ACTION_ROTATE_STACK);
			addItem("Manage Stacks...", ACTION_MANAGE_STACKS);
			addItem("Add Piece Here...", ACTION_ADD_PIECE_HERE);
			addSeparator();
			addCheckItem("Hidden", ACTION_HIDE);
			addCheckItem("Covered", ACTION_COVER);
			addCheckItem("Marked", TOGGLE_MARKED);
			addItem("Background Color...", ACTION_BG_COLOR_CHANGE);
			addItem("Range Rings...", ACTION_RANGE_RINGS);
			addSeparator();
			addItem("Reveal Info", ACTION_REVEAL_INFO);
			addItem("Reveal All Info", ACTION_REVEAL_ALL_INFO);
			addItem("Add To Group...", ACTION_ADD_TO_GROUP);
			addItem("Remove From Group...", ACTION_REMOVE_FROM_GROUP);
			addItem("Export...", ACTION_EXPORT);
			addItem("Import...", ACTION_IMPORT);
			addSeparator();
			addItem("Discard", ACTION_DISCARD);
			addItem("Remove...", ACTION_REMOVE);
		}

		protected JMenuItem addItem(String label, String cmd)
		{
			JMenuItem mi = new JMenuItem(label);
			mi.setActionCommand(cmd);
			mi.addActionListener(this);
			add(mi);
			return mi;
		}

		protected JCheckBoxMenuItem addCheckItem(String label, String cmd)
		{
			JCheckBoxMenuItem mi = new JCheckBoxMenuItem(label);
			mi.setActionCommand(cmd);
			mi.addActionListener(this);
			add(mi);
			return mi;
		}

		public void show(Component invoker, int x, int y)
		{
			// Refreshed on each show so checks and enabling match the piece at that moment.
			updateState(getComponents(), getGamePiece());
			super.show(invoker, x, y);
		}

		/** Keeps a menu made by createMenu() up to date when it opens. */
		public MenuListener createMenuListener(JMenu menu)
		{
			return new SetState(menu, getGamePiece());
		}

		/** Sets the check items from the piece and enables what this player may do now. */
		public static void updateState(Component[] comps, GamePiece gp)
		{
			if (gp == null)
				return;
			GamePlugin plugin = gp.getGamePlugin();
			boolean playerMode = plugin == null || plugin.isInPlayerMode();
			Vector playerActions = plugin == null ? new Vector() : plugin.getPlayerPiecePopupMenuActions();
			for (int i = 0; i < comps.length; i++) {
				if (comps[i] instanceof JMenu) {
					// Submenus are updated item by item. The submenus themselves stay enabled.
					updateState(((JMenu) comps[i]).getMenuComponents(), gp);
					continue;
				}
				if (!(comps[i] instanceof JMenuItem))
					continue;
				JMenuItem mi = (JMenuItem) comps[i];
				String cmd = mi.getActionCommand();
				// A command is owner only if it is in OWNER_ACTIONS or is one of the facing moves,
				// recognised by prefix.
				boolean ownerOnly = OWNER_ACTIONS.contains(cmd) || (cmd != null && cmd.startsWith("FACING_ACTION_"));
				// Disabled for a player who can not control the piece, or for a player action
				// while the plugin is not in player mode.
				mi.setEnabled(!(ownerOnly && !gp.canControl()) && !(!playerMode && playerActions.contains(cmd)));
				// The check items follow the piece. Take Back, if still enabled, stays so only
				// while the attributes have a step to take back.
				if (ACTION_HIDE.equals(cmd))
					mi.setSelected(gp.isHidden());
				else if (ACTION_COVER.equals(cmd))
					mi.setSelected(gp.isCovered());
				else if (TOGGLE_MARKED.equals(cmd))
					mi.setSelected(gp.isMarked());
				else if (ACTION_TAKE_BACK.equals(cmd) && mi.isEnabled())
					mi.setEnabled(gp.getAttributeObject().canTakeBack());
			}
		}

		public void actionPerformed(ActionEvent e)
		{
			GamePiece gp = getGamePiece();
			String cmd = e.getActionCommand();
			if (gp == null || cmd == null)
				return;
			GameBoard board = gp.getGameBoard();
			if (ACTION_INFO.equals(cmd)) {
				gp.viewInfo();
			} else if (ACTION_EDIT_PIECE.equals(cmd)) {
				gp.prompt(gp.notifyParentComponent(), gp.getGameController());
			} else if (ACTION_LABEL_MENU.equals(cmd)) {
				gp.changeLabel();
			} else if (ACTION_NOTE.equals(cmd)) {
				gp.changeNote();
			} else if (ACTION_TO_FRONT.equals(cmd)) {
				gp.moveToFront();
			} else if (ACTION_HIDE.equals(cmd)) {
				gp.setHidden(!gp.isHidden());
			} else if (ACTION_COVER.equals(cmd)) {
				gp.setCovered(!gp.isCovered());
			} else if (TOGGLE_MARKED.equals(cmd)) {
				gp.setMarked(!gp.isMarked());
			} else if (ACTION_BG_COLOR_CHANGE.equals(cmd)) {
				gp.changeBackground();
			} else if (ACTION_RANGE_RINGS.equals(cmd)) {
				gp.changeRangeRings();
			} else if (ACTION_REVEAL_INFO.equals(cmd)) {
				gp.revealInfo(gp.getAttributeObject().getRevealColumns());
			} else if (ACTION_REVEAL_ALL_INFO.equals(cmd)) {
				gp.revealInfo(gp.getAttributeObject().getInfoColumns());
			} else if (ACTION_ADD_TO_GROUP.equals(cmd)) {
				gp.addToGroup();
			} else if (ACTION_REMOVE_FROM_GROUP.equals(cmd)) {
				gp.removeFromGroup();
			} else if (ACTION_EXPORT.equals(cmd)) {
				gp.exportPiece();
			} else if (ACTION_IMPORT.equals(cmd)) {
				gp.importPiece();
			} else if (ACTION_ADD_PIECE_HERE.equals(cmd)) {
				if (board != null) {
					board.setAddPieceLocation(gp.getBoardLocation());
					board.addPiece();
				}
			} else if (ACTION_DISCARD.equals(cmd)) {
				// Unlike Remove, this goes to the pile without asking and without removePiece's
				// removable and owner checks.
				if (gp.getGameController() != null)
					gp.getGameController().movePieceToDiscardPile(gp);
			} else if (ACTION_REMOVE.equals(cmd)) {
				gp.removePiece(true);
			} else {
				// Commands not handled here, such as take back, stacks and the facing moves, go to
				// the piece, where subclasses add their own.
				gp.actionPerformed(e);
			}
		}

		/** Brings a menu bar menu of the piece up to date when it is opened. */
		public static class SetState implements MenuListener
		{
			protected JMenu menu;
			protected GamePiece gp;

			public SetState(JMenu menu, GamePiece gp)
			{
				this.menu = menu;
				this.gp = gp;
			}

			public GamePiece getGamePiece()
			{
				return gp;
			}

			public void menuSelected(MenuEvent e)
			{
				updateState(menu.getMenuComponents(), gp);
			}

			public void menuDeselected(MenuEvent e)
			{
			}

			public void menuCanceled(MenuEvent e)
			{
			}
		}
	}

	// ----- the mouse

	/**
	 * Selects the piece on a press (through the board), drags it and the other selected pieces
	 * and puts them on the cells they are dropped on.
	 */
	class PieceMouseHandler extends MouseAdapter
	{
		Point start;
		List dragged;
		List startPoints;
		boolean moved;

		public void mousePressed(MouseEvent e)
		{
			GameBoard board = getGameBoard();
			// The popup is checked on both press and release because platforms differ on which one
			// is the trigger.
			if (e.isPopupTrigger()) {
				popupMenu(GamePiece.this, e.getX(), e.getY());
				return;
			}
			if (!SwingUtilities.isLeftMouseButton(e))
				return;
			if (board != null && getParent() == board) {
				board.requestFocus();
				// Pressing one piece of a multi selection without Ctrl or Shift keeps the
				// selection so the group can be dragged. Otherwise the board gets a click event
				// carrying both modifiers.
				boolean keepGroup = board.isSelectedGamePiece(GamePiece.this) && board.getNumOfSelectedGamePieces() > 1
						&& !e.isControlDown() && !e.isShiftDown();
				if (!keepGroup)
					board.pieceEvent(new PieceEvent(getID(), MSG_CLICKED, null, Boolean.valueOf(e.isControlDown()),
							Boolean.valueOf(e.isShiftDown()), false));
				startDrag(board, e);
			}
		}

		void startDrag(GameBoard board, MouseEvent e)
		{
			dragged = null;
			moved = false;
			// A piece this player may not move is still selected but not dragged.
			if (!canMove())
				return;
			dragged = new ArrayList();
			startPoints = new ArrayList();
			if (board.isSelectedGamePiece(GamePiece.this)) {
				List sel = board.getSelectedGamePieces();
				for (int i = 0; i < sel.size(); i++) {
					GamePiece gp = (GamePiece) sel.get(i);
					// Only other selected pieces on the board that this player may move are
					// dragged along.
					if (gp != GamePiece.this && gp.getParent() == board && gp.canMove())
						dragged.add(gp);
				}
			}
			// The pressed piece goes first. Index i of startPoints always matches index i of
			// dragged.
			dragged.add(0, GamePiece.this);
			for (int i = 0; i < dragged.size(); i++)
				startPoints.add(((GamePiece) dragged.get(i)).getLocation());
			// The start is in board coordinates because the piece itself moves during the drag.
			start = SwingUtilities.convertPoint(GamePiece.this, e.getPoint(), board);
		}

		public void mouseDragged(MouseEvent e)
		{
			if (dragged == null || !(getParent() instanceof JLayeredPane))
				return;
			// Converted to the parent, since coordinates of the moving piece would shift with it.
			Point pt = SwingUtilities.convertPoint(GamePiece.this, e.getPoint(), getParent());
			// Brought to front once, at the start of the drag, so the dragged pieces are drawn
			// over the others.
			if (!moved)
				for (int i = 0; i < dragged.size(); i++)
					((JLayeredPane) getParent()).moveToFront((Component) dragged.get(i));
			moved = true;
			for (int i = 0; i < dragged.size(); i++) {
				// Each piece keeps its own start plus the mouse travel: a mouse moved 10 right
				// shifts every piece 10 right.
				Point p = (Point) startPoints.get(i);
				((GamePiece) dragged.get(i)).setLocation(p.x + pt.x - start.x, p.y + pt.y - start.y);
			}
		}

		public void mouseReleased(MouseEvent e)
		{
			if (e.isPopupTrigger()) {
				popupMenu(GamePiece.this, e.getX(), e.getY());
				return;
			}
			List pieces = dragged;
			// Cleared first so a release without a new press does nothing.
			dragged = null;
			// A press and release without a drag is a click, not a move.
			if (pieces == null || !moved)
				return;
			boolean group = pieces.size() > 1;
			for (int i = 0; i < pieces.size(); i++) {
				GamePiece gp = (GamePiece) pieces.get(i);
				GamePieceAttributes at = gp.getAttributeObject();
				// The group flag is set only around each snap so the take back step is saved as
				// part of a group move. It is reset in finally even if the snap fails.
				at.setGroupChange(group);
				try {
					gp.snapToBoardLocation();
				} finally {
					at.setGroupChange(false);
				}
			}
		}

		public void mouseClicked(MouseEvent e)
		{
			// Exactly two clicks, so a triple click does not run the action again.
			if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
				doubleClickAction();
		}
	}
}
