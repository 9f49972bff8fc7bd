/*
 * Static helpers for the client: loading the class registers a json-io codec for Color and fills a
 * powers-of-ten table. Its methods pick per-platform data directories, build menus, buttons and
 * dialogs, read properties, load images and library files, convert strings, collections and
 * geometry, and save or restore layout. Several methods share static state and need a set order:
 * setProperties must come before getProperty, setUICenter supplies the frame for centring and
 * dialogs, and loadDieRolls must create the d6 histograms before rollDice counts six-sided
 * results. rollDice picks an internal or external generator from the GUB roller setting, falls
 * back to the internal one when a server fails, and can log d6 results. main converts game board
 * data between the streamed text form and JSON.
 */
package gub;

import com.cedarsoftware.util.io.JsonObject;
import com.cedarsoftware.util.io.JsonReader;
import com.cedarsoftware.util.io.JsonWriter;

import gub.board.GameBoardAttributes;
import gub.plugins.game.LibraryFileCache;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.MenuUtil;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;
import pd.random.RanMtRandom;
import pd.random.Random;
import pd.random.RandomConnectionPool;
import pd.random.RandomOrg;
import pd.random.RanecuRandom;
import pd.random.RanluxRandom;
import pd.random.RanmarRandom;
import pd.random.ServerConnectionException;
import pd.sgbeal.file.TextFile;
import pd.sgbeal.ui.JMenuPlus;
import pd.sgbeal.util.ColorHandler;
import pd.sgbeal.util.Console;

public class Util implements GUBProperties {

	/**
	 * Frame that centerComponent centres over and that dialogs use as parent; while null,
	 * centerComponent does nothing and dialogs go over the parent they were given.
	 */
	static public Frame uiCenter = null;

	/**
	 * Destination of console(); while null, messages go to standard output instead.
	 */
	static Console console;

	static {
		// json-io cannot reach the private fields of java.awt.Color on Java 9+: a colour goes as its ARGB value
		JsonWriter.addWriter(Color.class, new JsonWriter.JsonClassWriter() {
			// Writes only the packed ARGB int, alpha included, so the reader below can rebuild the
			// colour with its transparency.
			public void write(Object o, boolean showType, Writer out) throws IOException {
				out.write("\"argb\":" + ((Color)o).getRGB());
			}
			public boolean hasPrimitiveForm() {
				return false;
			}
			public void writePrimitiveForm(Object o, Writer out) {
			}
		});
		JsonReader.addReader(Color.class, new JsonReader.JsonClassReader() {
			public Object read(Object o, Deque stack) {
				JsonObject json = (JsonObject)o;
				// The second argument true makes Color take the alpha byte from the stored int
				// rather than making the colour opaque.
				json.setTarget(new Color(((Number)json.get("argb")).intValue(), true));
				return json.getTarget();
			}
		});
	}
	
	static String loginName;

	static Properties props;
	
	/**
	 * Recomputed by setProperties from the debug.output property; debug() prints only while it is
	 * true.
	 */
	static boolean debugOutput = false;

	/**
	 * Shared handler behind makeColorSelectionMenu and getColorHandler.
	 */
	static ColorHandler colorHandler = ColorHandler.getSharedInstance();

	/**
	 * Generator for internal rolls; its class loader is also the fallback used by loadClass.
	 */
	static RandomDice rand = new RandomDice();

	static boolean isWindowsOs;

	static boolean isJDK11;

	/**
	 * Counts of internal d6 results at index face minus one; null until loadDieRolls runs, and
	 * rollDice needs it set before any six-sided internal roll.
	 */
	static int [] internalD6Rolls;

	/**
	 * Counts of external d6 results, indexed like internalD6Rolls and likewise created by
	 * loadDieRolls.
	 */
	static int [] externalD6Rolls;

	static int internalTotalRolls;

	static int externalTotalRolls;

	/**
	 * Powers of ten from 10^0 to 10^9, filled below so getMultiplier can skip its loop for small
	 * digit counts.
	 */
	static double [] multipliers;

	static {
		// A prefix test, so every os.name that begins with Windows counts, whatever the version.
		isWindowsOs = System.getProperty("os.name").startsWith("Windows");

		// True only for version strings of the form 1.1.x.
		isJDK11 = System.getProperty("java.version").startsWith("1.1.");

		multipliers = new double[10];

		double multiplier = 1;

		// Trace: i=0 stores 1, i=1 stores 10, and so on up to i=9, which stores 1e9.
		for (int i = 0; i < 10; i++) {
			multipliers[i] = multiplier;

			multiplier *= 10;
		}
	}

	// not instantiable from outside this class
	private Util() {
	}
 static Util that = new Util();

 /**
  * A substring test, so any os.name containing Mac counts; a missing property gives false.
  */
 public static boolean isRunningOnMac() {
        String os = System.getProperty("os.name");
        if (os == null) {
            return false;
        }
        return os.indexOf( "Mac" ) >= 0;
    }

    /**
     * Same Windows choices as getOsSpecificRootDir, but on a Mac it uses a folder directly under
     * Library and ignores the sandbox setting. Every result ends with File.separator.
     */
    public static String getAlternateRootDir() {
        if (isWindows()) {
            // os.version values 6.0, 5.0 and 5.1 are matched exactly; any other Windows version
            // falls through to the current directory.
            boolean isVista =
                    "6.0".equals(System.getProperty("os.version"));
            boolean isWindows2000 =
                    "5.0".equals(System.getProperty("os.version"));
            boolean isWindowsXP =
                    "5.1".equals(System.getProperty("os.version"));

            if (isVista) {
                return Util.getHomeDir() + File.separator +
                        "Franz Games\\SFU Online Client" + File.separator;
            } else if (isWindowsXP) {
                return Util.getHomeDir() + File.separator +
                        "Application Data\\Franz Games\\SFU Online Client" + 
                        File.separator;
            } else if (isWindows2000) {
                return Util.getHomeDir() + File.separator +
                        "Franz Games\\SFU Online Client" + File.separator;
            } else {
                // any other Windows version
                return Util.getCurrentDir() + File.separator;
            }
        } else if (Util.isRunningOnMac() ) {
            return Util.getHomeDir() + File.separator +
                    "Library/SFU Online Client" + File.separator;
        }
        return Util.getHomeDir() + File.separator + 
               ".sfu_online_client" + File.separator;
    }
    
