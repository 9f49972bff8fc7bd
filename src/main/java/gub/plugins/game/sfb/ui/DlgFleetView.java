/*
 * Opens a modal dialog that lays out the SSD display of each ship in a scrollable grid. The
 * constructor builds one component for each ship attribute set that carries an "SSD" attribute,
 * skipping the rest, and starts them at 200 by 300 in a three-column grid. A spinner sets how many
 * ships sit in each row, and a combo box picks one of four image sizes. Each of those two
 * listeners reworks shipPanel and then revalidates the scroll pane. The close button, which is
 * also the default button, disposes the dialog, as does closing the window.
 */
package gub.plugins.game.sfb.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.GUB;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SSDComponent;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.foam.FoamLoader;

public class DlgFleetView extends JDialog implements ActionListener, ChangeListener, ItemListener
{

  private JButton btnClose;
  private JComboBox cmdShipSize;
  private JSpinner spinShipsPerRow;
  private JScrollPane scrollPane;

  private JPanel shipPanel;
  private List shipSizes;

  public DlgFleetView(Frame owner, List ships)
  {
    super(owner, "Fleet View", true);
    
    JPanel panel = (JPanel) FoamLoader.loadResource("forms/sfb/FleetView.gui_xml");
    this.setContentPane(panel);

    btnClose = (JButton) DialogResource.getComponentByName(panel, "btnClose");
    cmdShipSize = (JComboBox) DialogResource.getComponentByName(panel, "cmdShipSize");
    spinShipsPerRow = (JSpinner) DialogResource.getComponentByName(panel,"spinShipsPerRow");
    scrollPane = (JScrollPane) DialogResource.getComponentByName(panel,"scrollPane");

    // Ships per row run from 1 to 10 in steps of 1, starting at 3 to match the initial
    // GridLayout(0,3).
    spinShipsPerRow.setModel(new SpinnerNumberModel(new Integer(3),new Integer(1),new Integer(10),new Integer(1)));
    spinShipsPerRow.getModel().addChangeListener(this);
    String sizes[] = {"Tiny","Small","Medium","Large"};
    cmdShipSize.setModel(new DefaultComboBoxModel<>(sizes));
    // Index 1 is "Small", whose entry in shipSizes is the 200 by 300 size given to each component
    // below; the item listener is attached after this call, so this first selection does not
    // trigger a resize.
    cmdShipSize.setSelectedIndex(1);
    cmdShipSize.addItemListener(this);
    
    // Entries line up by index with the size names in the combo box: Tiny, Small, Medium, Large.
    shipSizes = new ArrayList<>();
    shipSizes.add(new Dimension(60,100));
    shipSizes.add(new Dimension(200,300));
    shipSizes.add(new Dimension(300,500));
    shipSizes.add(new Dimension(500,800));
    
    btnClose.addActionListener(this);
    
    shipPanel = new JPanel();
    // Zero rows lets GridLayout add as many rows as the fixed column count needs.
    shipPanel.setLayout(new GridLayout(0,3));

    for(int i = 0; i < ships.size(); ++i)
    {
      SFBShipGamePieceAttributes attribs = (SFBShipGamePieceAttributes)ships.get(i);
      SSD ssd = (SSD)attribs.getAttribute("SSD");
      if (ssd == null)
      {
        continue;
      }
      attribs.getLabel();
      String baseDir = attribs.getPluginDir();
      // Only components that are SSDComponent instances get the scaling and size calls below; any
      // other component is added at its own size.
      JComponent ssdComponent = ssd.createUI(attribs.getPluginId(),baseDir, GUB.loadFilesAsResource());
      ssdComponent.setLocation(0,0);
      if (ssdComponent instanceof SSDComponent)
      {
        // so we can dump to different image sizes
        ((SSDComponent)ssdComponent).setScale(true);
        ((SSDComponent)ssdComponent).setImageSize(200, 300);
      }
      shipPanel.add(ssdComponent);
    }
    scrollPane.setViewportView(shipPanel);
    pack();
    setLocationRelativeTo(owner);
    getRootPane().setDefaultButton(btnClose);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
  }

  public void actionPerformed(ActionEvent e)
  {
    DlgUtils.invokeHandler(this, e);
  }

  public void onbtnClose()
  {
    dispose();
  }
  
  public void stateChanged(ChangeEvent e) 
  {
    Integer value = (Integer)spinShipsPerRow.getValue();
    shipPanel.invalidate();
    // A new GridLayout replaces the old one; with 7 ships and a value of 3 it gives rows of 3, 3
    // and 1.
    shipPanel.setLayout(new GridLayout(0,value.intValue()));
    scrollPane.validate();
  }
  public void itemStateChanged(ItemEvent e)
  {
    // JComboBox sends item events for both deselection and selection, so this can run twice per
    // change; both runs read the current selected index and set the same size.
    int index = cmdShipSize.getSelectedIndex();
    shipPanel.invalidate();
    Dimension dim = (Dimension)shipSizes.get(index);
    int count = shipPanel.getComponentCount();
    for(int i = 0; i < count; ++i)
    {
      // The cast holds because every child was added as a JComponent; children that are not
      // SSDComponent keep their size.
      JComponent comp = (JComponent)shipPanel.getComponent(i);
      if ( comp instanceof SSDComponent)
      {
        // so we can dump to different image sizes
        ((SSDComponent)comp).setImageSize(dim.width, dim.height);
      }
    }
    scrollPane.repaint();
    scrollPane.validate();
  }
}
