/*
 * A plain AWT check box serving as the CheckBoxView.
 */
package unnamed;

import java.awt.Checkbox;

public class AwtCheckBox extends Checkbox implements CheckBoxView
{
}
