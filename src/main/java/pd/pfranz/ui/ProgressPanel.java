/*
 * Shows a labelled progress bar with the current value as text on its right; the range of the bar
 * is set through setMinimum and setMaximum.
 */
package pd.pfranz.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressPanel extends JPanel
{
  JLabel value;
  JProgressBar guage;

  public ProgressPanel(String labelName, char mnemonic)
  {
    init(labelName, mnemonic);
  }
  protected void init(String labelName, char mnemonic)
  {
    setLayout(new BorderLayout());
    JLabel label = new JLabel(labelName);
    guage = new JProgressBar();
    label.setLabelFor(guage);
    // A space means no mnemonic is wanted.
    if (mnemonic != ' ')
    {
      label.setDisplayedMnemonic(mnemonic);
    }

    value = new JLabel();
    add(label, BorderLayout.WEST);
    add(guage, BorderLayout.CENTER);
    add(value, BorderLayout.EAST);
  }

  public void setValue(int n)
  {
    guage.setValue(n);
    value.setText("" + n);
  }
  public void setValue(double n)
  {
    // The bar takes the value truncated toward zero while the text keeps the fraction, so 42.7
    // sets the bar to 42 and the text to "42.7".
    guage.setValue((int) n);
    value.setText("" + n);
  }
  public void	setMinimum(int n)
  {
    guage.setMinimum(n);
  }
  public void	setMaximum(int n)
  {
    guage.setMaximum(n);
  }
}
