/*
 * Modal dialog that shows an event log entry's summary and details in two text areas, editable
 * unless readOnly is set. An OK action on an editable dialog writes both texts back into the entry
 * and sets okPressed; every action closes the dialog. The constructor builds the components but
 * does not pack or show the dialog.
 */
package gub.board.eventlog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import pd.pfranz.ui.UIUtil;

public class EditEventLogDialog extends JDialog implements ActionListener {
  JTextArea summary;
  JTextArea detail;
  /**
   * Stays false after Cancel, and also after OK in read-only mode.
   */
  boolean okPressed;
  boolean roFlag;
  EventLog.Entry entry;

  public EditEventLogDialog(JFrame frame, String title, EventLog.Entry entry, boolean readOnly) {
    super(frame, title, true);
    this.roFlag = readOnly;
    this.entry = entry;
    init(entry, readOnly);
  }
  
  protected void init(EventLog.Entry entry, boolean readOnly) {
    summary = new JTextArea();
    // A null summary or detail leaves its area empty.
    if (entry.getEvent() != null)
      summary.setText(entry.getEvent());
    summary.setEditable(!readOnly);
    detail = new JTextArea();
    if (entry.getEventDetails() != null)
      detail.setText(entry.getEventDetails());
    detail.setEditable(!readOnly);
    
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout());
    topPanel.add(new JLabel("Summary:"), BorderLayout.NORTH);
    topPanel.add(summary, BorderLayout.CENTER);
    
    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BorderLayout());
    bottomPanel.add(new JLabel("Detail:"), BorderLayout.NORTH);
    bottomPanel.add(detail, BorderLayout.CENTER);
    
    panel.add(topPanel);
    panel.add(bottomPanel);
    
    // The buttons report to this dialog's actionPerformed; the save path expects the OK button's
    // action command to be "OK".
    JPanel btnPanel = UIUtil.getOkCancelButtons(this, this);
    
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(btnPanel, BorderLayout.SOUTH);    
  }
  
  public void actionPerformed(ActionEvent ae) {
    // In read-only mode OK behaves like Cancel: the entry is untouched and okPressed stays false.
    if (ae.getActionCommand().equals("OK") && !roFlag) {
      entry.setEvent(summary.getText());
      entry.setEventDetails(detail.getText());
      okPressed = true;
    }
    dispose();
  }
}
