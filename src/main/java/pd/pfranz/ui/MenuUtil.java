/*
 * Converts between XML menu descriptions and Swing menus in both directions, and parses
 * accelerator text such as "Ctrl+Shift+S" into key strokes. Reading runs through loadDocument,
 * then a root-element check in createMenuBar, createMenu or createPopupMenu, then recursive
 * element builders that share assignAttributes for action, listener, tooltip, mnemonic and
 * accelerator. Writing goes the other way through the createDOMFromMenu overloads and
 * createElementForMenuItem, with getAcceleratorString turning a key stroke back into the same text
 * form and writeXmlToFile saving the result. Both directions share the name and key-code tables,
 * so an edit to one array must keep its paired array in step.
 */
package pd.pfranz.ui;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * menu utility functions
 *
 */
public class MenuUtil {

	/**
	 * Pairs the summed modifier mask with the single key code that processAccelarator finds.
	 */
	static class KeyPressed {
		int modifiers;
		int keyCode;

		public KeyPressed( int modifiers, int keyCode ) {
			this.modifiers = modifiers;
			this.keyCode = keyCode;
		}

		public int getModifiers() {
			return modifiers;
		}

		public int getKeyCode() {
			return keyCode;
		}

	}

	private MenuUtil() {
		// not instantiated
	}

	/**
	 * Parallel to modifierValues, so the name at index i maps to the mask at index i. "Mask" holds
	 * 0 here because getModifier replaces it with the platform menu-shortcut mask before it
	 * reaches this table.
	 */
	static final String[] modifiers = {
		"Ctrl", "Alt", "Mask", "Shift", "Meta"
	};
	static final int[] modifierValues = {
		KeyEvent.CTRL_MASK, KeyEvent.ALT_MASK, 0, KeyEvent.SHIFT_MASK, KeyEvent.META_MASK
	};

