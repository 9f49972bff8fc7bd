package gub.plugins.game.starmada_nova;

import gub.ChatFrame;
import gub.GamePanel;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.sgbeal.ui.UIUtils;

/**
 * The Starmada game panel: the usual tabs plus "Movement Orders", where the player types the
 * orders of his ships and sees their cost, and the ship card windows, one for the player's own
 * ships and one for the others'.
 */
public class StarmadaGamePanel extends GamePanel implements PieceListener
{
	/**
	 * Set in initTabs, which runs inside the super constructor, so these have no initializers.
	 */
	JPanel ordersPanel;
	/**
	 * Holds a plain default model until the Movement Orders tab is first shown or Refresh is
	 * pressed; from then on it holds an OrdersModel.
	 */
	JTable ordersTable;

	/**
	 * Each window is created with the first card of its kind and kept for later cards.
	 */
	MultiPiecePanelFrame ownShipCards;
	MultiPiecePanelFrame otherShipCards;
	/** The ships shown in a ship card window, by id. */
	HashMap shownShips = new HashMap();


	public StarmadaGamePanel (ChatFrame container, GamePanel.Configuration conf)
	{
		super (container, conf);
	}


	protected void initTabs()
	{
		super.initTabs();
		ordersPanel = createOrdersPanel();
		createTabWindow ("Movement Orders", ordersPanel, false);
	}	/*end initTabs*/


	protected void postInit()
	{
		super.postInit();
		// The panel hears every piece change, not only those of shown ships; pieceEvent filters
		// them.
		controller.addPieceListener (this);
		// the orders list is made when the tab is first shown
		tabsMain.addChangeListener (new ChangeListener() {
			public void stateChanged (ChangeEvent e)
			{
				// Only the first showing builds the model. Later visits keep the orders typed so
				// far, since only refreshOrders replaces the model.
				if (tabsMain.getSelectedComponent() == ordersPanel && !(ordersTable.getModel() instanceof OrdersModel))
					refreshOrders();
			}
		});
	}	/*end postInit*/


	// ----- ship cards

	/**
	 * Shows the ship card of the ship, in the window of the player's own ships or in that of the
	 * others' ships.
	 */
	public void showShipCard (GamePieceAttributes attrs)
	{
		boolean own = attrs.isLocal();
		MultiPiecePanelFrame frame = own ? ownShipCards : otherShipCards;
		if (frame == null)
		{
			MultiShipCardPanel panel = new MultiShipCardPanel ((StarmadaGamePlugin)getGamePlugin(), own);
			frame = new MultiPiecePanelFrame ((own ? "Ship Cards" : "Other Ship Cards") + " - " + getChannelName(),
					panel, own ? "StarmadaNova.shipCards" : "StarmadaNova.otherShipCards");
			addFloatingWindow (frame);
			if (own)
				ownShipCards = frame;
			else
				otherShipCards = frame;
		}
		// put returns the previous entry, so a ship already shown is not added twice. Its entry is
		// replaced and its card only selected.
		if (shownShips.put (attrs.getID(), attrs) == null)
			frame.addPiece (attrs);
		frame.selectPiece (attrs);
		frame.makeVisible();
	}	/*end showShipCard*/


	/**
	 * Keeps the cards shown up to date with changes made by any player.
	 */
	public void pieceEvent (final PieceEvent pe)
	{
		// Events for ships without a card are dropped here, before any Swing work is queued.
		final GamePieceAttributes attrs = (GamePieceAttributes)shownShips.get (pe.getId());
		if (attrs == null)
			return;
		// The card window is changed on the Swing event thread, whatever thread sent the event.
		SwingUtilities.invokeLater (new Runnable() {
			public void run()
			{
				MultiPiecePanelFrame frame = attrs.isLocal() ? ownShipCards : otherShipCards;
				// A removal takes the card out, a label change renames it by its old and new
				// label, and any other change redraws it.
				if (PieceEvent.PIECE_REMOVE.equals (pe.getType()))
				{
					// Dropping the id lets a later showShipCard add the card again.
					shownShips.remove (pe.getId());
					frame.removePiece (attrs);
				}
				else if (GamePieceAttributes.LABEL.equals (pe.getAttribute()))
					frame.renamePiece ((String)pe.getOldValue(), (String)pe.getNewValue());
				else
					frame.updatePiece (attrs);
			}
		});
	}	/*end pieceEvent*/


