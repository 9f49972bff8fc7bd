/*
 * Builds the form from an ExpendableType's lists of containers, speeds and packages, preselects
 * the choices of an existing definition, and then shows itself. Because the dialog is modal, the
 * constructor returns only once the user has closed it. Callers then read getDefinition and
 * getExpendableName. OK checks the name, the frame and package conflicts before it builds a new
 * ExpendableTypeDef from the chosen names, and Cancel leaves the definition null.
 */
package gub.plugins.game.sfb.expendable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;

/**
 * Modal dialog, shown by its constructor, to make or change a named definition of a drone library:
 * a container, a speed and packages of the expendable type. Packages that conflict with each
 * other are refused.
 */
public class DroneDefDlg extends JDialog implements ActionListener
{
   JTextField name = new JTextField(20);
   JComboBox container;
   JComboBox speed;
   JList packages;
   /**
    * Stays null until OK passes every check.
    */
   ExpendableTypeDef definition;

   public DroneDefDlg(Frame frame, String title, ExpendableType type, ExpendableTypeDef def)
   {
      // Starts with an empty name.
      this(frame, title, type, def, "");
   }

   /**
    * @param def the definition to change, null for a new one
    */
   public DroneDefDlg(Frame frame, String title, ExpendableType type, ExpendableTypeDef def, String defName)
   {
      super(frame, title, true);
      // A null type gives empty lists, so the dialog still opens but OK stops at "Please choose a
      // frame."
      container = new JComboBox(type == null ? new Vector() : type.getContainerTypes());
      speed = new JComboBox(type == null ? new Vector() : type.getSpeeds());
      packages = new JList(type == null ? new Vector() : type.getPackageTypes());
      packages.setVisibleRowCount(5);
      name.setText(defName == null ? "" : defName);
      // The definition stores names, so each one is turned back into the type's object before it
      // is selected.
      if (def != null && type != null)
      {
         container.setSelectedItem(type.getContainerType(def.getContainerType()));
         speed.setSelectedItem(type.getSpeedType(def.getSpeedType()));
         // Packages are selected by index, because the JList rows follow the order of the type's
         // package vector.
         Vector packs = type.getPackageTypes();
         for (int i = 0; i < packs.size(); i++)
            if (def.getPackages().contains(((PackageType)packs.elementAt(i)).getName()))
               packages.addSelectionInterval(i, i);
      }

      JPanel fields = new JPanel(new GridBagLayout());
      addField(fields, 0, "Name:", name);
      addField(fields, 1, "Frame:", container);
      addField(fields, 2, "Speed:", speed);
      addField(fields, 3, "Packages:", new JScrollPane(packages));
      getContentPane().add(fields, BorderLayout.CENTER);
      getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      pack();
      setLocationRelativeTo(frame);
      // Blocks here until dispose, because the dialog was created as modal.
      setVisible(true);
   }

   /**
    * Puts the label in the first column and the component in column 1, stretched across the spare
    * width.
    */
   static void addField(JPanel panel, int row, String text, JComponent comp)
   {
      GridBagConstraints c = new GridBagConstraints();
      c.gridy = row;
      c.insets = new Insets(2, 2, 2, 2);
      c.anchor = GridBagConstraints.NORTHWEST;
      panel.add(new JLabel(text), c);
      c.gridx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1;
      panel.add(comp, c);
   }

   /** The definition made, null when cancelled. */
   public ExpendableTypeDef getDefinition()
   {
      return definition;
   }

   public String getExpendableName()
   {
      return name.getText().trim();
   }

   /** The first pair of chosen packages that conflict, as "A and B", or null. */
   static String findConflict(List packs)
   {
      // Every ordered pair is checked, so a conflict listed on either package is found. For
      // example, with [ECM, Standard] chosen and only Standard listing ECM, i=0 finds nothing and
      // i=1 returns "Standard and ECM".
      for (int i = 0; i < packs.size(); i++)
         for (int j = 0; j < packs.size(); j++)
            if (i != j && ((PackageType)packs.get(i)).conflictsWith(((PackageType)packs.get(j)).getName()))
               return ((PackageType)packs.get(i)).getName() + " and " + ((PackageType)packs.get(j)).getName();
      return null;
   }

   public void actionPerformed(ActionEvent e)
   {
      if ("OK".equals(e.getActionCommand()))
      {
         String error = null;
         List packs = packages.getSelectedValuesList();
         // The checks run in order and only the first failure is reported. No speed is required,
         // and a missing speed is stored as null.
         if (getExpendableName().length() == 0)
            error = "Please give the drone a name.";
         else if (container.getSelectedItem() == null)
            error = "Please choose a frame.";
         else if (findConflict(packs) != null)
            error = "The packages " + findConflict(packs) + " cannot be fitted together.";
         if (error != null)
         {
            JOptionPane.showMessageDialog(this, error, getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
         }
         // The package names are kept in list order, which equals later compares.
         Vector names = new Vector();
         for (int i = 0; i < packs.size(); i++)
            names.addElement(((PackageType)packs.get(i)).getName());
         definition = new ExpendableTypeDef(((ContainerType)container.getSelectedItem()).getName(),
            speed.getSelectedItem() == null ? null : ((SpeedType)speed.getSelectedItem()).getName(), names);
      }
      // Cancel also ends here, leaving the definition null.
      dispose();
   }
}
