/*
 * A modal dialog, built from a form resource with its widgets looked up by name, where the user
 * picks a target, the pieces to fire from, the weapon kinds to exclude, and the exclusion options.
 * actionPerformed passes every event to DlgUtils.invokeHandler, and the on-prefixed methods carry
 * the names of the registered components. Once the dialog closes, callers check wasCancelled and
 * read the choices through the getters.
 */
package gub.plugins.game.sfb.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;

import pd.foam.FoamLoader;
import pd.pfranz.ui.HashListModel;

public class AlphaTargetSelectionDlg extends JDialog implements ActionListener {
  private JButton okBtn;
  private JButton cancelBtn;
  private JButton selectedP3s;
  private JButton selectedADDs;
  private JButton selectedPlasma;
  private JCheckBox excludeFired;
  private JCheckBox excludeSelected;
  private JCheckBox excludeThisTurn;
  private JComboBox target;
  private JComboBox numOfImpulses;
  private JList fireFrom;
  private JList excludeWeaponList;
  /**
   * Starts true, so closing by window, Cancel or a default key reports a cancel; only onokBtn
   * clears it.
   */
  boolean wasCancelled=true;

  public AlphaTargetSelectionDlg(Frame owner, SFBPlugin plugin, GamePieceSelectInfo []pieces, int []weaponList) {
    super(owner, "Select a Target", true);
    // Each name looked up below must exist in this form with the type it is cast to, or
    // construction fails.
    JPanel panel=(JPanel)FoamLoader.loadResource("forms/sfb/AlphaTargetSelection.gui_xml");
    setContentPane(panel);

    okBtn=(JButton)DialogResource.getComponentByName(panel, "okBtn");
    cancelBtn=(JButton)DialogResource.getComponentByName(panel, "cancelBtn");
    selectedP3s=(JButton)DialogResource.getComponentByName(panel, "SelectedP3s");
    selectedADDs=(JButton)DialogResource.getComponentByName(panel, "SelectedADDs");
    selectedPlasma=(JButton)DialogResource.getComponentByName(panel, "SelectedPlasma");
    excludeFired=(JCheckBox)DialogResource.getComponentByName(panel, "excludeFired");
    excludeSelected=(JCheckBox)DialogResource.getComponentByName(panel, "excludeSelected");
    excludeThisTurn=(JCheckBox)DialogResource.getComponentByName(panel, "excludeThisTurn");
    target=(JComboBox)DialogResource.getComponentByName(panel, "target");
    fireFrom=(JList)DialogResource.getComponentByName(panel, "fireFrom");
    excludeWeaponList=(JList)DialogResource.getComponentByName(panel, "excludeWeaponList");
    numOfImpulses=(JComboBox)DialogResource.getComponentByName(panel, "numOfImpulses");

    target.setModel(new DefaultComboBoxModel(GamePieceListInfo.createGamePieceListInfo(plugin.getTargets(false))));
    // The list rows show names from the kind table for each weapon kind in weaponList, and the row
    // values are Integer kinds.
    excludeWeaponList.setModel(new HashListModel(weaponList, SSD.getKindHash(), true));
    DefaultListModel	model;
    model = new DefaultListModel();
    for ( int i = 0; i < pieces.length; i++ )
      model.addElement( pieces[ i ] );
    fireFrom.setModel(model);

    // Offers the impulse counts "1" to "32"; index 7 selects "8" as the default.
    Vector vec=new Vector();
    for ( int i = 0; i < 32; i++ )
      vec.add( "" + ( i + 1 ) );
    numOfImpulses.setModel(new DefaultComboBoxModel(vec));
    numOfImpulses.setSelectedIndex(7);

    okBtn.addActionListener(this);
    cancelBtn.addActionListener(this);
    selectedP3s.addActionListener(this);
    selectedADDs.addActionListener(this);
    selectedPlasma.addActionListener(this);
    excludeFired.addActionListener(this);
    excludeSelected.addActionListener(this);
    excludeThisTurn.addActionListener(this);

    pack();
    setLocationRelativeTo(owner);
    getRootPane().setDefaultButton(okBtn);
    DlgKeyHandler.addDefaultKeysHandler(this, okBtn, cancelBtn);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
  }
  public void actionPerformed(ActionEvent e) {
    DlgUtils.invokeHandler(this, e);
  }

