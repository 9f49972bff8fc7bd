package pd.pfranz.ui.text;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * An RTF kit for a text pane that already holds a styled document. Installing it keeps that
 * document (the plain kit would swap in a new, empty one), and character streams, which
 * getText/setText use, are read and written as plain text. Byte streams stay RTF.
 */
public class CustomRTFStyledEditorKit extends RTFEditorKit
{
	Document installedDoc;

	public void install(JEditorPane c)
	{
		super.install(c);
		installedDoc = c.getDocument();
	}

	/** The document of the pane being installed into, once; after that a new one. */
	public Document createDefaultDocument()
	{
		Document doc = installedDoc;
		installedDoc = null;
		if (doc instanceof StyledDocument)
			return doc;
		return super.createDefaultDocument();
	}

	public void read(Reader in, Document doc, int pos) throws IOException, BadLocationException
	{
		new DefaultEditorKit().read(in, doc, pos);
	}

	public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException
	{
		new DefaultEditorKit().write(out, doc, pos, len);
	}
}
