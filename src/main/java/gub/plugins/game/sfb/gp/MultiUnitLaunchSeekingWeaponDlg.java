/*
 * Modal dialog that wraps MultiShipLaunchSeekingWeaponPanel with vertical OK and Cancel buttons.
 * The constructor shows the dialog and blocks until it closes, so callers read wasCancelled and
 * getTargetSelection after construction returns.
 */
package gub.plugins.game.sfb.gp;

import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class MultiUnitLaunchSeekingWeaponDlg extends JDialog
   implements ActionListener
{
  MultiShipLaunchSeekingWeaponPanel launchPanel;
  /**
   * Starts true, so closing the dialog any way other than a validated OK counts as cancelled.
   */
  boolean wasCancelled = true;

  public MultiUnitLaunchSeekingWeaponDlg(Frame frame, String title,
     SFBPlugin plugin, int boxType)
  {
    super(frame, title, true);

    init(plugin, boxType);
  }

  protected void init(SFBPlugin plugin, int boxType)
  {
    launchPanel = new MultiShipLaunchSeekingWeaponPanel(plugin, boxType);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(launchPanel, BorderLayout.CENTER);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(UIUtil.getVerticalOkCancelButtons(this, this), BorderLayout.NORTH);
    getContentPane().add(panel, BorderLayout.EAST);

    pack();

    UIUtils.centerDialog(this);
    // Because the dialog is modal, this call blocks until dispose.
    setVisible(true);
  }

  public boolean wasCancelled()
  {
    return wasCancelled;
  }

  public Map getTargetSelection()
  {
    return launchPanel.getTargetSelection();
  }

  public String getCounterType(int boxType)
  {
    return MultiShipLaunchSeekingWeaponPanel.getCounterType(boxType);
  }

  public void launchExpendables(Map map)
  {
    launchPanel.launchExpendables(map);
  }

  public void actionPerformed(ActionEvent e)
  {
    if(e.getActionCommand().equals("OK"))
    {
      // OK leaves the dialog open while the panel's targeting checks fail.
      if(!launchPanel.validateTargeting())
      {
        return;
      }

      wasCancelled = false;
      dispose();
    }
    else if(e.getActionCommand().equals("CANCEL"))
    {
      dispose();
    }
  }
}
