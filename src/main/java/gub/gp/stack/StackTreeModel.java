/*
 * Tree model of a stack layout for ManageStacks, plus the TreePieceInfo records its nodes carry.
 * createModel builds a root tagged with the id root and with the stack type as its label. It
 * places every stack piece and every piece outside a stack under that root, sorted by label, and
 * fills each one from the piece's stack-piece ids. Each TreePieceInfo records the parent id it was
 * placed under, which the editor compares with the final tree on OK. getStackNode finds the
 * nearest stack node for a selection.
 */
package gub.gp.stack;

import gub.gp.GamePiece;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pd.pfranz.util.SortUtil;

public class StackTreeModel extends DefaultTreeModel
{
	/**
	 * Has no id, so isNew is true and ManageStacks creates or splits the stack on OK using the
	 * given breakdown.
	 */
	public static TreePieceInfo createStackTreePieceInfo(String name, String breakDown)
	{
		TreePieceInfo info = new TreePieceInfo(null, name);
		info.setStackPiece(true);
		info.setCreationBreakDown(breakDown);
		return info;
	}
	
	public StackTreeModel(TreeNode root)
	{
		super(root, true);
	}

	public void fireTextChange(DefaultMutableTreeNode node)
	{
		// Passes the node's own path with no child indices, so views repaint that node, for
		// example after onrename changes its label.
		fireTreeNodesChanged(node, node.getPath(), null, null);
	}
	
	/**
	 * Per-node record holding the piece id, the shown label (also returned by toString, so the
	 * tree displays it), the parent id at build time, the breakdown for new stacks and the stack
	 * flag. It keeps Object identity equality, so the leafHash maps below keep pieces with equal
	 * labels apart.
	 */
	public static class TreePieceInfo
	{
		String id;
		String label;
		String initialParent;
		String creationBreakDown;
		boolean stackPiece;
		
		public TreePieceInfo(String id, String label)
		{
			this.id = id;
			this.label = label;
		}
		
		public	String getId()
		{
			return id;
		}
		
		public void setId(String value)
		{
			id = value;
		}

		public	String getLabel()
		{
			return label;
		}
		
		public void setLabel(String value)
		{
			label = value;
		}
		
		public String toString()
		{
			return label;
		}

		public void setStackPiece(boolean b)
		{
			this.stackPiece = b;
		}
		
		public boolean isStackPiece()
		{
			return stackPiece;
		}
		
		/**
		 * True for both null and empty ids; the root marker and pieces built from game pieces
		 * carry ids.
		 */
		public boolean isNew()
		{
			if (id == null || id.length() == 0) return true;
			return false;
		}

		public String getInitialParent()
		{
			return initialParent;
		}
		
		public void setInitialParent(String id)
		{
			initialParent = id;
		}

		public String getCreationBreakDown()
		{
			return creationBreakDown;
		}
		
		public void setCreationBreakDown(String value)
		{
			creationBreakDown = value;
		}
	}
	
	/**
	 * Walks from the selected node up to the root and returns the first node whose info is a
	 * stack. In a tree from createTree the root info is a stack, so a path in this model yields
	 * the root at worst.
	 */
	public static DefaultMutableTreeNode getStackNode(TreePath path)	
	{
		MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
		DefaultMutableTreeNode stackNode = null;
		
		for (int i = path.getPathCount() - 1; i >= 0; i--)
		{
			DefaultMutableTreeNode lookNode  = (DefaultMutableTreeNode) path.getPathComponent(i);
			if (lookNode.getUserObject() instanceof TreePieceInfo) 
			{
				TreePieceInfo info = (TreePieceInfo) lookNode.getUserObject();
				if (info.isStackPiece())
				{
					stackNode = lookNode;
					break;
				}
			}
		}
		return stackNode;
	}

	public static DefaultMutableTreeNode getStackNode(DefaultMutableTreeNode startingNode)	
	{
		for (DefaultMutableTreeNode node = startingNode; node != null; node = (DefaultMutableTreeNode) node.getParent() )
		{
			if (node.getUserObject() instanceof TreePieceInfo) 
			{
				TreePieceInfo info = (TreePieceInfo) node.getUserObject();
				if (info.isStackPiece()) return node;
			}
		}
		
		return null;
	}

	static class TreePieceInfoCompare implements SortUtil.Compare
	{
		/**
		 * Orders by label with String.compareTo, which is case-sensitive, so Zeta sorts before
		 * alpha.
		 */
		public int compare(Object first, Object second)
		{
			if (first == null && second == null) return 0;
			if (first == null) return -1;
			return ((TreePieceInfo)first).getLabel().compareTo(((TreePieceInfo)second).getLabel());
		}
	}

