package gub.plugins.game.sfb;

import gub.ChatFrame;
import gub.GUB;
import gub.GamePanel;
import gub.board.NamedTabFrame;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.expendable.ExpendablePanel;
import gub.plugins.game.sfb.ui.WeaponsFirePanel;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import pd.pfranz.ui.tabwin.TabWindow;
import pd.pfranz.ui.tabwin.WindowTab;

/**
 * The SFB game panel. Besides the usual tabs it hosts the SFB windows: the SSDs, the EAFs and
 * the fighter squadrons (one window for the player's own units and one for the others'), an
 * expendables window per ship, the weapons fire table and the impulse chart. Each kind is a tab
 * of the panel or a window of its own, as the board's "popup" setting for it says; changing the
 * setting moves the windows over.
 */
public class SFBGamePanel extends GamePanel implements PieceListener
{
	public static final String SSD = "SSD";
	public static final String EAF = "EAF";
	public static final String EXPENDABLES = "Expendables";
	public static final String SQUADRONS = "Squadrons";
	public static final String IMPULSE_CHART = "Impulse Chart";
	public static final String WEAPON_STATUS = "Weapon Status";

	static final String OWN = "own";
	static final String OTHER = "other";

	// filled lazily: the super constructor runs postInit before field initializers would
	HashMap windows;
	HashMap shownIn;
	HashMap shownAttrs;
	ImpulseChartTable impulseChart;

	public SFBGamePanel(ChatFrame container, GamePanel.Configuration conf)
	{
		super(container, conf);
	}

	public void initGameBoardController(GamePlugin plugin)
	{
		controller = new SFBGameBoardController(null, GUB.getGUB().getProperties(), plugin);
	}

	protected void postInit()
	{
		super.postInit();
		// Registered so that the SSD, EAF and squadron windows follow the piece changes of every
		// player.
		controller.addPieceListener(this);
		impulseChart = new ImpulseChartTable(new ImpulseChartTableModel(SFBPlugin.NUM_OF_IMPULSES));
		TabWindow win = createContainer(IMPULSE_CHART, new JScrollPane(impulseChart), getWindowName(IMPULSE_CHART, IMPULSE_CHART),
				getSFBGameBoard().isImpChartWindowPopup());
		// Kept under its own kind and key so that convertWindows(IMPULSE_CHART) finds it.
		getWindows(IMPULSE_CHART).put(IMPULSE_CHART, win);
		// Not brought to the front: a popup chart opens behind the others and a tab does not take
		// over.
		show(win, false);
		// The chart is given the impulse as the player sees it, counting from 1.
		impulseChart.setImpulse(getSFBGameBoard().getCurrentTurnImpulse().getUserImpulse());
	}

	SFBGameBoard getSFBGameBoard()
	{
		return (SFBGameBoard)getGameBoard();
	}

	SFBPlugin getSFBPlugin()
	{
		return (SFBPlugin)getGamePlugin();
	}

	/** The windows of a kind, by key (OWN, OTHER, a piece id, or the kind itself). */
	HashMap getWindows(String kind)
	{
		if (windows == null)
			windows = new HashMap();
		HashMap map = (HashMap)windows.get(kind);
		if (map == null)
		{
			map = new HashMap();
			windows.put(kind, map);
		}
		return map;
	}

	static String getWindowName(String kind, String key)
	{
		// For example, SSD and OWN give "SFB.SSD.own"; an expendables window uses the piece id as
		// its key.
		return "SFB." + kind + "." + key;
	}

	/** Marks the current impulse (1 to 32) on the impulse chart. */
	public void setImpulse(int userImpulse)
	{
		// Stays null until postInit has built the chart, so an earlier call does nothing.
		if (impulseChart != null)
			impulseChart.setImpulse(userImpulse);
	}

	public void showSsd(GamePieceAttributes attrs)
	{
		showMultiPiece(SSD, attrs, true);
	}

	public void showEaf(GamePieceAttributes attrs)
	{
		showEaf(attrs, false, true);
	}

	/**
	 * @param onlyOwn do nothing for a piece of another player
	 * @param toFront bring the window (or tab) to the front
	 */
	public void showEaf(GamePieceAttributes attrs, boolean onlyOwn, boolean toFront)
	{
		if (onlyOwn && !attrs.isLocal())
			return;
		showMultiPiece(EAF, attrs, toFront);
	}

