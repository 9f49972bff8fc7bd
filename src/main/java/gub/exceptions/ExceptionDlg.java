/*
 * Shows an error in a dialog with a message tab and a details tab holding the stack trace. The
 * trace is given either as text or rendered from a Throwable by getStackTrace, and both
 * constructors pass it on to init, which builds the layout and displays the dialog; the Cancel
 * button disposes it.
 */
package gub.exceptions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class ExceptionDlg extends JDialog implements ActionListener
{
    public static String getStackTrace(Throwable throwable)
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        // printStackTrace writes through the PrintWriter into the StringWriter's buffer, so
        // toString below returns the whole trace as text.
        throwable.printStackTrace(printWriter);
        stringWriter.flush();

        return stringWriter.toString();
    }

    public ExceptionDlg(Frame owner, String title, String message, String stackTrace, boolean modal)
    {
        super(owner, title, modal);
        init(message, stackTrace);
    }

    public ExceptionDlg(Frame owner, String title, String message, Throwable throwable, boolean modal)
    {
        super(owner, title, modal);

        String stackTrace = getStackTrace(throwable);
        init(message, stackTrace);
    }

    protected void init(String message, String stackTrace)
    {
        JButton btn = new JButton("Cancel");
        JTabbedPane tab = new JTabbedPane();
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btnPanel.add(btn);
        btn.addActionListener(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tab, BorderLayout.CENTER);
        getContentPane().add(btnPanel, BorderLayout.SOUTH);
        tab.addTab("Message", new JTextArea(message));
        tab.addTab("Details", new JScrollPane(new JTextArea(stackTrace)));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setSize(300, 400);
        // init ends by showing the dialog, so when modal is true the constructor does not return
        // until the dialog is closed.
        show();
    }

    public void actionPerformed(ActionEvent ae)
    {
        // The Cancel button disposes the dialog, the same as the window close box does under
        // DISPOSE_ON_CLOSE.
        dispose();
    }
}
