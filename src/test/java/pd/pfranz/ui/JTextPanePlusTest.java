/*
 * Checks a JTextPanePlus built on a caller's styled document: the pane keeps that document, its
 * foreground colour is written into the document's default style, text set on it reads back
 * unchanged, and its editor kit is an RTFEditorKit whose output begins with the RTF header.
 */
package pd.pfranz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.rtf.RTFEditorKit;

import org.junit.Test;

public class JTextPanePlusTest {
	@Test
	public void keepsTheGivenDocumentAndPlainText() throws Exception {
		StyleContext styles = new StyleContext();
		DefaultStyledDocument doc = new DefaultStyledDocument(styles);
		JTextPanePlus pane = new JTextPanePlus(doc, true);
		assertSame(doc, pane.getDocument());

		// The pane's colours reach the shared "default" style of the caller's document.
		pane.setForeground(Color.lightGray);
		assertEquals(Color.lightGray, StyleConstants.getForeground(styles.getStyle(StyleContext.DEFAULT_STYLE)));

		// Braces and backslashes are RTF control characters, so reading this text back unchanged
		// shows that setText takes its argument as plain text.
		pane.setText("a {b} \\c");
		assertEquals("a {b} \\c", pane.getText());

		ByteArrayOutputStream rtf = new ByteArrayOutputStream();
		((RTFEditorKit)pane.getEditorKit()).write(rtf, doc, 0, doc.getLength());
		assertTrue(rtf.toString("ISO-8859-1").startsWith("{\\rtf"));
	}
}