	static SortUtil.Compare treePieceCompare = new TreePieceInfoCompare();
	
	public interface PieceInfoCreator
	{
		public TreePieceInfo createPieceInfo(GamePiece gp);
		public boolean isLeaf(GamePiece gp);
	}

	/**
	 * Uses the piece's own id and label, and treats any stack piece as a node that can hold
	 * children.
	 */
	static class DefaultCreator implements PieceInfoCreator
	{
		public TreePieceInfo createPieceInfo(GamePiece gp)
		{
			return new TreePieceInfo(gp.getID(), gp.getLabel());
		}
		public boolean isLeaf(GamePiece gp)
		{
			return !gp.isStackPiece();
		}
	}
	
	static PieceInfoCreator defaultCreator = new DefaultCreator();
	
	public static StackTreeModel createModel(String stackType, GamePiece[] pieces)
	{
		return createModel(stackType, pieces, defaultCreator);
	}
	
	public static StackTreeModel createModel(String stackType, GamePiece[] pieces, PieceInfoCreator creator)
	{
		return new StackTreeModel(createTree(stackType, pieces, creator));
	}
	
	public static TreeNode createTree(String stackType, GamePiece[] pieces, PieceInfoCreator creator)
	{
		// The id root is the marker that ManageStacks maps to null for the plugin and that
		// top-level pieces record as their initial parent.
		TreePieceInfo rootInfo = new TreePieceInfo("root", stackType);
		rootInfo.setStackPiece(true);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootInfo, true);

		Vector pieceInfo = new Vector();
		Hashtable leafHash = new Hashtable();
		for (int i = 0; i < pieces.length; i++)
		{
			// top level holds stack pieces and pieces that are not in any stack
			if (pieces[i].isStackPiece() || !pieces[i].inStack())
			{
				TreePieceInfo info = creator.createPieceInfo(pieces[i]);
				boolean isLeaf  = creator.isLeaf(pieces[i]);
				info.setStackPiece(!isLeaf);
				info.setInitialParent("root");
				// The leaf flag is kept outside the info because sorting reorders the vector;
				// below, it decides whether the node allows children.
				leafHash.put(info, isLeaf);
				pieceInfo.addElement(info);
			}
		}
		
		SortUtil.bubbleSort(pieceInfo, treePieceCompare);
		
		for (int i = 0; i < pieceInfo.size(); i++)
		{
			TreePieceInfo info = (TreePieceInfo) pieceInfo.elementAt(i);
			Boolean leaf = (Boolean) leafHash.get(info);

			DefaultMutableTreeNode child = new DefaultMutableTreeNode(info, !leaf.booleanValue());
			root.insert(child, root.getChildCount());

			// Each top-level node is filled from its piece's stack ids, recursing into nested
			// stacks.
			fillTreeNode(child, pieces, creator);
		}

		return root;
	}
	
	protected static void fillTreeNode(DefaultMutableTreeNode root, GamePiece[] pieces, PieceInfoCreator creator)
	{
		// Looks up the piece by the node's id to read its stack-piece ids. Ids not found among the
		// given pieces are skipped, so only pieces passed to createModel appear.
		String parentId = ((TreePieceInfo) root.getUserObject()).getId();
		GamePiece gp = getGamePiece(pieces, parentId);
		Vector stackPieceIds = gp.getStackPieceIds();
		
		Vector pieceInfo = new Vector();
		Hashtable leafHash = new Hashtable();
		
		for (int i = 0; i < stackPieceIds.size(); i++)
		{
			String id = (String) stackPieceIds.elementAt(i);
			GamePiece child = getGamePiece(pieces, id);
			if (child != null)
			{
				TreePieceInfo info = creator.createPieceInfo(child);
				
				boolean isLeaf  = creator.isLeaf(child);
				info.setInitialParent(parentId);
				info.setStackPiece(!isLeaf);
				leafHash.put(info, isLeaf);
				pieceInfo.addElement(info);
			}
		}

		SortUtil.bubbleSort(pieceInfo, treePieceCompare);
		
		for (int i = 0; i < pieceInfo.size(); i++)
		{
			TreePieceInfo info = (TreePieceInfo) pieceInfo.elementAt(i);
			Boolean leaf = (Boolean) leafHash.get(info);
							
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(info, !leaf.booleanValue());
			root.insert(child, root.getChildCount());
			fillTreeNode(child, pieces, creator);
		}
	}

	/**
	 * Linear scan by id; returns null if no piece matches.
	 */
	protected static GamePiece getGamePiece(GamePiece[] pieces, String id)
	{
		for (int i = 0; i < pieces.length; i++)
		{
			if (id.equals(pieces[i].getID())) return pieces[i];
		}
		return null;
	}
}
