/*
 * Runs a hex-map starship game: it loads rule tables once per JVM, turns library entries into
 * pieces, computes per-impulse movement and tractor-linked speeds, rolls internal damage and
 * hit-and-run raids, and runs simultaneous fire and activity decisions among players. Cross-client
 * work travels as GamePluginEvent types named by the constants below; pluginEvent queues inner
 * Runnables on the Swing thread. A decision sets kindOfOrders and gathers one Order per owner into
 * orders. Once allOrdersIn holds, a looped-back display event prints the orders and clears that
 * state. Tractor beams are group names carried by both linked pieces.
 */
package gub.plugins.game.sfb;

import gub.ChatFrame;
import gub.GUB;
import gub.GUBUI;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.GameControlPanel;
import gub.board.alarm.AlarmDefinition;
import gub.board.eventlog.EventLog;
import gub.charts.Charts;
import gub.event.GamePluginEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.gp.GamePieceLink;
import gub.gp.SelectPieceDlg;
import gub.gp.filter.BeanShellFilter;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLibrary;
import gub.plugins.game.sfb.event.DamageEvent;
import gub.plugins.game.sfb.event.DamageListener;
import gub.plugins.game.sfb.expendable.DroneDefLibrary;
import gub.plugins.game.sfb.expendable.ExpendableBoxDef;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.gp.SFBBaseGamePiece;
import gub.plugins.game.sfb.gp.SFBGenericUnit;
import gub.plugins.game.sfb.gp.SFBMiscGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;
import gub.plugins.game.sfb.iaction.ImpulseAction;
import gub.plugins.game.sfb.iaction.SetImpulseAction;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.ModelessConfirmDialog;
import pd.pfranz.util.HexMapUtil;
import pd.sgbeal.util.OrderedHash;

/**
 * The plugin is its own ActionListener: the hot keys registered in assignHotKeys and the waiting
 * dialog both route to actionPerformed, which treats any event as a cancel while a decision is
 * pending.
 */
public class SFBPlugin extends GamePlugin implements ActionListener
{
 public static final String PLUGIN_ID = "SFB";
 /**
  * Event type strings are matched with equals in pluginEvent on each receiving client, so sender
  * and receiver must carry identical values for a request to be recognised.
  */
 public static final String SET_IMPULSE = "SET_IMP";
 public static final String SET_IMPULSE_SEGMENT = "SET_IMP_SEGMENT";
 public static final String FIRE_DECISION = "FIRE_DECISION";
 public static final String ACTIVITY_DECISION = "ACTIVITY_DECISION";
 public static final String SET_FIRE_DECISION = "SET_FIRE_DECISION";
 private static final String SET_ACTIVITY_DECISION = "SET_ACTIVITY_DECISION";
 private static final String REMOVE_ACTIVITY_DECISION = "REMOVE_ACTIVITY_DECISION";
 private static final String CANCEL_FIRE_DECISION = "CANCEL_FIRE_DECISION";
 private static final String CANCEL_ACTIVITY_DECISION = "CANCEL_ACTIVITY_DECISION";
 private static final String DISPLAY_FIRE_ORDERS = "DISPLAY_FIRE_ORDERS";
 private static final String DISPLAY_ACTIVITY_ORDERS = "DISPLAY_ACTIVITY_ORDERS";
 private static final String ACTION_NEXT_IMPULSE = "ACTION_NEXT_IMPULSE";
 private static final String ACTION_PREV_IMPULSE = "ACTION_PREV_IMPULSE";
 private static final String ACTION_FIRE = "ACTION_FIRE";
 private static final String ACTION_IMPULSE_ACTIVITY = "ACTION_IMPULSE_ACTIVITY";
 private static final String TRACTOR_UNIT_REQUEST = "TRACTOR_UNIT_REQUEST";
 private static final String TRACTOR_UNIT_RESPONSE = "TRACTOR_UNIT_RESPONSE";
 private static final String UNTRACTOR_UNIT_REQUEST = "UNTRACTOR_UNIT_REQUEST";
 private static final String UNTRACTOR_UNIT_RESPONSE = "UNTRACTOR_UNIT_RESPONSE";
 private static final String HR_RAID_REQUEST = "HR_RAID_REQUEST";
 private static final String HR_RAID_RESPONSE = "HR_RAID_RESPONSE";
 public static final String COPYRIGHT_MESSAGE = "Copyrighted By Amrillo Design Bureau";
 
 /**
  * Names under which load registers the two impulse segment lists; dialogs and
  * ImpulseSegment.findImpulseSegment look lists up by these same names.
  */
 public static final String FULL_IMP_ACT_LIST = "Full List";
 public static final String ACT_DECISION_LIST = "Activity Decision List";
 /**
  * Prefix of the group name that marks a tractor link, built as prefix + fromId + "&" + toId; for
  * ids "12" and "7" the group is "TractorLink_12&7". The "&" keeps the prefix for id "12" from
  * matching a group for id "123".
  */
 public static final String TRACTOR_LINK = "TractorLink_";

 /**
  * Text style names; getTextStyles registers each one, and sendMessage or frame.message calls
  * throughout the class pick the style a message is shown in.
  */
 public static final String DMG_ALLOC_STYLE = "Damage Allocation";
 public static final String IMP_ACT_STYLE = "Impulse Activity";
 public static final String FIRE_ACT_STYLE = "Fire Activity";
 public static final String EAF_ANNOUNCE_STYLE = "EAF Announcements";
 public static final String IMP_ANNOUNCE_STYLE = "Impulse Announcements";
 public static final String TRACTOR_ANNOUNCE_STYLE = "Tractor Announcements";
 public static final String MOVEMENT_STYLE = "Movement Announcements";
 public static final String SPEED_STYLE = "Speed Announcements";
 public static final String EW_STYLE = "EW Announcements";
 public static final String DOUBLING_STATUS_STYLE = "Doubling Status Announcements";
 public static final String MOVEMENT_COUNT_STYLE = "Movement Count Announcements";
 public static final String GAME_PIECE_STYLE = "Game Piece Announcements";
 public static final String HR_RAID_STYLE = "Hit and Run Raid Announcements";
 
 /**
  * Values held in kindOfOrders while a decision is pending; they also appear in the "asking for
  * ... orders" user message.
  */
 public static final String ACTIVITY_ORDERS = "Activity";
 public static final String FIRE_ORDERS = "Fire";
 
 /**
  * Keys passed to Charts.loadCharts in load, one per chart file.
  */
 public static final String WEAPONS_CHART = "SFB:weapons";
 public static final String OMEGA_WEAPONS_CHART = "SFB:omega_weapons";
 public static final String LMC_WEAPONS_CHART = "SFB:lmc_weapons";
 public static final String MISC_CHART = "SFB:misc_chart";
 public static final String Y_WEAPONS_CHART = "SFB:y_weapons";
 public static final String E2_WEAPONS_CHART = "SFB:e2_weapons";
 public static final String E3_WEAPONS_CHART = "SFB:e3_weapons";
 
 public static final String ECM_DRONE = "C";
 public static final String ECP_TORP = "ECP";
 public static final String PSEUDO_TORP = "Pseudo";
 public static final String STANDARD_TORP = "Standard";
 
 /**
  * Impulses per turn; getMovementCountThisImpulse divides a speed over this count and
  * checkForUnSubmittedEas compares the user impulse with it to spot the last impulse.
  */
 public static final int NUM_OF_IMPULSES = 32;
 public static final int NUM_OF_SW_DIGITS = 3;
 public static final int NUM_OF_SHUTTLE_DIGITS = 2;
 
 /**
  * Set true at the very end of load, so the chart and table files are read only once for all
  * plugin instances in the JVM.
  */
 private static boolean loaded = false;
 /**
  * Cached copy of the user property; isAutoHullSelection reads the property directly until load
  * has finished.
  */
 private static boolean autoHullSelection;
 /**
  * Decision dialog currently open on this client, or null; endFireDlg and endActivityDlg reset it
  * to null when the dialog ends.
  */
 protected DecisionDlg dlg;
 protected WaitingDlg waitDlg;
 /**
  * Players expected to submit orders for the pending decision; allOrdersIn compares this with the
  * keys of orders.
  */
 protected Vector owners = new Vector();;
 /**
  * Submitted orders keyed by player name; the key order from getKeys decides which player's order
  * starts as the leader in DisplayActivityOrders.
  */
 protected OrderedHash orders = new OrderedHash();
 /**
  * FIRE_ORDERS or ACTIVITY_ORDERS while a decision is pending, null otherwise; a non-null value
  * blocks starting a second decision.
  */
 protected String kindOfOrders;
 /**
  * Only a preference; isAutoFocusCommandLine also requires the game panel and board to share a
  * frame.
  */
 protected boolean autoFocusCmdLine;
 static Vector defaultMines;
 /**
  * The last argument names the alarm class as a string rather than a class literal, so renaming
  * one of those classes is not caught by the compiler.
  */
 final static AlarmDefinition impAlarm = new AlarmDefinition((short)2, "Impulse", "Impulse Alarm", "gub.plugins.game.sfb.alarm.ImpulseAlarm");
 final static AlarmDefinition changeAlarm = new AlarmDefinition((short)3, "Change Speed", "Change Speed Alarm", "gub.plugins.game.sfb.alarm.ChangeSpeedAlarm");
 final static AlarmDefinition baseRotateAlarm = new AlarmDefinition((short)4, "Base Rotate", "Base Rotate Alarm", "gub.plugins.game.sfb.alarm.BaseRotateAlarm");

 /**
  * Loaded by load the first time it is null and shared by all instances through getTurnModeChart.
  */
 static TurnModeChart turnModeChart;
 /**
  * Default counter images are loaded lazily by their getters; a failed load leaves the field null,
  * so the next call tries again.
  */
 protected static ImageIcon defaultShipImageIcon;
 protected static Image defaultShipImage;
 protected static Image defaultDroneImage;
 protected static Image defaultPlasmaImage;
 protected static Image defaultShuttleImage;
 protected static Image defaultMineImage;

 public static AlarmDefinition getImpulseAlarmDef()
 {
  return(impAlarm);
 }
 
 public static AlarmDefinition getChangeSpeedAlarmDef()
 {
  return(changeAlarm);
 }
 
 public static AlarmDefinition getBaseRotateAlarmDef()
 {
  return(baseRotateAlarm);
 }
 
 /**
  * Root directory where loadDroneLibrary looks first for user-editable "<type>.lib" files.
  */
 public static String getExpendableLibDir()
 {
  return(GUB.getRootDir());
 }
 
 public static Vector getDefaultMines()
 {
  return(defaultMines);
 }
 
 /**
  * Built with a null package list, unlike the plasma ammo and default mines, which carry a
  * one-element list.
  */
 public static ExpendableTypeDef createDefaultAntiDrone()
 {
  return(new ExpendableTypeDef("ADD", " ", null));
 }
 
 public static ExpendableTypeDef createDefaultPlasmaRackAmmo()
 {
  Vector packages = new Vector();
  packages.addElement(" ");
  return(new ExpendableTypeDef("Plasma-D", " ", packages));
 }
 
 /** Helper method to determine if a move is a side slip
  * (ie the destination is neither the front nor the back hex)
  * @param from Unit
  * @param to Current Position of unit
  * @param facing the facing of unit
  * @return false if to is more than one hex away or is the front or back hex of from, otherwise true
  */
 public static boolean isSideSlip(BoardLocation from, BoardLocation to, int facing)
 {
  // The opposite direction is (facing+3)%6, so for facing 4 the back hex lies in direction 1;
  // facing must be 0 to 5 for this to hold.
  BoardLocation front = HexMapUtil.moveOne(from, facing);
  BoardLocation back = HexMapUtil.moveOne(from, (facing+3)%6);
  int dist = HexMapUtil.range(from,to);

  // Any hex two or more away fails at once; a destination equal to from has range 0 and matches
  // neither neighbour, so it falls through to true.
  if ( dist > 1)
  {
   return(false);
  }

  // Hexes are compared field by field on x and y rather than through equals.
  if ( front.x == to.x && front.y == to.y )
  {
   return(false);
  }
  if ( back.x == to.x && back.y == to.y )
  {
   return(false);
  }
  return(true);
 }
 
 /**
  * Before load has run, the user property is reread on each call with true as its default;
  * afterwards the value cached by load or setAutoHullSelection is returned.
  */
 public static boolean isAutoHullSelection()
 {
  if ( !SFBPlugin.loaded )
  {
   autoHullSelection = GUB.getUserInfoPropBoolean("SFB.autoHullSelection", true);
  }
  
  return(autoHullSelection);
 }
 
 /**
  * Writes the user property first so the choice persists, then updates the cached flag that
  * isAutoHullSelection returns once loaded.
  */
 public static void setAutoHullSelection(boolean b)
 {
  GUB.setUserInfoProp("SFB.autoHullSelection", b);
  autoHullSelection = b;
 }
 
 /**
  * Counts hex moves a unit at the given speed makes on one impulse, 1 to numOfImpulses. With 32
  * impulses, speed 8 moves when (8*impulse)%32 < 8, that is on impulses 4, 8 ... 32. Speed 40
  * first loses 32 for one guaranteed move, then at impulse 4 the leftover 8 gives (8*4)%32 = 0 <
  * 8, so 2 moves. Speed 0 gives 0.
  */
 public static int getMovementCountThisImpulse(int speed, int impulse, int numOfImpulses)
 {
  int numOfMoves = 0;
  // The sign of the speed is dropped, so a reverse speed of -8 moves on the same impulses as 8.
  speed = Math.abs(speed);
  
  // Each full numOfImpulses of speed is one move on every impulse; speed 32 leaves the loop with
  // 32, and (32*i)%32 = 0 < 32 still yields one move per impulse.
  while ( speed > numOfImpulses )
  {
   speed -= numOfImpulses;
   numOfMoves++;
  }
  // The remainder of speed*impulse wraps below speed exactly speed times over the turn, spreading
  // the leftover moves evenly.
  if ( (speed*impulse)%numOfImpulses < speed )
  {
   numOfMoves++;
  }
  return(numOfMoves);
 }
 
 /**
  * True when getMovementCountThisImpulse gives at least one move, so speeds above the impulse
  * count are true on every impulse.
  */
 public static boolean doesSpeedMoveThisImpulse(int speed, int impulse, int numOfImpulses)
 {
  int numOfMoves = getMovementCountThisImpulse(speed, impulse, numOfImpulses);
  return(numOfMoves > 0);
 }
 
 /**
  * Synchronized on the class, the same monitor load holds, so the call from inside load re-enters
  * without blocking.
  */
 private synchronized static boolean isLoaded()
 {
  if (SFBPlugin.loaded)
  {
   return(true);
  }
  
  return(false);
 }
 
 /**
  * Reads every rule file from baseDir once per JVM; a second caller waits on the class monitor,
  * then returns at the isLoaded check. Most paths use GUB.loadFilesAsResource(), but the options,
  * option letters and impulse actions always pass true for that flag.
  */
 private synchronized static void load(String baseDir)
 {
  if ( isLoaded() )
  {
   return;
  }

  // Checked separately from loaded, so a chart already set on the static field is kept and not
  // read again.
  if ( SFBPlugin.turnModeChart == null )
  {
   SFBPlugin.turnModeChart = TurnModeChart.loadChart(Util.getFullPath(baseDir, "turnmode.chart", GUB.loadFilesAsResource()));
  }

  {
   long start = System.currentTimeMillis();
   
   ExpendableType.loadTypes(Util.getFullPath(baseDir, "expendable.types", GUB.loadFilesAsResource()), baseDir, GUB.loadFilesAsResource());
   ExpendableBoxDef.loadExpendable(Util.getFullPath(baseDir, "expendable.box_def", GUB.loadFilesAsResource()));
  
   SSD.loadDefaultHitTypes(Util.getFullPath(baseDir, "default.hittypes", GUB.loadFilesAsResource()));
   
   // The same loader is called twice; the two lists are kept apart only by the name given as its
   // first argument.
   ImpulseSegment.loadImpulseSegments(FULL_IMP_ACT_LIST, Util.getFullPath(baseDir, "imp.act", GUB.loadFilesAsResource()));
   ImpulseSegment.loadImpulseSegments(ACT_DECISION_LIST, Util.getFullPath(baseDir, "decision.act", GUB.loadFilesAsResource()));
  
   SSD.loadKindNames(Util.getFullPath(baseDir, "boxtypes.names", GUB.loadFilesAsResource()));
   AbbrevSSD.loadAbbrevKindNames(Util.getFullPath(baseDir, "abbrev_boxtypes.names", GUB.loadFilesAsResource()));
   SSD.loadHitTypeNames(Util.getFullPath(baseDir, "hittypes.names", GUB.loadFilesAsResource()));
   SSD.loadPowerBoxTypes(Util.getFullPath(baseDir, "powertype.boxes", GUB.loadFilesAsResource()));
   SSD.loadBoxDefinitions(Util.getFullPath(baseDir, "boxtype.defs", GUB.loadFilesAsResource()));
   
   Charts.loadCharts(WEAPONS_CHART, Util.getFullPath(baseDir, "weapons.chart", GUB.loadFilesAsResource()));
   Charts.loadCharts(OMEGA_WEAPONS_CHART, Util.getFullPath(baseDir, "omega_weapons.chart", GUB.loadFilesAsResource()));
   Charts.loadCharts(LMC_WEAPONS_CHART, Util.getFullPath(baseDir, "lmc_weapons.chart", GUB.loadFilesAsResource()));
   Charts.loadCharts(Y_WEAPONS_CHART, Util.getFullPath(baseDir, "module_y_weapons.chart", GUB.loadFilesAsResource()));
   Charts.loadCharts(E2_WEAPONS_CHART, Util.getFullPath(baseDir, "module_e2_weapons.chart", GUB.loadFilesAsResource()));
   Charts.loadCharts(E3_WEAPONS_CHART, Util.getFullPath(baseDir, "module_e3_weapons.chart", GUB.loadFilesAsResource()));
   Charts.loadCharts(MISC_CHART, Util.getFullPath(baseDir, "misc.chart", GUB.loadFilesAsResource()));

   // A missing options file is printed and skipped, so loading still reaches the impulse actions
   // and sets loaded.
   try
   {
    OptionSelection.loadOptions(Util.getFullPath(baseDir, "options.list", true), baseDir);
    OptionSelection.loadOptionAbbreviations(Util.getFullPath(baseDir, "option.letters", true));
   }
   catch (java.io.FileNotFoundException fnf)
   {
    fnf.printStackTrace();
   }

   try {
    ImpulseAction.loadImpulseActions(Util.getFullPath(baseDir, "impulse.actions", true));
   } catch (java.io.IOException io ) {
    io.printStackTrace();
   }

   // Cached here so later isAutoHullSelection calls stop rereading the user property.
   autoHullSelection = GUB.getUserInfoPropBoolean("SFB.autoHullSelection", true);
  
   System.out.println("Chart Load time = " + (System.currentTimeMillis()-start));
  }
  
  // Set only after every step returns; an unchecked exception above leaves it false, so the next
  // construction tries the whole load again.
  SFBPlugin.loaded = true;
 }
 