	public void showExpendable(GamePieceAttributes attrs)
	{
		showExpendable(attrs, false, true);
	}

	public void showExpendable(GamePieceAttributes attrs, boolean onlyOwn, boolean toFront)
	{
		if (onlyOwn && !attrs.isLocal())
			return;
		HashMap map = getWindows(EXPENDABLES);
		// One expendables window per piece id, made once and then reused. The popup setting at the
		// time it is made decides whether it is a tab or a window.
		TabWindow win = (TabWindow)map.get(attrs.getID());
		if (win == null)
		{
			win = createContainer(EXPENDABLES + " " + attrs.getLabel(), new ExpendablePanel(attrs, getSFBPlugin()),
					getWindowName(EXPENDABLES, attrs.getID()), getSFBGameBoard().isExpendableWindowPopup());
			map.put(attrs.getID(), win);
		}
		show(win, toFront);
	}

	/** Without toFront a hidden window is shown behind the others and a tab is left as it is. */
	static void show(TabWindow win, boolean toFront)
	{
		if (toFront)
			win.makeVisible();
		else if (win instanceof Window && !((Window)win).isVisible())
			((Window)win).setVisible(true);
	}

	/** Shows a fighter in the own or the others' squadron window. */
	public void showSquadron(GamePieceAttributes attrs)
	{
		showMultiPiece(SQUADRONS, attrs, true);
	}

	/**
	 * Shows the weapons fire table of the player's units; it is made anew each time, since its
	 * rows are the units there are now.
	 */
	public void showWeaponStatus()
	{
		// The old container is taken out of the map, its tab removed, and its floating window
		// unregistered before the new one replaces it.
		TabWindow win = (TabWindow)getWindows(WEAPON_STATUS).remove(WEAPON_STATUS);
		if (win != null)
		{
			win.remove();
			if (win instanceof Window)
				removeFloatingWindow((Window)win);
		}
		win = createContainer(WEAPON_STATUS, new WeaponsFirePanel(getSFBPlugin()), getWindowName(WEAPON_STATUS, WEAPON_STATUS),
				getSFBGameBoard().isWeaponStatusWindowPopup());
		getWindows(WEAPON_STATUS).put(WEAPON_STATUS, win);
		win.makeVisible();
	}

	/** Shows the piece in the own or the others' window of the kind, making that window if needed. */
	protected void showMultiPiece(String kind, GamePieceAttributes attrs, boolean toFront)
	{
		// Local pieces go to the OWN window; the pieces of all other players share the OTHER one.
		String key = attrs.isLocal() ? OWN : OTHER;
		HashMap map = getWindows(kind);
		TabWindow win = (TabWindow)map.get(key);
		if (win == null)
		{
			JComponent comp;
			if (SSD.equals(kind))
				comp = new MultishipSSDPanel(getSFBPlugin(), OWN.equals(key));
			else if (EAF.equals(kind))
				comp = new MultishipEafPanel(getSFBPlugin(), OWN.equals(key));
			else
				comp = new MultiSquadronPanel(getSFBPlugin(), OWN.equals(key));
			win = createContainer((OWN.equals(key) ? "" : "Other ") + kind, comp, getWindowName(kind, key), isPopup(kind));
			map.put(key, win);
		}
		// Multi-piece kinds always get a MultiPieceJPanel or a MultiPiecePanelFrame from
		// createContainer, and this cast relies on that.
		MultiPiecePanel panel = (MultiPiecePanel)win;
		panel.updatePiece(attrs);
		panel.selectPiece(attrs);
		// Recorded as "kind|key" so that pieceEvent knows which windows to update.
		List list = getShownIn(attrs.getID());
		if (!list.contains(kind + "|" + key))
			list.add(kind + "|" + key);
		// Never null here: getShownIn just above creates shownAttrs together with shownIn. The
		// last attrs are kept for removePiece.
		shownAttrs.put(attrs.getID(), attrs);
		show(win, toFront);
	}

	boolean isPopup(String kind)
	{
		SFBGameBoard board = getSFBGameBoard();
		if (SSD.equals(kind))
			return board.isSsdWindowPopup();
		if (EAF.equals(kind))
			return board.isEafWindowPopup();
		if (EXPENDABLES.equals(kind))
			return board.isExpendableWindowPopup();
		if (SQUADRONS.equals(kind))
			return board.isSquadronWindowPopup();
		// Any other kind, the impulse chart included, follows the impulse chart setting.
		return board.isImpChartWindowPopup();
	}

