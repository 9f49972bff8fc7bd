/*
 * A multi-ship speed plot dialog that uses a change-specific plot panel and table model. When the
 * selection changes, one selected ship fills the panel with its original and current plots,
 * movement cost and turn mode. Several selected ships clear the plot and show a turn mode only if
 * all of them share it.
 */
package gub.plugins.game.sfb.ui;

import gub.board.GameBoard;
import gub.plugins.game.sfb.ChangeSpeedPlotPanel;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SpeedPlotPanel;
import gub.plugins.game.sfb.TurnModeChart;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;

import java.awt.Frame;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

public class ChangeMultiSpeedPlotTableDlg extends MultiSpeedPlotTableDlg {
  public ChangeMultiSpeedPlotTableDlg( Frame frame, String title, boolean modal, GameBoard board, Vector attribs, NotifyChange changeListener, int impulse, String initialTab ) {
    this( frame, title, modal, false, board, attribs, changeListener, impulse, initialTab );
  }

  public ChangeMultiSpeedPlotTableDlg( Frame frame, String title, boolean modal, boolean readonly, GameBoard board, Vector attribs, NotifyChange changeListener, int impulse, String initialTab ) {
    super( frame, title, modal, readonly, board, attribs, changeListener, impulse, initialTab );
  }

  protected SpeedPlotPanel createSpeedPlotPanel( int impulse ) {
    // In read-only mode, 33 is passed in place of the current impulse.
    return new ChangeSpeedPlotPanel( "", readonly ? 33 : impulse, 1.0, false );
  }

  /**
   * Called to create the table model to use
   */
  protected TableModel createTableModel( List ships ) {
    return new ChangeMultiSpeedPlotTableModel( ships );
  }

  /**
   * Does nothing for an empty selection, so the panel keeps what it last showed.
   */
  public void valueChanged( ListSelectionEvent e ) {
    MultiSpeedPlotTableModel	model = (MultiSpeedPlotTableModel)shipTable.getModel();
    ChangeSpeedPlotPanel changePanel = (ChangeSpeedPlotPanel)plotPanel;
    TurnModeTableModel tmModel = (TurnModeTableModel)turnModeTable.getModel();
    int[]		selects = shipTable.getSelectedRows();
    String turnMode = null;

    if ( selects == null || selects.length == 0 ) {
      return;
    }

    // For several ships, the cost is set to -1.0 and the initial plot is cleared. The turn mode is
    // kept only if every ship matches the first; for example, modes A, A, B give "", which shows a
    // blank label and clears the turn-mode table.
    if ( selects.length > 1 ) {
      changePanel.setMovementCost( -1.0 );
      changePanel.setInitialSpeedPlot( "" );
      turnMode = ((SFBMovingGamePiece)((MultiSpeedPlotTableModel.Ship)model.getShips().get( selects[0] )).getPiece()).getTurnMode();
      for ( int i = 1; i < selects.length; i++ ) {
        String str = ((SFBMovingGamePiece)((MultiSpeedPlotTableModel.Ship)model.getShips().get( selects[i] )).getPiece()).getTurnMode();
        if ( !str.equals( turnMode ) ) {
          turnMode = "";
        }
      }

      turnModeLabel.setText( "Turn Mode: "+turnMode );

      if ( turnMode.length() > 0 ) {
        TurnModeChart.TurnMode	tm = SFBPlugin.getTurnModeChart().getMode( turnMode );

        tmModel.setTurnMode( tm );
      } else {
        tmModel.setTurnMode( null );
      }

      return;
    }

    // only one selected, display its original plot
    try {
      // The flag is raised while the panel is filled from the ship's row and is reset in finally,
      // even if a setter throws.
      processingValueChange = true;
      changePanel.setInitialSpeedPlot( model.getOriginalSpeedPlot( selects[ 0 ] ) );
      changePanel.setInitialUseImpulse( model.isOriginalUsingImpulse( selects[ 0 ] ) );
      changePanel.setSpeedPlot( model.getSpeedPlot( selects[ 0 ] ) );
      changePanel.setUseImpulseForMovement( model.isUsingImpulse( selects[ 0 ] ) );
      changePanel.setMovementCost( model.getMovementCost( selects[ 0 ] ) );

      turnMode = ((SFBMovingGamePiece)((MultiSpeedPlotTableModel.Ship)model.getShips().get( selects[0] )).getPiece()).getTurnMode();
      turnModeLabel.setText( "Turn Mode: "+turnMode );

      TurnModeChart.TurnMode	tm = SFBPlugin.getTurnModeChart().getMode( turnMode );

      tmModel.setTurnMode( tm );
    } finally {
      processingValueChange = false;
    }
  }
}
