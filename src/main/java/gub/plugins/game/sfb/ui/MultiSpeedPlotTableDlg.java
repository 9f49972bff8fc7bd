/*
 * Sets the speed plots of several moving units at once, with no change to any unit until OK. The
 * constructor wraps each attribute object in a MultiSpeedPlotTableModel.Ship row, selects a
 * starting row and shows the dialog. Selecting rows calls valueChanged, which loads the plot
 * panel. Edits in the panel call stateChanged, which writes the panel's plot and impulse flag into
 * every selected row. On OK, actionPerformed copies each row's plot and flag into its attributes,
 * disposes the dialog and then calls the listener. processingValueChange ties the two listeners
 * together so that loading the panel is not taken for an edit.
 */
package gub.plugins.game.sfb.ui;

import gub.board.GameBoard;
import gub.plugins.game.sfb.MultiSpeedPlotDlg;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SpeedPlotPanel;
import gub.plugins.game.sfb.TurnModeChart;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Sets the speed plots of several units: a table of the units over one plot panel. The plot
 * panel shows the selected unit; what is set in it goes to every selected unit. OK stores the
 * plots in the units, then tells the listener. The dialog shows itself from its constructor.
 */
public class MultiSpeedPlotTableDlg extends JDialog implements ActionListener, ListSelectionListener, ChangeListener
{
	/**
	 * Adds no methods. actionPerformed calls okPressed or cancelPressed on it only after the
	 * dialog has been disposed.
	 */
	public interface NotifyChange extends MultiSpeedPlotDlg.NotifyChange
	{
	}

	/**
	 * When true, edits in the panel are not written to the rows, and OK behaves like Cancel.
	 */
	protected boolean readonly;
	protected JTable shipTable;
	protected SpeedPlotPanel plotPanel;
	protected JTable turnModeTable;
	protected JLabel turnModeLabel = new JLabel("Turn Mode:");
	/**
	 * Set only while valueChanged is loading the panel, so that stateChanged ignores any change
	 * events those setters fire.
	 */
	protected boolean processingValueChange;
	GameBoard board;
	NotifyChange changeListener;
	/**
	 * Starts true, so Cancel, a readonly OK or any other close leaves it true. Only an editable OK
	 * clears it.
	 */
	boolean cancelled = true;

	public MultiSpeedPlotTableDlg(Frame frame, String title, boolean modal, GameBoard board, Vector attribs, NotifyChange changeListener, String initialTab)
	{
		// The short form opens an editable dialog with impulse 0, which the javadoc below reads as
		// all impulses.
		this(frame, title, modal, false, board, attribs, changeListener, 0, initialTab);
	}

	/**
	 * @param impulse the impulse the plots may change after (0: all of them)
	 */
	public MultiSpeedPlotTableDlg(Frame frame, String title, boolean modal, boolean readonly, GameBoard board, Vector attribs, NotifyChange changeListener, int impulse, String initialTab)
	{
		super(frame, title, modal);
		this.readonly = readonly;
		this.board = board;
		this.changeListener = changeListener;

		// selected stays 0 when no label matches initialTab. If several labels match, the last one
		// wins.
		List ships = new ArrayList();
		int selected = 0;
		for (int i = 0; i < attribs.size(); i++) {
			SFBMovingGamePieceAttributes attr = (SFBMovingGamePieceAttributes)attribs.elementAt(i);
			ships.add(new MultiSpeedPlotTableModel.Ship(attr));
			if (initialTab != null && initialTab.equals(attr.getLabel()))
				selected = i;
		}
		shipTable = new JTable(createTableModel(ships));
		shipTable.setPreferredScrollableViewportSize(new java.awt.Dimension(720, 100));
		// These are overridable factories called from the constructor, so an override runs before
		// the subclass's own field initializers have run.
		plotPanel = createSpeedPlotPanel(impulse);
		plotPanel.addChangeListener(this);
		// Starts with no turn mode. valueChanged fills it in for the selection.
		turnModeTable = new JTable(new TurnModeTableModel(null));
		turnModeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// The viewport is sized to exactly one row height.
		turnModeTable.setPreferredScrollableViewportSize(new java.awt.Dimension(720, turnModeTable.getRowHeight()));

		JPanel upper = new JPanel(new BorderLayout());
		upper.add(new JScrollPane(shipTable), BorderLayout.CENTER);
		JPanel turnMode = new JPanel(new BorderLayout());
		turnMode.add(turnModeLabel, BorderLayout.NORTH);
		turnMode.add(new JScrollPane(turnModeTable), BorderLayout.CENTER);
		upper.add(turnMode, BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, upper, plotPanel), BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);