	/**
	 * The match is case-sensitive, so "ctrl" is not a modifier and falls through to getKey as a
	 * key name.
	 */
	static boolean isModifier( String name ) {
		for ( int i = 0; i < modifiers.length; i++ ) {
			if ( modifiers[i].equals( name ) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * "Mask" resolves to the toolkit's menu shortcut mask, so one description can name the
	 * platform's usual shortcut modifier. Unknown names give 0 and add nothing to the mask.
	 */
	static int getModifier( String name ) {
		System.out.println( "getModifier: mod = " + name );

		if ( "Mask".equals( name ) ) {
			return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		}

		for ( int i = 0; i < modifiers.length; i++ ) {
			if ( modifiers[i].equals( name ) ) {
				return modifierValues[i];
			}
		}

		return 0;
	}

	/**
	 * Each name table pairs index for index with its value array, twelve entries each.
	 * getAcceleratorString searches the value arrays to get the names back, so reordering one side
	 * breaks both directions.
	 */
	static final String[] functionKeys = {
		"F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12"
	};
	static final int[] functionKeyValues = {
		KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_F3, KeyEvent.VK_F4, KeyEvent.VK_F5,
			KeyEvent.VK_F6, KeyEvent.VK_F7, KeyEvent.VK_F8, KeyEvent.VK_F9, KeyEvent.VK_F10,
			KeyEvent.VK_F11, KeyEvent.VK_F12
	};
	/**
	 * The plus key is named "Plus" because "+" separates tokens in accelerator text and can never
	 * arrive here as a token.
	 */
	static final String[] specialKeys = {
		"Add", "Mulitply", "Subtract", "Divide", "Equals", "Minus", "Plus", ".", ",",
		"Greater", "Less", "Delete"
	};
	static final int[] specialKeyValues = {
		KeyEvent.VK_ADD, KeyEvent.VK_MULTIPLY, KeyEvent.VK_SUBTRACT, KeyEvent.VK_DIVIDE, KeyEvent.VK_EQUALS,
			KeyEvent.VK_MINUS, KeyEvent.VK_PLUS, KeyEvent.VK_PERIOD, KeyEvent.VK_COMMA, KeyEvent.VK_GREATER,
			KeyEvent.VK_LESS, KeyEvent.VK_DELETE
	};
	/**
	 * A character's position in these strings is its offset from VK_0, VK_NUMPAD0 or VK_A. For
	 * example "C" sits at 2, which gives VK_A + 2.
	 */
	static final String numbers = "0123456789";
	static final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Checks function keys, then special keys, then digits with an optional "Numpad" prefix, then
	 * letters, and returns 0 for null or anything unmatched. For example "Numpad7" is stripped to
	 * "7", which is at index 7 and gives VK_NUMPAD0 + 7.
	 */
	static int getKey( String key ) {
		System.out.println( "getKey: key = " + key );
		if ( key == null ) {
			return 0;
		}

		for ( int i = 0; i < functionKeys.length; i++ ) {
			if ( functionKeys[i].equals( key ) ) {
				return functionKeyValues[i];
			}
		}

		for ( int i = 0; i < specialKeys.length; i++ ) {
			if ( specialKeys[i].equals( key ) ) {
				return specialKeyValues[i];
			}
		}

		// Plain digits count from VK_0, and the prefix switches the base to the numeric keypad.
		int numpad = KeyEvent.VK_0;
		if ( key.startsWith( "Numpad" ) ) {
			key = key.substring( "Numpad".length() );
			numpad = KeyEvent.VK_NUMPAD0;
		}

		if ( numbers.indexOf( key ) >= 0 ) {
			return numpad + numbers.indexOf( key );
		}

		if ( letters.indexOf( key ) >= 0 ) {
			return KeyEvent.VK_A + letters.indexOf( key );
		}

		return 0;
	}

	/**
	 * Splits on "+", adds up the modifier masks and keeps the last non-modifier token as the key.
	 * For "Ctrl+Shift+S" the mask is CTRL_MASK + SHIFT_MASK and the key is VK_S. With no key token
	 * the key code stays 0.
	 */
	static KeyPressed processAccelarator( String accelerator ) {
		int mod = 0;
		int key = 0;
		StringTokenizer tokenizer = new StringTokenizer( accelerator, "+" );
		while ( tokenizer.hasMoreTokens() ) {
			String token = tokenizer.nextToken();
			if ( isModifier( token ) ) {
				mod += getModifier( token );
			} else {
				key = getKey( token );
			}
		}
		return new KeyPressed( mod, key );
	}

	static KeyStroke getAccelarator( String accelerator ) {
		KeyPressed kp = processAccelarator( accelerator );
		// The final true makes the stroke fire on key release rather than on key press.
		return KeyStroke.getKeyStroke( kp.getKeyCode(), kp.getModifiers(), true );
	}

	/**
	 * Rebuilds the text form that processAccelarator reads: modifiers in the fixed order Ctrl,
	 * Alt, Shift, Meta, then the key name, joined by "+". "Mask" is never written, because the
	 * platform mask comes out under its own name, such as "Ctrl". A key code found in no table
	 * adds nothing, which leaves only the modifiers.
	 */
	static String getAcceleratorString( KeyStroke keyStroke ) {
		ArrayList list = new ArrayList();

		if ( ( keyStroke.getModifiers() & KeyEvent.CTRL_MASK ) == KeyEvent.CTRL_MASK ) {
			list.add( "Ctrl" );
		}
		if ( ( keyStroke.getModifiers() & KeyEvent.ALT_MASK ) == KeyEvent.ALT_MASK ) {
			list.add( "Alt" );
		}
		if ( ( keyStroke.getModifiers() & KeyEvent.SHIFT_MASK ) == KeyEvent.SHIFT_MASK ) {
			list.add( "Shift" );
		}
		if ( ( keyStroke.getModifiers() & KeyEvent.META_MASK ) == KeyEvent.META_MASK ) {
			list.add( "Meta" );
		}

		// Digit and letter codes are contiguous, so subtracting the base gives the index into
		// numbers or letters. VK_5 minus VK_0 is 5, which gives "5".
		if ( keyStroke.getKeyCode() >= KeyEvent.VK_0 && keyStroke.getKeyCode() <= KeyEvent.VK_9 ) {
			int index = keyStroke.getKeyCode() - KeyEvent.VK_0;
			list.add( numbers.substring( index, index + 1 ) );
		} else if ( keyStroke.getKeyCode() >= KeyEvent.VK_A && keyStroke.getKeyCode() <= KeyEvent.VK_Z ) {
			int index = keyStroke.getKeyCode() - KeyEvent.VK_A;
			list.add( letters.substring( index, index + 1 ) );
		} else if ( keyStroke.getKeyCode() >= KeyEvent.VK_NUMPAD0 && keyStroke.getKeyCode() <= KeyEvent.VK_NUMPAD9 ) {
			int index = keyStroke.getKeyCode() - KeyEvent.VK_NUMPAD0;
			list.add( "Numpad" + numbers.substring( index, index + 1 ) );
		} else {
			// Function and special keys have no contiguous range, so their value tables are
			// searched for an exact match.
			for ( int i = 0; i < functionKeyValues.length; i++ ) {
				if ( functionKeyValues[i] == keyStroke.getKeyCode() ) {
					list.add( functionKeys[i] );
					break;
				}
			}
			for ( int i = 0; i < specialKeyValues.length; i++ ) {
				if ( specialKeyValues[i] == keyStroke.getKeyCode() ) {
					list.add( specialKeys[i] );
					break;
				}
			}
		}

		StringBuffer buf = new StringBuffer();
		for ( int i = 0; i < list.size(); i++ ) {
			if ( i > 0 ) {
				buf.append( "+" );
			}
			buf.append( list.get( i ) );
		}
		return buf.toString();
	}

	/**
	 * Parse the input stream and  create a DOM tree
	 * @param input the input stream
	 * @return the DOM tree
	 * @throws IOException a problem occured reading the data
	 * @throws SAXParseException a problem occured handline the data
	 */
	protected static Document loadDocument( InputStream input ) throws IOException, SAXParseException {
		// Create a DocumentBuilderFactory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		try {
			// Turning off external entities keeps parsing limited to the given stream. A parser
			// that rejects either feature is used with its defaults.
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		} catch ( ParserConfigurationException pce ) {
			// feature not supported by this parser
		}
		// Read through the file to find any errors
		Document document = null;
		// Only a SAXParseException reaches the caller. Other SAX errors and builder-configuration
		// failures are printed and leave document null, and an IOException from parse propagates
		// unchanged.
		try {
			// Create a builder
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Create the DOM structure from the XML file
			document = builder.parse( input );
		} catch ( SAXParseException spe ) {
			// Error generated by the parser
			System.out.println( "\n** Parsing error" + ", line " + spe.getLineNumber() + ", uri " + spe.getSystemId() );
			System.out.println( "   " + spe.getMessage() );

			// Use the contained exception, if any
			Exception cause = spe;
			// A wrapped exception, when there is one, gives the more useful stack trace.
			if ( spe.getException() != null ) {
				cause = spe.getException();
			}
			cause.printStackTrace();
			// Rethrown after logging so that callers such as createMenuBar can turn it into an
			// IllegalArgumentException.
			throw spe;

		} catch ( SAXException sxe ) {
			// Error generated by this application
			// (or a parser-initialization error)
			Exception cause = sxe;
			if ( sxe.getException() != null ) {
				cause = sxe.getException();
			}
			cause.printStackTrace();

		} catch ( ParserConfigurationException pce ) {
			// Parser with specified options can't be built
			pce.printStackTrace();

		}

		// Null when parsing failed without a SAXParseException.
		return document;
	}


	/**
	 * Serialises the DOM unchanged through an identity transformer into filename. Transformer
	 * failures are printed, not thrown, so the caller gets no sign that writing failed.
	 */
	public static void writeXmlToFile( String filename, Document document ) {
		try {
			// Prepare the DOM document for writing
			Source source = new DOMSource( document );

			// Prepare the output file
			File file = new File( filename );
			Result result = new StreamResult( file );

			// Write the DOM document to the file
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.transform( source, result );
		} catch ( TransformerConfigurationException e ) {
			System.out.println( "TransformerConfigurationException: " + e );
		} catch ( TransformerException e ) {
			System.out.println( "TransformerException: " + e );
		}
	}

	/**
	 * Convenience method to get value of first node with given name
	 *
	 * @param doc   The document
	 * @param name  The name of the Node
	 * @return value else null
	 */
	protected String getNodeValue( Document doc, String name ) {
		NodeList list = doc.getElementsByTagName( name );

		if ( list == null ) {
			return null;
		}

		// Scans matches in document order and takes the first one that has any child. For
		// <title>Hi</title> that child is the text node, so the result is "Hi".
		// getElementsByTagName gives an empty list, not null, when nothing matches, so an absent
		// name reaches the final return.
		for ( int i = 0; i < list.getLength(); i++ ) {
			Node node = list.item( i );
			// If the first child is an element, its node value is null, and that null is returned
			// at once without checking later matches.
			if ( node.getFirstChild() != null ) {
				return node.getFirstChild().getNodeValue();
			}
		}

		return null;
	}

	/**
	 * Convenience form that fills a brand-new bar.
	 */
	public static JMenuBar createMenuBar( InputStream input, ActionListener listener ) {
		JMenuBar bar = new JMenuBar();
		createMenuBar( input, bar, listener );

		return bar;
	}

	/**
	 * Each top-level element child becomes a JMenuItem or JMenu and is added to bar in document
	 * order, after any items the bar already holds. A parse failure of any kind becomes an
	 * IllegalArgumentException carrying the parser's message.
	 */
	public static void createMenuBar( InputStream input, JMenuBar bar, ActionListener listener ) {
		Document doc;
		try {
			doc = loadDocument( input );
		} catch ( Throwable t ) {
			t.printStackTrace();
			throw new IllegalArgumentException( "Unable to process document error: " + t.getMessage() );
		}
		// The document's root element must be the menubar element. Whitespace text nodes between
		// children are skipped by the element-type test.
		Node node = doc.getDocumentElement();
		if ( !"menubar".equals( node.getNodeName() ) ) {
			throw new IllegalArgumentException( "menubar is not the root elemnent" );
		}
		NodeList children = node.getChildNodes();
		for ( int i = 0; i < children.getLength(); i++ ) {
			node = children.item( i );
			if ( node.getNodeType() == Node.ELEMENT_NODE ) {
				JMenuItem mi = null;
				// Only menuitem and menu are recognised at bar level; separators and check-box
				// items are handled only inside menus and popups.
				if ( "menuitem".equals( node.getNodeName() ) ) {
					mi = createMenuItem( (Element)node, listener );
				} else if ( "menu".equals( node.getNodeName() ) ) {
					mi = createMenu( (Element)node, listener );
				}
				bar.add( mi );
			}
		}
	}

	/**
	 * Passing null makes the overload below return the freshly built menu itself.
	 */
	public static JMenu createMenu( InputStream input, ActionListener listener ) {
		return createMenu( input, null, listener );
	}

	/**
	 * The root must be a menu element; the element overload builds its name, attributes and
	 * children. When menu is given, only the built children are moved across, and the root's name
	 * and attributes are not applied to it.
	 */
	public static JMenu createMenu( InputStream input, JMenu menu, ActionListener listener ) {
		Document doc;
		try {
			doc = loadDocument( input );
		} catch ( Throwable t ) {
			throw new IllegalArgumentException( "Unable to process document error: " + t.getMessage() );
		}
		Node node = doc.getDocumentElement();
		if ( !"menu".equals( node.getNodeName() ) ) {
			throw new IllegalArgumentException( "menubar is not the root elemnent" );
		}
		// If a menu was passed in, the new components are appended to it
		JMenu newMenu = createMenu( (Element)node, listener );
		if ( menu == null ) {
			menu = newMenu;
		} else {
			Component[] comps = newMenu.getMenuComponents();
			for ( int i = 0; i < comps.length; i++ ) {
				menu.add( comps[i] );
			}
		}

		return menu;
	}

	public static JPopupMenu createPopupMenu( InputStream input, ActionListener listener ) {
		return createPopupMenu( input, null, listener );
	}

	/**
	 * Accepts menuitem, checkboxmenuitem, separator and menu children; any other element is
	 * reported on standard error and skipped. A popup passed in keeps its existing entries and
	 * gets the new ones after them.
	 */
	public static JPopupMenu createPopupMenu( InputStream input, JPopupMenu menu, ActionListener listener ) {
		Document doc;
		try {
			doc = loadDocument( input );
		} catch ( Throwable t ) {
			throw new IllegalArgumentException( "Unable to process document error: " + t.getMessage() );
		}

		Node node = doc.getDocumentElement();
		if ( !"popupmenu".equals( node.getNodeName() ) ) {
			throw new IllegalArgumentException( "menubar is not the root elemnent" );
		}
		NodeList children = node.getChildNodes();
		if ( menu == null ) {
			menu = new JPopupMenu();
		}
		for ( int i = 0; i < children.getLength(); i++ ) {
			node = children.item( i );
			if ( node.getNodeType() == Node.ELEMENT_NODE ) {
				JComponent mi = null;
				if ( "menuitem".equals( node.getNodeName() ) ) {
					mi = createMenuItem( (Element)node, listener );
				} else if ( "checkboxmenuitem".equals( node.getNodeName() ) ) {
					mi = createCheckBoxMenuItem( (Element)node, listener );
				} else if ( "separator".equals( node.getNodeName() ) ) {
					mi = new JSeparator();
				} else if ( "menu".equals( node.getNodeName() ) ) {
					mi = createMenu( (Element)node, listener );
				} else {
					System.err.println( "Bad Node = " + node.getNodeName() );
				}
				if ( mi != null ) {
					menu.add( mi );
				}
			}
		}
		return menu;
	}

	/**
	 * DOM returns an empty string for a missing attribute, so the length tests are what make each
	 * attribute optional. The listener is attached even when no action is set. Only the first
	 * character of mnemonic is used.
	 */
	public static void assignAttributes( JMenuItem mi, Element elem, ActionListener listener ) {
		String action = elem.getAttribute( "action" );
		String key = elem.getAttribute( "accelerator" );
		String mnemonic = elem.getAttribute( "mnemonic" );
		String tooltip = elem.getAttribute( "tooltip" );

		if ( action != null && action.length() > 0 ) {
			mi.setActionCommand( action );
		}
		if ( listener != null ) {
			mi.addActionListener( listener );
		}
		if ( tooltip != null && tooltip.length() > 0 ) {
			mi.setToolTipText( tooltip );
		}
		if ( mnemonic != null && mnemonic.length() > 0 ) {
			mi.setMnemonic( mnemonic.charAt( 0 ) );
		}

		if ( key != null && key.length() > 0 ) {
			mi.setAccelerator( getAccelarator( key ) );
		}
	}

	/**
	 * Builds a menu and recurses into its submenus. Children other than menuitem,
	 * checkboxmenuitem, separator and menu are skipped without notice. The menu itself also goes
	 * through assignAttributes, so a menu element may carry action, tooltip, mnemonic or
	 * accelerator.
	 */
	public static JMenu createMenu( Element elem, ActionListener listener ) {
		if ( !"menu".equals( elem.getNodeName() ) ) {
			throw new IllegalArgumentException( "menu is not the root elemnent" );
		}

		String name = elem.getAttribute( "name" );
		if ( name == null || name.length() == 0 ) {
			throw new IllegalArgumentException( "name attribute is required" );
		}
		JMenu menu = new JMenu( name );
		assignAttributes( menu, elem, listener );

		NodeList children = elem.getChildNodes();
		for ( int i = 0; i < children.getLength(); i++ ) {
			Node node = children.item( i );
			if ( node.getNodeType() == Node.ELEMENT_NODE ) {
				JComponent mi = null;
				if ( "menuitem".equals( node.getNodeName() ) ) {
					mi = createMenuItem( (Element)node, listener );
				} else if ( "checkboxmenuitem".equals( node.getNodeName() ) ) {
					mi = createCheckBoxMenuItem( (Element)node, listener );
				} else if ( "separator".equals( node.getNodeName() ) ) {
					mi = new JSeparator();
				} else if ( "menu".equals( node.getNodeName() ) ) {
					mi = createMenu( (Element)node, listener );
				}

				if ( mi != null ) {
					menu.add( mi );
				}
			}
		}
		return menu;
	}

	/**
	 * Throws if given a different element type or an element with no name.
	 */
	public static JMenuItem createMenuItem( Element elem, ActionListener listener ) {
		if ( !"menuitem".equals( elem.getNodeName() ) ) {
			throw new IllegalArgumentException( "menuitem is not the root elemnent" );
		}

		String name = elem.getAttribute( "name" );
		if ( name == null || name.length() == 0 ) {
			throw new IllegalArgumentException( "name attribute is required" );
		}
		JMenuItem menuItem = new JMenuItem( name );
		assignAttributes( menuItem, elem, listener );
		return menuItem;
	}

	/**
	 * Applies the same checks and attributes as createMenuItem but produces a check-box item.
	 */
	public static JCheckBoxMenuItem createCheckBoxMenuItem( Element elem, ActionListener listener ) {
		if ( !"checkboxmenuitem".equals( elem.getNodeName() ) ) {
			throw new IllegalArgumentException( "menuitem is not the root elemnent" );
		}

		String name = elem.getAttribute( "name" );
		if ( name == null || name.length() == 0 ) {
			throw new IllegalArgumentException( "name attribute is required" );
		}
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem( name );
		assignAttributes( menuItem, elem, listener );
		return menuItem;
	}

	/**
	 * Inverse of createMenuBar. Every component of the bar must be a JMenu, because each one is
	 * cast without a check. Returns null if no document builder can be created.
	 */
	public static Document createDOMFromMenu( JMenuBar menuBar ) {
		// Obtain a factory instance
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		Document doc = null;
		// Create a document builder instance
		try {
			// Create a new document builder
			DocumentBuilder docBuilder = factory.newDocumentBuilder();

			// Create a new document
			doc = docBuilder.newDocument();
			Element elem = doc.createElement( "menubar" );
			for ( int i = 0; i < menuBar.getComponentCount(); i++ ) {
				elem.appendChild( createDOMFromMenu( doc, (JMenu)menuBar.getComponent( i ) ) );
			}
			doc.appendChild( elem );
		} catch ( ParserConfigurationException ex ) {
			ex.printStackTrace();
		}

		return doc;
	}

	/**
	 * Produces a document whose root is a menu element, the form that createMenu(InputStream, ...)
	 * reads back; returns null if no builder can be created.
	 */
	public static Document createDOMFromMenu( JMenu menu ) {
		// Obtain a factory instance
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// Create a document builder instance
		Document doc = null;
		try {
			// Create a new document builder
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			// Create a new document
			doc = docBuilder.newDocument();
			doc.appendChild( createDOMFromMenu( doc, menu ) );
		} catch ( ParserConfigurationException ex ) {
			ex.printStackTrace();
		}

		return doc;
	}

	/**
	 * Produces a popupmenu-rooted document for createPopupMenu to read back; returns null if no
	 * builder can be created.
	 */
	public static Document createDOMFromMenu( JPopupMenu menu ) {
		// Obtain a factory instance
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// Create a document builder instance
		Document doc = null;
		try {
			// Create a new document builder
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			// Create a new document
			doc = docBuilder.newDocument();
			doc.appendChild( createDOMFromMenu( doc, menu ) );
		} catch ( ParserConfigurationException ex ) {
			ex.printStackTrace();
		}

		return doc;
	}

	/**
	 * Writes the attributes that assignAttributes reads, so the element round-trips through the
	 * loaders. Swing reports the label as the action command when none was set, so action is
	 * usually present and may repeat name.
	 */
	public static Element createElementForMenuItem( Document doc, JMenuItem menu, String type ) {
		Element menuElem = doc.createElement( type );

		menuElem.setAttribute( "name", menu.getText() );
		if ( menu.getActionCommand() != null ) {
			menuElem.setAttribute( "action", menu.getActionCommand() );
		}
		if ( menu.getToolTipText() != null ) {
			menuElem.setAttribute( "tooltip", menu.getToolTipText() );
		}
		if ( menu.getAccelerator() != null ) {
			menuElem.setAttribute( "accelerator", getAcceleratorString( menu.getAccelerator() ) );
		}
		// The mnemonic is a key code. For letters and digits, the key codes equal their characters,
		// so the code is written as that character. For example, mnemonic 70 gives "F".
		if ( menu.getMnemonic() > 0 ) {
			menuElem.setAttribute( "mnemonic", String.valueOf( (char)menu.getMnemonic() ) );
		}
		return menuElem;
	}

	public static Element createElementForSeparator( Document doc ) {
		return doc.createElement( "separator" );
	}

	/**
	 * Works depth-first, with submenus recursing, so nesting in the DOM follows the Swing tree.
	 * Entries are read through getMenuComponentCount, which covers the menu's popup contents
	 * rather than its own container children.
	 */
	public static Element createDOMFromMenu( Document doc, JMenu menu ) {
		Element menuElem = createElementForMenuItem( doc, menu, "menu" );
		System.out.println( "menu = " + menu.getText() + " menu parts = " + menu.getComponentCount() );
		for ( int i = 0; i < menu.getMenuComponentCount(); i++ ) {
			Component comp = menu.getMenuComponent( i );

			Element elem = null;
			// Subclass tests come first because JMenu and JCheckBoxMenuItem both extend JMenuItem;
			// testing JMenuItem earlier would write every item as a plain menuitem. Components of
			// any other type are dropped.
			if ( comp instanceof JMenu ) {
				elem = createDOMFromMenu( doc, (JMenu)comp );
			} else if ( comp instanceof JSeparator ) {
				elem = createElementForSeparator( doc );
			} else if ( comp instanceof JCheckBoxMenuItem ) {
				elem = createElementForMenuItem( doc, (JMenuItem)comp, "checkboxmenuitem" );
			} else if ( comp instanceof JMenuItem ) {
				elem = createElementForMenuItem( doc, (JMenuItem)comp, "menuitem" );
			}

			if ( elem != null ) {
				menuElem.appendChild( elem );
			}
		}

		return menuElem;
	}

	/**
	 * A popup's entries are its direct children, so getComponentCount is used here. The root gets
	 * no attributes, since the loader reads none for popupmenu.
	 */
	public static Element createDOMFromMenu( Document doc, JPopupMenu menu ) {
		Element menuElem = doc.createElement( "popupmenu" );

		for ( int i = 0; i < menu.getComponentCount(); i++ ) {
			Component comp = menu.getComponent( i );

			Element elem = null;
			if ( comp instanceof JMenu ) {
				elem = createDOMFromMenu( doc, (JMenu)comp );
			} else if ( comp instanceof JSeparator ) {
				elem = createElementForSeparator( doc );
			} else if ( comp instanceof JCheckBoxMenuItem ) {
				elem = createElementForMenuItem( doc, (JMenuItem)comp, "checkboxmenuitem" );
			} else if ( comp instanceof JMenuItem ) {
				elem = createElementForMenuItem( doc, (JMenuItem)comp, "menuitem" );
			}

			if ( elem != null ) {
				menuElem.appendChild( elem );
			}
		}

		return menuElem;
	}

	/**
	 * Passes the bar's top-level components to UIUtil; the result is cast, so it must be a
	 * JMenuItem or null.
	 */
	public static JMenuItem findActionItem( JMenuBar bar, String actionCommand ) {
		Component[] comps = bar.getComponents();
		return (JMenuItem)UIUtil.findActionItem( comps, actionCommand );
	}

	public static JMenuItem findActionItem( JPopupMenu menu, String actionCommand ) {
		Component[] comps = menu.getComponents();
		return (JMenuItem)UIUtil.findActionItem( comps, actionCommand );
	}

	/**
	 * A JMenu keeps its items in its popup, so getMenuComponents supplies them rather than
	 * getComponents.
	 */
	public static JMenuItem findActionItem( JMenu menu, String actionCommand ) {
		Component[] comps = menu.getMenuComponents();
		return (JMenuItem)UIUtil.findActionItem( comps, actionCommand );
	}


}
