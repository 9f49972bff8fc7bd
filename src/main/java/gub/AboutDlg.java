/*
 * Builds and shows a non-modal about dialog for the client, with the AboutSFBOL panel in the
 * centre and a right-aligned button row below it. The constructor calls init, which ends by
 * packing, centring and showing the dialog, so constructing an AboutDlg is enough to display it.
 * The close button and the window's close box both dispose the dialog, and the JVM Info button
 * writes every system property into a separate message dialog.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import pd.pfranz.ui.MessageDlg;
import pd.sgbeal.ui.UIUtils;

class AboutDlg extends JDialog
{

    public AboutDlg( java.awt.Frame owner )
    {
        // Passing false makes the dialog non-modal, so the main window stays usable while it is
        // open.
        super(owner,"About SFB Online Client",false);
        init();
    }
    
    protected void init()
    {
        JPanel outerPanel = new JPanel(new BorderLayout());
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton close = new JButton("Close");
        JButton debug = new JButton("JVM Info");
        outerPanel.add(panel,BorderLayout.CENTER);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new AboutSFBOL(),BorderLayout.CENTER);    
        getContentPane().add(outerPanel,BorderLayout.SOUTH);
        panel.add(debug);
        panel.add(close);

        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AboutDlg.this.dispose();
            }
        });
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Shows all JVM system properties in a message dialog
        debug.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Walks every system property name and writes one "name = value" line for each,
                // between start and end marker lines, in whatever order the Properties enumeration
                // yields.
                Enumeration names = System.getProperties().propertyNames();
                StringBuffer buf = new StringBuffer();
                buf.append("\n------ Start of Java System Info ------\n");
                while( names.hasMoreElements() ) {
                    String name = (String) names.nextElement();
                    buf.append(name + " = "+System.getProperty(name)+"\n");
                }
                buf.append("------ End of Java System Info ------\n");
                new MessageDlg(Util.getFirstFrame(AboutDlg.this),"JVM Info",buf.toString(),false);
            }
        });
        // Packing, centring and showing all happen here, so the constructor returns with the
        // dialog already on screen.
        pack();
        UIUtils.centerDialog(this);
        show();
    }
}
