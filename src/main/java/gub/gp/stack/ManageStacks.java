/*
 * Modal editor that lets the user regroup game pieces into stacks on a tree and then applies the
 * result through the game plugin. The constructor loads the form, builds a StackTreeModel from the
 * given pieces and wires every button to this listener. The on-prefixed handlers change only the
 * tree, the clipboard list and the list of deleted stack ids. Nothing reaches the plugin until
 * onok calls processFleetChanges. That method compares each piece's current place in the tree with
 * the parent recorded in its TreePieceInfo when the tree was built, then sends splits, moves,
 * creations, label updates and finally removals.
 */
package gub.gp.stack;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.gp.stack.StackTreeModel.TreePieceInfo;
import gub.plugins.game.GamePlugin;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import pd.foam.FoamLoader;
import pd.pfranz.map.BoardLocation;
import pd.sgbeal.ui.UIUtils;

public abstract class ManageStacks extends JDialog implements ActionListener
{
	private JButton createFleet;
	private JButton splitFleet;
	private JButton deleteFleet;
	private JButton vutShips;
	private JButton pasteShips;
	private JButton rename;
	private JButton ok;
	private JButton cancel;
	private JTree fleetTree;

	protected StackTreeModel model;
	/**
	 * Holds nodes taken out of the tree by onvutShips; they stay here across several cuts until
	 * onpasteShips inserts them all and clears the list. Pieces still here at OK belong to no tree
	 * node, so no move is sent for them.
	 */
	ArrayList clipboard = new ArrayList();
	/**
	 * Ids of stacks the user confirmed for deletion; they are removed through the plugin only
	 * after all moves in processFleetChanges.
	 */
	ArrayList deletedFleets = new ArrayList();
	
	protected GameController gc;
	/**
	 * Location of the first piece passed in, used when a new stack with no pieces is created; it
	 * stays null when no pieces are given.
	 */
	BoardLocation loc;
	String stackType;

	public ManageStacks(Frame owner, String title, String stackType, GamePiece[] pieces, GameController gc) 
	{
		super(owner, title, true);
		this.gc = gc;
		if (pieces != null && pieces.length > 0) loc = pieces[0].getBoardLocation();
		JPanel panel = (JPanel) FoamLoader.loadResource("forms/base/ManageFleet.gui_xml"); 
		setContentPane(panel);
		createFleet = (JButton) DialogResource.getComponentByName(panel, "createFleet");
		splitFleet = (JButton) DialogResource.getComponentByName(panel, "splitFleet");
		deleteFleet = (JButton) DialogResource.getComponentByName(panel, "deleteFleet");
		vutShips = (JButton) DialogResource.getComponentByName(panel, "vutShips");
		pasteShips = (JButton) DialogResource.getComponentByName(panel, "pasteShips");
		rename = (JButton) DialogResource.getComponentByName(panel, "rename");
		ok = (JButton) DialogResource.getComponentByName(panel, "ok");
		cancel = (JButton) DialogResource.getComponentByName(panel, "cancel");
		fleetTree = (JTree) DialogResource.getComponentByName(panel, "fleetTree");
		createFleet.addActionListener(this);
		splitFleet.addActionListener(this);
		deleteFleet.addActionListener(this);
		vutShips.addActionListener(this);
		pasteShips.addActionListener(this);
		rename.addActionListener(this);
		ok.addActionListener(this);
		cancel.addActionListener(this);

		this.stackType = stackType;
		model = StackTreeModel.createModel(stackType, pieces);

		fleetTree.setModel(model);
		pack();
		UIUtils.centerDialog(this);
		// Runs after centering, so bounds saved under the same key by the ok, cancel and close
		// paths take precedence over the centred position.
		Util.restoreWindowBounds(this, "ManageStack." + stackType);
		getRootPane().setDefaultButton(ok);
		DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
		addWindowListener(new SaveBounds());
		// The default close action is turned off so that SaveBounds handles a window close, saving
		// bounds before disposing.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Dispatch is left to DlgUtils; each handler below is named on followed by the component
		// name of one button.
		DlgUtils.invokeHandler(this, e);
	}
	