	/** A tab of the panel, or a window of its own registered as a floating window. */
	protected TabWindow createContainer(String title, JComponent comp, String name, boolean popup)
	{
		// Multi-piece components get containers of their own classes so that they can be cast to
		// MultiPiecePanel and converted as such.
		if (comp instanceof MultiPiecePanel)
		{
			if (!popup)
				return new MultiPieceJPanel(getTabsMain(), title, comp);
			MultiPiecePanelFrame frame = new MultiPiecePanelFrame(title + " - " + getChannelName(), comp, name);
			addFloatingWindow(frame);
			return frame;
		}
		if (!popup)
			return new WindowTab(getTabsMain(), title, comp);
		NamedTabFrame frame = new NamedTabFrame(title + " - " + getChannelName(), comp, name);
		addFloatingWindow(frame);
		return frame;
	}

	/** Makes the windows of a kind tabs of the panel or windows of their own. */
	public void convertWindows(final String kind, boolean popup)
	{
		HashMap map = getWindows(kind);
		ConvertPanel convert = new ConvertPanel() {
			public String convertTitle(String title, boolean addChannel)
			{
				return SFBGamePanel.this.convertTitle(title, addChannel);
			}
		};
		// Only these kinds hold MultiPiecePanels and need the multi-piece converter; all other
		// kinds use the plain one.
		if (SSD.equals(kind) || EAF.equals(kind) || SQUADRONS.equals(kind))
		{
			convert = new ConvertMultiPiecePanel() {
				public String convertTitle(String title, boolean addChannel)
				{
					return SFBGamePanel.this.convertTitle(title, addChannel);
				}
			};
		}
		convertPopup(popup, map, convert, new WindowNameResolver() {
			public String getName(String key)
			{
				return getWindowName(kind, key);
			}
		});
	}

	/** "SSD - #room" and "SSD" one into the other. */
	String convertTitle(String title, boolean addChannel)
	{
		// Cuts at the first " -", so "SSD - #room" becomes "SSD", and a title that itself contains
		// " -" loses the rest as well.
		int index = title.indexOf(" -");
		if (index >= 0)
			title = title.substring(0, index);
		return addChannel ? title + " - " + getChannelName() : title;
	}

	/** The windows ("kind|key") a piece is shown in. */
	List getShownIn(String id)
	{
		if (shownIn == null)
		{
			shownIn = new HashMap();
			shownAttrs = new HashMap();
		}
		List list = (List)shownIn.get(id);
		if (list == null)
		{
			list = new ArrayList();
			shownIn.put(id, list);
		}
		return list;
	}

	/**
	 * Keeps the shown SSDs and EAFs up to date with the changes of any player; moves and turns do
	 * not change them.
	 */
	public void pieceEvent(final PieceEvent pe)
	{
		// Events for pieces never shown in any window are dropped at once.
		if (shownIn == null || !shownIn.containsKey(pe.getId()))
			return;
		// Position, facing and depth changes do not touch these panels.
		if ("boardLocation".equals(pe.getAttribute()) || "facing".equals(pe.getAttribute()) || "depth".equals(pe.getAttribute()))
			return;
		// The panels are Swing components, so they are changed on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				List list = getShownIn(pe.getId());
				for (int i = 0; i < list.size(); i++)
				{
					String str = (String)list.get(i);
					int index = str.indexOf('|');
					// The entry is split at its first '|', so "SSD|own" means kind SSD and key
					// own.
					MultiPiecePanel panel = (MultiPiecePanel)getWindows(str.substring(0, index)).get(str.substring(index + 1));
					if (PieceEvent.PIECE_REMOVE.equals(pe.getType()))
						panel.removePiece((GamePieceAttributes)shownAttrs.get(pe.getId()));
					else if (GamePieceAttributes.LABEL.equals(pe.getAttribute()))
						panel.renamePiece((String)pe.getOldValue(), (String)pe.getNewValue());
					else if (controller.getGamePiece(pe.getId()) != null)
						panel.updatePiece(controller.getGamePiece(pe.getId()).getAttributeObject());
				}
				// The piece is forgotten only after every window has dropped it.
				if (PieceEvent.PIECE_REMOVE.equals(pe.getType()))
				{
					shownIn.remove(pe.getId());
					shownAttrs.remove(pe.getId());
				}
			}
		});
	}
}
