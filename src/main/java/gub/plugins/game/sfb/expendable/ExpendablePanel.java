/*
 * Builds the expendables editor for one game piece as tabs: General and Storage always, plus a
 * Seeking Weapons tab only when the ship attributes report seeking weapons.
 */
package gub.plugins.game.sfb.expendable;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ExpendablePanel extends JPanel
{
   JTabbedPane tab;
   GamePieceAttributes gp;
   SFBPlugin plugin;

   public ExpendablePanel(GamePieceAttributes gp, SFBPlugin plugin)
   {
      this.gp = gp;
      this.plugin = plugin;
      // The fields must be set before `init` runs, because `init` passes them to the tab panels.
      init();
   }

   protected void init()
   {
      setLayout(new BorderLayout());

      // construct tabbed pane for unit
      tab = new JTabbedPane();
      add(tab, BorderLayout.CENTER);
      tab.addTab("General", new GeneralExpendPanel(gp, plugin));
      // The piece must be an `SFBShipGamePieceAttributes`, or this cast throws.
      if (((SFBShipGamePieceAttributes)gp).hasSeekingWeapons())
         tab.addTab("Seeking Weapons", new SeekingWeaponExpendPanel(gp));

      tab.addTab("Storage", new StoragePanel(gp));
   }
}