	/**
	 * An info with no id counts as new and is created on OK. Null (cancelled) adds no stack.
	 */
	public abstract StackTreeModel.TreePieceInfo createStackPiece();
	
	/**
	 * Adds the new stack with no children as the last child of the root; the plugin is asked to
	 * create it only on OK.
	 */
	public void oncreateFleet()
	{
		TreePieceInfo stackPiece = createStackPiece();
		if (stackPiece == null) return;

		DefaultMutableTreeNode stackNode = new DefaultMutableTreeNode(stackPiece, true);

		MutableTreeNode root = (MutableTreeNode) model.getRoot();
		model.insertNodeInto(stackNode, root, root.getChildCount());
	}

	/**
	 * Creates a new stack as oncreateFleet does, then moves the selected non-stack nodes into it;
	 * with nothing selected, the new stack is left empty.
	 */
	public void onsplitFleet()
	{
		TreePieceInfo stackPiece = createStackPiece();
		if (stackPiece == null) return;

		DefaultMutableTreeNode stackNode = new DefaultMutableTreeNode(stackPiece, true);
		MutableTreeNode root = (MutableTreeNode) model.getRoot();
		model.insertNodeInto(stackNode, root, root.getChildCount());

		ArrayList list = getSelectedNodeList();
		if (list == null || list.size() == 0) return;

		// Removing first fires removal events for the old positions; addListToFleet then inserts
		// the nodes in label order under the new stack.
		removeList(list);
		addListToFleet(stackNode, list);
	}
	
