/*
 * Shows a non-modal dialog that offers a list of box types, a firing arc field and a weapon number
 * from 0 to 20. Because show() does not block, callers read the current choices through the
 * getters while the dialog stays open. They call savePosition() to store its bounds under the same
 * key that init restores.
 */
package gub.plugins.game.sfb.tools;

import gub.Util;
import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BoxTypeListDlg extends JDialog {

  JComboBox boxType;
  JComboBox weaponNum;
  JTextField firingArc;

  /**
   * Each entry's text equals its index, so getWeaponNum can return the selected index as the
   * number.
   */
  static String[] numbers = {"0","1","2","3","4","5","6","7","8",
			     "9","10","11","12","13","14","15","16","17","18","19","20"};

  public BoxTypeListDlg(Frame frame, String [] values)
    {
      super(frame, "Type Of Box", false);
      init(values);
    }
  
  public BoxTypeListDlg(Frame frame, ArrayList values)
    {
      super(frame, "Type Of Box", false);
      String [] strValues = new String[values.size()];
      // toArray into a String array needs every element to be a String; any other type throws
      // ArrayStoreException.
      values.toArray(strValues);
      init(strValues);
    }
  
  protected void init(String [] values)
    {
      JLabel label;
      
      weaponNum = new JComboBox(numbers);
      firingArc = new JTextField();

      getContentPane().setLayout(new BorderLayout());
      boxType = new JComboBox(values);
      getContentPane().add(boxType, BorderLayout.NORTH);
      JPanel lowerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      label = new JLabel("Weapon Number: ");
      label.setLabelFor(weaponNum);
      label.setDisplayedMnemonic('W');
      lowerPanel.add(label);
      lowerPanel.add(weaponNum);
      getContentPane().add(lowerPanel, BorderLayout.SOUTH);
      JPanel middlePanel = new JPanel(new BorderLayout());
      label = new JLabel("Fiting Arc:");
      label.setLabelFor(firingArc);
      label.setDisplayedMnemonic('F');
      middlePanel.add(label, BorderLayout.WEST);
      middlePanel.add(firingArc, BorderLayout.CENTER);
      getContentPane().add(middlePanel, BorderLayout.CENTER);
      
      pack();
      
      Util.restoreWindowBounds(this, "FighterDefinitionToolWin.BoxTypeList");
      show();
    }

  public void savePosition()
  {
      Util.saveWindowBounds(this, "FighterDefinitionToolWin.BoxTypeList");
  }

  
  public String getCurrentBoxType()
    {
      return (String)boxType.getSelectedItem();
    }

  public int getFiringArc()
  {
    // The field text is passed untrimmed and in the case the user typed.
    return SSD.convertStringToFiringArc(firingArc.getText());
  }

  public short getWeaponNum()
    {
      return (short)weaponNum.getSelectedIndex();
    }
}
