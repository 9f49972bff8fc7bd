/*
 * Wraps a read-only, unwrapped, monospaced text area in a scroll pane. copyToClipboard selects the
 * whole text and copies it, leaving it selected.
 */
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

public class MessagePanel extends JPanel {

	JTextArea jtaMessage;

	public MessagePanel( String msg ) {
		super( new BorderLayout() );

		this.setBorder( new BevelBorder( BevelBorder.RAISED ) );
		jtaMessage = new JTextArea();
		jtaMessage.setEditable( false );
		jtaMessage.setLineWrap( false );
		jtaMessage.setFont( new Font( "MonoSpaced", Font.PLAIN, 12 ) );
		add( BorderLayout.CENTER, new JScrollPane( jtaMessage ) );
		jtaMessage.setText( msg );
	}

	/**
	 * Adds to the end of the current text with no separating newline.
	 */
	public void append( String text ) {
		jtaMessage.append( text );
	}

	public void copyToClipboard() {
		jtaMessage.selectAll();
		jtaMessage.copy();
	}

}