    /**
     * Sandboxing is signalled only by the rootPerOs system property being exactly sandbox; an
     * absent or different value gives false.
     */
    public static boolean isSandboxed() {
        String rootPerOs = System.getProperty("rootPerOs");
        return "sandbox".equals(rootPerOs);
    }
    
    /**
     * getHomeDir has no trailing separator, so each branch inserts File.separator itself and ends
     * the path with one.
     */
    public static String getOsSpecificRootDir() {
        if (isWindows()) {
            boolean isVista = 
                    "6.0".equals(System.getProperty("os.version"));
            boolean isWindows2000 = 
                    "5.0".equals(System.getProperty("os.version"));
            boolean isWindowsXP =
                    "5.1".equals(System.getProperty("os.version"));

            if (isVista) {
                return Util.getHomeDir() + File.separator + 
                        "Franz Games\\SFU Online Client" + File.separator;
            } else if (isWindowsXP) {
                return Util.getHomeDir() + File.separator +
                        "Application Data\\Franz Games\\SFU Online Client" + 
                        File.separator;
            } else if (isWindows2000) {
                return Util.getHomeDir() + File.separator +
                        "Franz Games\\SFU Online Client" + File.separator;
            } else {
                // any other Windows version
                return Util.getCurrentDir() + File.separator;
            }
        } else if (Util.isRunningOnMac() ) {
            if (isSandboxed()) {
                // a sandboxed application is limited to certain directories
                // inside its container, Documents being one of them
                return Util.getHomeDir() + File.separator + "Documents" +
                        File.separator;
            }
            // for Mac OS X
            return Util.getHomeDir() + File.separator + 
                    "Library/Application Support/SFU Online Client" + 
                    File.separator;
        } else {
            // Linux/Unix
            return Util.getHomeDir() + File.separator +
                    ".sfu_online_client" + File.separator;
        }
    }

    /**
     * Reads the menu description from a classpath resource through StreamUtil and passes it, with
     * the listener, to MenuUtil to build the menu.
     */
    static public JMenu loadMenu(String file, ActionListener listener) {
        InputStream is = new BufferedInputStream(StreamUtil.getResourceStream(file));
        
        JMenu menu = MenuUtil.createMenu(is, listener);

        return menu;
    }

    /**
     * Prints the file name on standard output, then fills the given bar in place rather than
     * returning a new one.
     */
    static public void loadMenuBar(String file, JMenuBar bar, ActionListener listener) {
        System.out.println("loadMenuBar: file " + file);
        BufferedInputStream is = new BufferedInputStream(StreamUtil.getResourceStream(file));
        MenuUtil.createMenuBar(is, bar, listener);
    }

    static public void loadPopupMenu(String file, JPopupMenu menu, ActionListener listener) {
        InputStream is = new BufferedInputStream(StreamUtil.getResourceStream(file));
        
        MenuUtil.createPopupMenu(is, menu, listener);
    }