	public void ondeleteFleet()
	{
		try
		{
			// Works on the nearest stack node at or above the selection, so selecting a piece
			// inside a stack targets that stack. Any exception, including one from the
			// confirmation, is only printed.
			DefaultMutableTreeNode stackNode = StackTreeModel.getStackNode(fleetTree.getSelectionPath());
			if (stackNode == null) return;
			TreePieceInfo stack = (TreePieceInfo) stackNode.getUserObject();
			int result = JOptionPane.showConfirmDialog(fleetTree, "Do you want to delete fleet " + stack.getLabel() + " ?", "Confirm Deletion", JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION)
			{
				deletedFleets.add(stack.getId());
				model.removeNodeFromParent(stackNode);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * Returns null when nothing is selected. Otherwise it returns the distinct selected nodes
	 * minus the root and any stack nodes, so the list can be empty. Only non-stack pieces are ever
	 * cut or moved into a new stack.
	 */
	protected ArrayList getSelectedNodeList()
	{
		TreePath[] paths = fleetTree.getSelectionPaths();
		if (paths == null) return null; 
		ArrayList list = new ArrayList();
		
		for (int i = 0; i < paths.length; i++)
		{
			boolean found = false;
			DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
			if (lastNode != model.getRoot())
			{
				if (lastNode.getUserObject() instanceof TreePieceInfo) 
				{
					TreePieceInfo node = (TreePieceInfo) lastNode.getUserObject();
					if (node.isStackPiece()) continue;
				}
				if (!list.contains(lastNode))list.add(lastNode);
			}
		}
		
		return list;
	}
	
	/**
	 * Inserts each node before the first child whose label compares greater than or equal to its
	 * own, or after the last child. Example: with children A and C, inserting B gives comp below
	 * zero at A, then C compares greater at j equal to 1, so B goes in at 1. Inserting D reaches
	 * the last child with comp below zero and goes in at 2. A last child without a TreePieceInfo
	 * also leads to an append.
	 */
	public void addListToFleet(DefaultMutableTreeNode fleetNode, ArrayList list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			DefaultMutableTreeNode insertNode = (DefaultMutableTreeNode) list.get(i);
			TreePieceInfo ship = (TreePieceInfo) insertNode.getUserObject();
			for (int j = 0; j < fleetNode.getChildCount(); j++)
			{
				DefaultMutableTreeNode lookNode = (DefaultMutableTreeNode) fleetNode.getChildAt(j);
				if (lookNode.getUserObject() instanceof TreePieceInfo)
				{
					TreePieceInfo node = (TreePieceInfo) lookNode.getUserObject();
					int comp = node.getLabel().compareTo(ship.getLabel());
					if (comp >= 0 || j + 1 == fleetNode.getChildCount())
					{
						int insertAt = j;
						if (comp < 0) insertAt++; 
						model.insertNodeInto(insertNode, fleetNode, insertAt);
						break;
					}
				}
				else
				{
					if (j + 1 == fleetNode.getChildCount())
					{
						int insertAt = j + 1;
						model.insertNodeInto(insertNode, fleetNode, insertAt);
						break;
					}
				}
			}

			// The inner loop does not run for a stack with no children, so the first node goes in
			// at 0 here; once anything is inserted, the count is non-zero and this line is
			// skipped.
			if (fleetNode.getChildCount() == 0) model.insertNodeInto(insertNode, fleetNode, 0); 
		}
	}
	
	protected void removeList(ArrayList list)
	{
		for (int j = 0; j < list.size(); j++)
		{
			MutableTreeNode node = (MutableTreeNode) list.get(j);
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
			model.removeNodeFromParent(node);
		}
	}

	/**
	 * Cuts the selected pieces out of the tree into the clipboard; returns without change when
	 * nothing is selected.
	 */
	public void onvutShips()
	{
		ArrayList list = getSelectedNodeList();
		if (list == null) return;
		
		removeList(list);
		clipboard.addAll(list);
	}

	/**
	 * Pastes every clipboard node, in label order, into the nearest stack at or above the selected
	 * node, then empties the clipboard. If no stack is found, the clipboard is kept.
	 */
	public void onpasteShips()
	{
		TreePath path = fleetTree.getSelectionPath();
		MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
		DefaultMutableTreeNode fleetNode = StackTreeModel.getStackNode(path);
		if (fleetNode == null) return;
		
		addListToFleet(fleetNode, clipboard);
		clipboard.clear();
	}

	/**
	 * Changes only the label in the tree node and refreshes its display. The plugin receives the
	 * label on OK through updatePieceLabel, for stacks that already have an id. Cancelling the
	 * input dialog returns null and leaves the label unchanged.
	 */
	public void onrename()
	{
		DefaultMutableTreeNode fleetNode = StackTreeModel.getStackNode(fleetTree.getSelectionPath());
		if (fleetNode == null) 
		{
			System.out.println("Fleet Node == null");
			return;
		}
		
		try
		{
			TreePieceInfo fleet = (TreePieceInfo) fleetNode.getUserObject();
			String name = JOptionPane.showInputDialog(fleetTree, "Enter Name of Stack Piece", fleet.getLabel());
			if (name == null) return;
			fleet.setLabel(name);
			model.fireTextChange(fleetNode);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Any failure while applying changes is only printed; the bounds are still saved and the
	 * dialog closes either way.
	 */
	public void onok()
	{
		try
		{
			processFleetChanges();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		Util.saveWindowBounds(this, "ManageStack." + stackType);
		dispose();
	}

	public void oncancel()
	{
		Util.saveWindowBounds(this, "ManageStack." + stackType);
		dispose();
	}

	/**
	 * Applies the edit in three passes. First, each top-level stack is processed with all its
	 * descendants gathered, nested stacks included. Next, the root is processed for its direct
	 * children only, skipping stacks, so loose pieces that started in a stack get moved out. Last,
	 * deleted stacks are removed.
	 */
	protected void processFleetChanges()
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		GamePlugin plugin = gc.getGamePlugin();
		for (int fleetNo = 0; fleetNo < root.getChildCount(); fleetNo++)
		{
			DefaultMutableTreeNode fleetNode = (DefaultMutableTreeNode) root.getChildAt(fleetNo);
			if (fleetNode.getUserObject() instanceof TreePieceInfo)
			{
				TreePieceInfo fleetInfo = (TreePieceInfo) fleetNode.getUserObject();
				if (fleetInfo.isStackPiece())
				{
					processNode(fleetNode, true, false);
				}
			}
		}

		processNode(root, false, true);

		for (int i = 0; i < deletedFleets.size(); i++)
		{
			plugin.removePiece((String) deletedFleets.get(i));
		}
	}
	
	/**
	 * Groups the collected pieces by the parent they had when the tree was built. For a new stack,
	 * the first group the HashMap yields goes to splitStack, and the id it returns becomes the
	 * target for every other group through moveUnitsToStack. For an existing stack, groups whose
	 * original parent is this stack are skipped and the rest are moved in. Example: existing stack
	 * F1 holding A from F1, B from root and C from F2 sends moveUnitsToStack(null, F1, [B]) and
	 * moveUnitsToStack(F2, F1, [C]).
	 */
	protected void processNode(DefaultMutableTreeNode fleetNode, boolean recurse, boolean filterStackPieces)
	{
		GamePlugin plugin = gc.getGamePlugin();
		TreePieceInfo fleetInfo = (TreePieceInfo) fleetNode.getUserObject();

		ArrayList pieces = getChildPieceInfo(fleetNode, recurse);
		HashMap fleetHash = getFleetHash(pieces, filterStackPieces);
		Iterator iter = fleetHash.keySet().iterator();
		boolean first = true;
		String fleetId = fleetInfo.getId();
		String sendTofleetId = fleetId;
		// The root's marker id goes to the plugin as null, both as the target here and as the
		// source for groups below.
		if ("root".equals(sendTofleetId)) sendTofleetId = null;
		while (iter.hasNext())
		{
			String key = (String) iter.next();
			ArrayList list = (ArrayList) fleetHash.get(key);
			if (first && fleetInfo.isNew())
			{
				if("root".equals(key)) key = null;
				fleetId = plugin.splitStack(fleetInfo.getCreationBreakDown(), key, fleetInfo.getLabel(), list);
				sendTofleetId = fleetId;
				first = false;
			}
			else
			{
				if (!fleetId.equals(key)) //the list is different from send to fleet
				{
					if("root".equals(key)) key = null;
					plugin.moveUnitsToStack(key, sendTofleetId, list);
					first = false;
				}
			}
		}

		// A new stack that ended up with no pieces has nothing to split from, so it is created
		// empty at the dialog's board location.
		if (pieces.size() == 0 && fleetInfo.isNew())
		{
			plugin.createStack(fleetInfo.getCreationBreakDown(), fleetInfo.getLabel(), loc);
		}
		if (!fleetInfo.isNew())
		{
			plugin.updatePieceLabel(fleetInfo.getId(), fleetInfo.getLabel());
		}
	}

	/**
	 * Maps each initial parent id to the ids of the pieces that started there; with
	 * filterStackPieces set, stack entries are left out.
	 */
	protected HashMap getFleetHash(ArrayList pieces, boolean filterStackPieces)
	{
		HashMap hash = new HashMap();

		for (int i = 0; i < pieces.size(); i++)
		{
			TreePieceInfo info = (TreePieceInfo) pieces.get(i);
			if (info.isStackPiece() && filterStackPieces) continue;

			ArrayList list = (ArrayList) hash.get(info.getInitialParent());
			if (list == null) 
			{
				list = new ArrayList();
				hash.put(info.getInitialParent(), list);
			}
			list.add(info.getId());
		}
		
		return hash;
	}
	
	protected ArrayList getChildPieceInfo(DefaultMutableTreeNode fleetNode)
	{
		return getChildPieceInfo(fleetNode, true);
	}

	/**
	 * Collects depth-first, each parent before its children; with recurse false, only direct
	 * children are returned.
	 */
	protected ArrayList getChildPieceInfo(DefaultMutableTreeNode fleetNode, boolean recurse)
	{
		ArrayList array = new ArrayList();
		for (int j = 0; j < fleetNode.getChildCount(); j++) 
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) fleetNode.getChildAt(j);
			if (node.getUserObject() instanceof TreePieceInfo)
			{
				TreePieceInfo info = (TreePieceInfo) node.getUserObject();
				array.add(info);
			}
			if (recurse)
			{
				ArrayList list = getChildPieceInfo(node, recurse);
				array.addAll(list);
			}
		}
		return array;
	}

	/**
	 * Closing the window saves bounds and disposes, as cancel does, so no changes are applied.
	 */
	class SaveBounds extends WindowAdapter
	{
		public void windowClosing(WindowEvent we)
		{
			Util.saveWindowBounds(ManageStacks.this, "ManageStack." + stackType);
			dispose();
		}
	}

}