	/**
	 * The attributes of the player's ships (on and off the board, not discarded).
	 */
	protected GamePieceAttributes[] getMyShips()
	{
		Vector ships = new Vector();
		Vector pieces = controller.getMyGamePieces (false);
		for (int i = 0; i < pieces.size(); i++)
		{
			GamePiece gp = (GamePiece)pieces.elementAt(i);
			// Only ship attributes count, and discarded pieces are skipped.
			if (gp.getAttributeObject() instanceof StarmadaShipGamePieceAttributes && !controller.isDiscarded (gp.getID()))
				ships.addElement (gp.getAttributeObject());
		}
		GamePieceAttributes[] attrs = new GamePieceAttributes[ships.size()];
		ships.copyInto (attrs);
		return attrs;
	}	/*end getMyShips*/


	/**
	 * A plain dialog listing the player's ships: speed, tracks and batteries.
	 */
	public void showFleetView()
	{
		JTable table = new JTable (new FleetViewTableModel (getMyShips()));
		// the hull column shows two lines; the hull and weapons columns get the room
		table.setRowHeight (table.getRowHeight() * 2);
		table.getColumnModel().getColumn(2).setPreferredWidth (150);
		table.getColumnModel().getColumn(5).setPreferredWidth (350);
		// Room for about six of the doubled rows, 750 pixels wide.
		table.setPreferredScrollableViewportSize (new Dimension (750, table.getRowHeight() * 6));
		JDialog dlg = new JDialog (getFrame(), "Fleet View - " + getChannelName(), false);
		dlg.getContentPane().add (new JScrollPane (table), BorderLayout.CENTER);
		dlg.setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
		dlg.pack();
		UIUtils.centerDialog (dlg);
		dlg.setVisible (true);
	}	/*end showFleetView*/


	// ----- movement orders

	protected JPanel createOrdersPanel()
	{
		ordersTable = new JTable();
		JButton btn = new JButton ("Refresh");
		btn.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				refreshOrders();
			}
		});
		JPanel btnPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
		btnPanel.add (btn);
		btnPanel.add (new JLabel ("Orders: moves ahead, P/S turn to port/starboard, L/R slip, U U-turn; e.g. 2P3"));
		JPanel panel = new JPanel (new BorderLayout());
		panel.add (btnPanel, BorderLayout.NORTH);
		panel.add (new JScrollPane (ordersTable), BorderLayout.CENTER);
		return panel;
	}	/*end createOrdersPanel*/


	/**
	 * Lists the player's ships again; the orders typed so far are dropped.
	 */
	public void refreshOrders()
	{
		// An edit in progress is cancelled, not committed, so its text is dropped with the old
		// model rather than validated.
		if (ordersTable.isEditing())
			ordersTable.getCellEditor().cancelCellEditing();
		ordersTable.setModel (new OrdersModel (getMyShips()));
	}	/*end refreshOrders*/


	/**
	 * Refuses an order that breaks the turn rules (or is not made of moves and P, S, L, R, U),
	 * telling the player why.
	 */
	class OrdersModel extends MovementOrderTableModel
	{
		OrdersModel (GamePieceAttributes[] attribs)
		{
			super (attribs);
		}

		public void setValueAt (Object val, int row, int col)
		{
			// Column 3 holds the order text. It is checked on a scratch MovementOrder for the
			// row's ship, so a refused order leaves the stored one untouched. A null value skips
			// the check.
			if (col == 3 && val != null)
			{
				MovementOrder order = new MovementOrder (orders[row].getAttrs());
				order.setMovementOrders ((String)val);
				try
				{
					// Only the exceptions matter here; the computed cost is thrown away.
					order.getOrderCost();
				}
				catch (InvalidParameterException ipe)
				{
					JOptionPane.showMessageDialog (ordersPanel, ipe.getMessage(), "Illegal Order", JOptionPane.ERROR_MESSAGE);
					return;
				}
				catch (NumberFormatException nfe)
				{
					JOptionPane.showMessageDialog (ordersPanel, "An order is made of moves ahead and the letters P, S, L, R and U.",
							"Illegal Order", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			super.setValueAt (val, row, col);
			// Every cell of the row is repainted, not just the edited one.
			fireTableRowsUpdated (row, row);
		}	/*end setValueAt*/
	}
}