  public void onokBtn() {
    wasCancelled=false;
    dispose();
  }

  public void oncancelBtn() {
    dispose();
  }

  /**
   * Adds to the current selection the first row whose kind value equals 35, then stops, so later
   * rows with that value are not selected.
   */
  public void onSelectedP3s() {
    HashListModel	model;
    int			i;
    Integer		value;

    model = (HashListModel)excludeWeaponList.getModel();

    for ( i = 0; i < model.getSize(); i++ ) {
     value = (Integer)model.getValue( i );

      if ( value.intValue() == 35 ) {
       excludeWeaponList.addSelectionInterval( i, i );

        return;
      }
    }
  }

  /**
   * Adds every row whose kind SSD classes as an ADD box; rows already selected stay selected.
   */
  public void onSelectedADDs() {
    HashListModel	model;
    int			i;
    Integer		value;

    model = (HashListModel)excludeWeaponList.getModel();

    for ( i = 0; i < model.getSize(); i++ ) {
     value = (Integer)model.getValue( i );

      if ( SSD.isADDBox( value ) ) {
       excludeWeaponList.addSelectionInterval( i, i );
      }
    }
  }

  /**
   * Like onSelectedADDs, but selects every row whose kind is a plasma box.
   */
  public void onSelectedPlasma() {
    HashListModel	model;
    int			i;
    Integer		value;

    model = (HashListModel)excludeWeaponList.getModel();

    for ( i = 0; i < model.getSize(); i++ ) {
     value = (Integer)model.getValue( i );

      if ( SSD.isPlasmaBox( value ) ) {
       excludeWeaponList.addSelectionInterval( i, i );
      }
    }
  }

  public void onexcludeFired(){
  }

  public void onexcludeSelected(){
  }

  public void onexcludeThisTurn() {
  }

  public boolean wasCancelled() { return wasCancelled; }

  /**
   * Converts the selected rows to their kind values; a row with no value becomes -1. Returns an
   * empty array when nothing is selected.
   */
  public int[] getExcludedWeapons() {
    Object		 []values;
    int[] ret;

    values = ( (HashListModel)excludeWeaponList.getModel() ).getValues( excludeWeaponList.getSelectedIndices() );
    ret = new int[ values.length ];

    for ( int j=0;j<ret.length;j++ )
      if ( values[ j ] != null )
        ret[ j ] = ( (Integer)values[ j ] ).intValue();
      else
        ret[ j ] = -1;

    return ret;
  }

  /**
   * Returns the chosen impulse count when the box is checked, else -1; for example, index 7 gives
   * 8.
   */
  public int excludedFireInLastImpulse() {
    return ( excludeFired.isSelected() ? numOfImpulses.getSelectedIndex() + 1 : -1 );
  }

  public boolean excludedFiredThisTurn() {
    return excludeThisTurn.isSelected();
  }

  public boolean excludedAlreadySelection() {
    return excludeSelected.isSelected();
  }

  /**
   * Gives the ids of the selected firing pieces in selection order, or an empty array when none is
   * selected.
   */
  public String[] getFireFromIds() {
    Object []piecesFire;
    int i;

    piecesFire = fireFrom.getSelectedValues();

    String []ids = new String[ piecesFire.length ];

    for ( i = 0; i < ids.length; i++ ) {
      ids[ i ] = ((GamePieceSelectInfo)piecesFire[ i ]).getId();
    }

    return ids;
  }

  /**
   * Reads the piece from the selected list entry, so a target must be selected when this is
   * called.
   */
  public GamePiece getTarget() {
    return ((GamePieceListInfo)target.getSelectedItem()).getGamePiece();
  }
}