		// The listener is added before the initial row is selected, so the selection below fires
		// valueChanged and the panel opens already showing that unit.
		shipTable.getSelectionModel().addListSelectionListener(this);
		// An empty list has no row to select, so the panel is left as created.
		if (ships.size() > 0)
			shipTable.setRowSelectionInterval(selected, selected);
		pack();
		// Bounds are saved under this key by actionPerformed on every button. Without saved
		// bounds, or without a board, the dialog is centred.
		Rectangle rect = board == null ? null : board.getWindowPosition("SFB:MultiSpeedPlotTableDlg");
		if (rect == null)
			UIUtils.centerDialog(this);
		else
			setBounds(rect);
		// For a modal dialog this blocks until dispose, so the constructor returns only after OK
		// or Cancel, and wasCancelled can be read right after it.
		setVisible(true);
	}

	protected SpeedPlotPanel createSpeedPlotPanel(int impulse)
	{
		// When readonly, the impulse argument is ignored and 33 is passed instead.
		return new SpeedPlotPanel("", readonly ? 33 : impulse, 1.0, false);
	}

	protected TableModel createTableModel(List ships)
	{
		return new MultiSpeedPlotTableModel(ships);
	}

	/** False once OK has been pressed. */
	public boolean wasCancelled()
	{
		return cancelled;
	}

	/** Shows the selected unit in the plot panel; for several only what they share. */
	public void valueChanged(ListSelectionEvent e)
	{
		MultiSpeedPlotTableModel model = (MultiSpeedPlotTableModel)shipTable.getModel();
		int[] selects = shipTable.getSelectedRows();
		// An empty selection leaves the panel showing whatever it last loaded.
		if (selects == null || selects.length == 0)
			return;
		// The first selected unit's turn mode is the candidate. For example, rows with B and B
		// keep B, while B and C (or a null) reduce it to "".
		String turnMode = ((MultiSpeedPlotTableModel.Ship)model.getShips().get(selects[0])).getAttributes().getTurnMode();
		try {
			processingValueChange = true;
			if (selects.length == 1) {
				plotPanel.setSpeedPlot(model.getSpeedPlot(selects[0]));
				plotPanel.setUseImpulseForMovement(model.isUsingImpulse(selects[0]));
				plotPanel.setMovementCost(model.getMovementCost(selects[0]));
			} else {
				// With several rows selected, only the movement cost is reset (-1.0). The plot and
				// impulse flag stay as the panel last had them.
				plotPanel.setMovementCost(-1.0);
				for (int i = 1; i < selects.length; i++) {
					String str = ((MultiSpeedPlotTableModel.Ship)model.getShips().get(selects[i])).getAttributes().getTurnMode();
					if (str == null || !str.equals(turnMode))
						turnMode = "";
				}
			}
		} finally {
			// In finally, so that an exception from a setter cannot leave stateChanged ignoring
			// all later edits.
			processingValueChange = false;
		}
		if (turnMode == null)
			turnMode = "";
		turnModeLabel.setText("Turn Mode: " + turnMode);
		// A missing chart or an empty turn mode gives the table a null mode.
		TurnModeChart chart = SFBPlugin.getTurnModeChart();
		((TurnModeTableModel)turnModeTable.getModel()).setTurnMode(chart == null || turnMode.length() == 0 ? null : chart.getMode(turnMode));
	}

	/** What is set in the plot panel goes to every selected unit. */
	public void stateChanged(ChangeEvent e)
	{
		if (processingValueChange || readonly)
			return;
		MultiSpeedPlotTableModel model = (MultiSpeedPlotTableModel)shipTable.getModel();
		int[] selects = shipTable.getSelectedRows();
		for (int i = 0; i < selects.length; i++) {
			// All selected rows receive the identical plot string. Each set fires a row update, so
			// the table redraws.
			model.setSpeedPlot(selects[i], plotPanel.getSpeedPlot());
			model.setUsingImpulse(selects[i], plotPanel.useImpulseForMovement());
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		// Bounds are saved for both buttons, before the dialog is disposed.
		if (board != null)
			board.setWindowPosition("SFB:MultiSpeedPlotTableDlg", getBounds());
		// A readonly dialog takes the else branch even on OK, so it calls cancelPressed and stays
		// cancelled.
		if ("OK".equals(e.getActionCommand()) && !readonly) {
			// Commits any cell edit still in progress before the rows are read.
			if (shipTable.isEditing())
				shipTable.getCellEditor().stopCellEditing();
			MultiSpeedPlotTableModel model = (MultiSpeedPlotTableModel)shipTable.getModel();
			// Every row is written back, whether or not it was changed.
			for (int i = 0; i < model.getRowCount(); i++) {
				MultiSpeedPlotTableModel.Ship ship = (MultiSpeedPlotTableModel.Ship)model.getShips().get(i);
				ship.getAttributes().setSpeedPlot(ship.getSpeedPlot());
				ship.getAttributes().setUseImpulse(ship.isUsingImpulse());
			}
			// Cleared before dispose and before the listener runs, so okPressed sees
			// wasCancelled() as false.
			cancelled = false;
			dispose();
			if (changeListener != null)
				changeListener.okPressed();
		} else {
			dispose();
			if (changeListener != null)
				changeListener.cancelPressed();
		}
	}
}