 public static TurnModeChart getTurnModeChart()
 {
  return(SFBPlugin.turnModeChart);
 }

 /**
  * Wraps getDefaultShipCounterImage; if that returned null and the wrapping throws, the error is
  * printed, the icon stays null and the next call retries.
  */
 public static ImageIcon getDefaultShipCounterImageIcon()
 {
  if ( defaultShipImageIcon == null )
  {
   try
   {
    defaultShipImageIcon = new ImageIcon(getDefaultShipCounterImage());
   }
   catch (Throwable t)
   {
    t.printStackTrace();
   }
  }
  
  return(defaultShipImageIcon);
 }
 
 /**
  * Loaded on first use with the resource flag true; on failure the stack trace is printed and null
  * is returned until a later call succeeds. The drone, plasma, shuttle and mine getters below
  * follow the same pattern.
  */
 public static Image getDefaultShipCounterImage()
 {
  if ( defaultShipImage == null )
  {
   try
   {
    defaultShipImage = Util.loadImage("data/sfbol/images/genshpa.gif",true).getImage();
   }
   catch (Throwable t)
   {
    t.printStackTrace();
   }
  }
  
  return(defaultShipImage);
 }
 public static Image getDefaultDroneCounterImage()
 {
  if ( defaultDroneImage == null )
  {
   try
   {
    defaultDroneImage = Util.loadImage("data/sfbol/images/gendrna.gif",true).getImage();
   }
   catch (Throwable t)
   {
    t.printStackTrace();
   }
  }
  
  return(defaultDroneImage);
 }
 public static Image getDefaultPlasmaCounterImage()
 {
  if ( defaultPlasmaImage == null )
  {
   try
   {
    defaultPlasmaImage = Util.loadImage("data/sfbol/images/genplsa.gif",true).getImage();
   }
   catch (Throwable t)
   {
    t.printStackTrace();
   }
  }
  
  return(defaultPlasmaImage);
 }
 public static Image getDefaultShuttleCounterImage()
 {
  if ( defaultShuttleImage == null )
  {
   try
   {
    defaultShuttleImage = Util.loadImage("data/sfbol/images/genshta.gif",true).getImage();
   }
   catch (Throwable t)
   {
    t.printStackTrace();
   }
  }
  
  return(defaultShuttleImage);
 }
 public static Image getDefaultMineCounterImage()
 {
  if ( defaultMineImage == null )
  {
   try
   {
    defaultMineImage = Util.loadImage("data/sfbol/images/gentbm.gif",true).getImage();
   }
   catch (Throwable t)
   {
    t.printStackTrace();
   }
  }
  
  return(defaultMineImage);
 }
 
 /**
  * The game definition is set before load, and load uses the plugin directory, so each new
  * instance can trigger the one-time load of the rule files.
  */
 public SFBPlugin()
 {
  setGameDefinition(new SFBGameDefinition());
  load(getPluginDir());
 }
 
 public void plugin()
 {
 }
 
 /**
  * Used by getSpeedList and checkForUnSubmittedEas instead of the constant directly.
  */
 public int getNumberOfImpulses()
 {
  return(NUM_OF_IMPULSES);
 }
 
 /**
  * Return a list of alarm definitions that this game plugin has.
  */
 public List getAlarmDefinitionList()
 {
  // The superclass list is extended in place with the impulse and change-speed alarms; the
  // base-rotate definition has its own accessor and is not added here.
  List defs = super.getAlarmDefinitionList();
  defs.add(impAlarm);
  defs.add(changeAlarm);
  return(defs);
 }

 /** Return the default filters for this game plugin.
  * @return list of filters
  */
 protected List createDefaultFilterList()
 {
  List filters = super.createDefaultFilterList();
  // Each filter is a BeanShell script that sets selected to true for a matching piece; "units"
  // means the unit types Drone, Plasma, Ship, Shuttle and Fighter, and the "My" and "Enemy"
  // variants add isLocalOwner or its negation.
  BeanShellFilter filter = new BeanShellFilter("if (piece.getUnitType().equals(\"Drone\") || piece.getUnitType().equals(\"Plasma\") || piece.getUnitType().equals(\"Ship\") || piece.getUnitType().equals(\"Shuttle\") || piece.getUnitType().equals(\"Fighter\")) {selected = true;};");
  filter.setName("Show Only Units");
  filters.add(filter);
  filter = new BeanShellFilter("if ((piece.getUnitType().equals(\"Drone\") || piece.getUnitType().equals(\"Plasma\") || piece.getUnitType().equals(\"Ship\") || piece.getUnitType().equals(\"Shuttle\") || piece.getUnitType().equals(\"Fighter\")) && piece.isLocalOwner()) {selected = true;};");
  filter.setName("Show Only My Units");
  filters.add(filter);
  filter = new BeanShellFilter("if ((piece.getUnitType().equals(\"Drone\") || piece.getUnitType().equals(\"Plasma\") || piece.getUnitType().equals(\"Ship\") || piece.getUnitType().equals(\"Shuttle\") || piece.getUnitType().equals(\"Fighter\")) && !piece.isLocalOwner()) {selected = true;};");
  filter.setName("Show Only Enemy Units");
  filters.add(filter);
  filter = new BeanShellFilter("if (piece.getUnitType().equals(\"Ship\")) {selected = true;};");
  filter.setName("Show Only Ships");
  filters.add(filter);
  filter = new BeanShellFilter("if (piece.getUnitType().equals(\"Drone\") || piece.getUnitType().equals(\"Plasma\")) {selected = true;};");
  filter.setName("Show Only Seeking Weapons");
  filters.add(filter);
  filter = new BeanShellFilter("if (piece.getUnitType().equals(\"Shuttle\") || piece.getUnitType().equals(\"Fighter\")) {selected = true;};");
  filter.setName("Show Only Shuttles/Fighter");
  filters.add(filter);
  
  filter = new BeanShellFilter("if (piece.getUnitType().equals(\"Ship\") && piece.isLocalOwner()) {selected = true;};");
  filter.setName("Show Only My Ships");
  filters.add(filter);
  filter = new BeanShellFilter("if ((piece.getUnitType().equals(\"Drone\") || piece.getUnitType().equals(\"Plasma\")) && piece.isLocalOwner()) {selected = true;};");
  filter.setName("Show Only My Seeking Weapons");
  filters.add(filter);
  filter = new BeanShellFilter("if ((piece.getUnitType().equals(\"Shuttle\") || piece.getUnitType().equals(\"Fighter\")) && piece.isLocalOwner()) {selected = true;};");
  filter.setName("Show Only My Shuttles/Fighter");
  filters.add(filter);
  
  filter = new BeanShellFilter("if (piece.getUnitType().equals(\"Ship\") && !piece.isLocalOwner()) {selected = true;};");
  filter.setName("Show Only Enemy Ships");
  filters.add(filter);
  filter = new BeanShellFilter("if ((piece.getUnitType().equals(\"Drone\") || piece.getUnitType().equals(\"Plasma\")) && !piece.isLocalOwner()) {selected = true;};");
  filter.setName("Show Only Enemy Seeking Weapons");
  filters.add(filter);
  filter = new BeanShellFilter("if ((piece.getUnitType().equals(\"Shuttle\") || piece.getUnitType().equals(\"Fighter\")) && !piece.isLocalOwner()) {selected = true;};");
  filter.setName("Show Only Enemy Shuttles/Fighter");
  filters.add(filter);

  
  return(filters);
 }

 public Vector getMassiveAddFields()
 {
  Vector vec = super.getMassiveAddFields();
  // Adds facing to the fields shown when many pieces are added at once.
  vec.addElement("facing");
  return(vec);
 }
 
 public void setAutoFocusCommandLine(boolean b)
 {
  autoFocusCmdLine = b;
 }
 
 public boolean isAutoFocusCommandLine()
 {
  // Returns false when the game panel is not in the same frame as the board.
  if ( !getGamePanel().sameFrame(getGameBoard()) )
  {
   return(false);
  }
  
  return(autoFocusCmdLine);
 }

 public String getSelectImpSegmentList()
 {
  return(FULL_IMP_ACT_LIST);
 }  

 public String getShownEventKey(String segment)
 {
  // Builds "<turn-impulse key>.<segment>", the key under which log entries for that segment are
  // shown.
  return(getLockEventKey()+"."+segment);
 }
 
 public String getShownEventKey()
 {
  // Asks the user for a segment; a null answer is returned as null rather than joined into a key.
  SelectImpulseSegmentDlg dlg = new SelectImpulseSegmentDlg(getGamePanel().getFrame(), "Select Impulse Segment", getSelectImpSegmentList());
  String str = dlg.getActivitySegment();
  
  if ( str == null ) 
  {
   return(str);
  }
  
  return(getLockEventKey()+"."+str);
 }
 
 public String getLockEventKey()
 {
  // The key comes from the board's current turn and impulse, so log entries made here are filed
  // under the impulse on screen when the call runs.
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  return(board.getCurrentTurnImpulse().toEventKey());
 }
 
 public String getVersion()
 {
  return("4.1.25");
 }

 public void assignHotKeys(JComponent comp)
 {
  // Superclass keys are registered even when comp is null; only the SFB keys below are skipped.
  super.assignHotKeys(comp);
  
  if ( comp == null ) 
  {
   return;
  }
  
  // The true argument fires on key release; WHEN_IN_FOCUSED_WINDOW lets the keys work anywhere in
  // the window, and all four commands reach actionPerformed.
  comp.registerKeyboardAction(this, ACTION_NEXT_IMPULSE, KeyStroke.getKeyStroke(KeyEvent.VK_N, GUBUI.getHotKeyMask(), true), JComponent.WHEN_IN_FOCUSED_WINDOW);
  comp.registerKeyboardAction(this, ACTION_PREV_IMPULSE, KeyStroke.getKeyStroke(KeyEvent.VK_P, GUBUI.getHotKeyMask(), true), JComponent.WHEN_IN_FOCUSED_WINDOW);
  comp.registerKeyboardAction(this, ACTION_FIRE, KeyStroke.getKeyStroke(KeyEvent.VK_F, GUBUI.getHotKeyMask(), true), JComponent.WHEN_IN_FOCUSED_WINDOW);
  comp.registerKeyboardAction(this, ACTION_IMPULSE_ACTIVITY, KeyStroke.getKeyStroke(KeyEvent.VK_I, GUBUI.getHotKeyMask(), true), JComponent.WHEN_IN_FOCUSED_WINDOW);
 }
 
 /**
  * Returns pieces from the controller, dropping those owned locally when onlyEnemyUnits is true,
  * and always dropping turn and slip marker counters.
  */
 public Vector getTargets(boolean onlyEnemyUnits)
 {
  Vector targets = getGameController().getGamePieces(true);
  Vector result = new Vector();

  for (int i = 0; i < targets.size(); i++)
  {
   GamePiece gp = (GamePiece)targets.elementAt(i);
   
   if ( !onlyEnemyUnits || !gp.isLocalOwner() )
   {
    if ( (gp instanceof SFBMiscGamePiece) )
    {
     String type = ((SFBMiscGamePiece)targets.elementAt(i)).getType();
     // Point of Turn and Point of Slip counters are movement markers, not units, so they are never
     // offered as targets.
     if ( "Point of Turn".equals(type) || "Point of Slip".equals(type) )
     {
      continue;
     }
    }
    
    result.addElement(targets.elementAt(i));
   }
  }
  
  return(result);
 }

 /**
  * Refreshes the cache first; race matches without case, while type must match exactly after
  * trimming the argument.
  */
 public LibraryGamePiece findLibraryGamePiece(String race, String type)
 {
  createLibraryPiecesList();
  
  if ( libraryPieces == null ) 
  {
   return(null);
  }
  
  type = type.trim();
  
  for (int i = 0; i < libraryPieces.length; i++)
  {
   if ( libraryPieces[i].getRace().equalsIgnoreCase(race) && libraryPieces[i].getType().equals(type) )
   {
    return(libraryPieces[i]);
   }
  }
  
  return(null);
 }
 
 /**
  * A null race matches every race; returns null only when no library is available, otherwise a
  * possibly empty list.
  */
 public List findKindOfLibraryGamePieces(String race, String kindOfPiece)
 {
  createLibraryPiecesList();
  
  if ( libraryPieces == null ) 
  {
   return(null);
  }
  
  List list = new ArrayList();
  kindOfPiece = kindOfPiece.trim();
  
  for (int i = 0; i < libraryPieces.length; i++)
  {
   if ( (race == null || libraryPieces[i].getRace().equalsIgnoreCase(race)) && libraryPieces[i].getKindOfPiece().equals(kindOfPiece) )
   {
    list.add(libraryPieces[i]);
   }
  }
  
  return(list);
 }
 
 /**
  * Matches the full display name "race type - description" without case and returns the first hit.
  */
 public LibraryGamePiece findKindOfLibraryGamePieceByName(String name)
 {
  createLibraryPiecesList();
  
  if ( libraryPieces == null ) 
  {
   return(null);
  }
  
  for (int i = 0; i < libraryPieces.length; i++)
  {
   if ( libraryPieces[i].getPieceName().equalsIgnoreCase(name) )
   {
    return(libraryPieces[i]);
   }
  }
  
  return(null);
 }

 /**
  * Cache filled by createLibraryPiecesList; lastLibraryUpdate records the library timestamp it was
  * built from.
  */
 LibraryGamePiece[] libraryPieces;
 long lastLibraryUpdate;
 public LibraryGamePiece[] getLibraryGamePieces()
 {
  createLibraryPiecesList();
  
  return(libraryPieces);
 }
 
 /**
  * Maps a library entry's Kind Of File to the name of the game piece definition that creates it;
  * filled in the static block.
  */
 static final HashMap<String, String> userDefinedType;
 static final Set<String> shuttleTypes;
 
 /**
  * Rebuilds libraryPieces from the plugin library when the library's last-update time differs from
  * the cached one. Entries whose kind contains "SSD", or equals "Fighter Definition", become
  * pieces with a definition file and an optional counter image; kinds listed in userDefinedType
  * become counter-only pieces.
  */
 public void createLibraryPiecesList()
 {
  GamePluginLibrary lib = GUB.getGamePluginDefUsingId(getPluginId()).getPluginLibrary();
  
  if (lib == null)
  {
   return;
  }
  
  // Skips the rebuild while the library timestamp is unchanged, so repeated lookups do not rescan
  // all entries.
  if ( libraryPieces != null && lastLibraryUpdate == lib.getLastUpdate() )
  {
   return;
  }
  
  GamePluginLibrary.LibraryEntry[] entries = lib.getLibraryEntries();
  long updateTime = lib.getLastUpdate();
  Vector allLibraryPieces = new Vector();
  
  // A library with no entries leaves the previous cache as it was.
  if (entries == null)
  {
   return;
  }
  
  // find SSD / fighter definition entries and user-defined counters
  for (int i=0; i<entries.length; i++)
  {
   try
   {
    if (entries[i].getValue("Kind Of File") != null)
    {
     // Any kind containing "SSD" counts as a ship definition, and its kind is stored as "Ship" so
     // that createGamePiece maps it through userDefinedType.
     if ( entries[i].getValue("Kind Of File").indexOf("SSD") >= 0 || entries[i].getValue("Kind Of File").equals("Fighter Definition") )
     {
      String entryType = entries[i].getValue("Kind Of File");
      if ( !entryType.equals("Fighter Definition") )
      {
       entryType = "Ship";
      }
      
      String race = entries[i].getValue("Race");
      String desc = entries[i].getValue("Description");
      String type = entries[i].getValue("Ship Type");
      String name = race +" " + type + " - " + desc;
      String file = entries[i].getValue("path");
      // The counter image for a definition is a later entry with the same description and the same
      // path apart from the extension, e.g. "fed/CA.ssd" pairs with "fed/CA.gif".
      String searchFile = file.substring(0, file.lastIndexOf("."));
      String counterFile = null;
  
      // Only entries after i are searched, so an image listed before its definition is not paired;
      // the first match wins.
      for (int j = i+1; j < entries.length; j++)
      {
       String compareFile = entries[j].getValue("path");
       String compareStr = compareFile.substring(0, compareFile.lastIndexOf("."));
       
       if (i == j)
       {
        continue;
       }
       if (desc.equals(entries[j].getValue("Description")) && searchFile.equals(compareStr))
       {
        counterFile = compareFile;
        break;
       } 
       compareFile = null;
       compareStr = null;
      }
      
      allLibraryPieces.addElement(new LibraryGamePiece(name, type, race, file, counterFile, entryType));
     } else
     if ( userDefinedType.get(entries[i].getValue("Kind Of File")) != null )
     {
      // Counter-only entries carry no definition file; their own path is the counter image and
      // their kind is kept as given.
      String race = entries[i].getValue("Race");
      String type = entries[i].getValue("Ship Type");
      String desc = entries[i].getValue("Description");
      String counterFile = entries[i].getValue("path");
      String name = race +" " + type + " - " + desc;
      allLibraryPieces.addElement(new LibraryGamePiece(name, type, race, null, counterFile, entries[i].getValue("Kind Of File")));
     } 
    }
   }
   catch(Throwable t)
   {
    // A bad entry, e.g. a path with no "." making substring throw, is printed and skipped while
    // the rest still load.
    t.printStackTrace();
   }
  }
  
  
  // The array is replaced only after every entry has been examined, and the timestamp is recorded
  // with it.
  libraryPieces = new LibraryGamePiece[allLibraryPieces.size()];
  allLibraryPieces.copyInto(libraryPieces);
  lastLibraryUpdate = updateTime;
 }
 
