/*
 * Shows a dialog where outer shield damage and reinforcement are entered for a ship's SSDs and,
 * once confirmed, marks the matching shield boxes destroyed. Edits in the outer shield table fire
 * model updates that copy its forward and rear damage into rows 0 and 1 of the inner shield model
 * and refresh the total internals field. Pressing OK commits any half-typed cell, then defers
 * allocateShieldDamage and disposal to a later pass of the event thread, while Cancel only
 * disposes. Allocation first gives every SSD a fresh change buffer, and on each of its return
 * paths it hands those buffers to the ship attributes as undo data and then clears them.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class LMCReinforcementDlg extends DamageDlg implements ActionListener, TableModelListener
{
	JTable outerTable,innerTable;
	/**
	 * The outer model holds what the user types; the inner model is fed damage from it in
	 * tableChanged.
	 */
	OuterShieldReinforcementModel outerModel;
	InnerShieldModel innerModel;

	public LMCReinforcementDlg(Frame frame,GamePieceAttributes attribs,SFBPlugin plugin)
	{
		super(frame,attribs,plugin);
		// init runs after the superclass constructor, so getSSDs() and the totalInternals field it
		// uses must already be set up by DamageDlg.
		init();
	}

	public void init()
	{
		outerModel = new OuterShieldReinforcementModel(getSSDs());
		innerModel = new InnerShieldModel(getSSDs());
		outerTable = new ShieldTable(outerModel);
		innerTable = new JTable(innerModel);
		JScrollPane scroller = new JScrollPane(outerTable);
		// Sizing each viewport to its table's preferred size lets pack() fit the scroll panes to
		// the whole tables rather than to a default viewport size.
		innerTable.setPreferredScrollableViewportSize(innerTable.getPreferredSize());
		outerTable.setPreferredScrollableViewportSize(outerTable.getPreferredSize());
		// Only the outer model is listened to; its changes drive both the inner model and the
		// total shown.
		outerModel.addTableModelListener(this);

		JPanel customPanel = new JPanel();
		customPanel.setLayout(new BoxLayout(customPanel,BoxLayout.Y_AXIS));
		JPanel panel = new JPanel();
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
		panel.setLayout(new BorderLayout());
		panel.add(new JLabel("Outer Shield:"),BorderLayout.WEST);
		mainPanel.add(panel);
		mainPanel.add(scroller);

		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JLabel("Inner Shield:"),BorderLayout.WEST);
		mainPanel.add(panel);
		scroller = new JScrollPane(innerTable);
		mainPanel.add(scroller);

		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		panel.add(new JLabel("Total Internals:"));
		panel.add(totalInternals);
		panel.add(Box.createHorizontalGlue());
		customPanel.add(panel);

		panel = new JPanel();
		JButton btn = new JButton("OK");
		btn.setActionCommand("OK");
		btn.addActionListener(this);
		btn.setDefaultCapable(true);
		// Making OK the root pane's default button lets Enter confirm the dialog.
		getRootPane().setDefaultButton(btn);
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalGlue());
		panel.add(btn);
		panel.add(Box.createHorizontalGlue());
		btn = new JButton("Cancel");
		btn.setActionCommand("CANCEL");
		btn.addActionListener(this);
		panel.add(btn);
		panel.add(Box.createHorizontalGlue());
		customPanel.add(panel);

		getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
		getContentPane().add(mainPanel);
		getContentPane().add(customPanel);

		pack();
	}

	/**
	 * On release of an arrow key, a page key or Enter, opens the selected outer-table cell for
	 * editing and selects its text, so the next keystroke replaces the value; getEditorComponent
	 * is null when editing did not start, hence the check.
	 */
	class FieldSelect extends KeyAdapter
	{
		public void keyReleased(KeyEvent keyEvent)
		{
			if (keyEvent.getKeyCode() == KeyEvent.VK_UP ||
				keyEvent.getKeyCode() == KeyEvent.VK_DOWN ||
				keyEvent.getKeyCode() == KeyEvent.VK_LEFT ||
				keyEvent.getKeyCode() == KeyEvent.VK_RIGHT ||
				keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP ||
				keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN ||
				keyEvent.getKeyCode() == KeyEvent.VK_ENTER )
			{
				outerTable.editCellAt(outerTable.getSelectedRow(),outerTable.getSelectedColumn());
				JTextField jt = (JTextField)outerTable.getEditorComponent();
				if (jt != null)
				{
					jt.selectAll();
				}
			}
		}
	}

	/**
	 * Marks boxes destroyed for outer and then inner shield damage, and reports per-shield values.
	 * For outer shield j, boxes whose designation list holds the number j plus the model's
	 * starting shield take up to their box count, one box at a time, until that shield's damage is
	 * placed. Example: damage 5, a first matching box with 3 boxes takes 3, a later matching box
	 * with 4 takes the remaining 2 and the search stops.
	 */
	protected void allocateShieldDamage()
	{
		ShieldReinforcementModel.Shield[] shields = outerModel.getShieldAllocation();
		Hashtable ssdHash = getSSDHash();

		Enumeration keys;
		boolean found;
		int num;
		SSD ssd;

		keys = ssdHash.keys();
		while (keys.hasMoreElements())
		{
			ssd = (SSD)keys.nextElement();
			// Fresh buffers collect only this allocation's changes so they can be stored as undo
			// damage afterwards.
			ssd.setChangeBuffer(new StringBuffer());
		}

		// With no outer allocation nothing is marked, but the empty buffers are still stored as
		// undo data and each SSD's buffer reset to null.
		if (shields == null)
		{
			keys = ssdHash.keys();
			while (keys.hasMoreElements())
			{
				ssd = (SSD)keys.nextElement();
				SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes)ssdHash.get(ssd);
				shipAttr.setUndoDamage(ssd.getChangeBuffer());
				ssd.setChangeBuffer(null);
			}
			return;
		}

		// Candidate boxes are searched across all SSDs; if none are found the code falls through
		// to the final loop, which stores undo data and sends no report.
		SSD.Box[] boxes = MultiSSD.findBoxByHit(getSSDs(),29,true,true);
		if (boxes != null)
		{
			if(boxes.length != 0)
			{

				StringBuffer startingShieldBuffer = new StringBuffer();
				StringBuffer vrfBuffer = new StringBuffer();
				StringBuffer damageBuffer = new StringBuffer();
				StringBuffer reinfBuffer = new StringBuffer();
				StringBuffer shieldBuffer = new StringBuffer();
				int totalDamage = 0;
				startingShieldBuffer.append("Starting Shield: ");
				vrfBuffer.append("VRF: ");
				damageBuffer.append("Damage: ");
				reinfBuffer.append("Shield Reinforcement: ");
				shieldBuffer.append("Remaining Shield: ");

				// Each pass appends this shield's values to five chart lines joined by "/" and
				// then allocates its damage; inactive shields show "Off" for starting and
				// remaining strength. Allocation uses getShieldDamage() while the chart and total
				// use the damage field.
				for (int j = 0;j < shields.length;j++)
				{
					int damage = shields[j].getShieldDamage();
					int damageAllocated = 0;

					// charts
					totalDamage += shields[j].damage;
					if (shields[j].active)
					{
						startingShieldBuffer.append(shields[j].strength);
					}
					else
					{
						startingShieldBuffer.append("Off");
					}
					// The cast requires the outer model's shields to be OuterShield instances.
					vrfBuffer.append(((OuterShieldReinforcementModel.OuterShield)shields[j]).getVRF());
					damageBuffer.append(shields[j].damage);
					reinfBuffer.append(shields[j].reinforcement);
					if (shields[j].active)
					{
						shieldBuffer.append(shields[j].getRemainingShield());
					}
					else
					{
						shieldBuffer.append("Off");
					}
					if (j+1 < shields.length)
					{
						startingShieldBuffer.append("/");
						vrfBuffer.append("/");
						damageBuffer.append("/");
						reinfBuffer.append("/");
						shieldBuffer.append("/");
					}
					// allocate damage
					if (damage > 0)
					{
						for (int i = 0;i < boxes.length;i++)
						{
							found = false;
							for (String str : boxes[i].getDesignations())
							{
								try
								{
									// A designation that does not parse as an integer is treated
									// as shield 0.
									num = Integer.valueOf(str);
								}
								catch(Throwable t)
								{
									num = 0;
								}
								// Designations use the model's shield numbering, so the zero-based
								// index j is offset by the starting shield.
								if (num == j+outerModel.getStartingShield())
								{
									int allocateToShield = damage - damageAllocated;
									if (allocateToShield > boxes[i].getNumOfBoxes())
									{
										allocateToShield = boxes[i].getNumOfBoxes();
									}
									damageAllocated += allocateToShield;
									System.out.println("Before boxes.numOfBoxes = "+boxes[i].getNumOfBoxes());
									while (allocateToShield > 0)
									{
										boxes[i].markDestroyed();
										allocateToShield--;
									}

									// found ends both the designation loop and the box loop once
									// the whole damage is placed; otherwise the search moves on,
									// and damage beyond the matching boxes' counts is left
									// unplaced.
									if (damageAllocated == damage)
									{
										found = true;
										break;
									}
								}
							}

							if (found)
							{
								break;
							}
						}
					}
				}
				// Inner shields are appended after a space to the starting and remaining lines
				// only; they add nothing to the reinforcement, damage, total or VRF lines.
				InnerShieldModel.Shield[] innerShields = innerModel.getShieldAllocation();

				if (innerShields != null)
				{
					startingShieldBuffer.append(" ");
					shieldBuffer.append(" ");
					for (int j = 0;j < innerShields.length;j++)
					{
						int damage = innerShields[j].getShieldDamage();
						int damageAllocated = 0;

						// charts
						startingShieldBuffer.append(innerShields[j].strength);
						shieldBuffer.append(innerShields[j].getRemainingShield());
						if (j+1 < innerShields.length)
						{
							startingShieldBuffer.append("/");
							shieldBuffer.append("/");
						}
						// allocate damage
						if (damage > 0)
						{
							// Inner shields use one designation per box and destroy one system per
							// point of damage.
							for (int i = 0;i < boxes.length;i++)
							{
								int shieldNumber;

								// Inner-shield boxes are matched by their single designation
								// instead of the list, with the same parsing and starting-shield
								// offset.
								String str = (String)boxes[i].getDesignation();
								try
								{
									num = Integer.valueOf(str);
								}
								catch(Throwable t)
								{
									num = 0;
								}
								shieldNumber = num;
								if (shieldNumber == j + innerModel.getStartingShield())
								{
									// The box count is re-read on each step, so the loop stops
									// when the damage is placed or the box reports none left; the
									// break below then ends the search for this shield.
									while (damageAllocated < damage && boxes[i].getNumOfBoxes() > 0)
									{
										damageAllocated++;
										boxes[i].markDestroyed(); // Damage!
									}
									if (damageAllocated == damage)
									{
										break; // done
									}
								}
							}
						}
					}
				}

				// ssdHash maps each SSD to its ship's attributes; each collected buffer becomes
				// that ship's undo damage and the SSD's buffer is cleared.
				keys = ssdHash.keys();
				while (keys.hasMoreElements())
				{
					ssd = (SSD)keys.nextElement();
					SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes)ssdHash.get(ssd);
					shipAttr.setUndoDamage(ssd.getChangeBuffer());
					ssd.setChangeBuffer(null);
				}

				plugin.sendMessage("Allocation of damage for: "+attribs.getLabel(),"Damage Allocation");
				plugin.sendMessage(startingShieldBuffer.toString(),"Damage Allocation");
				plugin.sendMessage(reinfBuffer.toString(),"Damage Allocation");
				plugin.sendMessage(damageBuffer.toString()+" (Total: "+totalDamage+")","Damage Allocation");
				plugin.sendMessage(vrfBuffer.toString(),"Damage Allocation");
				plugin.sendMessage(shieldBuffer.toString(),"Damage Allocation");

				return;
			}
		}
		// Reached when no candidate boxes were found: undo buffers are stored and nothing is
		// reported.
		keys = ssdHash.keys();
		while (keys.hasMoreElements())
		{
			ssd = (SSD)keys.nextElement();
			SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes)ssdHash.get(ssd);
			shipAttr.setUndoDamage(ssd.getChangeBuffer());
			ssd.setChangeBuffer(null);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("OK"))
		{
			choosePriority();
			// A cell still being edited has not reached the model yet, so its text is written to
			// the model here before allocation reads it.
			JTextField jt = (JTextField)outerTable.getEditorComponent();
			if (jt != null)
			{
				outerTable.getModel().setValueAt(jt.getText(),outerTable.getSelectedRow(),outerTable.getSelectedColumn());
			}
			totalInternals.requestFocus();
			cancelled = false;
			// Allocation runs later on the event thread, after events already queued such as the
			// focus change requested above.
			SwingUtilities.invokeLater(new DisposeWindow());
		}
		else
		{
			dispose();
		}
	}

	/**
	 * Runnable posted from actionPerformed that performs the allocation and then closes the
	 * dialog.
	 */
	class DisposeWindow implements Runnable
	{
		public void run()
		{
			allocateShieldDamage();
			dispose();
		}
	}

	/**
	 * Only UPDATE events are acted on: inner row 0 takes the forward damage and row 1 the rear
	 * damage, then the field shows the inner model's total internals.
	 */
	public void tableChanged(TableModelEvent e)
	{
		if (e.getType() == TableModelEvent.UPDATE)
		{
			innerModel.setDamage(0,outerModel.getForwardDamage());
			innerModel.setDamage(1,outerModel.getRearDamage());
			totalInternals.setText(""+innerModel.getTotalInternals());
		}
	}

	/**
	 * Outer shield table that opens the cell for editing with its text selected whenever the
	 * selection changes or a navigation key is released.
	 */
	class ShieldTable extends JTable
	{
		public ShieldTable(TableModel model)
		{
			super(model);
			setCellEditor();
		}

		// Selects the cell text when navigation keys are used.
		public void setCellEditor()
		{
			// The simple name resolves to ShieldTable's own nested FieldSelect, which, unlike the
			// dialog's version, does not react to Enter.
			addKeyListener(new FieldSelect());
		}

		/**
		 * Called on each selection change, so moving to a cell by mouse or keyboard opens it with
		 * its text selected.
		 */
		public void valueChanged(ListSelectionEvent e)
		{
			super.valueChanged(e);
			editCellAt(getSelectedRow(),getSelectedColumn());
			JTextField jt = (JTextField)getEditorComponent();
			if (jt != null)
			{
				jt.selectAll();
			}
		}

		class FieldSelect extends KeyAdapter
		{
			public void keyReleased(KeyEvent keyEvent)
			{
				if (keyEvent.getKeyCode() == KeyEvent.VK_UP ||
						keyEvent.getKeyCode() == KeyEvent.VK_DOWN ||
						keyEvent.getKeyCode() == KeyEvent.VK_RIGHT ||
						keyEvent.getKeyCode() == KeyEvent.VK_LEFT ||
						keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP ||
						keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN )
				{
					editCellAt(getSelectedRow(),getSelectedColumn());
					JTextField jt = (JTextField)getEditorComponent();
					if (jt != null)
					{
						jt.selectAll();
					}
				}
			}
		}
	}
}
