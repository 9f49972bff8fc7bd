/*
 * Shows a message in a scrollable read-only panel with Close and Copy To Clipboard buttons. The
 * dialog is modal unless told otherwise and appears as soon as it is constructed, so the
 * constructor of a modal instance returns only after the dialog closes.
 */
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import pd.sgbeal.ui.UIUtils;

public class MessageDlg extends JDialog {

	MessagePanel msgPanel;

	public MessageDlg( Frame owner, String title, String message ) {
		this( owner, title, message, true );
	}

	public MessageDlg( Frame owner, String title, String message, boolean modal ) {
		super( owner, title, modal );
		init( message );
	}

	protected void init( String msg ) {
		JPanel panel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
		JButton btn = new JButton( "Close" );
		msgPanel = new MessagePanel( msg );

		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( msgPanel, BorderLayout.CENTER );
		getContentPane().add( panel, BorderLayout.SOUTH );

		panel.add( btn );
		btn.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				MessageDlg.this.dispose();
			}
		} );

		btn = new JButton( "Copy To Clipboard" );
		panel.add( btn );
		btn.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				MessageDlg.this.msgPanel.copyToClipboard();
			}
		} );

		// pack sets the preferred size, which is then capped. On a 1920 by 1080 screen the limits
		// are 1440 by 810.
		pack();

		// limit the dialog to three quarters of the screen
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screen = tk.getScreenSize();
		Dimension dlgSize = getSize();
		if ( dlgSize.width > ( screen.width * 3 ) / 4 ) {
			dlgSize.width = ( screen.width * 3 ) / 4;
		}
		if ( dlgSize.height > ( screen.height * 3 ) / 4 ) {
			dlgSize.height = ( screen.height * 3 ) / 4;
		}
		setSize( dlgSize.width, dlgSize.height );

		UIUtils.centerDialog( this );
		// Called last so that sizing and the centerDialog call are done before the dialog appears.
		show();
	}

}
