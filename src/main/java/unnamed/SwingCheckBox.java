/*
 * Swing check box serving as the installer's CheckBoxView, adding nothing to JCheckBox.
 */
package unnamed;

import javax.swing.JCheckBox;

public class SwingCheckBox extends JCheckBox implements CheckBoxView
{
}