 public static Set getShuttleTypes()
 {
  return(shuttleTypes);
 }
 
 /**
  * Non-static so that getPluginId, getPluginDir and getGamePieceDef resolve against the enclosing
  * plugin instance.
  */
 public class LibraryGamePiece implements GamePieceInfo
 {
  String race;
  String name;
  String type;
  String counterFile;
  String shipDefFile;
  String kindOfPiece;
 
  ImageIcon image;
  
  public LibraryGamePiece(String name, String type, String race, String shipDefFile, String counterFile, String kind)
  {
   this.name = name;
   this.type = type;
   this.race = race;
   this.shipDefFile = shipDefFile;
   this.counterFile = counterFile;
   this.kindOfPiece = kind;
  }
  
  public boolean isLibraryPiece() 
  {
   return(true);
  }
 
  public String getPieceName() 
  {
   return(name);
  }
  
  /**
   * Without a counter file a fresh default-ship icon is made on each call; with one, the image is
   * loaded once and cached. An IOException returns the shared default icon without caching it, so
   * the next call tries the file again.
   */
  public ImageIcon getImageIcon()
  {
   if ( counterFile == null )
   {
    image = new ImageIcon(getDefaultShipCounterImage());
   }
   
   if ( image == null && counterFile != null )
   {
    try
    {
     image = Util.loadLibraryImage(getPluginId(), counterFile);
    }
    catch (java.io.IOException t)
    {
     t.printStackTrace();
     return(getDefaultShipCounterImageIcon());
    }
   }
   
   return(image);
  }

  public String getRace()
  {
   return(race);
  }
  
  public String getType()
  {
   return(type);
  }

  public String getShipDefFile()
  {
   return(shipDefFile);
  }
  
  public String getCounterFile()
  {
   return(counterFile);
  }

  public String getKindOfPiece()
  {
   return(kindOfPiece);
  }
  
  /**
   * Turns the entry into a live piece via the definition mapped from kindOfPiece; returns null
   * when no definition exists or the definition file is missing from the library.
   */
  public GamePiece createGamePiece()
  {
   // Ship entries carry kind "Ship" and map to "User-Defined Ship"; "Fighter Definition" and each
   // shuttle type map to "User-Defined Shuttle".
   String pieceType = userDefinedType.get(kindOfPiece);
   GamePlugin.GamePieceDefinition def = getGamePieceDef(pieceType);
   
   if ( def == null )
   {
    return(null);
   }
   
   GamePiece gp = def.createGamePiece();
   
   // Seeking weapons and misc counters take their concrete type, such as "Drone" or "Point of
   // Turn", from the library kind.
   if ( pieceType.equals("User-Defined Seeking Weapon") )
   {
    ((SFBSeekingWeaponGamePiece)gp).setSeekingWeaponType(kindOfPiece);
   } else
   if ( pieceType.equals("User-Defined Counter") )
   {
    ((SFBMiscGamePiece)gp).setType(kindOfPiece);
   }
   
   GamePluginLibrary lib = GUB.getGamePluginDefUsingId(getPluginId()).getPluginLibrary();
   // The existence check runs after the piece is created, so a missing file discards the new piece
   // and returns null.
   if ( getShipDefFile() != null && !lib.fileExist(getShipDefFile()) )
   {
    return(null);
   }
   
   if ( getShipDefFile() != null )
   {
    // A fighter definition feeds a shuttle piece; any other definition file is treated as a ship
    // SSD.
    if ( getKindOfPiece().equals("Fighter Definition") )
    {
     ((SFBShuttleGamePiece)gp).setFighterDefFilename(getShipDefFile());
    } else
    {
     ((SFBShipGamePiece)gp).setShipDefFilename(getShipDefFile());
    }
   } else
   {
    // Shuttles without a file use built-in fighter definitions from the plugin directory: a plain
    // "Shuttle" gets the Admin definition, and a listed shuttle type such as "GAS" gets
    // "shuttles/GAS.fighter_def".
    if ( getKindOfPiece().equals("Shuttle") )
    {
     ((SFBShuttleGamePiece)gp).setFighterDefFilename("shuttles/Admin.fighter_def", getPluginDir(), true);
    } else
    if ( shuttleTypes.contains(getKindOfPiece()) )
    {
     ((SFBShuttleGamePiece)gp).setFighterDefFilename("shuttles/"+getKindOfPiece()+".fighter_def", getPluginDir(), true);
    }
   }
   
   // The counter file is stored on the piece only when its image could be loaded.
   if ( getCounterFile() != null && getImageIcon() != null )
   {
    ((SFBGenericUnit)gp).setCounterFile(getCounterFile());
   }
   
   // Counters are given facing 0 when created.
   if ( pieceType.equals("User-Defined Counter") )
   {
    ((SFBMiscGamePiece)gp).setFacing(0);
   }

   return(gp);
  }
 }
 
 /**
  * Library races come first, then first breakdowns of the controller's piece definitions, with no
  * duplicates under case-sensitive contains. In demo mode the library is ignored and only the Fed,
  * Federation and Klingon breakdowns are listed.
  */
 public List getRaceList()
 {
  ArrayList raceList = new ArrayList();
  boolean isDemoUser = isDemoMode();

  if ( !isDemoUser )
  {
   LibraryGamePiece[] entries = getLibraryGamePieces();
   
   for (int i = 0; entries != null && i < entries.length; i++)
   {
    if ( !raceList.contains(entries[i].getRace()) )
    {
     raceList.add(entries[i].getRace());
    }
   }
  }
  
  GamePieceDefinition[] pieces = getGameController().getGamePieceDefs();

  if ( pieces != null )
  {
   for (int i = 0; i < pieces.length; i++)
   {
    if ( isDemoUser && !pieces[i].getFirstBreakdown().equals("Fed") && !pieces[i].getFirstBreakdown().equals("Federation") && !pieces[i].getFirstBreakdown().equals("Klingon") )
    {
     continue;
    }
    
    if ( !raceList.contains(pieces[i].getFirstBreakdown()) )
    {
     raceList.add(pieces[i].getFirstBreakdown());
    }
   }
  }
  
  return(raceList);
 }
 
 public String getActualRace(String name)
 {
  // Returns the spelling used in the race list for a case-insensitive match, e.g. "klingon" gives
  // "Klingon" when listed; an unknown name comes back unchanged.
  List raceList = getRaceList();
  
  for (int i = 0; i < raceList.size(); i++)
  {
   String race = (String)raceList.get(i);
   
   if ( race.equalsIgnoreCase(name) )
   {
    return(race);
   }
  }
  
  return(name);
 }
 
 public void cleanupSpeedAlarms()
 {
  // Works only on this user's pieces; non-moving pieces are skipped.
  Vector vec = getGameController().getMyGamePieces(false);
  for (int i = 0; i < vec.size(); i++)
  {
   if ( !(vec.elementAt(i) instanceof SFBMovingGamePiece) )
   {
    continue;
   }
   SFBMovingGamePiece gp = (SFBMovingGamePiece)vec.elementAt(i);
   gp.deleteSpeedPlotAlarms();
  }
 }
 
 public void revealEW()
 {
  Vector vec = getGameController().getMyGamePieces(true);
  for (int i = 0; i < vec.size(); i++)
  {
   // Every piece from getMyGamePieces(true) is cast to SFBBaseGamePiece, so that call must return
   // only such pieces.
   SFBBaseGamePiece gp = (SFBBaseGamePiece)vec.elementAt(i);
   gp.showEWStatus();
   gp.resetLoanedEW();
   
   String ewStatus = gp.getEWStatus();
   
   // Blank statuses and "0/0" are not announced, so players hear only about units with EW set.
   if ( ewStatus != null && !"0/0".equals(ewStatus.trim()) && !"".equals(ewStatus.trim()) )
   {
    sendMessage(gp.getLabel() + " EW Status is " + ewStatus.trim(), EW_STYLE);
   }
  } 
 }

 public void revealDoublingStatus()
 {
  // Only ships carry a doubling status; blank statuses are shown on the piece but not announced.
  Vector vec = getGameController().getMyGamePieces(true);
  for (int i = 0; i < vec.size(); i++)
  {
   if ( !(vec.elementAt(i) instanceof SFBShipGamePiece) )
   {
    continue;
   }
   SFBShipGamePiece gp = (SFBShipGamePiece)vec.elementAt(i);
   gp.showDoublingStatus();
   
   String status = gp.getDoublingStatus();
   
   if ( status != null && !"".equals(status.trim()) )
   {
    sendMessage(gp.getLabel() + " Doubling Status is " + status.trim(), DOUBLING_STATUS_STYLE);
   }
  }
 }
 
 public void revealInitialSpeed()
 {
  // The speed announced is entry 1 of each piece's speed plot; pieces without a plot are skipped
  // in both passes.
  Vector vec = getGameController().getMyGamePieces(true);
  for (int i = 0; i < vec.size(); i++)
  {
   if ( !(vec.elementAt(i) instanceof SFBMovingGamePiece) )
   {
    continue;
   }
   SFBMovingGamePiece gp = (SFBMovingGamePiece)vec.elementAt(i);
   if ( gp.getSpeedPlot() == null || "".equals(gp.getSpeedPlot()) )
   {
    continue;
   }
   SpeedPlot plot = new SpeedPlot(gp.getSpeedPlot());
   String message = gp.getLabel() + " initial speed is " + plot.getSpeed(1);
   sendMessage(message, SPEED_STYLE);
   EventLog.Entry entry = new EventLog.Entry(getLockEventKey(), getLockEventKey(), message, true);
   getGameController().addLogEntry(entry,true,true);
  }
  
  // A second pass applies the speeds, so every announcement and log entry is sent before any
  // piece's actual speed is changed.
  for (int i = 0; i < vec.size(); i++)
  {
   if ( !(vec.elementAt(i) instanceof SFBMovingGamePiece) )
   {
    continue;
   }
   SFBMovingGamePiece gp = (SFBMovingGamePiece)vec.elementAt(i);
   if ( gp.getSpeedPlot() == null || "".equals(gp.getSpeedPlot()) )
   {
    continue;
   }
   SpeedPlot plot = new SpeedPlot(gp.getSpeedPlot());
   gp.setActualSpeed(plot.getSpeed(1));
  } 
 }
 
 /**
  * Exact double comparison; a subclass can override it to widen what counts as equal movement
  * cost.
  */
 public boolean isSameMovementCost(double sizeFrom, double sizeTo)
 {
  return(sizeFrom == sizeTo);
 }
 
 /**
  * Sets the use-impulse flags on to and its total movement cost from every unit linked to it by
  * tractors, then lets it recompute current speed. Whether to ignores its use-impulse flag depends
  * on size class first, then movement cost. With equal class and cost the ignoreImpulse argument
  * decides; otherwise to ignores it when it is cheaper or of a larger size-class number.
  */
 protected void calcTractorSpeed(SFBMovingGamePiece from, SFBMovingGamePiece to, boolean usingImpulse, boolean ignoreImpulse)
 {
  to.setUseImpulse(usingImpulse);
  if ( from.getSizeClass() == to.getSizeClass() )
  {
   if ( isSameMovementCost(to.getMovementCost(), from.getMovementCost()))
   {
    to.setIgnoreUseImpulse(ignoreImpulse);
   } else
   {
    to.setIgnoreUseImpulse(to.getMovementCost() < from.getMovementCost());
   }
  } else
  {
   to.setIgnoreUseImpulse(to.getSizeClass() > from.getSizeClass());
  }

  double totalMC = 0;
  // The connected list starts with to itself, so to's own movement cost is part of the total.
  List<GamePiece> connected = getConnectedUnits(to);
  
  // with more than two connected units only the two with the largest movement cost count
  if ( connected.size() > 2 )
  {
   List<TractorShipInfo> ships = new ArrayList<TractorShipInfo>();
   double smallest = 1000;
   
   for (GamePiece piece : connected)
   {
    if ( piece instanceof SFBMovingGamePiece )
    {
     SFBMovingGamePiece ship = (SFBMovingGamePiece)piece;
    
     // The first two units with positive cost fill the slots; zero-cost units are skipped without
     // taking a slot.
     if ( ships.size() < 2 )
     {
      if ( ship.getMovementCost() > 0 )
      {
       ships.add(new TractorShipInfo(ship.getID(), ship.getTurnMode(), ship.getMovementCost()));
       
       if ( ship.getMovementCost() < smallest )
       {
        smallest = ship.getMovementCost();
       }
      } 
     } else
     {
      // A costlier unit replaces the cheapest kept one, then the minimum is recomputed. Costs 1,
      // 0.5, 2 in that order keep 1 and 0.5, then 2 replaces 0.5, leaving 1 and 2 for a total of
      // 3.
      if ( ship.getMovementCost() > smallest && ship.getMovementCost() > 0 )
      {
       for ( int i = 0; i < ships.size(); i++ )
       {
        if ( smallest == ships.get(i).movementCost )
        {
         ships.remove(i);
         ships.add(new TractorShipInfo(ship.getID(), ship.getTurnMode(), ship.getMovementCost()));
         break;
        }
       }
       
       smallest = 1000;
       for ( TractorShipInfo s : ships )
       {
        if ( s.movementCost < smallest && s.movementCost > 0 )
        {
         smallest = s.movementCost;
        }
       }
      }
     }
    }
   }
   
   // Maps the kept ids back to pieces, in the order they sit in ships.
   List<GamePiece> newList = new ArrayList<GamePiece>();
   for ( TractorShipInfo i : ships )
   {
    for ( GamePiece p : connected )
    {
     if ( p.getID().equals(i.id) )
     {
      newList.add(p);
     }
    }
   }
   
   connected = newList;
  }
  // Only moving pieces add cost, and inList records whether to itself survived the trimming.
  boolean inList = false;
  
  for (GamePiece piece : connected)
  {
   if ( piece instanceof SFBMovingGamePiece )
   {
    totalMC += ((SFBMovingGamePiece)piece).getMovementCost();
    if ( piece.getID().equals(to.getID()) )
    {
     inList = true;
    }
   }
  }
  
  // If to was dropped from the two kept units, -1 is stored. With to at 0.5, B at 1 and C at 2, C
  // replaces to's entry, so to gets -1.
  to.setTotalMovementCost(inList?totalMC:-1);
  to.calcCurrentSpeed();
 }
 
 /**
  * Record used only while choosing the two costliest units in calcTractorSpeed.
  */
 static class TractorShipInfo
 {
  public String id;
  public String turnMode;
  public double movementCost;
  
  public TractorShipInfo(String shipId, String mode, double cost)
  {
   this.id = shipId;
   this.turnMode = mode;
   this.movementCost = cost;
  }
 }
 
 /**
  * Attaches tractors from one ship to pieces the user picks. Local or unowned targets are linked
  * at once by a group name on both pieces; targets owned by other players get a
  * TRACTOR_UNIT_REQUEST and are linked when their owner answers. from must be an SFBShipGamePiece.
  */
 public void tractor(Frame frame, GamePiece from)
 {
  Vector vec = getGameController().getGamePieces(true);
  Vector gps = new Vector();
  String tractorGroup = TRACTOR_LINK+from.getID()+"&";
  SFBShipGamePiece fromGp = (SFBShipGamePiece)from;
  
  // Candidates are the other moving pieces not already carrying a link from this ship.
  for (int i = 0; i < vec.size(); i++)
  {
   if ( from.getID().equals(((GamePiece)vec.elementAt(i)).getID()) )
   {
    continue;
   }

   Vector groups = ((GamePiece)vec.elementAt(i)).getGroups();
   boolean tractorFound = false;
   
   for (int j = 0; j < groups.size(); j++)
   {
    if ( ((String)groups.elementAt(j)).startsWith(tractorGroup) )
    {
     tractorFound = true;
     break;
    }
   } 
   
   if ( !tractorFound && vec.elementAt(i) instanceof SFBMovingGamePiece )
   {
    gps.addElement(vec.elementAt(i));
   }
  }
  
  if ( gps.size() == 0 )
  {
   JOptionPane.showMessageDialog(from.notifyParentComponent(), "Sorry "+from.getLabel()+" has nothing to tractor", "Nothing to Tractor", JOptionPane.INFORMATION_MESSAGE);
   return;
  }
  
  SelectPieceDlg dlg = new SelectPieceDlg(frame, "Attach Tractor To What?", gps);
  GamePiece[] selected = dlg.getSelectedPieces();
  
  if ( selected == null )
  {
   return;
  }
  
  boolean tractorShip = false;
  boolean usingImpulse = false;

  // The impulse question for from is asked only if some target has positive movement cost, i.e. is
  // itself a moving ship; Cancel aborts before any link is made.
  for (int i = 0; i < selected.length; i++)
  {
   if ( ((SFBMovingGamePiece)selected[i]).getMovementCost() > 0 )
   {
    tractorShip = true;
    break;
   }
  }
  
  if ( tractorShip )
  {
   int result = JOptionPane.showConfirmDialog(from.notifyParentComponent(), "Is the "+from.getLabel()+" using impulse for movement?", "Impulse for Movement", JOptionPane.YES_NO_CANCEL_OPTION);
   if ( result == JOptionPane.CANCEL_OPTION )
   {
    return;
   }
   if ( result == JOptionPane.YES_OPTION )
   {
    usingImpulse = true;
   }
  }
  fromGp.setUseImpulse(usingImpulse);
  
  boolean tractorLocalShip = false;
  boolean toUsingImpulse = false;
  SFBShipGamePiece to = null;
  
  for (int i = 0; i < selected.length; i++)
  {
   // Group name for this pair, e.g. "TractorLink_12&7".
   String link = tractorGroup + selected[i].getID();
   
   // Targets owned by another named player are not linked here; the request goes to them and
   // TractorUnitExec links them after consent. An owner of "nobody" is treated like a local piece.
   if ( !selected[i].isLocalOwner() && !"nobody".equals(selected[i].getOwner()) )
   {
    fireGamePluginEvent(TRACTOR_UNIT_REQUEST, new TractorRequest(from.getID(), selected[i].getID(), usingImpulse));
   } else
   {
    sendMessage(from.getLabel() + " tractors " + selected[i].getLabel(), TRACTOR_ANNOUNCE_STYLE);
    // The same group is added to both ends, so either piece can be found from the other and
    // getTractorList sees the link from each side.
    selected[i].addGroup(link,1);
    from.addGroup(link,1);
    // Each local ship target gets its own impulse question, and its speed is recomputed with from
    // as the other end; both must use impulse for the ignore flag to be passed true.
    if ( selected[i] instanceof SFBShipGamePiece )
    {
     toUsingImpulse = false;
     int res = JOptionPane.showConfirmDialog(from.notifyParentComponent(),
       "Is the "+selected[i].getLabel()+" using impulse for movement?",
       "Impulse for Movement", JOptionPane.YES_NO_OPTION);
     if ( res == JOptionPane.YES_OPTION )
     {
      toUsingImpulse = true;
     }
     to = (SFBShipGamePiece)selected[i];
     calcTractorSpeed(fromGp, to, toUsingImpulse, toUsingImpulse&&usingImpulse);
     tractorLocalShip = true;
    }
   }
  }
  
  // from's own speed is recomputed once, against the last local ship handled in the loop, and only
  // if that ship has positive movement cost.
  if ( tractorLocalShip && to != null && to.getMovementCost() > 0 )
  {
   calcTractorSpeed(to, fromGp, usingImpulse, toUsingImpulse&&usingImpulse);
  }
 }
 
