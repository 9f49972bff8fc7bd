/*
 * Shows a unit table for one impulse, loaded from a form resource, with a button that opens the
 * multi-ship speed plot dialog. The panel hands the units and the impulse to
 * ChangeSpeedTableModel, and later reads of either go back through that model. Button events pass
 * to DlgUtils.invokeHandler, and onspeedPlot holds the speed plot button's work: it gathers each
 * unit's attribute object, opens the dialog on the selected unit's tab, and refreshes the table
 * unless the dialog reports it was cancelled.
 */
package gub.plugins.game.sfb.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.Util;
import gub.board.GameBoard;
import gub.gp.GamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.foam.FoamLoader;

public class ChangeSpeedPanel extends JPanel implements ActionListener
{
  private JButton speedPlot;
  private JTable changeSpeed;
  private JLabel lblSpeedChanges;

  public ChangeSpeedPanel(List units, int impulse)
  {
    JPanel panel = (JPanel) FoamLoader.loadResource("forms/sfb/ChangeSpeed.gui_xml");
    this.setLayout(new BorderLayout());
    add(panel, BorderLayout.CENTER);

    // These lookups depend on the component names used in ChangeSpeed.gui_xml.
    speedPlot = (JButton) DialogResource.getComponentByName(panel, "speedPlot");
    changeSpeed = (JTable) DialogResource.getComponentByName(panel, "changeSpeed");
    lblSpeedChanges = (JLabel) DialogResource.getComponentByName(panel, "lblSpeedChanges");

    changeSpeed.setModel(new ChangeSpeedTableModel(units, impulse));
    lblSpeedChanges.setText("Speed Changes: (Impulse " + impulse + ")");

    speedPlot.addActionListener(this);
  }

  protected ChangeSpeedTableModel getTableModel()
  {
    return (ChangeSpeedTableModel) changeSpeed.getModel();
  }

  public List getUnits()
  {
    return getTableModel().getUnits();
  }

  public void actionPerformed(ActionEvent e)
  {
    DlgUtils.invokeHandler(this, e);
  }

  public void onspeedPlot()
  {
    Vector units = getTableModel().getUnitAttributes();
    String initialTab = null;
    
    // With no units there is no first element to take the game board from, so the dialog is not
    // opened.
    if (units.size() == 0)
    {
      return;
    }
    // getSelectedRow gives -1 when no row is selected, which leaves initialTab null.
    if (changeSpeed.getSelectedRow() >= 0)
    {
      initialTab = getTableModel().getUnitAt(changeSpeed.getSelectedRow()).getLabel();
    }
    
    GameBoard board = ((GamePieceAttributes)units.get(0)).getGameBoard();
    
    // The table's impulse counts from 1; the dialog takes the 0-based one.
    ChangeMultiSpeedPlotTableDlg dlg = new ChangeMultiSpeedPlotTableDlg(Util.getFirstFrame(this), "Change Speed Plot", true,
        board, units, null, getTableModel().getImpulse() - 1, initialTab);
    if (dlg.wasCancelled())
    {
      return;
    }

    // Refiring the whole table makes the New Speed column recompute from the edited speed plots.
    getTableModel().fireTableDataChanged();
  }
}
