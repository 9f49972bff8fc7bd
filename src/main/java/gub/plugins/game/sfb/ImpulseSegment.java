/*
 * Loads trees of impulse segments from comma-delimited files and keeps each root in a static map
 * under a list name. It also answers key lookups, lists leaves and converts a tree into Swing tree
 * nodes. A data line with at least three fields gives key, parent key and name. A parent of "root"
 * makes that segment the root, and a line is dropped when its parent key has not appeared on an
 * earlier line. Equality compares keys only, which lets the loader find a parent with
 * Vector.indexOf and a key-only probe segment.
 */
package gub.plugins.game.sfb;

import gub.GUB;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class ImpulseSegment {

	/**
	 * Maps list name to root segment; loading under the same name again replaces the earlier tree.
	 */
	private static Hashtable segmentLists = new Hashtable();

	public static void loadImpulseSegments(String listName, String filename) {
		try {
			DelimitedLine line = null;
			// Every segment placed so far, in file order, so a parent must come before its
			// children in the file.
			Vector parents = new Vector();
			ImpulseSegment segment = null;
			ImpulseSegment root = null;

			DelimitedFile file = new DelimitedFile(filename, ",", false, GUB.loadFilesAsResource());
			file.readFile();
			List<DelimitedLine> lines = file.getLines();

			if (lines == null)
				return;

			for (int i = 0; i < lines.size(); i++) {
				line = lines.get(i);
				// Short lines before the first segment are ignored.
				if (line.size() < 3) {
					if (segment != null) {
						// lines with fewer than three fields are appended to
						// the previous segment's name
						String name = segment.getName() + "\n" + line.getLine();
						segment.setName(name);
					}
				} else {
					String key = line.getElementAt(0);
					String parent = line.getElementAt(1);
					String name = line.getElementAt(2);
					segment = new ImpulseSegment(key, name);
					// Probe whose equals matches any segment with the same key.
					ImpulseSegment parentSegment = new ImpulseSegment(parent, null);
					if ("root".equals(parent)) {
						root = segment;
						parents.addElement(segment);
					} else {
						// With duplicate keys, indexOf returns the first one loaded, so children
						// attach there.
						int parentIndex = parents.indexOf(parentSegment);
						if (parentIndex >= 0) {
							ImpulseSegment parentSeg = (ImpulseSegment)parents.elementAt(parentIndex);
							// add ignores a child whose key matches an existing child, but the
							// segment still joins parents.
							parentSeg.add(segment);
							parents.addElement(segment);
						}
					}
				}
			}	

			segmentLists.put(listName, root);
		} catch (Exception e) {
			// On failure the stack trace is printed and the map is not updated.
			e.printStackTrace();
		}
	}
	
	public static Vector getImpulseSegmentLeafs(String listName) {
		ImpulseSegment root = getImpulseSegments(listName);
		Vector vec = new Vector();
		getImpulseSegmentLeafs(root, vec);
		return vec;
	}
	
	/**
	 * Depth-first, children in file order; a childless root is itself the only leaf.
	 */
	protected static void getImpulseSegmentLeafs(ImpulseSegment root, Vector vec) {
		if (root == null)
			return;

		if (root.getNumOfChildren() == 0) {
			vec.addElement(root);
			return;
		}

		Vector children = root.getChildren();
		for (int i=0; i<children.size(); i++)
			getImpulseSegmentLeafs((ImpulseSegment)children.elementAt(i), vec);
	}
	
	public static ImpulseSegment getImpulseSegments(String listName) {
		return (ImpulseSegment)segmentLists.get(listName);
	}

	public static ImpulseSegment findImpulseSegment(String listName, String key) {
		ImpulseSegment root = getImpulseSegments(listName);
		if (root == null)
			return null;
			
		return root.findKey(key);
	}

	public static TreeNode createTreeNodes(String listName) {
		ImpulseSegment segments = getImpulseSegments(listName);
		if (segments == null)
			return null;

		return segments.createTreeNode();
	}

	public static TreePath selectTreeNode(TreeNode node, String segment) {
		if (segment == null || segment.length() == 0)
			return null;

		TreeNode result = findTreeNode(node, segment);
		if (result == null)
			return null;

		return new TreePath(((DefaultMutableTreeNode)result).getPath());
	}

	/**
	 * Depth-first search that returns the first match; every node must be a
	 * DefaultMutableTreeNode, as createTreeNode builds them.
	 */
	protected static TreeNode findTreeNode(TreeNode node, String segment) {
		if (node == null)
			return null;

		ImpulseSegment seg = (ImpulseSegment)((DefaultMutableTreeNode)node).getUserObject();
		if (seg != null && segment.equals(seg.getKey()))
			return node;

		for (int i=0; i<node.getChildCount(); i++) {
			TreeNode result = findTreeNode(node.getChildAt(i), segment);
			if (result != null)
				return result;
		}

		return null;
	}

	protected Vector children = new Vector();
	protected String key;
	protected String name;

	public ImpulseSegment(String key, String name) {
		this.key = key;
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Vector getChildren() {
		return children;
	}

	public int getNumOfChildren() {
		if (children == null)
			return 0;

		return children.size();
	}

	public void add(ImpulseSegment child) {
		if (children.contains(child))
			return;
		children.addElement(child);
	}

	public ImpulseSegment findKey(String key) {
		// Reference comparison first lets a null key match a segment with a null key.
		if (this.key == key)
			return this;

		if (key != null && key.equals(this.key))
			return this;

		for (int i=0; i<children.size(); i++) {
			ImpulseSegment seg = ((ImpulseSegment)children.elementAt(i)).findKey(key);
			if (seg != null)
				return seg;
		}

		return null;
	}

	public DefaultMutableTreeNode createTreeNode() {
		// Leaves get setAllowsChildren(false) so a JTree draws them as leaves.
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(this);

		if (children.size() == 0)
			node.setAllowsChildren(false);
		else {
			for (int i=0; i<children.size(); i++) {
				DefaultMutableTreeNode child = (((ImpulseSegment)children.elementAt(i)).createTreeNode());
				if (child != null)
					node.add(child);
			}
		}
   
		return node;
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
			
		// A String argument is compared with this segment's key.
		if (!(obj instanceof ImpulseSegment) && !(obj instanceof String))
			return false;
			
		String otherKey;
			
		if (obj instanceof String)
			otherKey = (String)obj;
		else 
			otherKey = ((ImpulseSegment)obj).key;

		if (otherKey == null && key == null)
			return true;

		if (key == null)
			return false;

		return key.equals(otherKey);
	}

	public void printTree() {
		printTree(0);
	}

	public void printTree(int level) {
		System.out.println("Level " + level + ": Key = " + key + ", Name = " + name);
		for (int i=0; i<children.size(); i++) {
			((ImpulseSegment)children.elementAt(i)).printTree(level + 1);
		}
	}

	/**
	 * JTree displays this text, including any continuation lines joined by the loader.
	 */
	public String toString() {
		return name;
	}

	public static void main(String[] args) {
		loadImpulseSegments("Test", "imp.act");

		getImpulseSegments("Test").printTree();
	}
}