 /**
  * Collects every piece linked to gp through tractor links in either direction, breadth first,
  * with gp first; for links A–B and B–C, starting at A gives A, B, C. A null gp gives an empty
  * list.
  */
 public List<GamePiece> getConnectedUnits(SFBMovingGamePiece gp)
 {
  List<GamePieceLink> fullList = getTractorList();
  List<GamePiece> result = new ArrayList<GamePiece>();
  Set<String> toBeProcessed = new HashSet<String>();
  Set<String> alreadyProcessed = new HashSet<String>();
  
  if ( gp == null )
  {
   return(result);
  }
  
  alreadyProcessed.add(gp.getID());
  result.add(gp);
  
  // First ring: every link touching gp adds the other end and queues it for expansion.
  for ( GamePieceLink link : fullList )
  {
   if ( link.getFrom().getID().equals(gp.getID()) )
   {
    result.add(link.getTo());
    toBeProcessed.add(link.getTo().getID());
   }
   if ( link.getTo().getID().equals(gp.getID()) )
   {
    result.add(link.getFrom());
    toBeProcessed.add(link.getFrom().getID());
   }
  }
  
  // Each round expands the queued ids, adds unseen neighbours and queues them for the next round,
  // until a round finds nothing new.
  while ( toBeProcessed.size() > 0 )
  {
   Iterator<String> iter = toBeProcessed.iterator();
   Set<String> nextProcessed = new HashSet<String>();
   
   while ( iter.hasNext() )
   {
    String idToProcess = iter.next();
    alreadyProcessed.add(idToProcess);
    
    for ( GamePieceLink link : fullList )
    {
     if ( link.getFrom().getID().equals(idToProcess) )
     {
      if ( !alreadyProcessed.contains(link.getTo().getID()) && !nextProcessed.contains(link.getTo().getID()) )
      {
       result.add(link.getTo());
       nextProcessed.add(link.getTo().getID());
      }
     }
     if ( link.getTo().getID().equals(idToProcess) )
     {
      if ( !alreadyProcessed.contains(link.getFrom().getID()) && !nextProcessed.contains(link.getFrom().getID()) )
      {
       result.add(link.getFrom());
       nextProcessed.add(link.getFrom().getID());
      }
     }
    }
   }
   
   toBeProcessed = nextProcessed;
  }
  
  return(result);
 }

 /**
  * Rebuilds tractor links from group names: for each piece P, any group on any piece starting with
  * "TractorLink_<P id>&" names the piece P tractors. Runs in time proportional to pieces squared
  * times groups per piece.
  */
 public List<GamePieceLink> getTractorList()
 {
  List<GamePieceLink> list = new ArrayList<GamePieceLink>();
  List pieces = getGameController().getGamePieces(true);
  
  for ( Object searchObj : pieces )
  {
   GamePiece searchGp = (GamePiece)searchObj;
   String tractorLink = TRACTOR_LINK+searchGp.getID()+"&";
   
   for ( Object obj : pieces )
   {
    GamePiece gp = (GamePiece)obj;
    List groups = gp.getGroups();
  
    for ( Object inner : groups )
    {
     String group = (String)inner;
     if ( group.startsWith(tractorLink) )
     {
      // The text after the prefix is the tractored piece's id; a link whose piece no longer exists
      // is skipped.
      String id = group.substring(tractorLink.length());
      GamePiece connectedTo = getGameController().getGamePiece(id);
  
      if ( connectedTo != null )
      {
       GamePieceLink l = new GamePieceLink(searchGp, connectedTo); 
       // Both ends carry the same group, so each link is met once per end; list.contains decides
       // whether the second copy is added.
       if ( !list.contains(l) )
       {
        list.add(l);
       }
      }
     }
    }
   }
  }
  
  return(list);
 }
 
 /**
  * One link per seeking weapon; the target end is null when the weapon has no target id or the id
  * matches no piece.
  */
 public List<GamePieceLink> getSeekingWeaponList()
 {
  List<GamePieceLink> list = new ArrayList<GamePieceLink>();
  List pieces = getGameController().getGamePieces(true);
  
  for ( Object obj : pieces )
  {
   if ( !(obj instanceof SFBSeekingWeaponGamePiece) )
   {
    continue;
   } 
   SFBSeekingWeaponGamePiece gp = (SFBSeekingWeaponGamePiece)obj;
   String targetId = gp.getTargetId();
   GamePiece connectedTo = null;
   
   if ( targetId != null )
   {
    connectedTo = getGameController().getGamePiece(targetId);
   }
   
   list.add(new GamePieceLink(gp, connectedTo));
  }
  
  return(list);
 }
 
 /**
  * Lets the user drop tractors this piece holds; candidates come from its own link groups. Links
  * are removed from both pieces here, and local targets get their movement cost reset at once.
  * Remote targets are told with UNTRACTOR_UNIT_REQUEST so their owner resets theirs.
  */
 public void releaseTractor(Frame frame, GamePiece from)
 {
  Vector vec = from.getGroups();
  Vector gps = new Vector();
  String tractorLink = TRACTOR_LINK+from.getID()+"&";
  for (int i = 0; i < vec.size(); i++)
  {
   if ( ((String)vec.elementAt(i)).startsWith(tractorLink) )
   {
    String id = ((String)vec.elementAt(i)).substring(tractorLink.length());
    GamePiece gp = getGameController().getGamePiece(id);
    
    if ( gp != null )
    {
     gps.addElement(gp);
    }
   }
  }
  
  if ( gps.size() == 0 )
  {
   JOptionPane.showMessageDialog(from.notifyParentComponent(), "Sorry "+from.getLabel()+" has nothing tractored.", "Nothing to Release", JOptionPane.INFORMATION_MESSAGE);
   return;
  }
  
  SelectPieceDlg dlg = new SelectPieceDlg(frame, "Release Tractor from what?", gps);
  GamePiece[] selected = dlg.getSelectedPieces();
  
  if ( selected == null )
  {
   return;
  }
  
  String tractorGroup = TRACTOR_LINK+from.getID()+"&";
  boolean tractorShip = false;
  boolean usingImpulse = false;

  for (int i = 0; i < selected.length; i++)
  {
   if ( ((SFBMovingGamePiece)selected[i]).getMovementCost() > 0 )
   {
    tractorShip = true;
    break;  
   }
  }
  
  int fromNewSpeed = 0;
  SFBMovingGamePiece fromGp = null;
  // When a moving ship is released, from's total movement cost drops back to its own cost before
  // speed is recomputed.
  if ( tractorShip )
  {
   fromGp = (SFBMovingGamePiece)from;
   fromGp.setTotalMovementCost(fromGp.getMovementCost());
   fromGp.calcCurrentSpeed();
  }
  
  for (int i = 0; i < selected.length; i++)
  {
   String link = tractorGroup + selected[i].getID();
   sendMessage(from.getLabel() + " releases a tractor on "+selected[i].getLabel(), TRACTOR_ANNOUNCE_STYLE);
   from.removeGroup(link);
   selected[i].removeGroup(link);
   
   // Remote targets are reset by their owner in ReleaseTractorUnit; only local ones are reset
   // here.
   if ( selected[i].isLocalOwner() )
   {
    if ( ((SFBMovingGamePiece)selected[i]).getMovementCost() > 0 )
    {
     SFBMovingGamePiece toGp = (SFBMovingGamePiece)selected[i];
     toGp.setTotalMovementCost(toGp.getMovementCost());
     toGp.calcCurrentSpeed();
    }
   } else
   {
    fireGamePluginEvent(UNTRACTOR_UNIT_REQUEST, new TractorRequest(from.getID(), selected[i].getID(), usingImpulse));
   }
  }

 }
 
 public void attemptHitAndRun(HitRunRequest request)
 {
  // A null request sends nothing; otherwise every client gets it and each owner answers for its
  // own ships in HitAndRunRaid.
  if ( request == null )
  {
   return;
  }
  
  fireGamePluginEvent(HR_RAID_REQUEST, request);
 }

 public void sendHitAndRunResponse(HitRunResponse response)
 {
  if ( response == null )
  {
   return;
  }
  
  fireGamePluginEvent(HR_RAID_RESPONSE, response);
 }
 
 public void selectPiece(Frame parent)
 {
  // An existing selector dialog is reused and moved to the pending add location; a new one is made
  // only when this plugin has a game frame.
  GamePiece piece = null;
  GameFrame gf = GUB.getGUB().getUI().getGameFrame(this);
  
  if ( selectorDlg != null )
  {
   selectorDlg.setVisible(true);
   if ( getGameBoard().getAddPieceLocation() != null )
   {
    selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
   }
   return;
  }
  
  if ( gf == null )
  {
   return;
  }
  GameController gc = gf.getGamePanel().getGameController();
  selectorDlg = new SFBGamePieceSelectorDlg(parent, gc, false);
 }
 
 public GameControlPanel createGameControlPanel(ChatFrame container)
 {
  return(new SFBGameControlPanel(getGameController(), container));
 }
 
 public GamePanel createGamePanel(ChatFrame container, GamePanel.Configuration conf)
 {
  return(new SFBGamePanel(container, conf));
 }
 
 protected String getPiecesFilename()
 {
  // Returns null until a plugin definition is set.
  GamePluginDefinition def = getGamePluginDefinition();
  
  if ( def == null )
  {
   return(null);
  }
  
  return(def.getDir()+"/test.pieces");
 }


