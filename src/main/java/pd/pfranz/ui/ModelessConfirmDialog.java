/*
 * Shows a non-modal confirmation dialog and reports the user's choice through a callback instead
 * of a return value. A static showConfirmDialog call builds the dialog, and its constructor lays
 * it out, shows it and returns at once, so the caller keeps running while the dialog is open. A
 * button press stores a JOptionPane constant in result and disposes the window. The window-closed
 * listener then passes result to the ConfirmExec, so the callback runs after the dialog has
 * closed.
 */
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.UIUtils;

/*
 * This is similar to JOptionPane.showConfirmDialog(), except that it does
 * _not_ make the dialog modal.  The chosen option is passed to the
 * ConfirmExec once the dialog has been closed.
 */
public class ModelessConfirmDialog extends JDialog implements ActionListener
{
  /**
   * Callback that receives the chosen JOptionPane constant, or -1 (the value of
   * JOptionPane.CLOSED_OPTION) when the window was closed without pressing a button.
   */
  public interface ConfirmExec
  {
    public void execute(int result);
  }
  protected ConfirmExec notify;

  public static void showConfirmDialog(Component parentComponent,
				       Object message, 
				       String title,
				       int optionType,
				       ConfirmExec exec)
    
  {
    Frame frame = UIUtil.getFirstFrame(parentComponent);
    // With no callback there is nothing to report to, so no dialog is built or shown.
    if(exec == null)
      return;
    // A null message throws NullPointerException on toString before any dialog exists.
    new ModelessConfirmDialog(frame, message.toString(), title, optionType, exec);
  }

  public static void showConfirmDialog(Frame frame, 
				       Object message, 
				       String title,
				       int optionType,
				       ConfirmExec exec)
    
  {
    if(exec == null)
      return;
    new ModelessConfirmDialog(frame, message.toString(), title, optionType, exec);
  }
  /**
   * Starts at -1 and is overwritten by the button pressed; it is only read once the window has
   * closed.
   */
  protected int result;
  
  protected ModelessConfirmDialog(Frame frame,
				  String message,
				  String title, 
				  int optionType,
				  ConfirmExec exec)
  {
    // The false argument makes the dialog non-modal.
    super(frame, title, false);
    notify = exec;
    result=-1;
    init(message, optionType);
  }
  
  protected void init(String message, int optionType)
  {
    getContentPane().setLayout(new BorderLayout());
    JLabel lbl = new JLabel(message, JLabel.CENTER);
    
    getContentPane().add(lbl, BorderLayout.CENTER);
    getContentPane().add(getProperButtons(optionType), BorderLayout.SOUTH);

    // Both dispose from a button and the window's close box end in windowClosed, which is where
    // the callback runs.
    addWindowListener(new ClosingDlg());
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    pack();
    UIUtils.centerDialog(this);
    // Because the dialog is non-modal, show returns immediately, and the constructor and static
    // methods finish before the user answers.
    show();
  }

  public JPanel getProperButtons(int optionType)
  {
    JPanel panel = new JPanel();
    JButton btn = new JButton("Ok");

    panel.setLayout(new FlowLayout(FlowLayout.CENTER));

    // The option type picks the buttons: OK_CANCEL_OPTION gives Ok and Cancel, YES_NO_OPTION gives
    // Yes and No, and YES_NO_CANCEL_OPTION adds Cancel to those. Any other value leaves the panel
    // empty, so only closing the window ends the dialog, with -1.
    if(optionType == JOptionPane.OK_CANCEL_OPTION)
    {
      btn.setActionCommand("OK");
      btn.addActionListener(this);
      btn.setDefaultCapable(true);
      panel.add(btn);
      // Pressing Enter activates the default button.
      getRootPane().setDefaultButton(btn);
    }
    else if(optionType == JOptionPane.YES_NO_OPTION ||
	    optionType == JOptionPane.YES_NO_CANCEL_OPTION)
    {
      btn = new JButton("Yes");
      btn.setActionCommand("YES");
      btn.addActionListener(this);
      btn.setDefaultCapable(true);
      panel.add(btn);
      getRootPane().setDefaultButton(btn);

      btn = new JButton("No");
      btn.setActionCommand("NO");
      btn.addActionListener(this);
      panel.add(btn);
    }
    if(optionType == JOptionPane.OK_CANCEL_OPTION ||
       optionType == JOptionPane.YES_NO_CANCEL_OPTION)
    {
      btn = new JButton("Cancel");
      btn.setActionCommand("CANCEL");
      btn.addActionListener(this);
      panel.add(btn);
    }
    return panel;
  }
  

  public void actionPerformed(ActionEvent ae)
  {
    if(ae.getActionCommand().equals("OK"))
      result = JOptionPane.OK_OPTION;
    else if(ae.getActionCommand().equals("CANCEL"))
      result = JOptionPane.CANCEL_OPTION;
    else if(ae.getActionCommand().equals("YES"))
      result = JOptionPane.OK_OPTION;
    else if(ae.getActionCommand().equals("NO"))
      result = JOptionPane.NO_OPTION;

    dispose();
  }

  class ClosingDlg extends WindowAdapter
  {
    /**
     * Runs once the window is disposed, so result already holds the last button pressed or still
     * holds -1.
     */
    public void windowClosed(WindowEvent e)
    {
      notify.execute(result);
    }
  }
}