    /**
     * Checks every open frame and stops at the first one that has a modal dialog open.
     */
    static public boolean isModalDlgUp() {
        Frame frames[] = Frame.getFrames();

        for (int i = 0; i < frames.length; i++) {
            if (UIUtil.isModalDialogOpen(frames[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Also checks the main GUB window, so a modal dialog there counts even when frame has none;
     * before GUB exists only frame is checked.
     */
    static public boolean isModalDlgUp(Frame frame) {
        if (UIUtil.isModalDialogOpen(frame)) {
            return true;
        }

        if (GUB.getGUB() == null) {
            return false;
        }

        return UIUtil.isModalDialogOpen(GUB.getGUB().getUI());
    }

    /**
     * Only shrinks: the position is kept and width or height is cut so the right or bottom edge
     * meets the screen edge, e.g. on a 1024-wide screen, x=900 with width 200 becomes width 124.
     */
    static public void adjustWindow(Window win) {
        Rectangle bounds = win.getBounds();
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();

        if ((bounds.x + bounds.width > size.width) || (bounds.y + bounds.height > size.height)) {
            Rectangle rect = new Rectangle();

            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.height = bounds.height;
            rect.width = bounds.width;

            if ((rect.x + rect.width) > size.width) {
                rect.width = size.width - rect.x;
            }

            if ((rect.y + rect.height) > size.height) {
                rect.height = size.height - rect.y;
            }

            win.setBounds(rect);
        }
    }

    static public boolean isWindows() {
        return isWindowsOs;
    }

    static public boolean isJDK11() {
        return isJDK11;
    }

    /**
     * load and initialize die roll histograms
     */
    static public void loadDieRolls() {
        // Replaces both arrays with fresh ones and fills them from the user info keys
        // externalDieRoll0..5 and internalDieRoll0..5 plus the two totals; a missing key reads as
        // 0.
        internalD6Rolls = new int[6];

        externalD6Rolls = new int[6];

        for (int i = 0; i < 6; i++) {
            externalD6Rolls[i] = GUB.getUserInfoPropInt("externalDieRoll" + i, 0);
        }

        externalTotalRolls = GUB.getUserInfoPropInt("externalTotalRolls", 0);

        for (int i = 0; i < 6; i++) {
            internalD6Rolls[i] = GUB.getUserInfoPropInt("internalDieRoll" + i, 0);
        }

        internalTotalRolls = GUB.getUserInfoPropInt("internalTotalRolls", 0);
    }

    /**
     * save die roll histograms
     */
    static public void saveDieRolls() {
        // Each histogram is written only if it was loaded, so a call before loadDieRolls stores
        // nothing.
        if (internalD6Rolls != null) {
            for (int i = 0; i < 6; i++) {
                GUB.setUserInfoProp("internalDieRoll" + i, internalD6Rolls[i]);
            }

            GUB.setUserInfoProp("internalTotalRolls", internalTotalRolls);
        }

        if (externalD6Rolls != null) {
            for (int i = 0; i < 6; i++) {
                GUB.setUserInfoProp("externalDieRoll" + i, externalD6Rolls[i]);
            }

            GUB.setUserInfoProp("externalTotalRolls", externalTotalRolls);
        }
    }

    /**
     * clear die roll histograms
     */
    static public void resetDieRolls() {
        // Zeroes the counts in memory only; the stored values change at the next saveDieRolls. The
        // arrays must already exist through loadDieRolls.
        for (int i = 0; i < 6; i++) {
            internalD6Rolls[i] = 0;
        }

        internalTotalRolls = 0;

        for (int i = 0; i < 6; i++) {
            externalD6Rolls[i] = 0;
        }

        externalTotalRolls = 0;
    }

    static public int getInternalTotalRolls() {
        return internalTotalRolls;
    }

    /**
     * Returns the live array, so changes made by the caller alter the counts that rollDice keeps.
     */
    static public int [] getInternalDieRolls() {
        return internalD6Rolls;
    }

    static public int getExternalTotalRolls() {
        return externalTotalRolls;
    }

    static public int [] getExternalDieRolls() {
        return externalD6Rolls;
    }

    /**
     * A plugin without a library cache reports false rather than throwing.
     */
    static public boolean existsInLibrary(String pluginId, String filename) {
        LibraryFileCache cache = GUB.getGameLibraryCache(pluginId);

        if (cache == null) {
            return false;
        }

        return cache.exists(filename);
    }

    /**
     * loadLibraryImage.
     *
     * @param filename String
     * @return ImageIcon
     * @throws FileNotFoundException
     */

    static public ImageIcon loadLibraryImage(String pluginId, String filename)
        throws FileNotFoundException {
        // A missing cache and a cache read error both surface as FileNotFoundException; the read
        // error keeps the IOException message.
        LibraryFileCache cache = GUB.getGameLibraryCache(pluginId);
        
        if (cache == null) {
            throw new FileNotFoundException("No Library Cache found for plugin " + pluginId);
        }

        byte [] bytes = null;

        try {
            bytes = cache.get(filename);
        } catch (IOException ex) {
            throw new FileNotFoundException("Library Cache Problem (Message: " + ex.getMessage() + ") for file " + filename + " for plugin " +
                    pluginId);
        }

        Image image = Toolkit.getDefaultToolkit().createImage(bytes);
        
        // Images from createImage load in the background; waiting here happens before the
        // ImageIcon is built from the image.
        UIUtil.waitToBeLoaded(image);
        
        return new ImageIcon(image);
    }

    /**
     * getLibraryFile.
     *
     * @param filename String
     * @return byte[]
     * @throws FileNotFoundException
     */

    static public byte [] getLibraryFile(String pluginId, String filename)
        throws FileNotFoundException {
        // Same lookup and error mapping as loadLibraryImage, returning the raw bytes instead of an
        // image.
        LibraryFileCache cache = GUB.getGameLibraryCache(pluginId);
        
        if (cache == null) {
            throw new FileNotFoundException("No Library Cache found for plugin " + pluginId);
        }

        byte [] bytes = null;

        try {
            bytes = cache.get(filename);
        } catch (IOException ex) {
            throw new FileNotFoundException("Library Cache Problem (Message: " + ex.getMessage() + ") for file " + filename + " for plugin " +
                    pluginId);
        }


        return bytes;
    }

    /**
     * loadImage.
     *
     * @param name String
     * @return ImageIcon
     * @throws FileNotFoundException
     */
    static public ImageIcon loadImage(String name, boolean loadAsResource)
        throws FileNotFoundException {

    	// Resources are resolved to a classpath URL; plain paths are checked on disk first, so a
    	// missing file raises FileNotFoundException rather than giving an icon that failed to
    	// load.
    	if (loadAsResource) {
    		URL url = ReaderUtil.getResourceURL(name);

    		if (url == null) {
    			throw new FileNotFoundException(name);
    		}
    		else {
    			return new ImageIcon(url);
    		}
    	}

    	if (!(new File(name)).exists()) {
            throw new FileNotFoundException(name);
    	}
    	else {
    		return new ImageIcon(name);
    	}
    }

    /**
     * loadImage.
     *
     * @param name String
     * @param desc String
     * @return ImageIcon
     * @throws FileNotFoundException
     */
    static public ImageIcon loadImage(String name, String desc, boolean loadAsResource)
        throws FileNotFoundException {

    	// Same resolution as the two-argument form, with desc passed on as the icon description.
    	if (loadAsResource) {
    		URL url = ReaderUtil.getResourceURL(name);

    		if (url == null) {
    			throw new FileNotFoundException(name);
    		}
    		else {
    			return new ImageIcon(url, desc);
    		}
    	}

    	if (!(new File(name)).exists()) {
            throw new FileNotFoundException(name);
    	}
    	else {
    		return new ImageIcon(name, desc);
    	}
    }

    static public Frame getFirstFrame(Dialog c) {
        return UIUtil.getFirstFrame(c);
    }

    static public Frame getFirstFrame(Component c) {
        return UIUtil.getFirstFrame(c);
    }

    /**
     * Centres c over uiCenter using both current sizes, e.g. a 200x100 component over an 800x600
     * frame at (100,50) lands at (400,300).
     */
    static public void centerComponent(Component c) {
        Component cnt = Util.uiCenter;

        if (cnt == null) {
            return;
        }

        int w = c.getSize().width;
        int h = c.getSize().height;

        c.setLocation((cnt.getLocation().x + ((cnt.getSize().width / 2) - (w / 2))),
                      (cnt.getLocation().y + ((cnt.getSize().height / 2) - (h / 2))));
    }

    static public JButton makeButton(String lbl, String action, ActionListener al) {
        JButton btn = new JButton(lbl);

        btn.setActionCommand(action);
        btn.addActionListener(al);

        return btn;
    }

    /**
     * A missing icon is only reported through debug(); the button is still returned, without an
     * icon.
     */
    static public JButton makeButton(String lbl, String action, String icon, ActionListener al, boolean loadAsResource) {
        JButton btn = Util.makeButton(lbl, action, al);

        try {
            ImageIcon image = Util.loadImage(icon, loadAsResource);

            btn.setIcon(image);
        } catch (FileNotFoundException e) {
            Util.debug("Image file " + icon + " not found");
        }

        return btn;
    }

    /**
     * b is the initial selected state.
     */
    static public JRadioButton makeRadioButton(String lbl, String action, ActionListener al, boolean b) {
        JRadioButton btn = new JRadioButton(lbl, b);

        btn.setActionCommand(action);
        btn.addActionListener(al);

        return btn;
    }

    /**
     * Same as the four-argument form, starting unselected.
     */
    static public JRadioButton makeRadioButton(String lbl, String action, ActionListener al) {
        return makeRadioButton(lbl, action, al, false);
    }
    
    /**
     * b is the initial checked state.
     */
    static public JCheckBoxMenuItem makeCBMenuItem(String lbl, String action, ActionListener al, boolean b) {
	    JCheckBoxMenuItem btn = new JCheckBoxMenuItem(lbl, b);
	    
	    btn.setActionCommand(action);
	    btn.addActionListener(al);
	    
	    return btn;
	}
	
	static public JCheckBoxMenuItem makeCBMenuItem(String lbl, String action, ActionListener al) {
	    return makeCBMenuItem(lbl, action, al, false);
	}
	
	static public JMenuItem makeJMenuItem(String lbl, String action, ActionListener al) {
	    JMenuItem btn = new JMenuItem(lbl);
	    
	    btn.setActionCommand(action);
	    btn.addActionListener(al);
	    
	    return btn;
	}
	
    static public Frame getUICenter() {
        return uiCenter;
    }

    static public void setUICenter(Frame cen) {
        uiCenter = cen;
    }

    static public void setConsole(Console c) {
        console = c;
    }

    /**
     * Falls back to standard output with a dash prefix while no Console has been set.
     */
    static public void console(String s) {
        if (console == null) {
            System.out.println("- " + s);
        } else {
        	console.console(s);
        }
    }

    /**
     * Silent unless debugOutput was turned on through setProperties.
     */
    static public void debug(String s) {
        if (debugOutput) {
            System.err.println("DEBUG: " + s);
        }
    }
    
    static public String getLoginName() {
    	// Read lazily from user.name on first use, unless setLoginName has already supplied a
    	// value.
    	if (loginName == null) {
    		loginName = System.getProperty("user.name");
    	}
    	
    	return loginName;
    }
    
    static public void setLoginName(String s) {
    	loginName = s;
    }

    static public void errorDialog(String msg) {
        errorDialog(uiCenter, msg);
    }

    /**
     * Logs to console() first. When parent or uiCenter is null the dialog goes over parent, and a
     * null parent lets JOptionPane pick its default frame; otherwise it always goes over uiCenter,
     * not parent.
     */
    static public void errorDialog(Component parent, String msg) {
    	console("ERROR: " + msg);
    	
    	if (parent == null || uiCenter == null) {
    		JOptionPane.showMessageDialog(parent, msg, "Error!", JOptionPane.ERROR_MESSAGE);
    		
    		return;   			
    	}
    	
        if (uiCenter != null) {
            JOptionPane.showMessageDialog(uiCenter, msg, "Error!", JOptionPane.ERROR_MESSAGE);
        }
    }

    static public void okDialog(String msg) {
        okDialog(uiCenter, msg);
    }

    /**
     * Same choice of parent as errorDialog, without the console line.
     */
    static public void okDialog(Component parent, String msg) {
    	if (parent == null || uiCenter == null) {
    		JOptionPane.showMessageDialog(parent, msg, "Info!", JOptionPane.INFORMATION_MESSAGE);   			
    		
    		return;
    	}
    	
        if (uiCenter != null) {
            JOptionPane.showMessageDialog(uiCenter, msg, "Info!", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    static public Properties getProperties() {
        return props;
    }
    
    /**
     * props must have been set through setProperties first; until then it is null.
     */
    static public String getProperty(String p, String d) {
    	return props.getProperty(p, d);
    }
    
    static public String getProperty(String p) {
    	return props.getProperty(p);
    }

    static public void setProperties(Properties p) {
        // debugOutput is computed only here, so later changes to the same Properties object do not
        // switch debug output until it is passed in again.
        props = p;
        debugOutput = isDebug();
    }
    
    static private boolean isDebug() {
    	Properties props = Util.getProperties();
    	// Only the exact value 1 turns debug output on.
    	String debug = props.getProperty("debug.output");
    	
    	if (debug != null && debug.equals("1")) {
    		return true;
    	}
    	return false;
    }

    static public boolean getBooleanProperty(String s) {
        // A missing property passes null to booleanValue, which gives false.
        return(Util.booleanValue(Util.getProperty(s)));
    }

    static public boolean getBooleanProperty(String s, boolean d) {
        boolean ret;
        // The default goes in as the string true or false, so it is parsed the same way as a
        // stored value.
        if (d) {
            ret = (Util.booleanValue(Util.getProperty(s, "true")));
        } else {
            ret = (Util.booleanValue(Util.getProperty(s, "false")));
        }
        return ret;
    }

    static public boolean booleanValue(String s) {
        boolean ret;

        try {
            // The result is discarded; on a null s this call throws, and the catch below returns
            // false.
            s.toUpperCase();
            // Accepted true spellings, any case: TRUE, 1, ON, YES. Anything else, e.g. no, 0 or
            // enabled, gives false.
            if (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("1") ||
                s.equalsIgnoreCase("ON") || s.equalsIgnoreCase("YES")) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    static public JMenuPlus makeColorSelectionMenu(String lbl, ActionListener al, String ac) {
        return colorHandler.getJMenu(lbl, al, ac);
    }

    static public ColorHandler getColorHandler() {
        return colorHandler;
    }

    //---------------------------------------
	//        Random generator stuff
	//---------------------------------------
	
    static boolean initializeRoller;
    
    /**
     * Cached choice of the internal generator; it is forced true after an external source fails,
     * and stays so while the roller setting matches lastUseExternalRoller.
     */
    static boolean useIntRoller;

    /**
     * Roller setting seen on the first rollDice call and not updated afterwards, so once the
     * setting differs, every call recomputes the choice.
     */
    static int lastUseExternalRoller;

	/**
	 * One pool per roller setting, created on demand by externalNextRoll; each pool holds one
	 * generator per number of sides.
	 */
	static Map<Integer, RandomConnectionPool> randomConnections = 
		new HashMap<Integer, RandomConnectionPool>();
	
	/**
	 * Setting 0 selects the internal generator; any other value selects an external one.
	 */
	static boolean calcInternalRoller() {
		return GUB.getDieRoller() == 0;
	}
	
	static String dieRollerDir;
	
	/**
	 * Log of internal d6 results, one per line between Start and End markers; null while logging
	 * is off.
	 */
	static Writer internalDie6Log;
	
	/**
	 * Log of external d6 results, kept like internalDie6Log.
	 */
	static Writer externalDie6Log;
	
	/**
	 * A null directory closes both logs; any other value opens them there. Logs already open are
	 * kept, so a new directory only takes effect once they have been closed.
	 */
	static public void setDieRollerDirectory(String dir) {
		dieRollerDir = dir;
		
		if (dir == null) {
			closeLoggers();
		}
		else {
			openLoggers();
		}
	}
	
	/**
	 * A log whose file cannot be opened stays null, and rolls from that source then go unlogged.
	 * FileWriter overwrites an existing file of the same name.
	 */
	static public void openLoggers() {
		if (internalDie6Log == null) {
			try {
				internalDie6Log = new BufferedWriter(new FileWriter(dieRollerDir + "/d6rolls_internal.log"));
				
				internalDie6Log.write("Start\n");
			}
			catch (IOException e) {
			}
		}
		
		if (externalDie6Log == null) {
			try {
				externalDie6Log = new BufferedWriter(new FileWriter(dieRollerDir + "/d6rolls_external.log"));
				
				externalDie6Log.write("Start\n");
			}
			catch (IOException e) {
			}
		}
	}
	
	/**
	 * Writes the End marker, then flushes and closes each open log; the field is cleared even when
	 * that fails, so openLoggers starts a new file next time.
	 */
	static public void closeLoggers() {
		if (internalDie6Log != null) {
			try {
				internalDie6Log.write("End\n");
				
				internalDie6Log.flush();
				
				internalDie6Log.close();
			}
			catch (IOException e) {
			}
			
			internalDie6Log = null;
		}
		
		if (externalDie6Log != null) {
			try {
				externalDie6Log.write("End\n");
				
				externalDie6Log.flush();
				
				externalDie6Log.close();
			}
			catch (IOException e) {
			}
			
			externalDie6Log = null;
		}
	}
	
	/**
	 * Roll die.
	 * 
	 * @param numberOfDice Integer
	 * @param numberOfSides Integer
	 * @return int[]
	 */
	
	static public int [] rollDice(int numberOfDice, int numberOfSides) {
		// The first call fixes the baseline roller setting and the choice made for it.
		if (!initializeRoller) {
			initializeRoller = true;
			
			lastUseExternalRoller = GUB.getDieRoller();
			
			boolean useInternalRoller = calcInternalRoller();
			
			useIntRoller = useInternalRoller;
		}

		boolean useInternalRoller;

		// When the setting differs from the first-seen value the choice is recomputed; otherwise
		// the cached choice applies, which may have been forced to internal by an earlier failure.
		if (lastUseExternalRoller != GUB.getDieRoller()) {
			useInternalRoller = calcInternalRoller();
			
			useIntRoller = useInternalRoller;
		}
		else {
			useInternalRoller = useIntRoller;
		}

		// Working offline uses the internal generator for this call only, without changing the
		// cached choice.
		if (GUB.getGUB().isWorkOffline()) {
			useInternalRoller = true;
		}

		// Checked after the roller state updates, so an invalid request still records those; zero
		// dice or fewer than two sides return null.
		if (numberOfDice <= 0 || numberOfSides <= 1) {
			return null;
		}

 		int rolls[] = new int[numberOfDice];

		for (int i = 0; i < numberOfDice; i++) {
			if (useInternalRoller) {
				rolls[i] = internalNextRoll(numberOfSides);
			}
			else {
				try {
					rolls[i] = externalNextRoll(numberOfSides);
				}
				catch (ServerConnectionException e) {
					// A server failure switches the rest of this call and the cached choice to the
					// internal generator, and this die is rolled again internally.
					useInternalRoller = true;
					
					useIntRoller = true;
					
					rolls[i] = internalNextRoll(numberOfSides);
				}
			}

			// Only six-sided rolls are counted and logged, in the histogram of the source that
			// produced the value; the index rolls[i]-1 expects results from 1 to 6, so a 4
			// increments slot 3.
			if (numberOfSides == 6) {
				if (useInternalRoller) {
					internalD6Rolls[rolls[i] - 1]++;

					internalTotalRolls++;
					
					if (internalDie6Log != null) {
						try {
							internalDie6Log.write("" + rolls[i] + "\n");
						}
						catch (IOException e) {
						}
					}
				}
				else {
					externalD6Rolls[rolls[i] - 1]++;

					externalTotalRolls++;
					
					if (externalDie6Log != null) {
						try {
							externalDie6Log.write("" + rolls[i] + "\n");
						}
						catch (IOException e) {
						}
					}
				}
			}
		}

		return rolls;
	}

	/**
	 * Internally rolls die.
	 *
	 * @param numberOfSides Integer
	 * @return int
	 */

	static public int internalNextRoll(int numberOfSides) {
 		// Adds one to the value from rollDie, giving the 1-based result that the histogram index
 		// in rollDice expects.
 		return rand.rollDie(numberOfSides) + 1;
	}

	/**
	 * rolls die from external sources.
	 * 
	 * @param numberOfSides Integer
	 * @return int
	 * @throws ServerConnectionException
	 */
	
	static public int externalNextRoll(int numberOfSides) throws ServerConnectionException {
		// Finds or creates the pool for the current roller setting, then reuses that pool's
		// generator for this number of sides, building it the first time it is needed.
		Integer randType = GUB.getDieRoller();

		RandomConnectionPool pool = (RandomConnectionPool)randomConnections.get(randType);

		if (pool == null) {
			pool = new RandomConnectionPool();

			randomConnections.put(randType, pool);
		}

		Random random = pool.getRandom(numberOfSides);

		if (random == null) {
			// Settings 1 to 5 each pick one generator class, built with 1 and numberOfSides; the
			// new generator is stored in the pool for later calls.
			switch (randType) {
			case 1:
				random = new RandomOrg(1, numberOfSides);
				break;
			case 2:
				random = new RanluxRandom(1, numberOfSides);
				break;
			case 3:
				random = new RanmarRandom(1, numberOfSides);
				break;
			case 4:
				random = new RanecuRandom(1, numberOfSides);
				break;
			case 5:
				random = new RanMtRandom(1, numberOfSides);
				break;
			}

			pool.setRandom(numberOfSides, random);
		}

 		return random.next();
	}
	
	//-----------------------------------------------
	// 
	// Miscellaneous Utility Methods
	//
	//-----------------------------------------------

    static public String chomp(String str) {
        // Removes every trailing CR and LF, e.g. text ending in CR LF LF loses all three; nothing
        // before the last other character is touched.
        StringBuffer buf = new StringBuffer(str);

        while (buf.length() > 0) {
            char ch = buf.charAt(buf.length()-1);
            
            if (ch == '\r' || ch == '\n') {
                buf.setLength(buf.length()-1);
            }
            else {
                break;
            }
        }

        return buf.toString();
    }

	/**
	 * Split string into the substrings delimited by the given delimiter
	 * @param str the string to be splitted.
	 * @param delimiter the delimiter.
	 * @return the vector holding the splitted substrings.
	 */
	static public Vector splitString(String str, char delimiter) {
		// Wraps the single char in a one-character string for StringSplitter.
		char[] chars = new char[1];
		chars[0] = delimiter;
		return StringSplitter.splitString(str, new String(chars));
	}

    /**
     * Join strings in list and separate elements with delimeter.
     */
    public static String joinString(List<String> strs, char delimeter) {
    	// No delimiter goes before the first element: a, b, c joined with a comma give a,b,c, and
    	// an empty list gives an empty string.
    	StringBuilder build = new StringBuilder();
    	boolean first = true;
    	
    	for (String str : strs) {
    		if (!first) {
    			build.append(delimeter);
    		}
    		
    		build.append(str);
    		
    		first = false;
    	}
    	
    	return build.toString();
    }

	/**
	 * Replace substrings by another.
	 *
	 * This routine searches and replaces text from a particular
	 * field of the string.
	 *
	 * @param originalStr Original input string
	 * @param findStr Search this field
	 * @param replaceStr Substitute this field in its place
	 *
	 * @return the string with all occurrences replaced
	 */
	static public String replaceString(String originalStr, String findStr, String replaceStr)
	{
		// Matches are found left to right and never overlap: replacing aa in aaa matches at index
		// 0, then copies the lone a that is too short for another match, giving ba.
		StringBuffer buf = new StringBuffer();
		char[] chars = originalStr.toCharArray();
		char[] findChars = findStr.toCharArray();

		// Only a capacity hint for the buffer; the length of the result does not depend on it.
		buf.ensureCapacity(originalStr.length() * replaceStr.length());

		for(int i = 0; i < chars.length; )
		{
			// Once fewer than findChars.length characters remain no match can start, so the else
			// branch copies the tail and ends the scan.
			if(i + findChars.length <= chars.length)
			{
				int j = 0;

				while(j < findChars.length)
				{
					if(chars[i + j] != findChars[j])
					{
						break;
					}

					j++;
				}

				// A mismatch copies one character and advances by one; a full match appends
				// replaceStr and skips the whole matched span.
				if(j < findChars.length)
				{
					buf.append(chars[i]);
					i++;
				}
				else
				{
					buf.append(replaceStr);
					i+=findChars.length;
				}
			}
			else
			{
				while(i < chars.length)
				{
					buf.append(chars[i]);
					i++;
				}

				break;
			}
		}

		return buf.toString();
	}

    /**
     * Null in, null out; copyInto throws ArrayStoreException if an element is not a String.
     */
    static public String [] convertToStringArray(Vector vec) {
    	if (vec == null) {
    		return null;
    	}
    	
        String [] strs = new String[vec.size()];

        vec.copyInto(strs);

        return strs;
    }

    static public Vector convertToVector(Object[] array)
    {
    	// Null in, null out; otherwise the vector keeps the array's order.
    	if (array == null) {
    		return null;
    	}
    	
		Vector vec = new Vector();

		// Sized first so that setElementAt can fill each index directly.
		vec.setSize(array.length);

		for(int i = 0; i < array.length; i++)
		{
			vec.setElementAt(array[i], i);
		}

    	return vec;
    }

	/**
	 * Convert a string buffer of "x,y" pairs separated by '|' into points.
	 * @param buf the string buffer to be converted.
	 * @return the points; entries that cannot be parsed stay null.
	 */
    static public Point [] convertBufferToPtArray(StringBuffer buf) {
		// E.g. 10,20|30,40 gives two points. An entry without a comma makes substring throw, and a
		// non-numeric part fails to parse; either leaves that slot null.
		Vector vec = StringSplitter.splitStringBuffer(buf, "|");

    	Point [] pts = new Point[vec.size()];

    	for (int i = 0; i < vec.size(); i++) {
    		String str = (String)vec.elementAt(i);

    		int index = str.indexOf(',');

    		try {
	    		pts[i] = new Point(Integer.valueOf(str.substring(0, index)).intValue(),
	           	 				   Integer.valueOf(str.substring(index + 1)).intValue());
    		} catch (Throwable e) {
    		}
    	}

    	return(pts);
    }

    /**
     * A file path that is absolute comes back unchanged unless loadAsResource is set. Otherwise a
     * base ending in a separator or / is joined directly, and other bases get / for resources or
     * File.separator for files, e.g. img and a.png give img/a.png as a resource.
     */
    static public String getFullPath(String baseDir, String filename,
    		                         boolean loadAsResource) {
    	
    	if (!loadAsResource) {
	    	File file = new File(filename);
	    	
	    	if (file.isAbsolute()) {
	    		return filename;
	    	}
    	}
		
		if (baseDir.endsWith(File.separator) || baseDir.endsWith("/")) {
			return baseDir + filename;
		}
		
		if (loadAsResource) {
			return baseDir + "/" + filename;
		}
		
		return baseDir + File.separator + filename;
	}
	
	/**
     * Retrieves the full current directory, without a trailing ".".
     * 
     * @return the current directory
     */
    public static String getCurrentDir() {
        // The curDir system property overrides the working directory. The absolute form of . ends
        // in a separator plus a dot, e.g. /home/u/. , and cutting the last two characters gives
        // /home/u.
        String curDir = System.getProperty("curDir", ".");
        
        File file = new File(curDir);
        
        String path = file.getAbsolutePath();
        
        if (path.endsWith(File.separator + ".")) {
            path = path.substring(0, path.length() - 2);
        }
        
        return path;
    }
    
    /**
     * Retrieves the directory where temporary working files can be stored.
     * 
     * @return the path
     */
    public static String getTempDir() {
        // One trailing separator is stripped so callers can append File.separator themselves; null
        // when the property is missing.
        String path = System.getProperty("java.io.tmpdir");
        
        if (path == null) {
            return null;
        }
        
        if (path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        
        return path;
    }
    
    
    /**
     * Retrieves the user's home directory.
     * 
     * @return the path
     */
    public static String getHomeDir() {
        // Stripped like getTempDir, which lets the root-directory methods add File.separator
        // before each folder name.
        String path = System.getProperty("user.home");
        
        if (path == null) {
            return null;
        }
        
        if (path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        
        return path;
    }

    /**
     * Convert Rectangle to a String
     *
     * @param rect the rectangle
     * @return String the rectangle
     */
    public static String rectToString(Rectangle rect) {
        // Comma-separated x,y,width,height, the form StringToRect reads back.
        return "" + rect.x + "," + rect.y + "," +
               rect.width + "," + rect.height;
    }

    /**
     * Convert a String to a Rectangle object
     *
     * @param str the string
     * @return Rectangle the rectangle
     */
    public static Rectangle StringToRect(String str) {
        // Fields are filled in order and parsing stops at the first failure; earlier fields keep
        // their values and later ones stay 0, e.g. 5,6 gives x=5, y=6 and a width and height of 0.
        Vector parts = StringSplitter.splitString(str, ",");
        Rectangle rect = new Rectangle();

        try {
            rect.x = Integer.valueOf((String)parts.elementAt(0));
            rect.y = Integer.valueOf((String)parts.elementAt(1));
            rect.width = Integer.valueOf((String)parts.elementAt(2));
            rect.height = Integer.valueOf((String)parts.elementAt(3));
        } catch (Throwable e) {
        }

        return(rect);
    }

    /**
     * Returns the first <code>Window</code> <code>ancestor</code> of
     * <code>component</code>.  Returns <code>null</code> if no
     * <code>ancestor</code> can be found.
     *
     * @param c Component
     * @return Window
     */
    public static Window getWindowAncestor(Component c) {
        // Starts at the parent, so c itself is never returned, even when it is a Window.
        for(Container p = c.getParent(); p != null; p = p.getParent()) {
            if (p instanceof Window) {
                return (Window)p;
            }
        }
        return null;
    }

    // tries the custom class loader first, then falls back to the default one
    static public Class loadClass(String className) throws ClassNotFoundException {
        // A class loader stored under CustomClassLoader in the system properties is preferred;
        // otherwise the loader of the RandomDice class is used.
        ClassLoader classLoader = (ClassLoader)System.getProperties().get("CustomClassLoader");

        if (classLoader == null) {
            classLoader = rand.getClass().getClassLoader();
        }

        try {
            // forName also initializes the class; on failure the same loader is asked through
            // loadClass, and a null loader falls back to Class.forName with this class's loader.
            return Class.forName(className, true, classLoader);
        } catch (ClassNotFoundException e) {
            if (classLoader != null) {
                return classLoader.loadClass(className);
            }

            return Class.forName(className);
        }
    }

    static public String getMSVersion() {
        Properties versionProps = getMSVersionProperties();
        
        if (versionProps == null) {
            return null;
        }

        // The format is MajorVersion.MinorVersion, then BuildNumber with no dot before it, then
        // .BuildIncrement.
        return versionProps.get("MajorVersion") + "." +
               versionProps.get("MinorVersion") + 
               versionProps.get("BuildNumber") + "." + 
               versionProps.get("BuildIncrement"); 
    }
    
    static public Properties getMSVersionProperties() {
        try {
            // Looked up by reflection so the code still runs where the class is absent; any
            // failure gives null.
            Class versionManager = Class.forName("com.ms.util.SystemVersionManager");
            Method vmMethod = versionManager.getMethod("getVMVersion");
            
            return (Properties) vmMethod.invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Check if the Java Version that is installed is at least 1.6
     * @return <code>true</code> if Java Version is 1.6 or later
     *          <code>false</code> otherwise
     */
    static public boolean checkJavaVersion() {
        String javaVersion = System.getProperty("java.version");
        
        // A plain string comparison: 1.5.0 gives false, while 1.8.0, 9 and 11.0.2 give true
        // because their first differing character sorts after the one in 1.6.
        if (javaVersion.compareTo("1.6") >= 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Enforce file name extension.
     * @param file File
     * @param ext String
     * @return File
     */
    public static File enforceExtension(File file, String ext) {
        // Only the name is checked, and ext is appended as given, e.g. a with .x becomes a.x,
        // while a.x stays as it is.
        if (file.getName().endsWith(ext)) {
            return file;
        } else {
            return new File(file.getPath() + ext);
        }
    }

    /**
     * Copies the given Vector into a new Vector.
     *
     * @param vec Vector
     * @return Vector
     */
    static public Vector copyVector(Vector vec) {
        // Shallow: the new vector shares the elements, and trimToSize fits its capacity to the
        // element count.
        if (vec == null) {
            return null;
        }

        Vector copy = new Vector();

        for (int i = 0; i < vec.size(); i++) {
            copy.addElement(vec.elementAt(i));
        }

        copy.trimToSize();

        return copy;
    }

    /**
     * Convienience routine.
     *
     * @param path String
     * @return boolean
     */
    static public boolean inLibrary(String path, String pluginId) {
    	String libraryDir = GUB.getLibraryDir(pluginId);
    	
        System.out.println(
            "inLibrary (before): path = <" + path + ">, library Path = <" +
            libraryDir + ">");
       
        // As regexes these collapse each pair of backslashes into one and each // into /, so
        // doubled separators in either path do not break the prefix test.
        libraryDir = libraryDir.replaceAll("\\\\\\\\", "\\\\");
        libraryDir = libraryDir.replaceAll("//", "/");
        
        path = path.replaceAll("\\\\\\\\", "\\\\");
        path = path.replaceAll("//", "/");

        System.out.println(
            "inLibrary (after): path = <" + path + ">, library Path = <" +
            libraryDir + ">");

        // On Windows the prefix test ignores case; elsewhere it is exact.
        if (isWindowsOs) {
            return path.toUpperCase().startsWith(libraryDir.toUpperCase());
        }

        return path.startsWith(libraryDir);
    }

    /**
     * save table column widths.
     *
     * @param table JTable
     * @param propKey String
     */
    static public void saveColumnWidths(JTable table, String propKey) {
        // Stores the current widths in column-model order as a comma list, e.g. 75,120,40, under
        // propKey.
        TableColumnModel colModel = table.getColumnModel();
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < colModel.getColumnCount(); i++) {
            if (i != 0) {
                buf.append(",");
            }

            TableColumn col = colModel.getColumn(i);

            buf.append(col.getWidth());

            col = null;
        }

        GUB.setUserInfoProp(propKey, buf.toString());
    }

    /**
     * restore column widths.
     *
     * @param table JTable
     * @param propKey String
     */
    static public void restoreColumnWidths(JTable table, String propKey) {
        // Applies stored widths in order, up to the smaller of the column count and the list
        // length; a -1 entry leaves that column alone, and other entries set both preferred and
        // current width.
        TableColumnModel colModel = table.getColumnModel();
        int[] widths =
            ValueUtil.getIntArrayValue(GUB.getUserInfoProp(propKey, ""));

        if (widths == null) {
            return;
        }

        for (int i = 0; (i < colModel.getColumnCount()) && (i < widths.length);
             i++) {
            TableColumn col = colModel.getColumn(i);

            if (widths[i] != -1) {
                col.setPreferredWidth(widths[i]);
                col.setWidth(widths[i]);
            }

            col = null;
        }
    }

    /**
     * save a window's bounds.
     *
     * @param win Window
     * @param propKey String
     */
    static public void saveWindowBounds(Window win, String propKey) {
        // Stores the Rectangle from getBounds under propKey; restoreWindowBounds reads it back.
        GUB.setUserInfoProp(propKey, win.getBounds());
    }

    /**
     * restore a window's bounds.
     *
     * @param win Window
     * @param propKey String
     */
    static public void restoreWindowBounds(Window win, String propKey) {
        // Nothing happens when no bounds are stored. An origin within 5 pixels of the right or
        // bottom screen edge, or past it, resets to 0,0 and keeps the size, e.g. x=1918 on a
        // 1920-wide screen.
        Rectangle rect = GUB.getUserInfoPropRectangle(propKey, null);

        if (rect != null) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            Dimension screen = tk.getScreenSize();

            if ((rect.x + 5 > screen.width) || (rect.y + 5 > screen.height)) {
                rect.x = 0;
                rect.y = 0;
            }

            win.setBounds(rect);
        }
    }

    /**
     * Digit counts below 10 come from the table; larger ones are computed by repeated
     * multiplication.
     */
    static double getMultiplier(int digits) {
        if (digits < 10) {
            return multipliers[digits];
        }

        double multiplier = 1;

        for (int i = 0; i < digits; i++) {
            multiplier *= 10;
        }

        return multiplier;
    }

    /**
     * Rounds half up by adding 0.5 before floor: round(1.25, 1) gives floor(13.0)/10 = 1.3, and
     * round(-1.25, 1) gives floor(-12.0)/10 = -1.2.
     */
    static public double round(double value, int digits) {
        if (digits < 0) {
            throw new IllegalArgumentException(
                "digits needs to be greater than or equal to 0");
        }

        double multiplier = getMultiplier(digits);

        return Math.floor(value * multiplier + 0.5) / multiplier;
    }

    /**
     * Values equal after rounding compare as 0, e.g. 1.004 and 1.0 at 2 digits; otherwise the
     * result is -1 or 1 by the rounded values.
     */
    static public int compare(double value1, double value2, int digits) {
        value1 = round(value1, digits);
        value2 = round(value2, digits);

        if (value1 == value2) {
            return 0;
        }

        if (value1 < value2) {
            return -1;
        }
 
        return 1;
    }
    
    static public boolean isJavaWebStartRunning(){
        String str = System.getProperty("javawebstart.version");
        return (str!=null);
    }

    /**
     * Null becomes an empty string instead of being streamed.
     */
    static public String exportString(Object obj) {
        if (obj == null) {
            return "";
        }

        return StreamUtil.streamObjectToString(obj);
    }
    
    /**
     * Pads with leading zeros and no grouping, e.g. 7 with 3 digits gives 007; longer numbers are
     * not cut.
     */
    static public String formatInteger(int num, int digits) {
    	NumberFormat format = NumberFormat.getNumberInstance();
    	
    	format.setMinimumIntegerDigits(digits);
    	format.setGroupingUsed(false);
    	
    	return format.format(num);
    }

		/**
		 * -to_json reads args[1] in the streamed form and writes JSON to args[2]; -from_json does
		 * the reverse. It needs three arguments, and any other mode does nothing. Exit codes: 0 on
		 * success, 200 for a null result or an unexpected error, 100 for an I/O error, and 50 when
		 * -from_json cannot find a file.
		 */
		public static void main (String[] args){
			if (args[0].equals("-to_json")){
				try {
					TextFile gameFile = new TextFile(args[1]);
					gameFile.readFile();
					String str = gameFile.getText();

					StringBuilder buffer =
						new StringBuilder(str);

					StringBuffer gameData = new StringBuffer();

					for (int i = 0; i < buffer.length(); i++) {
						char ch = buffer.charAt(i);

						if (!Character.isSpace(ch)) {
							gameData.append(ch);
						}
					}//Gets rid of all whitespaces (old GUB format)

					GameBoardAttributes g =
						(GameBoardAttributes)StreamUtil.streamStringBufferToObject(gameData, false);

					String jsonStr =
						JsonWriter.objectToJson(g); //Gets the json version.

					// The output file is written before the null check, so a null object still
					// leaves a file before exit code 200.
					FileWriter writer = new FileWriter(args[2]);

					writer.write(jsonStr);
					writer.close();

					if (g == null) {
						System.exit(200);
					} else {
						System.exit(0);
					}
				}catch(IOException ex){
					Logger.getLogger(Util.class.getName()).log(Level.SEVERE,null,ex);
					System.exit(100);
				}catch(Throwable t){
					System.exit(200);
				}
			} else if (args[0].equals("-from_json"))   {
				try {
					TextFile gameFile = new TextFile(args[1]);
					gameFile.readFile();
					String str = gameFile.getText();

					// The Color reader registered when the class loads rebuilds colours here from
					// their argb value.
					GameBoardAttributes g =
						(GameBoardAttributes)JsonReader.jsonToJava(str);

					String gameData =
						StreamUtil.streamObjectToString(g);

					FileWriter writer = new FileWriter(args[2]);

					writer.write(gameData);
					writer.close();

					if (g == null) {
						System.exit(200);
					} else {
						System.exit(0);
					}
				}catch (FileNotFoundException ex){
					Logger.getLogger(Util.class.getName()).log(Level.SEVERE,null,ex);
					System.exit(50);
				} catch (IOException ex) {
					Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
					System.exit(100);
				} catch (Throwable t) {
					System.exit(200);
				}
			}
		}
}