 protected void getInternalColumns(GamePlugin.ColumnDescriptionList list)
 {
  // Columns are keyed by attribute name; allocateDamage reads the same "SSD" key through
  // getAttribute, so renaming a key here must be matched there.
  super.getInternalColumns(list);
  list.addColumn(new GamePlugin.ColumnDescription("ew_status", "ECM/ECCM", String.class, false, true));
  list.addColumn(new GamePlugin.ColumnDescription("loaned_ew", "Loaned ECM/ECCM", String.class, false, true));
  list.addColumn(new GamePlugin.ColumnDescription("total_ew", "Total ECM/ECCM", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("race", "Race", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("bpv", "BPV", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("explosion_strength", "Explosion Strength", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("damage_taken", "Damage Taken", Integer.class, false, true));
  list.addColumn(new GamePlugin.ColumnDescription("current_speed", "Speed", Integer.class, true, true));
  list.addColumn(new GamePlugin.ColumnDescription("turn_mode", "Turn Mode", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("displacement_hex", "DisDev Target Hex", BoardLocation.class));
  list.addColumn(new GamePlugin.ColumnDescription("impulse_activated", "Impulse Activated", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("impulse_cast", "Impulse Cast", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("energy", "Energy", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("radius", "Radius", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("deck_crews", "Deck Crews", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("replacement_crew_units", "Replacement Crews", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("crew_units", "Crew Units", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("heavy_weapons_squads", "HW Sqads", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("commandos", "Commandos", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("boarding_parties", "BPs", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("type", "Type", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("impulse_launched", "Impulse Launched", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("activation_radius", "Activation Radius", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("pseudo", "Pseudo", Boolean.class));
  list.addColumn(new GamePlugin.ColumnDescription("seeking_type", "Seeking Weapon Type", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("special_orders", "Special Orders", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("target", "Target", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("target_id", "Target ID", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("launch_unit_id", "Launching Unit Id", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("launched_from", "Launched Using", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("shuttle_type", "Shuttle Type", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("mission", "Mission", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("panel_level", "PA Panel Level", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("attached_to", "Attached Units", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("unit_type", "Unit Type", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("strength_left", "Strength Left", Integer.class, false, true));
  list.addColumn(new GamePlugin.ColumnDescription("complete_loadout", "Complete Loadout", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("drone_storage", "Drone Storage", Vector.class));
  list.addColumn(new GamePlugin.ColumnDescription("drone_racks", "Drone Racks", Vector.class));
  list.addColumn(new GamePlugin.ColumnDescription("plasma_launchers", "Plasma Launchers", Vector.class));
  list.addColumn(new GamePlugin.ColumnDescription("shuttle_assignments", "Shuttle Box Assignments", Vector.class));
  list.addColumn(new GamePlugin.ColumnDescription("boardLocation", "Hex", BoardLocation.class, false, true));
  list.addColumn(new GamePlugin.ColumnDescription("full_location", "Pos.", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("apr*", "APR*", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("nwos", "NWOS", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("num_of_moves", "Moves", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("num_of_pulses", "# of Pulses", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("num_of_imp_moves", "Moves This Impulse", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("speed_plot", "Speed Plot", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("skip_count", "Skip Count", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("size_classes", "Size Classes", Integer.class));
  list.addColumn(new GamePlugin.ColumnDescription("option_mounts", "Option Mounts", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("ship_type", "Designation", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("movement_status", "Move Status", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("msc_notes", "MSC Notes", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("doubling_status", "Doubling Status", String.class));
  list.addColumn(new GamePlugin.ColumnDescription("Eaf", "Energy Allocation", Eaf.class));
  list.addColumn(new GamePlugin.ColumnDescription("SSD", "SSD", SSD.class));
  list.addColumn(new GamePlugin.ColumnDescription("strength", "Strength", Integer.class));
 }

 public Vector getTextStyles()
 {
  // Must list every style that sendMessage and frame.message calls in this class pass.
  Vector vec = super.getTextStyles();
  vec.addElement(DMG_ALLOC_STYLE);
  vec.addElement(IMP_ACT_STYLE);
  vec.addElement(FIRE_ACT_STYLE);
  vec.addElement(EAF_ANNOUNCE_STYLE);
  vec.addElement(IMP_ANNOUNCE_STYLE);
  vec.addElement(TRACTOR_ANNOUNCE_STYLE);
  vec.addElement(MOVEMENT_STYLE);
  vec.addElement(SPEED_STYLE);
  vec.addElement(EW_STYLE);
  vec.addElement(DOUBLING_STATUS_STYLE);
  vec.addElement(MOVEMENT_COUNT_STYLE);
  vec.addElement(GAME_PIECE_STYLE);
  vec.addElement(HR_RAID_STYLE);
  
  return(vec);
 }
 
 public Vector getGamePieceDefBreakdown()
 {
  Vector vec = super.getGamePieceDefBreakdown();
  vec.addElement("Race");
  return(vec);
 }

 public Vector getPlayerToolbarActions()
 {
  Vector vec = super.getPlayerToolbarActions();
  vec.addElement("ACTION_ROLL_2DICE");
  vec.addElement("ACTION_ROLL_1DIE");
  return(vec);
 }
 
 /**
  * Returns null when no plugin definition is set; otherwise the file path under the plugin
  * directory.
  */
 public String getDACFilePath(String filename)
 {
  GamePluginDefinition def = getGamePluginDefinition();
  
  if ( def == null )
  {
   return(null);
  }

  return(Util.getFullPath(def.getDir(), filename, GUB.loadFilesAsResource()));
 }
 
 /**
  * droneLibs holds, per type, whether its loaded library may be edited; loadedDroneLibs caches the
  * library itself.
  */
 HashMap droneLibs = new HashMap();
 HashMap loadedDroneLibs = new HashMap();
 
 static
 {
  // Runs once at class load, before any instance, so createLibraryPiecesList and createGamePiece
  // can rely on the type maps. Two "T-Bomb" entries differ only in their package list, " " against
  // "D".
  defaultMines = new Vector();
  Vector vec = new Vector();
  vec.addElement(" ");
  defaultMines.addElement(new ExpendableTypeDef("NSM", " ", vec));
  vec = new Vector();
  vec.addElement(" ");
  defaultMines.addElement(new ExpendableTypeDef("T-Bomb", " ", vec));
  vec = new Vector();
  vec.addElement("D");
  defaultMines.addElement(new ExpendableTypeDef("T-Bomb", " ", vec));
  
  userDefinedType = new HashMap<String, String>();
  userDefinedType.put("Ship", "User-Defined Ship");
  userDefinedType.put("Shuttle", "User-Defined Shuttle");
  userDefinedType.put("Fighter Definition", "User-Defined Shuttle");
  userDefinedType.put("Drone", "User-Defined Seeking Weapon");
  userDefinedType.put("Plasma", "User-Defined Seeking Weapon");
  userDefinedType.put("Misc", "User-Defined Counter");
  userDefinedType.put("Point of Turn", "User-Defined Counter");
  userDefinedType.put("Point of Slip", "User-Defined Counter");
  userDefinedType.put("T-Bomb", "User-Defined Mine");
  userDefinedType.put("Mine", "User-Defined Mine");
  
  shuttleTypes = new HashSet<String>();
  shuttleTypes.add("A-Admin");
  shuttleTypes.add("A-GAS");
  shuttleTypes.add("A-GBS");
  shuttleTypes.add("A-HAS");
  shuttleTypes.add("A-HTS");
  shuttleTypes.add("A-MLS");
  shuttleTypes.add("A-MSS");
  shuttleTypes.add("Admin");
  shuttleTypes.add("GAS");
  shuttleTypes.add("GBS");
  shuttleTypes.add("HAS");
  shuttleTypes.add("HFS");
  shuttleTypes.add("HRS");
  shuttleTypes.add("HTS");
  shuttleTypes.add("LVP");
  shuttleTypes.add("MLS");
  shuttleTypes.add("MSS");
  shuttleTypes.add("Prosp");
  shuttleTypes.add("RS");
  shuttleTypes.add("RSH");
  shuttleTypes.add("SVS");
  shuttleTypes.add("VFS");
  shuttleTypes.add("VIP");
  shuttleTypes.add("Y-Admin");
  shuttleTypes.add("Y-GAS");
  
  // Every shuttle type also maps to the shuttle definition, which createGamePiece uses to find
  // shuttle pieces.
  Iterator iter = shuttleTypes.iterator();
  while ( iter.hasNext() )
  {
   userDefinedType.put((String)iter.next(), "User-Defined Shuttle");
  }
 }
 
 public DroneDefLibrary loadDroneLibrary(String type) throws java.io.FileNotFoundException, java.io.IOException
 {
  return(loadDroneLibrary(type, false));
 }
 
 /**
  * Returns the cached library unless reload is true. Search order is the user file "<type>.lib"
  * under the root directory, then "<type>.default_lib" in the plugin directory, then "<type>.lib"
  * in the plugin directory. Only the last is marked not editable. Without a plugin definition only
  * the user file is tried, and its failure is thrown to the caller.
  */
 public DroneDefLibrary loadDroneLibrary(String type, boolean reload) throws java.io.FileNotFoundException, java.io.IOException
 {
  if ( loadedDroneLibs.containsKey(type) && !reload )
  {
   return((DroneDefLibrary)loadedDroneLibs.get(type));
  }
  
  DroneDefLibrary lib = new DroneDefLibrary();
  GamePluginDefinition def = getGamePluginDefinition();

  if ( def == null )
  {
   lib.load(Util.getFullPath(getExpendableLibDir(), type+".lib", false), false);
   droneLibs.put(type, true);
   loadedDroneLibs.put(type,lib);
  } else
  {
   // A missing user file falls through to the plugin's defaults; other I/O errors go to the caller
   // with nothing cached.
   try
   {
    lib.load(Util.getFullPath(getExpendableLibDir(), type+".lib", false), false);
    droneLibs.put(type, true);
    loadedDroneLibs.put(type,lib);
   }
   catch(java.io.FileNotFoundException fnf)
   {
    try
    {
     lib = new DroneDefLibrary();
     lib.load(Util.getFullPath(def.getDir(), type+".default_lib", true), true);
     droneLibs.put(type, true);
     loadedDroneLibs.put(type,lib);
    }
    catch(java.io.FileNotFoundException fnfe)
    {
     // If this last file is missing too, FileNotFoundException leaves the method and nothing is
     // cached.
     lib = new DroneDefLibrary();
     lib.load(Util.getFullPath(def.getDir(), type+".lib", true), true);
     droneLibs.put(type, false);
     loadedDroneLibs.put(type, lib);
    }
   }
  }
  
  return(lib);
 }
 
 /**
  * Null types are not editable. An unknown type is loaded to learn its flag, and a failed load
  * answers true.
  */
 public boolean isDroneLibraryEditable(String type)
 {
  if ( type == null )
  {
   return(false);
  }
  Boolean value = (Boolean)droneLibs.get(type);
  
  if ( value == null )
  {
   try
   {
    loadDroneLibrary(type);
   } catch (java.io.FileNotFoundException fnf)
   {
    return(true);
   } catch (java.io.IOException io)
   {
    return(true);
   }
   
   value = (Boolean)droneLibs.get(type);
  }
  
  if ( value != null )
  {
   return(value);
  }
  
  return(true);
 }
 
 public SFBGameBoardAttributes.TurnImpulse getCurrentTurnImpulse()
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  return(board.getCurrentTurnImpulse());
 }

 public void pluginEvent(GamePluginEvent pe)
 {
  // The superclass sees every event first; this plugin acts only on its own types and returns once
  // one matches.
  super.pluginEvent(pe);
  if (FIRE_DECISION.equals(pe.getType()))
  {
   // Dialog and UI work is queued with invokeLater, so the event caller never blocks on Swing.
   SwingUtilities.invokeLater(new Fire());
   return;
  } else
  if (ACTIVITY_DECISION.equals(pe.getType()))
  {
   SwingUtilities.invokeLater(new Activity());
   return;
  } else
  if (CANCEL_FIRE_DECISION.equals(pe.getType()))
  {
   SwingUtilities.invokeLater(new CancelFire());
   return;
  } else
  if (CANCEL_ACTIVITY_DECISION.equals(pe.getType()))
  {
   SwingUtilities.invokeLater(new CancelActivity());
   return;
  } else
  if (SFBPlugin.SET_FIRE_DECISION.equals(pe.getType()))
  {
   // Fire orders are ignored while this client has no decision pending; activity orders below are
   // stored regardless.
   if ( getKindOfOrders() == null )
   {
    return;
   }
   addOrder(pe.getSentBy(), (Order)pe.getObject());
   
   // The last arriving order triggers the display locally through loopback, which runs the same
   // DISPLAY branch below; otherwise the waiting list is refreshed.
   if (allOrdersIn())
   {
    loopbackGamePluginEvent(SFBPlugin.DISPLAY_FIRE_ORDERS, orders, false);
   } else 
   {
    SwingUtilities.invokeLater(new UpdateWaitingDlg());
   }
   return;
  } else
  if (SFBPlugin.SET_ACTIVITY_DECISION.equals(pe.getType()))
  {
   addOrder(pe.getSentBy(), (Order)pe.getObject());
   
   if (allOrdersIn())
   {
    loopbackGamePluginEvent(SFBPlugin.DISPLAY_ACTIVITY_ORDERS, orders, false);
   } else 
   {
    SwingUtilities.invokeLater(new UpdateWaitingDlg());
   }
   return;
  } else
  if (SFBPlugin.REMOVE_ACTIVITY_DECISION.equals(pe.getType()))
  {
   // A player who withdrew, e.g. via cancelNextImpulse, has their order removed by sender name.
   removeOrder(pe.getSentBy());
   return;
  } else
  if (SFBPlugin.DISPLAY_FIRE_ORDERS.equals(pe.getType()))
  {
   SwingUtilities.invokeLater(new DisplayFireOrders((OrderedHash)pe.getObject()));
   return;
  } else
  if (SFBPlugin.DISPLAY_ACTIVITY_ORDERS.equals(pe.getType()))
  {
   SwingUtilities.invokeLater(new DisplayActivityOrders((OrderedHash)pe.getObject()));
   return;
  } else
  if (TRACTOR_UNIT_REQUEST.equals(pe.getType()))
  {
   SwingUtilities.invokeLater(new TractorUnit((TractorRequest)pe.getObject()));
   return;
  } else
  if (TRACTOR_UNIT_RESPONSE.equals(pe.getType()))
  {
   SwingUtilities.invokeLater(new TractorUnitResponse((TractorResponse)pe.getObject()));
   return;
  } else
  if (UNTRACTOR_UNIT_REQUEST.equals(pe.getType()))
  {
   SwingUtilities.invokeLater(new ReleaseTractorUnit((TractorRequest)pe.getObject()));
   return;
  } else
  if (UNTRACTOR_UNIT_RESPONSE.equals(pe.getType()))
  {
   SwingUtilities.invokeLater(new ReleaseTractorUnitResponse((TractorResponse)pe.getObject()));
   return;
  } else
  if (HR_RAID_REQUEST.equals(pe.getType()))
  {
   SwingUtilities.invokeLater(new HitAndRunRaid(pe.getSentBy(), (HitRunRequest)pe.getObject()));
   return;
  } else
  if (HR_RAID_RESPONSE.equals(pe.getType()))
  {
   HitRunResponse resp = (HitRunResponse)pe.getObject();
   
   // Raid results are processed only by the client whose user name matches the response's from
   // field, the player who asked for the raids.
   if ( GUB.getGUB().getUserName().equals(resp.getFrom()) )
   {
    SwingUtilities.invokeLater(new HitAndRunRaidResponse(resp));
   }
   return;
  }
 }
 
 /**
  * Sent inside plugin events between clients; the fixed serialVersionUID on this and the other
  * nested Serializable classes keeps peers able to read each other's objects, so changing fields
  * or ids breaks that.
  */
 static class TractorRequest implements Serializable
 {
  static final long serialVersionUID = 1024;
  
  String fromId;
  String toId;
  boolean fromImpulse;
  
  public TractorRequest(String fromId, String toId, boolean fromImpulse)
  {
   this.fromId = fromId;
   this.toId = toId;
   this.fromImpulse = fromImpulse;
  }
  
  public String getFromId()
  {
   return(fromId);
  }
  
  public void setFromId(String value)
  {
   fromId = value;
  }
  
  public String getToId()
  {
   return(toId);
  }
  
  public void setToId(String value)
  {
   toId = value;
  }
  
  public boolean isFromImpulse()
  {
   return(fromImpulse);
  }
  
  public void setFromImpulse(boolean value)
  {
   fromImpulse = value;
  }
 }
 
 static class TractorResponse implements Serializable
 {
  static final long serialVersionUID = 1025;
  
  String fromId;
  String toId;
  boolean fromImpulse;
  boolean toImpulse;
  boolean accepted;
  
  public TractorResponse(String fromId, String toId, boolean fromImpulse, boolean toImpulse, boolean accepted)
  {
   this.fromId = fromId;
   this.toId = toId;
   this.fromImpulse = fromImpulse;
   this.toImpulse = toImpulse;
   this.accepted = accepted;
  }
  
  public String getFromId()
  {
   return(fromId);
  }
  
  public void setFromId(String value)
  {
   fromId = value;
  }
  
  public String getToId()
  {
   return(toId);
  }
  
  public void setToId(String value)
  {
   toId = value;
  }
  
  public boolean isFromImpulse()
  {
   return(fromImpulse);
  }
  
  public void setFromImpulse(boolean value)
  {
   fromImpulse = value;
  }
  
  public boolean isToImpulse()
  {
   return(toImpulse);
  }
  
  public void setToImpulse(boolean value)
  {
   toImpulse = value;
  }
  
  public boolean isAccepted()
  {
   return(accepted);
  }
  
  public void setAccepted(boolean value)
  {
   accepted = value;
  }
 }
 
 /**
  * Runs on every client that gets the request; only the owner of the target piece is asked to
  * consent.
  */
 class TractorUnit implements Runnable
 {
  TractorRequest req;
  
  public TractorUnit(TractorRequest req)
  {
   this.req = req;
  }
  
  public void run()
  {
   GamePiece fromGp = getGameController().getGamePiece(req.getFromId());
   GamePiece toGp = getGameController().getGamePiece(req.getToId());
   
   if ( !toGp.isLocalOwner() )
   {
    return;
   }
   
   // Modeless dialog, so play continues while the owner decides; TractorUnitExec runs with the
   // answer.
   ModelessConfirmDialog.showConfirmDialog(
     getGameBoard(),
     "Do you wish to allow " + fromGp.getLabel() + " to tractor " + toGp.getLabel() + " ?\n",
     "Request to Tractor to " + toGp.getLabel(), JOptionPane.YES_NO_OPTION, new TractorUnitExec(req));
  }
 }

 class TractorUnitResponse implements Runnable
 {
  TractorResponse resp;
  
  public TractorUnitResponse(TractorResponse resp)
  {
   this.resp = resp;
  }
  
  /**
   * Runs on every client when a tractor answer arrives, but only the owner of the tractoring ship
   * acts. It adds the link group to that ship, since the target's owner already added it to the
   * target.
   */
  public void run()
  {
   GamePiece gp = getGameController().getGamePiece(resp.getFromId());
   
   if ( resp.isAccepted() && gp != null )
   {
    if ( !gp.isLocalOwner() )
    {
     return;
    }
    gp.addGroup(TRACTOR_LINK + resp.getFromId() + "&" + resp.getToId(), 1);
    
    if ( gp instanceof SFBShipGamePiece )
    {
     SFBShipGamePiece from = (SFBShipGamePiece)gp;
     SFBMovingGamePiece to = (SFBMovingGamePiece)getGameController().getGamePiece(resp.getToId());
     
     if ( to.getMovementCost() > 0 )
     {
      // Recomputes the tractoring ship's speed against the target; the ignore flag needs both
      // ships to use impulse.
      calcTractorSpeed(to, from, from.getUseImpulse(), resp.isFromImpulse() && resp.isToImpulse());
     }
    }
   }
  }
 }
 
 class ReleaseTractorUnit implements Runnable
 {
  TractorRequest req;
  
  public ReleaseTractorUnit(TractorRequest req)
  {
   this.req = req;
  }
  
  /**
   * Only the owner of the released piece acts, resetting its total movement cost to its own and
   * recomputing speed; the link groups were already removed by releaseTractor.
   */
  public void run()
  {
   SFBMovingGamePiece fromGp = (SFBMovingGamePiece)getGameController().getGamePiece(req.getFromId());
   SFBMovingGamePiece toGp = (SFBMovingGamePiece)getGameController().getGamePiece(req.getToId());
   
   if ( toGp != null )
   {
    if ( !toGp.isLocalOwner() )
    {
     return;
    }
    
    if ( toGp.getMovementCost() > 0 )
    {
     toGp.setTotalMovementCost(toGp.getMovementCost());
     toGp.calcCurrentSpeed();
    }
   }
  }
 }

 class ReleaseTractorUnitResponse implements Runnable
 {
  TractorResponse resp;
  
  public ReleaseTractorUnitResponse(TractorResponse resp)
  {
   this.resp = resp;
  }
  
  /**
   * On acceptance, removes the link group from the tractoring piece named in the response.
   */
  public void run()
  {
   if ( resp.isAccepted() )
   {
    GamePiece gp = getGameController().getGamePiece(resp.getFromId());
    
    if ( gp != null )
    {
     gp.removeGroup(TRACTOR_LINK + resp.getFromId() + "&" + resp.getToId());
    }
   }
  }
 }
 
 /**
  * One ship's raid target: its id and the encoded box positions that SSD.createGuardPositions
  * turns back into guard positions.
  */
 public static class ShipHitRunRequest implements Serializable
 {
  static final long serialVersionUID = -3100713624722178421L;
  
  String id;
  StringBuffer hrRaidPositions;
  
  public ShipHitRunRequest(String id, StringBuffer boxPositions)
  {
   this.id = id;
   this.hrRaidPositions = boxPositions;
  }
  
  public String getId()
  {
   return(id);
  }
  
  public StringBuffer getHitRunRaidPositions()
  {
   return(hrRaidPositions);
  }
  
  /**
   * Equal when both ids are the same reference, including both null, or equal strings; a null id
   * never equals a non-null one.
   */
  public boolean equals(Object obj)
  {
   if ( obj == null )
   {
    return(false);
   }
   
   if ( obj instanceof ShipHitRunRequest )
   {
    if ( id == ((ShipHitRunRequest)obj).getId() )
    {
     return(true);
    } 
    
    if ( id == null )
    {
     return(false);
    }
    
    return(id.equals(((ShipHitRunRequest)obj).getId()));
   }

   return(false);  
  }
 }
 
 public static class HitRunRequest implements Serializable
 {
  static final long serialVersionUID = 7555060266372086701L;
  
  ArrayList requests = new ArrayList();
  
  public HitRunRequest()
  {
  }
  
  public List getShipRequests()
  {
   return(requests);
  }
  
  public void add(ShipHitRunRequest request)
  {
   requests.add(request);
  }
 }
 
 /**
  * rollforRaids is set true when the target owner answers anything but Yes, and
  * HitAndRunRaidResponse then reports the raids as cancelled.
  */
 public static class HitRunResponse implements Serializable
 {
  static final long serialVersionUID = 903224156921931796L;
  
  ArrayList ships;
  String from;
  boolean rollforRaids;
  
  public HitRunResponse(String from, ArrayList ships, boolean rollforRaids)
  {
   this.from = from;
   this.ships = ships;
   this.rollforRaids = rollforRaids;
  }
  
  public List getShips()
  {
   return(ships);
  }
  
  public String getFrom()
  {
   return(from);
  }
  
  public boolean isRollForRaids()
  {
   return(rollforRaids);
  }
 }
 
 class HitAndRunRaid implements Runnable
 {
  String sender;
  HitRunRequest req;
  
  public HitAndRunRaid(String sender, HitRunRequest req)
  {
   this.sender = sender;
   this.req = req;
  }
  
  /**
   * Runs on every client; keeps only the requested ships owned here, locks their guard assignment
   * while the question is open, and asks once for all of them, listing labels separated by commas.
   */
  public void run()
  {
   List list = req.getShipRequests();
   ArrayList ships = new ArrayList();
   StringBuffer buf = new StringBuffer();
   
   System.out.println("Hit and Rand Raid");
   for (int i = 0; i < list.size(); i++)
   {
    ShipHitRunRequest shipReq = (ShipHitRunRequest)list.get(i);
    SFBShipGamePiece gp = (SFBShipGamePiece)getGameController().getGamePiece(shipReq.getId());

    if ( gp != null && gp.isLocalOwner() )
    {
     System.out.println("HitAndRunRaid: ship " + gp.getLabel());
     if ( buf.length() > 0 )
     {
      buf.append(',');
     }
     // The lock keeps guards from being reassigned before the answer; HitAndRunRaidExec releases
     // it.
     gp.setAssignGuardLocked(true);
     ships.add(shipReq);
     buf.append(gp.getLabel());
    }
   }
   
   // Nothing is asked when none of the ships are owned on this client.
   if ( ships.size() > 0 )
   {
    ModelessConfirmDialog.showConfirmDialog(
      getGameBoard(),
      "Do you wish to allow " + sender + " to attempt H&R Raids against " + buf.toString() + " ?\n",
      "Request to H&R Raid", JOptionPane.YES_NO_OPTION, new HitAndRunRaidExec(sender, ships));
   }
  }
 }
 
 class HitAndRunRaidExec implements ModelessConfirmDialog.ConfirmExec
 {
  String from;
  ArrayList ships;
  
  public HitAndRunRaidExec(String from, ArrayList ships)
  {
   this.from = from;
   this.ships = ships;
  }
  
  public void execute(int result)
  {
   // Any answer but Yes, including closing the dialog, makes the response report the raids as
   // cancelled.
   sendHitAndRunResponse(new HitRunResponse(from, ships, result != JOptionPane.YES_OPTION));

   // Unlocks every ship whatever the answer.
   for (int i = 0; i < ships.size(); i++)
   {
    ShipHitRunRequest shipReq = (ShipHitRunRequest)ships.get(i);
    SFBShipGamePiece gp = (SFBShipGamePiece)getGameController().getGamePiece(shipReq.getId());
    gp.setAssignGuardLocked(false);
   }
  }
 }
 
 class HitAndRunRaidResponse implements Runnable
 {
  HitRunResponse resp;
  
  public HitAndRunRaidResponse(HitRunResponse resp)
  {
   this.resp = resp;
  }
  
  /**
   * Runs on the requesting client: for each target ship either announces the cancel or rolls every
   * raid position, marks destroyed systems on the SSD, and announces the results.
   */
  public void run()
  {
   List list = resp.getShips();
   ArrayList ships = new ArrayList();
   
   for (int i = 0; i < list.size(); i++)
   {
    ShipHitRunRequest shipReq = (ShipHitRunRequest)list.get(i);
    SFBShipGamePiece gp = (SFBShipGamePiece)getGameController().getGamePiece(shipReq.getId());
    List<SSD.GuardPosition> positions = gp.getSSD().createGuardPositions(shipReq.getHitRunRaidPositions());
    SSD ssd = gp.getSSD();
    boolean damaged = false; 
    StringBuffer buf = new StringBuffer();
    
    // The cancel case rolls nothing and leaves the SSD unchanged.
    if ( resp.isRollForRaids() )
    {
     buf.append("H&R Raids cancelled against " + gp.getLabel());
     buf.append("\n");
     sendMessage(buf.toString(), HR_RAID_STYLE);
     
    } else
    {
     buf.append("H&R Raids against: " + gp.getLabel());
     buf.append("\n");
     for (int j = 0; j < positions.size(); j++)
     {
      SSD.Box box = ssd.findBoxByExactLocation(positions.get(j).getX(), positions.get(j).getY());
      if ( box != null )
      {
       buf.append(box.getLabel());
       int[] rolls;
  
       // A guarded box needs rolls[1] of 6 first: 1–3 destroys the boarding party, 4–5 sends it
       // back, and only 6 goes on to the raid roll in rolls[0].
       if ( gp.isGuarded(positions.get(j)) )
       {
        buf.append(" (Guarded): Roll ");
        rolls = Util.rollDice(2,6);
        buf.append(rolls[1]);
        
        if ( rolls[1] < 4 )
        {
         buf.append(" (BP Destroyed)");
        } else
        if ( rolls[1] < 6 )
        {
         buf.append(" (BP Returns)");
        } else
        {
         buf.append(" (Conduct H&R)");
        }  
        
        // Failed guard rolls end this box's line and skip the raid roll.
        if ( rolls[1] != 6 )
        {
         buf.append("\n");
         continue;
        }
       } else
       {
        buf.append(" :");
        // An unguarded box rolls one die and goes straight to the raid roll.
        rolls = Util.rollDice(1,6);
       }
  
       buf.append(" H&R Roll ");
       buf.append(rolls[0]);
  
       // Raid roll: 1 destroys the system and the party returns, 2 destroys both, 3–5 leave the
       // system and lose the party, 6 leaves the system and the party returns. E.g. guarded rolls
       // {2, 6} pass the guard and destroy system and party.
       if ( rolls[0] == 1 )
       {
        buf.append(" (System Destroyed & BP Returns)\n");
       } else
       if ( rolls[0] == 2 )
       {
        buf.append(" (System & BP Destroyed)\n");
       } else
       if ( rolls[0] >= 3 && rolls[0] <= 5 )
       {
        buf.append(" (System Undamaged & BP Destroyed)\n");
       } else
       {
        buf.append(" (System Undamaged & BP Returns)\n");
       }
       
       // Rolls 1 and 2 set the box position to state 2 and flag the ship as damaged.
       if ( rolls[0] < 3 )
       {
        damaged = true;
        box.setState(positions.get(j).getPosition(), 2);
       }
      }   
     }

     // Listeners are told once per ship, after all its boxes are rolled, not once per box.
     if ( damaged )
     {
      gp.getAttributeObject().firePieceChangeEvent("SSD");
      gp.updateSystemBoxStatus();
     }
     
     buf.append("\n");
     sendMessage(buf.toString(), HR_RAID_STYLE);
    }
   }
  }
 }
 
 public boolean allocateDamage(DACAllocator dac, GamePieceAttributes attribs, int internals)
 {
  return(allocateDamage(dac, attribs, internals, false));
 }
 
 /**
  * Rolls internal hits for a ship and hands each to the allocator; returns true only when the
  * allocator reports the ship destroyed, false otherwise, including errors and null or zero input.
  * attribs must be SFBShipGamePieceAttributes with an "SSD" attribute; showDlg is not read.
  */
 public boolean allocateDamage(DACAllocator dac, GamePieceAttributes attribs, int internals, boolean showDlg)
 {
  if ( dac == null || attribs == null || internals == 0 ) 
  {
   return(false);
  }
  
  SSD ssd = (SSD)attribs.getAttribute("SSD");
  
  if ( ssd == null ) 
  {
   return(false);
  }
  

  SFBShipGamePieceAttributes ship = (SFBShipGamePieceAttributes)attribs;

  LogDamage logger = new LogDamage(attribs.getLabel(),true);
  sendMessage("Total # of Internals = "+internals, DMG_ALLOC_STYLE);

  // Each ship in the attached priority list gets a fresh change buffer so hits spreading to
  // attached units can be undone per ship; the finally block stores and clears those buffers.
  Vector priority = ship.getAttachedPriority();
  for (int i = 0; i < priority.size(); i++)
  {
   GamePieceAttributes a = getGameController().getGamePiece((String)priority.elementAt(i)).getAttributeObject();
   if ( a instanceof SFBShipGamePieceAttributes )
   {
    SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes)a;
    shipAttr.getSSD().setChangeBuffer(new StringBuffer());
   }
  }
  
  dac.addDamageListener(logger);
  
  try
  {
   // Rolls all dice at once, numOfDice per internal: 3 internals with 2 dice per hit give 6 dice.
   int[] rolls = Util.rollDice(internals * dac.getNumOfDice(),6);

   dac.startDamage();

   // With no roll array, each internal is passed to allocateHit with total 0.
   if ( rolls == null )
   {  
    boolean blowUp;
    
    for (int i = 0; i < internals; i++)
    {
     blowUp = !dac.allocateHit(0);
     
     if ( blowUp )
     {
      JOptionPane.showMessageDialog(getGameFrame().getContainer(), "Ships goes BOOM!!!",
        "Ship Blows Up", JOptionPane.INFORMATION_MESSAGE);
      dac.endDamage();
      ship.updateSystemBoxStatus();
      sendMessage(ship.getLabel() + " is destroyed.", DMG_ALLOC_STYLE);
      return(true);
     }
    } 
   } else
   {
    boolean blowUp;
    
    // Consecutive dice are summed per hit: with 2 dice per hit, rolls 3,4,1,6,2,2 give hits of 7,
    // 7 and 4.
    for (int i = 0; i < rolls.length; i += dac.getNumOfDice())
    {
     int total = 0;
     for ( int j = 0; j < dac.getNumOfDice(); j++ )
     {
      total += rolls[i+j];
     }

     // allocateHit answers false when the ship is destroyed; damage ends there and the remaining
     // internals are not applied.
     blowUp = !dac.allocateHit(total);

     if ( blowUp )
     {
      JOptionPane.showMessageDialog(getGameFrame().getContainer(), "Ships goes BOOM!!!",
        "Ship Blows Up", JOptionPane.INFORMATION_MESSAGE);
      System.out.println("Ships goes BOOM!!!");
      dac.endDamage();
      ship.updateSystemBoxStatus();
      sendMessage(ship.getLabel() + " is destroyed.", DMG_ALLOC_STYLE);
      return(true);
     }
    }
   }
   dac.endDamage();
   ship.updateSystemBoxStatus();
  } catch (Throwable t)
  {
   t.printStackTrace();
   return(false);
  } finally
  {
   // Runs on every exit, even after destruction or an error: detaches the logger and files one log
   // entry with the full hit list under the current segment.
   dac.removeDamageListener(logger);
   EventLog.Entry entry = new EventLog.Entry(getLockEventKey(), getShownEventKey(getCurrentSegment()), ship.getLabel() + " takes " + internals + " internal(s)", true);
   entry.setEventDetails(logger.getLog());
   getGameController().addLogEntry(entry,true,true);
   for (int i = 0; i < priority.size(); i++)
   {
    GamePieceAttributes a = getGameController().getGamePiece((String)priority.elementAt(i)).getAttributeObject();
    if ( a instanceof SFBShipGamePieceAttributes )
    {
     SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes)a;
     shipAttr.addUndoDamage(shipAttr.getSSD().getChangeBuffer());
     shipAttr.getSSD().setChangeBuffer(null);
    }
   }
  }
  
  return(false);
 }
 
 
 /**
  * Collects damage events; echoes each hit at once when immediateEcho is set and can rebuild the
  * whole list as log details.
  */
 class LogDamage implements DamageListener
 {
  int internalNum;
  String label;
  boolean immediateEcho;
  Vector events = new Vector();
  
  public LogDamage(String label, boolean immediateEcho)
  {
   this.label = label;
   this.immediateEcho = immediateEcho;
   
   if ( immediateEcho )
   {
    sendMessage("Internals to: " + label ,DMG_ALLOC_STYLE);
   }
  }

  public void startDamage() {};
  public void endDamage() {};
  
  /**
   * internalNum counts echoed hits, so the first hit is numbered 1.
   */
  public void hitAllocated(DamageEvent e)
  {
   events.addElement(e);
   if ( immediateEcho )
   {
    sendMessage(getEventLog(e, internalNum++), DMG_ALLOC_STYLE);
   }
  }
  
  public String getEventLog(DamageEvent e, int internalNum)
  {
   StringBuffer buffer = new StringBuffer();
   String hitLabel = e.getBox().getLabel(e.getHitOffset());
   
   // A negative roll marks a hit without a die roll and is shown as "Internal #n"; otherwise the
   // roll is shown, e.g. the third hit on an 8 reads "Roll #3 (8): " plus the box label.
   if ( e.getRoll() < 0 )
   {
    buffer.append("Internal #" + (internalNum+1) + " : ");
   } else
   {
    buffer.append("Roll #" + (internalNum+1) + " ("+ e.getRoll()+"): ");
   }
   buffer.append(hitLabel);
   return(buffer.toString());
  }
   
  public Vector getEvents()
  {
   return(events);
  }
  
  public String getLog()
  {
   StringBuffer buffer = new StringBuffer();
   buffer.append("Internals to: " + label);
   buffer.append("\n");
   for (int i = 0; i < events.size(); i++)
   {
    buffer.append(getEventLog((DamageEvent)events.elementAt(i), i));
    buffer.append("\n");
   }
   return(buffer.toString());
  }
 } /* end of Damage Listener */

 /**
  * A player's submitted order: summary and details typed by the player plus the dialog's action
  * code.
  */
 static class Order implements Serializable
 {
  static final long serialVersionUID = -8024395621823280048L;
  
  int actionCode;
  String order;
  String summary;
  String details;
  
  public Order(int code, String summary)
  {
   actionCode = code;
   this.summary = summary;
  }
  
  /**
   * order joins summary and details when both exist; with a summary and no details it stays null,
   * and with no summary it is just the details.
   */
  public Order(int code, String summary, String details)
  {
   actionCode = code;
   this.summary = summary;
   this.details = details;
   
   if ( summary != null && summary.length() > 0 )
   {
    if ( details == null)
    {
     return;
    }
    
    order = summary+"\n"+details;
   } else
   {
    order = details;
   }
  }
  
  /**
   * Falls back to the full order text when there is no summary, so Order(code, "", "move") reports
   * "move".
   */
  public String getSummary()
  {
   if ( summary != null && summary.length() > 0 )
   {
    return(summary);
   } else
   if ( summary == null || summary.length() == 0 )
   {
    return(getOrder()); 
   }
   
   return("");
  }
  
  public int getActionCode()
  {
   return(actionCode);
  }
  
  /**
   * True only when order, details and summary are all empty, as for Order(code, null);
   * DisplayFireOrders prints "No Orders" then.
   */
  public boolean isEmpty()
  {
   return(getOrder().length()== 0 && getDetails().length()==0 && getSummary().length()==0);
  }
  
  public String getOrder()
  {
   return(order!=null?order:"");
  }
  
  public String getDetails()
  {
   return(details!=null?details:"");
  }
 }
 
 /**
  * Adds the impulse segment; DisplayActivityOrders compares these segment strings lexically to
  * choose which orders happen first.
  */
 static class ActivityOrder extends Order
 {
  static final long serialVersionUID = 7319438617368036571L;
  
  String segment;
  
  public ActivityOrder(int code, String seg, String order)
  {
   super(code,order);
   segment = seg;
  }
  
  public ActivityOrder(int code, String seg, String order, String details)
  {
   super(code,order,details);
   segment = seg;
  }
  
  public String getSegment()
  {
   return(segment);
  }
 }
 
 /**
  * Made on first use; this plugin is added as listener each time, so a cancel from the dialog
  * reaches actionPerformed. The board can suppress showing it, and cancel is enabled only in
  * player mode.
  */
 protected synchronized void showWaitingDlg()
 {
  if ( waitDlg == null )
  {
   waitDlg = new WaitingDlg(getGamePanel().getFrame());
  }
  waitDlg.addListener(this);
  
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  if ( !board.isSuppressWaiting() )
  {
   waitDlg.setVisible(true);
   waitDlg.setCancelEnabled(isInPlayerMode());
   updateWaitingDlg();
  }
 }
 
 protected synchronized void hideWaitingDlg()
 {
  // Always re-enables the activity and fire buttons, even when no waiting dialog was made.
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  board.enableActivityFireButtons();
  
  if ( waitDlg != null )
  {
   waitDlg.removeListener(this);
   waitDlg.setVisible(false);
  }

  if ( isAutoFocusCommandLine() )
  {
   getGameFrame().getGamePanel().requestFocusForCommandLine();
  }
 }
 
 protected synchronized void updateWaitingDlg()
 {
  if ( waitDlg != null )
  {
   // Shows who is expected against who has submitted.
   waitDlg.setOrdersOwners(getOwners(), getOrdersOwners());
  }
 }
 
 public int getCurrentImpulse()
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  
  return(board.getCurrentImpulse());
 }

 public String getActivityDecisionList()
 {
  return(ACT_DECISION_LIST);
 }
 
 public String getActivityDecisionAbbrevList()
 {
  return(ACT_DECISION_LIST);
 }
 
 /**
  * Announcement only; submitting the EA to the board happens in sendSubmitEafMessage.
  */
 public void sendStartOfEafMessage()
 {
  sendMessage(GUB.getGUB().getUserName() + " has started Energy Allocation", EAF_ANNOUNCE_STYLE);
 }
 
 public void sendSubmitEafMessage()
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  
  if ( board == null )
  {
   return;
  }
  
  // Marks this user's EA as submitted on the board before announcing it; with no board nothing
  // happens.
  board.submitEa();
  sendMessage(GUB.getGUB().getUserName() + " has finished Energy Allocation", EAF_ANNOUNCE_STYLE);
 }
 
 /**
  * Prints the speeds that move on the current impulse, one line per unit category, shown locally
  * through echoMessage; a category with no speeds gets no line.
  */
 protected void echoImpulse()
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  
  if ( board == null )
  {
   return;
  }
  
  StringBuffer msg = new StringBuffer("Impulse "+board.getCurrentTurnImpulse().toUserString()+":\n");
  List speeds = board.getCurrentSpeeds(true, "", 3, 3);
  
  if ( speeds != null && speeds.size() > 0 )
  {
   msg.append("   Misc. Speed(s): ");
   msg.append(getSpeedList(speeds));
   msg.append("\n");
  }
  speeds = board.getCurrentSpeeds(true, "Ship", 2, 2);
  if ( speeds != null && speeds.size() > 0 )
  {
   msg.append("   Ship Speed(s): ");
   msg.append(getSpeedList(speeds));
   msg.append("\n");
  }
  speeds = board.getCurrentSpeeds(true, "Ship", 1, 2);
  if ( speeds != null && speeds.size() > 0 )
  {
   msg.append("   Nimble Ship Speed(s): ");
   msg.append(getSpeedList(speeds));
   msg.append("\n");
  }
  speeds = board.getCurrentSpeeds(true, "Ship", 2, 1);
  if ( speeds != null && speeds.size() > 0 )
  {
   msg.append("   X-Ship Speed(s): ");
   msg.append(getSpeedList(speeds));
   msg.append("\n");
  }
  speeds = board.getCurrentSpeeds(true, "Ship", 1, 1);
  if ( speeds != null && speeds.size() > 0 )
  {
   msg.append("   Nimble X-Ship Speed(s): ");
   msg.append(getSpeedList(speeds));
   msg.append("\n");
  }
  speeds = board.getCurrentSpeeds(true, "Shuttle", 3, 3);
  if ( speeds != null && speeds.size() > 0 )
  {
   msg.append("   Shuttle/Fighter Speed(s): ");
   msg.append(getSpeedList(speeds));
   msg.append("\n");
  }
  speeds = board.getCurrentSpeeds(true, "Seeking Weapon", 3, 3);
  if ( speeds != null && speeds.size() > 0 )
  {
   msg.append("   Seeking Weapon Speed(s): ");
   msg.append(getSpeedList(speeds));
   msg.append("\n");
  }
  echoMessage(msg.toString(), IMP_ANNOUNCE_STYLE);
 }
 
 /**
  * Joins speeds from last to first, adding the move count in brackets when a speed moves more than
  * once. For speeds [8, 40] with the board on impulse 3, impulse 4 is checked: 40 moves twice, 8
  * once, giving "40 (2), 8".
  */
 protected String getSpeedList(List speeds)
 {
  StringBuffer buf = new StringBuffer();
  // One is added to the board's current impulse before it is passed to
  // getMovementCountThisImpulse.
  int imp = ((SFBGameBoard)getGameBoard()).getCurrentImpulse()+1;
  if ( speeds != null )
  {
   for (int i =speeds.size()-1; i>= 0; i--)
   {
    int speed = ((Integer)speeds.get(i)).intValue();
    int count = getMovementCountThisImpulse(speed, imp, getNumberOfImpulses());
    buf.append(speed);
    if ( count > 1 )
    {
     buf.append(" (");
     buf.append(count);
     buf.append(")");
    }
    
    if ( i>0 )
    {
     buf.append(", ");
    }
   }
  }
  
  return(buf.toString());
 }
 
 /**
  * The last activity segment is kept as a game board attribute rather than a field, and reads as
  * "" when unset.
  */
 public String getCurrentSegment()
 {
  return((String)getGameController().getGameBoardAttribute("SFB.prevActSegment", ""));
 }
 
 public void setCurrentSegment(String actSegment)
 {  
  getGameController().setGameBoardAttribute("SFB.prevActSegment", actSegment);
 }
 
 public void clearCurrentSegment() 
 {
  setCurrentSegment("");
 }
 
 public void setPreviousOrders(String previous) 
 {
  getGameController().setGameBoardAttribute("SFB.prevActOrders", previous);
 }
 
 public String getPreviousOrders() 
 {
  return((String)getGameController().getGameBoardAttribute("SFB.prevActOrders", ""));
 }
 
 public void clearPreviousOrders() 
 { 
  setPreviousOrders("");
 }
 
 /**
  * Returns true when every unit has moved or the user agrees to go on; the list is put in a
  * non-opaque JTextArea so line breaks show in the dialog.
  */
 protected boolean checkForUnmovedPieces(String title)
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  boolean allMoved = board.haveAllUnitsMoved();
  if ( !allMoved )
  {
   Vector unmovedUnits = board.getUnmovedUnits();
   StringBuffer buf = new StringBuffer("The follwing units have not moved:\n");
   for (int i = 0; i < unmovedUnits.size(); i++)
   {
    GamePiece gp = (GamePiece)unmovedUnits.elementAt(i);
    buf.append(gp.getLabel());
    buf.append("\n");
   }
   buf.append("\nDo you want continue anyway?");
   JTextArea text = new JTextArea(buf.toString()); 
   text.setOpaque(false);
   int result = JOptionPane.showConfirmDialog(getGameBoard().notifyParentComponent(), text, title, JOptionPane.YES_NO_OPTION);
   if ( result != JOptionPane.YES_OPTION )
   {
    return(false);
   }
  }
  
  return(true);
 }
 
 protected boolean checkForUnSubmittedEas(String title) 
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  
  SFBGameBoardAttributes.TurnImpulse ti = board.getCurrentTurnImpulse();
  // EAs are checked only on the first impulse or when the user impulse equals the impulse count.
  if ( board.isFirstImpulse() || ti.getUserImpulse() == getNumberOfImpulses() )
  {
   Vector listOfOwners = getGameController().getGamePieceOwners();
   List<String> noEa = new ArrayList<String>();

   for ( int i = 0; i < listOfOwners.size(); i++ )
   {
    String owner = (String)listOfOwners.get(i);
    
    if ( !board.isEaSubmitted(owner) )
    {
     noEa.add(owner);
    }
   }
   
   if ( noEa.size() > 0 )
   {
    StringBuffer buf = new StringBuffer("The follwing players have not submitted EAFs:\n");
    for (int i = 0; i < noEa.size(); i++)
    {
     buf.append(noEa.get(i));
     buf.append("\n");
    }
    // The missing list is announced to everyone before this user is asked whether to go on.
    sendMessage(buf.toString(), EAF_ANNOUNCE_STYLE);

    buf.append("\nDo you want continue anyway?");
    JTextArea text = new JTextArea(buf.toString()); 
    text.setOpaque(false);
    int result = JOptionPane.showConfirmDialog(getGameBoard().notifyParentComponent(), text, title, JOptionPane.YES_NO_OPTION);
    if ( result != JOptionPane.YES_OPTION )
    {
     return(false);
    }
   }
  }
  return(true);
 }
 
 /**
  * Advances the impulse after the unmoved-unit and EA checks, which either can veto. What
  * advancing means depends on the board's impulse UI mode.
  */
 public void nextImpulse()
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
 
  if ( !isInPlayerMode() )
  {
   return;
  }
  
  if ( !checkForUnmovedPieces("Next Impulse") ) 
  {
   return;
  }
 
  if ( !checkForUnSubmittedEas("Next Impulse") )
  {
   return;
  }

  if ( board.getImpulseUI() == 1 )
  {
   // Mode 1 advances directly when this is the first impulse or the last segment sorts at or after
   // "6D1.02"; otherwise it sets that segment and opens an activity decision first.
   if ( board.isFirstImpulse() || (board.getLastSegment() != null && "6D1.02".compareTo(board.getLastSegment()) <= 0) )
   {
    nextImpulseInternal();
   } else
   {
    board.setLastSegment("6D1.02");
    activityDecision(true);
   }
  } else
  if ( board.getImpulseUI() == 2 )
  {
   // Mode 2 submits a no-activity order carrying a SetImpulseAction for the next impulse.
   // DisplayActivityOrders runs that action once all orders are in and nobody chose an activity,
   // so the advance waits for every player.
   fireActivityOrder(ActivityDecisionDlg.NO_ACTIVITY, "6D1.02", null, null, new SetImpulseAction(board.getNextImpulse()));
   board.enableCancelButton();
  } else
  {
   nextImpulseInternal();
  }  
 }
 
 /**
  * Withdraws the pending mode 2 advance: drops the stored action and this user's order locally,
  * then asks the others to remove it.
  */
 public void cancelNextImpulse() 
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  board.disableCancelButton();
  board.setMyImpulseAction(null);
  removeOrder(GUB.getGUB().getUserName());
  fireGamePluginEvent(REMOVE_ACTIVITY_DECISION, null);
 }
 
 /**
  * Resets per-impulse state: moved flags, cancel button, EA submissions and any pending owners and
  * orders.
  */
 public void clearImpulseStatus()
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  board.clearMovedFlag(); 
  board.disableCancelButton();
  board.clearEaSubmits();
  clearOwners();
  clearOrders();
 }
 
 public void setTurnImpulse(SFBGameBoardAttributes.TurnImpulse turnImp, boolean updateOnly)
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();  
  board.setCurrentTurnImpulse(turnImp, updateOnly);  
 }
 
 /**
  * The board advances first, then per-impulse state and the stored segment are cleared.
  */
 protected void nextImpulseInternal()
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  board.nextImpulse();
  clearImpulseStatus();
  clearCurrentSegment();
 }
 
 public void previousImpulse()
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  
  if ( !isInPlayerMode() )
  {
   return;
  }
  
  if ( board.getImpulseUI() == 1 )
  {
   // In mode 1, if the last segment sorts at or after "6D1.02", only the segment is cleared,
   // keeping the impulse; otherwise the board steps back and an activity decision opens at that
   // segment.
   if ( board.getLastSegment() != null && "6D1.02".compareTo(board.getLastSegment()) <= 0 )
   {
    board.setLastSegment(null);
   } else
   {
    board.previousImpulse();
    board.setLastSegment("6D1.02");
    echoImpulse();
    activityDecision(true);
   }
  } else
  {
   board.previousImpulse();
   echoImpulse();
  }
 }
 
 /**
  * Opens an activity decision preset to segment "6D1.02" rather than a simultaneous fire decision.
  */
 public void fireDecision()
 {
  activityDecision(true, "6D1.02");
 }
 
 public void simultaneousDecision()
 {
  simultaneousDecision(true);
 }
 
 /**
  * Opens the simultaneous-order dialog. With fireMsg true this user starts the decision and
  * broadcasts FIRE_DECISION to the others; with false it answers that broadcast. Playback mode
  * never opens it.
  */
 public void simultaneousDecision(boolean fireMsg)
 {
  boolean hasPieces = getGameController().doesUserHaveAnyGamePieces(GUB.getGUB().getUserName());
  
  if ( getGameController().isPlayingBack() )
  {
   return;
  }
  
  if ( fireMsg )
  {  
   if ( !isInPlayerMode() )
   {
    return;
   }

   if ( !hasPieces )
   {
    JOptionPane.showMessageDialog(getGameFrame().getContainer(),
        "You need to have a piece on the board to call for fire", "User Error", JOptionPane.INFORMATION_MESSAGE);
    return;
   }
   
   fireGamePluginEvent(FIRE_DECISION, null);
  } else
  {
   // A responder with no pieces still records the pending decision and shows the waiting dialog,
   // but sends no order.
   if ( !hasPieces )
   {
    setKindOfOrders(FIRE_ORDERS);
    resetOwners();
    clearOrders();

    showWaitingDlg();
    return;
   }
  }

  String kindOfOrders = getKindOfOrders();
  
  // A decision already pending brings its dialog forward or reports the clash; a second decision
  // is never stacked.
  if ( kindOfOrders != null )
  {
   if ( dlg != null )
   {
    dlg.toFront();
   } else
   {
    JOptionPane.showMessageDialog(getGameFrame().getContainer(),
        "You already in the middle of asking for " + kindOfOrders + " orders", "User Error", JOptionPane.INFORMATION_MESSAGE);
   }
   return;
  }
  
  setKindOfOrders(FIRE_ORDERS);
  resetOwners();
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  // In mode 2 earlier orders are kept; other modes start from an empty set.
  if ( board.getImpulseUI() != 2)
  {
   clearOrders();
  }

  board.disableActivityFireButtons();
  dlg = new FireDecisionDlg(this);
  dlg.show();
  
  // When another modal dialog is up, the new dialog gets state 1 and two beeps to draw attention;
  // otherwise state 0 and it is raised.
  if ( Util.isModalDlgUp(getGameBoard().notifyFrame()) )
  {
   dlg.setState(1);
   Toolkit.getDefaultToolkit().beep();
   Toolkit.getDefaultToolkit().beep();
  } else
  {
   dlg.setState(0);
   dlg.toFront();
  }
 }
 
 /**
  * Clears the pending kind; fireLocally true routes the cancel through loopback to this client,
  * false sends it to the others.
  */
 public void cancelFireDecision(boolean fireLocally)
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  setKindOfOrders(null);
  if ( fireLocally )
  {
   loopbackGamePluginEvent(CANCEL_FIRE_DECISION, null, true);
  } else
  {
   fireGamePluginEvent(CANCEL_FIRE_DECISION, null);
  }
  board.enableActivityFireButtons();
 }
 
 public void endFireDlg()
 {
  // A user cancel announces itself, tells the others and hides waiting; a cancel from outside only
  // re-enables the buttons and sends nothing.
  if ( dlg.getActionCode() == DecisionDlg.CANCEL_DLG )
  {
   sendMessage(GUB.getGUB().getUserName() + " cancelled simulataneous decision window.\n", IMP_ANNOUNCE_STYLE);
   cancelFireDecision(false);
   hideWaitingDlg();
  } else
  if ( dlg.getActionCode() != DecisionDlg.OUTSIDE_CANCEL_DLG )
  {
   // The order is stored locally and sent out; the last order in shows all orders, otherwise this
   // user waits.
   FireDecisionDlg firedlg = (FireDecisionDlg)dlg;
   Order order = new Order(firedlg.getActionCode(), firedlg.getFireOrder());
   addOrder(GUB.getGUB().getUserName(), order);
   fireGamePluginEvent(SET_FIRE_DECISION, order);
   if (allOrdersIn())
   {
    loopbackGamePluginEvent(SFBPlugin.DISPLAY_FIRE_ORDERS, orders, false);
   } else 
   {
    showWaitingDlg();
   }
  } else
  {
   SFBGameBoard board = (SFBGameBoard)getGameBoard();
   board.enableActivityFireButtons();
  }
  
  if ( isAutoFocusCommandLine() )
  {
   getGameFrame().getGamePanel().requestFocusForCommandLine();
  }
  
  dlg = null;
 }
 
 public ActivityDecisionDlg createActivityDlg(String listName)
 {
  return(createActivityDlg(listName, null));
 }
 
 /**
  * The dialog starts from the board's last segment and this user's pending impulse action.
  */
 public ActivityDecisionDlg createActivityDlg(String listName, String segment)
 {
  return(new ActivityDecisionLongDlg(this, listName, ((SFBGameBoard)getGameBoard()).getLastSegment(),
  ((SFBGameBoard)getGameBoard()).getMyImpulseAction(), segment));
 }
 
 public void activityDecision()
 {
  // Activity requested by the user always checks for unmoved units first.
  if ( !checkForUnmovedPieces("Impulse Activity") )
  {
   return;
  }
  
  activityDecision(true);
 }
 
 public void activityDecision(boolean fireMsg)
 {
  activityDecision(fireMsg, null);
 }
 
 /**
  * Same flow as simultaneousDecision, for impulse activity. In mode 2 no ACTIVITY_DECISION
  * broadcast is sent, and a responder with no pieces gets no waiting dialog.
  */
 public void activityDecision(boolean fireMsg, String segment)
 {
  boolean hasPieces = getGameController().doesUserHaveAnyGamePieces(GUB.getGUB().getUserName());
  if ( getGameController().isPlayingBack() )
  {
   return;
  }

  if ( fireMsg )
  {  
   if ( !isInPlayerMode() )
   {
    return;
   }

   if ( !hasPieces )
   {
    JOptionPane.showMessageDialog(getGameFrame().getContainer(),
        "You need to have a piece on the board to call for activity", "User Error", JOptionPane.INFORMATION_MESSAGE);
    return;
   }
   
   SFBGameBoard board = (SFBGameBoard)getGameBoard();
   if ( board.getImpulseUI() != 2)
   {
    fireGamePluginEvent(ACTIVITY_DECISION, null);
   }
  } else
  {
   if ( !hasPieces )
   {
    setKindOfOrders(ACTIVITY_ORDERS);
    resetOwners();
    clearOrders();
    return;    
   }
  }
  
  String kindOfOrders = getKindOfOrders();
  if ( kindOfOrders != null )
  {
   if ( dlg != null )
   {
    dlg.toFront();
   } else
   {
    JOptionPane.showMessageDialog(getGameFrame().getContainer(),
        "You already in the middle of asking for " + kindOfOrders + " orders", "User Error", JOptionPane.INFORMATION_MESSAGE);
   }
   return;
  }
  
  setKindOfOrders(ACTIVITY_ORDERS);
  resetOwners();
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
 
  if ( board.getImpulseUI() != 2 )
  {
   clearOrders();
  }
  
  board.disableActivityFireButtons();
  
  // With the board in no-fire state at segment "6D1.02" no dialog appears; a no-activity order is
  // sent at once.
  if ( board.isNoFire() && "6D1.02".equals(board.getLastSegment()) )
  {
   fireActivityOrder(ActivityDecisionDlg.NO_ACTIVITY, "6D1.02", null, null, null);
   return;
  } 
  
  dlg = createActivityDlg(getActivityDecisionList(), segment);
  dlg.setVisible(true);
  
  if ( Util.isModalDlgUp(getGameBoard().notifyFrame()) )
  {
   dlg.setState(1);
   Toolkit.getDefaultToolkit().beep();
   Toolkit.getDefaultToolkit().beep();
  } else
  {
   dlg.setState(0);
   dlg.toFront();
  }
 }
 
 public void cancelAction()
 {
  if ( FIRE_ORDERS.equals(getKindOfOrders()) )
  {
   cancelFireDecision(true);
  } else
  if ( ACTIVITY_ORDERS.equals(getKindOfOrders()) )
  {
   cancelActivityDecision(true);
  }
 }
 
 /**
  * Clears the pending kind. With fireLocally false the cancel is sent to others, except in mode 2,
  * where no remote dialogs were opened.
  */
 public void cancelActivityDecision(boolean fireLocally)
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  setKindOfOrders(null);
  if ( fireLocally )
  {
   loopbackGamePluginEvent(CANCEL_ACTIVITY_DECISION, null, true);
  } else
  {
   if ( board.getImpulseUI() != 2 )
   {
    fireGamePluginEvent(CANCEL_ACTIVITY_DECISION, null);
   }
  }
  board.enableActivityFireButtons();
 }
 
 /**
  * The public order from textOrders goes to all players, while the impulse action and private text
  * stay on this board until DisplayActivityOrders executes or logs them. Null textOrders gives an
  * empty order.
  */
 public void fireActivityOrder(int actionOrder, String segment, ImpulseAction.TextOrder textOrders, ImpulseAction.TextOrder textPrivateOrders, ImpulseAction action)
 {
  String summary = null;
  String details = null;

  if ( textOrders != null )
  {
   summary = textOrders.getSummary();
   details = textOrders.getDetails();
  }
  
  ActivityOrder order = new ActivityOrder(actionOrder, segment, summary, details);
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  board.setMyImpulseAction(action);
  board.setMyImpulseTextOrder(textPrivateOrders);
  

  addOrder(GUB.getGUB().getUserName(), order);
  fireGamePluginEvent(SET_ACTIVITY_DECISION, order);
  // In mode 2 no waiting dialog is shown while others' orders are outstanding.
  if (allOrdersIn())
  {
   loopbackGamePluginEvent(SFBPlugin.DISPLAY_ACTIVITY_ORDERS, orders, false);
  } else 
  if ( board.getImpulseUI() != 2 )
  {
   showWaitingDlg();
  }
 }
 
 /**
  * A user cancel goes through cancelActivityDecision(false); in mode 2 it is neither announced nor
  * is the waiting dialog hidden.
  */
 public void endActivityDlg()
 {
  SFBGameBoard board = (SFBGameBoard)getGameBoard();
  
  if ( dlg.getActionCode() == DecisionDlg.CANCEL_DLG )
  {
   cancelActivityDecision(false);
   if ( board.getImpulseUI() != 2 )
   {
    sendMessage(GUB.getGUB().getUserName() + " cancelled activity decision window.\n", IMP_ANNOUNCE_STYLE);
    hideWaitingDlg();
   }
  } else
  if ( dlg.getActionCode() != DecisionDlg.OUTSIDE_CANCEL_DLG )
  {
   ActivityDecisionDlg actdlg = (ActivityDecisionDlg)dlg;
   fireActivityOrder(actdlg.getActionCode(), actdlg.getActivitySegment(), actdlg.getActivityOrder(),actdlg.getActivityPrivateOrders(), actdlg.getImpulseAction());
  } else
  {
   board.enableActivityFireButtons();
  }
  
  if ( isAutoFocusCommandLine() )
  {
   getGameFrame().getGamePanel().requestFocusForCommandLine();
  }
  
  dlg = null;
 }
 
 public Vector getPlayerMenuActions()
 {
  Vector vec = super.getPlayerMenuActions();
  return(vec);
 }

 public Vector getPlayerPopupMenuActions()
 {
  Vector vec = super.getPlayerPopupMenuActions();
  return(vec);
 }
 
 public Vector getPlayerPieceMenuActions()
 {
  Vector vec = super.getPlayerPieceMenuActions();
  return(vec);
 }
 
 public void actionPerformed(ActionEvent ae)
 {
  // While orders are pending every action counts as a cancel, so a hot key such as the
  // next-impulse key cancels the decision instead of advancing.
  if ( FIRE_ORDERS.equals(getKindOfOrders()) )
  {
   sendMessage(GUB.getGUB().getUserName() + " cancelled simultaneos decision window.\n", IMP_ANNOUNCE_STYLE);
   cancelFireDecision(true);
  } else
  if ( ACTIVITY_ORDERS.equals(getKindOfOrders()) )
  {
   sendMessage(GUB.getGUB().getUserName() + " cancelled activity decision window.\n", IMP_ANNOUNCE_STYLE);
   cancelActivityDecision(true);
  } else
  if ( ACTION_NEXT_IMPULSE.equals(ae.getActionCommand()) )
  {
   nextImpulse();
  } else
  if ( ACTION_PREV_IMPULSE.equals(ae.getActionCommand()) )
  {
   previousImpulse();
  } else
  if ( ACTION_FIRE.equals(ae.getActionCommand()) )
  {
   fireDecision();
  } else
  if ( ACTION_IMPULSE_ACTIVITY.equals(ae.getActionCommand()) )
  {
   activityDecision();
  }
 }
 
 /**
  * Decision state accessors lock the plugin instance so pluginEvent and the queued Runnables see a
  * consistent kind, owner list and order map.
  */
 protected synchronized String getKindOfOrders()
 {
  return(kindOfOrders);
 }
 
 protected synchronized void setKindOfOrders(String kind)
 {
  kindOfOrders = kind;
 }
  
 protected synchronized Vector getOrdersOwners()
 {
  return(orders.getKeys());
 } 
 
 protected synchronized void clearOwners()
 {
  owners.clear();
 }

 protected synchronized Vector getOwners()
 {
  return(owners);
 }
 
 protected synchronized void resetOwners()
 {
  // Replaces the owner list with the controller's piece owners; offline play keeps that list as
  // is.
  owners = getGameController().getGamePieceOwners();
  if ( GUB.getGUB().isWorkOffline() )
  {
   return;
  }
  
  String[] nicks = null;
  
  if ( nicks == null )
  {
   return;
  }
  for (int i = 0; i < owners.size(); i++)
  {
   String owner = (String)owners.elementAt(i);
   
   int j = 0;
   for ( ; j < nicks.length; j++ )
   {
    if ( owner.equals(nicks[j]) )
    {
     break;
    }
   }
   
   if ( j >= nicks.length )
   {
    owners.removeElementAt(i);
    i--;
   }
  }
 }

 /**
  * True when every expected owner has an order; extra orders from others do not matter. Owners [a,
  * b] with orders {a} give false, {a, b, c} give true. An empty owner list is refilled first, and
  * stays true if it is still empty.
  */
 protected synchronized boolean allOrdersIn()
 {
  Vector ordersOwner = orders.getKeys();
  
  if ( owners.size() == 0 )
  {
   resetOwners();
  }
  
  System.out.println("allOrdersIn: owners.size = " + owners.size());
  System.out.println("allOrdersIn: ordersOwner.size = " + ordersOwner.size());
  
  for (int i = 0; i < owners.size(); i++)
  {
   if ( !ordersOwner.contains(owners.elementAt(i)) )
   {
    return(false);
   }
  }
  
  return(true);
 }
 
 protected synchronized void addOrder(String owner, Order order)
 {
  // A null map is recreated, so addOrder works even if orders was never set.
  if ( orders == null )
  {
   orders = new OrderedHash();
  } 
  orders.put(owner, order);
 }
 
 protected synchronized void removeOrder(String owner)
 {
  if ( orders == null )
  {
   return;
  }
  
  orders.remove(owner);
 }
 
 /**
  * Replaces the map instead of emptying it, so an OrderedHash held elsewhere keeps its entries.
  */
 protected synchronized void clearOrders()
 {
  orders = new OrderedHash();
 }
 
 /**
  * Answer to a remote FIRE_DECISION: opens the local dialog without broadcasting again.
  */
 class Fire implements Runnable
 {
  public void run()
  {
   simultaneousDecision(false);
  }
 }

 class UpdateWaitingDlg implements Runnable
 {
  public void run()
  {
   updateWaitingDlg();
  }
 }

 class Activity implements Runnable
 {
  public void run()
  {
   activityDecision(false);
  }
 }

 /**
  * Remote cancel: clears the pending kind, closes any open dialog and hides the waiting dialog.
  */
 class CancelFire implements Runnable
 {
  public void run()
  {
   setKindOfOrders(null);
   if ( dlg != null )
   {
    dlg.cancelDlg();
   }
   hideWaitingDlg();
  }
 }
 
 class CancelActivity implements Runnable
 {
  public void run()
  {
   setKindOfOrders(null);
   if ( dlg != null )
   {
    dlg.cancelDlg();
   }
   hideWaitingDlg();
  }
 }
 
 class DisplayFireOrders implements Runnable
 {
  OrderedHash orders;
  
  public DisplayFireOrders(OrderedHash orders)
  {
   // The pending kind is cleared when the Runnable is built, before run is queued, so a new
   // decision can begin at once.
   setKindOfOrders(null);
   this.orders = orders;
  }
  public void run()
  {
   GameFrame frame = getGameFrame();
   Vector owners = orders.getKeys();
   
   hideWaitingDlg();
   frame.message(1, "Simultaneous Orders:", FIRE_ACT_STYLE);
   for (int i = 0; i < owners.size(); i++)
   {
    Order order = (Order)orders.get(owners.elementAt(i));
    frame.message(1, (String)owners.elementAt(i) +" orders are:", FIRE_ACT_STYLE);
    // An empty order prints "No Orders"; only this user's own non-empty order also goes into the
    // event log, under segment "6D1.03".
    if ( order.isEmpty() )
    {
     frame.message(1, "No Orders", FIRE_ACT_STYLE);
    } else
    {
     if ( owners.get(i).equals(GUB.getGUB().getUserName()) )
     {
      
      EventLog.Entry entry = new EventLog.Entry(getLockEventKey(), getShownEventKey("6D1.03"), "Simul. Order ("+((String)owners.elementAt(i))+"):" + order.getSummary(), true);
      entry.setEventDetails(order.getDetails());
      getGameController().addLogEntry(entry,true,true);
     }
     frame.message(1, order.getSummary(), FIRE_ACT_STYLE);
     if ( order.getDetails().length() > 0 )
     {
      frame.message(1, order.getDetails(), FIRE_ACT_STYLE);
     } 
    }
   
    frame.message(1, "", FIRE_ACT_STYLE);
   }
   frame.message(1, "End Of Orders.", FIRE_ACT_STYLE);
   clearOwners();
   // Clears the expected owners and orders so the next decision starts fresh.
   clearOrders();
  }
 }

 class DisplayActivityOrders implements Runnable
 {
  OrderedHash orders;
  
  public DisplayActivityOrders(OrderedHash orders)
  {
   setKindOfOrders(null);
   this.orders = orders;
  }
  
  /**
   * Picks the earliest segment with real activity among all orders and prints only the orders for
   * that segment. If this user's order is among them, the stored impulse action runs. Orders for
   * later segments are dropped by the clearOrders at the end.
   */
  public void run()
  {
   GameFrame frame = getGameFrame();
   Vector owners = orders.getKeys();
   String firstOwner = null;
   ActivityOrder firstOrder = null;
   OrderedHash segmentOrders = new OrderedHash();
   hideWaitingDlg();
   
   // With no orders nothing is printed and no action runs.
   if ( owners.size() == 0 )
   {
    return;
   }
   
   firstOwner = (String)owners.elementAt(0);
   firstOrder = (ActivityOrder)orders.get(firstOwner);
   ActivityOrder myOrders = (ActivityOrder)orders.get(GUB.getGUB().getUserName());
   segmentOrders.put(firstOwner, firstOrder);
   
   System.out.println("DisplayActivity:");
   // The first owner's order starts as leader; orders with the same segment join its group.
   for (int i = 1; i < owners.size(); i++)
   {
    ActivityOrder currentOrder = (ActivityOrder)orders.get(owners.elementAt(i));
    int compare = currentOrder.getSegment().compareTo(firstOrder.getSegment());
    System.out.println("compare = " + compare);
    System.out.println("firstSegment = " + firstOrder.getSegment());
    System.out.println("currentSegment  = " + currentOrder.getSegment());
    
    // && binds tighter than ||: a current order takes the lead if its segment sorts earlier and it
    // is an activity, or if the leader is no-activity. E.g. A no-activity at "6D1.02", then B and
    // C activities at "6C1" give B as leader with C joining.
    if (compare < 0 && currentOrder.getActionCode() != ActivityDecisionDlg.NO_ACTIVITY || 
        firstOrder.getActionCode() == ActivityDecisionDlg.NO_ACTIVITY )
    {
     firstOwner = (String)owners.elementAt(i);
     firstOrder = currentOrder;
     segmentOrders.clear();
     segmentOrders.put(firstOwner, firstOrder);
    } else
    if ( compare == 0 )
    {
     segmentOrders.put((String)owners.elementAt(i), currentOrder);
    }
   }

   SFBGameBoard board = (SFBGameBoard)getGameBoard();
   // The leader is no-activity only when no player chose an activity.
   if ( firstOrder.getActionCode() == ActivityDecisionDlg.NO_ACTIVITY )
   {
    frame.message(1, "No activity was chosen by any player", IMP_ACT_STYLE);
    if ( board.getImpulseUI() == 2 )
    {
     // In mode 2 the stored action runs here, e.g. the SetImpulseAction queued by nextImpulse that
     // advances the impulse.
     board.getMyImpulseAction().execute((SFBGameBoardController)getGameController());
    }
   } else
   {
    owners = segmentOrders.getKeys();
    ImpulseSegment seg = ImpulseSegment.findImpulseSegment(getActivityDecisionAbbrevList(),firstOrder.getSegment());
    System.out.println("selected: firstSegment = " + firstOrder.getSegment());
    if ( seg != null )
    {
     frame.message(1, "Activity Orders (Segment: "+firstOrder.getSegment()+", "+seg.getName()+") :",  IMP_ACT_STYLE);
    } else
    {
     frame.message(1, "Activity Orders (Segment: "+firstOrder.getSegment()+") :",  IMP_ACT_STYLE);
    }
    
    // The winning segment becomes the board's last segment, which nextImpulse and previousImpulse
    // test.
    board.setLastSegment(firstOrder.getSegment());
    for (int i = 0; i < owners.size(); i++)
    {
     Order order = (Order)orders.get(owners.elementAt(i));
     
     if ( owners.get(i).equals(GUB.getGUB().getUserName()) )
     {
      // This user's log entry uses the private text order stored by fireActivityOrder, not the
      // public one.
      ImpulseAction.TextOrder textOrder = board.getMyImpulseTextOrder();
      String summary = textOrder.getSummary();
      
      if (summary == null )
      {
       summary = "";
      }

      String detail = textOrder.getDetails();
      
      if ( detail == null )
      {
       detail = "";
      }
      
      EventLog.Entry entry = new EventLog.Entry(getLockEventKey(), getShownEventKey(firstOrder.getSegment()), "Activity (" + ((String)owners.elementAt(i))+"): "+summary, true);
      entry.setEventDetails(detail);
      getGameController().addLogEntry(entry,true,true);
     }
     frame.message(1, (String)owners.elementAt(i) +" orders are:",  IMP_ACT_STYLE);
     frame.message(1, order.getSummary(), IMP_ACT_STYLE);
     if ( order.getDetails().length() > 0 )
     {
      frame.message(1, order.getDetails(), IMP_ACT_STYLE);
     }
     frame.message(1, "", IMP_ACT_STYLE);
    }
  
    frame.message(1, "End Of Orders.", IMP_ACT_STYLE);

    // The action runs only when this user's order was for the winning segment; otherwise it stays
    // stored on the board.
    if ( myOrders != null && myOrders.getSegment().equals(firstOrder.getSegment()) )
    {
     System.out.println("execute My Order");
     if ( ((SFBGameBoard)getGameBoard()).getMyImpulseAction() != null )
     {
      System.out.println("executeAction");
      board.getMyImpulseAction().execute((SFBGameBoardController)getGameController());
      board.setMyImpulseAction(null);
     }
     clearPreviousOrders();
    }
    
    board.disableCancelButton();
    clearOwners();
    clearOrders();
   }
  }
 }

 class TractorUnitExec implements ModelessConfirmDialog.ConfirmExec
 {
  TractorRequest req;
  
  public TractorUnitExec(TractorRequest req)
  {
   this.req = req;
  }

  /**
   * Runs on the target owner's client once they answer a tractor request: for a ship target it
   * asks about impulse use, announces the result, and sends a TRACTOR_UNIT_RESPONSE. On Yes it
   * links the target and recomputes its speed.
   */
  public void execute(int result)
  {
   SFBShipGamePiece from = null;
   GamePiece gp = null;
   
   boolean usingImpulse = false;
   from = (SFBShipGamePiece)getGameController().getGamePiece(req.getFromId());
   gp = getGameController().getGamePiece(req.getToId());
   
   if ( result == JOptionPane.YES_OPTION )
   {    
    if ( gp instanceof SFBShipGamePiece )
    {
     int res = JOptionPane.showConfirmDialog(null, "Is the "+gp.getLabel()+" using impulse for movement?", "Impulse for Movement", JOptionPane.YES_NO_OPTION);
     if ( res == JOptionPane.YES_OPTION )
     {
      usingImpulse = true;
     }
    }

    sendMessage(from.getLabel() + " tractors " + gp.getLabel(), TRACTOR_ANNOUNCE_STYLE);
   } else
   {
    sendMessage(GUB.getGUB().getUserName()+"cancels tractoring from "+from.getLabel()+" to "+gp.getLabel(), TRACTOR_ANNOUNCE_STYLE);
   }
   fireGamePluginEvent(TRACTOR_UNIT_RESPONSE, new TractorResponse(req.getFromId(), req.getToId(), req.isFromImpulse(), usingImpulse, result == JOptionPane.YES_OPTION));
   
   if ( result == JOptionPane.YES_OPTION )
   {
    // Only the target gets the group here; the tractoring ship's owner adds it on their side when
    // the response arrives.
    gp.addGroup(TRACTOR_LINK + req.getFromId() + "&" + req.getToId(), 1);
    if ( gp instanceof SFBShipGamePiece )
    {
     // The ignore flag is true only when both the tractoring ship and the target use impulse.
     calcTractorSpeed(from, ((SFBShipGamePiece)gp), usingImpulse, req.isFromImpulse()&&usingImpulse);
    }
   } 
  }
 }
}
/* end of SFBPlugin */
