/*
 * Builds the Swing panel for one weapon battery on a ship card, read from a BatteryWeaponTracking.
 * The panel stacks, top to bottom, a header row with the battery name and stat column titles, one
 * row per weapon mode, a strip of trait labels and a strip of firing-arc labels. The mode rows and
 * the trait labels share a star-suffix scheme that ties each trait to its mode. After
 * construction, setBattery recolours the arc labels built by init and changes nothing else.
 */
package gub.plugins.game.starmada_nova.shipcard;

import gub.plugins.game.starmada_nova.BatteryWeaponTracking;
import gub.plugins.game.starmada_nova.ShipCardDefinition;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class BatteryPanel extends JPanel {

    /**
     * The battery this panel was built from; init reads it once.
     */
    BatteryWeaponTracking btty;
    /**
     * Holds one label per arc, in arc order, so setBattery can find a label's weapon status by its
     * index.
     */
    JPanel arcPanel;

    public BatteryPanel(BatteryWeaponTracking btty) {
        this.btty = btty;
        init();
    }

    protected void init() {
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        add(new ModeTitlePanel(btty.getBattery()));
        // Mode i is marked with i stars, so with three modes the rows read "", "*" and "**" after
        // the weapon type.
        ShipCardDefinition.BatteryWeaponMode modes[] = btty.getModes();
        Dimension dim = null;
        if(modes != null) {
            StringBuilder builder = new StringBuilder();
            for(ShipCardDefinition.BatteryWeaponMode mode : modes) {
                JComponent comp = new ModePanel(mode,builder.toString());
                add(comp);
                // Only the last mode panel's maximum size is kept; it is Integer.MAX_VALUE wide
                // and one text row high, and the trait and arc strips reuse it so they match the
                // mode rows. With no modes, dim stays null for the arc strip.
                dim = comp.getMaximumSize();

                builder.append("*");
            }


            JPanel traitsPanel = new JPanel();
            JPanel panel = new JPanel();
            traitsPanel.setBorder(LineBorder.createBlackLineBorder());

            // The stars restart from empty, so each trait gets the same prefix as its mode row.
            builder = new StringBuilder();
            panel.setLayout(new BoxLayout(panel,BoxLayout.LINE_AXIS));
            for (ShipCardDefinition.BatteryWeaponMode mode : modes) {
                String traits[] = mode.getWeaponTraits();
                for(int i = 0; i < traits.length; i++) {
                    String suffix = "";
                    // Traits inside one mode are separated by ";" and the last has none, e.g.
                    // traits A and B of the second mode give "*A;" and "*B".
                    if(i+1 < traits.length) suffix = ";";
                    panel.add(new JLabel(builder.toString() + traits[i] + suffix));
                }
                builder.append("*");
            }

            traitsPanel.setLayout(new BoxLayout(traitsPanel,BoxLayout.LINE_AXIS));
            traitsPanel.add(panel);

            traitsPanel.setMaximumSize(dim);
            traitsPanel.setPreferredSize(dim);
            add(traitsPanel);
        }
        
        ShipCardDefinition.ArcModifier arcs[] = btty.getArcsOfWeapon();
        JPanel arcWrapperPanel = new JPanel();
        arcPanel = new JPanel();
        arcWrapperPanel.setBorder(LineBorder.createBlackLineBorder());
        arcPanel.setLayout(new BoxLayout(arcPanel,BoxLayout.LINE_AXIS));
        int status[] = btty.getWeaponStatus();
        // Each arc i is paired with status[i], so status must have at least as many entries as
        // there are arcs.
        for(int i=0;i<arcs.length;i++) {
            JLabel label = new JLabel("["+arcs[i]+"]");
            // A label is only opaque when its weapon is destroyed, so the red background shows
            // only for destroyed weapons.
            label.setOpaque(status[i] == BatteryWeaponTracking.DESTROYED);
            if(status[i] == BatteryWeaponTracking.DESTROYED)
                label.setBackground(Color.red);
            arcPanel.add(label);
        }
        arcWrapperPanel.setLayout(new BoxLayout(arcWrapperPanel,BoxLayout.LINE_AXIS));
        arcWrapperPanel.add(arcPanel);
        arcWrapperPanel.setMaximumSize(dim);
        arcWrapperPanel.setPreferredSize(dim);
        add(arcWrapperPanel);

        this.setBorder(new EmptyBorder(10,10,10,10));
    }

    /**
     * Labels are restyled in place and never added or removed, so the new battery should have the
     * same arcs as the one given to init. The label text and the btty field stay as they were
     * built.
     */
    public void setBattery(BatteryWeaponTracking btty) {
        int status[] = btty.getWeaponStatus();
        int count = arcPanel.getComponentCount();
        for(int i=0;i<count;i++) {
            Component comp = arcPanel.getComponent(i);
            ((JComponent)comp).setOpaque(i < status.length && status[i] == BatteryWeaponTracking.DESTROYED);
            if(i >= status.length)
                comp.setBackground(Color.black);
            else {
                if(status[i] == BatteryWeaponTracking.DESTROYED)
                    comp.setBackground(Color.red);
                else comp.setBackground(Color.black);
            }
        }
    }

    /**
     * One row per weapon mode: the weapon type and its star suffix on the left, and a 250-pixel
     * stats area on the right that lines up under the header's columns.
     */
    public static class ModePanel extends JPanel {
        ShipCardDefinition.BatteryWeaponMode mode;

        public ModePanel(ShipCardDefinition.BatteryWeaponMode mode,String stars) {
            this.mode = mode;
            init(stars);
        }

        protected void init(String stars) {
            this.setLayout(new BoxLayout(this,BoxLayout.LINE_AXIS));

            JPanel statsPanel = new JPanel();
            int maxHeight;

            statsPanel.setLayout(new BoxLayout(statsPanel,BoxLayout.X_AXIS));
            int range[] = mode.getRange();
            // Only the last range value is shown, in a bordered cell; with no range an empty
            // borderless cell keeps the spacing.
            if(range!=null)
                statsPanel.add(createSizedLabel(""+range[range.length-1],true));
            else statsPanel.add(createSizedLabel("",false));

            {
                JLabel label = new JLabel(""+mode.getWeaponType()+stars);
                // The row height follows the label font: a 12-point font gives 12 + 5 = 17 pixels.
                maxHeight = label.getFont().getSize()+5;
                statsPanel.setMaximumSize(new Dimension(250,maxHeight));
                statsPanel.setPreferredSize(new Dimension(250,maxHeight));
    
                this.add(label);
            }
            // The glue takes the spare width, which pushes the stats area to the row's right edge.
            this.add(Box.createHorizontalGlue());
            this.add(statsPanel);
            this.setBorder(LineBorder.createBlackLineBorder());
            this.setMaximumSize(new Dimension(Integer.MAX_VALUE,maxHeight));
            this.setPreferredSize(new Dimension(Integer.MAX_VALUE,maxHeight));
        }
    }

    /**
     * The header row: "BATTERY " plus the battery label, and five 50-pixel column titles that fill
     * the same 250-pixel stats width the mode rows use.
     */
    public static class ModeTitlePanel extends JPanel {
        String batteryLabel;

        public ModeTitlePanel(String batteryLabel) {
            this.batteryLabel = batteryLabel;
            init();
        }

        protected void init() {
            this.setLayout(new BoxLayout(this,BoxLayout.LINE_AXIS));

            JPanel statsPanel = new JPanel();
            JLabel label;
            int maxHeight;

            statsPanel.setLayout(new BoxLayout(statsPanel,BoxLayout.X_AXIS));
            label = new JLabel("BATTERY "+batteryLabel);

            statsPanel.add(createSizedLabel("RNG",false));
            statsPanel.add(createSizedLabel("ROF",false));
            statsPanel.add(createSizedLabel("ACC",false));
            statsPanel.add(createSizedLabel("IMP",false));
            statsPanel.add(createSizedLabel("DMG",false));

            maxHeight = label.getFont().getSize()+5;
            statsPanel.setMaximumSize(new Dimension(250,maxHeight));
            statsPanel.setPreferredSize(new Dimension(250,maxHeight));

            this.add(label);
            this.add(Box.createHorizontalGlue());
            this.add(statsPanel);
            this.setBorder(LineBorder.createBlackLineBorder());
            this.setMaximumSize(new Dimension(Integer.MAX_VALUE,maxHeight));
            this.setPreferredSize(new Dimension(Integer.MAX_VALUE,maxHeight));
        }
    }

    /**
     * Makes a 50 by 30 cell with the text centred. A GridBagLayout with one component and a CENTER
     * anchor keeps the label in the middle of the cell.
     */
    static JComponent createSizedLabel(String text,boolean border) {
        JLabel label = new JLabel(text);
        JPanel panel = new JPanel();

        panel.setMinimumSize(new Dimension(50,30));
        panel.setPreferredSize(new Dimension(50,30));
        if(border)
            panel.setBorder(LineBorder.createBlackLineBorder());

        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        panel.add(label,c);
        return panel;
    }
}
