// Stand-in for the outside dialog-editor library's com.cim.dlgedit.loader.DialogResource, which
// no Maven registry serves. It reads its own plain form format (below), not that editor's files.
//
// Form format (*.gui_xml):
//
//   <form>
//     <row> <label text="From:"/> <combobox name="from"/> </row>
//     <row> <label text="Message:"/> <textfield name="message" width="200"/> </row>
//     <table name="orders" height="120"/>
//     <panel>
//       <row> <button name="ok" text="OK"/> <button name="cancel" text="Cancel"/> </row>
//     </panel>
//   </form>
//
// The root element <form> is the returned JPanel. The element name is the component type:
//   form, panel   JPanel                  groupbox     GroupBox (titled by text)
//   label         JLabel                  button       JButton
//   checkbox      JCheckBox               textfield    JTextField
//   combobox      JComboBox               spinner      JSpinner
//   textarea      JTextArea *             list         JList *
//   table         JTable *                tree         JTree * (empty)
//   scrollpane    JScrollPane (its one child element, if any, is the view)
//   tabbedpane    JTabbedPane (each child element is a tab, titled by its text)
// Types marked * are put inside a JScrollPane; the name stays on the inner component.
// Attributes, all optional: name (Component.setName, looked up by getComponentByName and used
// by DlgUtils.invokeHandler), text (label, button, checkbox, textfield, textarea, groupbox, tab
// title), width and height (preferred size in pixels; for * types, of the scroll pane).
// Layout: form, panel and groupbox use a GridBagLayout. Each <row> child is one grid row and
// each element in it one cell, left to right; any other child takes a whole row by itself.
// Tabbed and scroll panes, the * types and any panel or groupbox holding one of them stretch
// both ways; other panels and groupboxes, text fields, combo boxes and spinners stretch across;
// the rest keep their size, left-aligned.
package com.cim.dlgedit.loader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.cim.util.swing.beans.GroupBox;

public class DialogResource {
	static final List TALL = Arrays.asList(new String[] {
		"scrollpane", "tabbedpane", "textarea", "list", "table", "tree"
	});
	static final List WIDE = Arrays.asList(new String[] {
		"panel", "groupbox", "textfield", "combobox", "spinner"
	});

	private DialogResource() {
	}

	/**
	 * Builds the panel described by the form read from in. A stream that is not a well-formed
	 * form, or that names an unknown type, throws IllegalArgumentException.
	 */
	public static JPanel load(InputStream in) {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot read form: " + e, e);
		}
		if (!"form".equals(root.getTagName())) {
			throw new IllegalArgumentException("form is not the root element");
		}
		return (JPanel) create(root);
	}

	/**
	 * Returns the first component below container, depth first, whose name is name, or null.
	 */
	public static Component getComponentByName(Container container, String name) {
		Component[] comps = container.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (name.equals(comps[i].getName())) {
				return comps[i];
			}
			if (comps[i] instanceof Container) {
				Component found = getComponentByName((Container) comps[i], name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the component to add to the parent: the named one, or its scroll pane for the
	 * scrolled types.
	 */
	static JComponent create(Element elem) {
		String type = elem.getTagName();
		String text = elem.getAttribute("text");
		JComponent comp;
		JComponent outer = null;
		if (type.equals("form") || type.equals("panel")) {
			comp = new JPanel();
			layoutRows(comp, elem);
		} else if (type.equals("groupbox")) {
			comp = new GroupBox(text);
			layoutRows(comp, elem);
		} else if (type.equals("label")) {
			comp = new JLabel(text);
		} else if (type.equals("button")) {
			comp = new JButton(text);
		} else if (type.equals("checkbox")) {
			comp = new JCheckBox(text);
		} else if (type.equals("textfield")) {
			comp = new JTextField(text);
		} else if (type.equals("combobox")) {
			comp = new JComboBox();
		} else if (type.equals("spinner")) {
			comp = new JSpinner();
		} else if (type.equals("textarea")) {
			comp = new JTextArea(text);
			outer = new JScrollPane(comp);
		} else if (type.equals("list")) {
			comp = new JList();
			outer = new JScrollPane(comp);
		} else if (type.equals("table")) {
			comp = new JTable();
			outer = new JScrollPane(comp);
		} else if (type.equals("tree")) {
			comp = new JTree(new DefaultTreeModel(null));
			outer = new JScrollPane(comp);
		} else if (type.equals("scrollpane")) {
			JScrollPane pane = new JScrollPane();
			Element view = firstChild(elem);
			if (view != null) {
				pane.setViewportView(create(view));
			}
			comp = pane;
		} else if (type.equals("tabbedpane")) {
			JTabbedPane tabs = new JTabbedPane();
			for (Element e = firstChild(elem); e != null; e = nextSibling(e)) {
				tabs.addTab(e.getAttribute("text"), create(e));
			}
			comp = tabs;
		} else {
			throw new IllegalArgumentException("unknown form component type: " + type);
		}
		if (elem.hasAttribute("name")) {
			comp.setName(elem.getAttribute("name"));
		}
		if (outer == null) {
			outer = comp;
		}
		Dimension size = outer.getPreferredSize();
		if (elem.hasAttribute("width")) {
			size.width = Integer.parseInt(elem.getAttribute("width"));
		}
		if (elem.hasAttribute("height")) {
			size.height = Integer.parseInt(elem.getAttribute("height"));
		}
		if (elem.hasAttribute("width") || elem.hasAttribute("height")) {
			outer.setPreferredSize(size);
		}
		return outer;
	}

	static void layoutRows(JComponent panel, Element elem) {
		panel.setLayout(new GridBagLayout());
		int y = 0;
		for (Element child = firstChild(elem); child != null; child = nextSibling(child)) {
			if (child.getTagName().equals("row")) {
				int x = 0;
				for (Element cell = firstChild(child); cell != null; cell = nextSibling(cell)) {
					add(panel, cell, x++, y, 1);
				}
			} else {
				add(panel, child, 0, y, GridBagConstraints.REMAINDER);
			}
			y++;
		}
	}

	static void add(JComponent panel, Element elem, int x, int y, int width) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = width;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		if (isTall(elem)) {
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1;
			c.weighty = 1;
		} else if (WIDE.contains(elem.getTagName())) {
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
		}
		panel.add(create(elem), c);
	}

	/**
	 * True for the scrolled types and for rows, panels and groupboxes that hold one.
	 */
	static boolean isTall(Element elem) {
		String type = elem.getTagName();
		if (TALL.contains(type)) {
			return true;
		}
		if (!type.equals("row") && !type.equals("panel") && !type.equals("groupbox")) {
			return false;
		}
		for (Element child = firstChild(elem); child != null; child = nextSibling(child)) {
			if (isTall(child)) {
				return true;
			}
		}
		return false;
	}

	static Element firstChild(Node node) {
		return nextElement(node.getFirstChild());
	}

	static Element nextSibling(Node node) {
		return nextElement(node.getNextSibling());
	}

	static Element nextElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}
}
