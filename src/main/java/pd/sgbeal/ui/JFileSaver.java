package pd.sgbeal.ui;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JFileChooser;

import pd.pfranz.util.ReaderUtil;

/**
 * A file chooser that saves a text to the chosen file, or loads the chosen file's text. After
 * an approved save dialog the text is written; after an approved open dialog getTextToSave
 * gives the file's text. A failed read or write prints the error and gives ERROR_OPTION.
 */
public class JFileSaver extends JFileChooser
{
	String textToSave;
	String extension;

	public JFileSaver()
	{
		super();
	}

	public JFileSaver(String dir)
	{
		super(dir);
	}

	public void setTextToSave(String text)
	{
		textToSave = text;
	}

	public String getTextToSave()
	{
		return textToSave;
	}

	/**
	 * An extension such as "txt", added to a saved file name that lacks it.
	 */
	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public int showSaveDialog(Component parent) throws HeadlessException
	{
		int ret = super.showSaveDialog(parent);
		if (ret != APPROVE_OPTION)
			return ret;
		File file = getSelectedFile();
		// A name that already ends in "." plus the extension is kept; with "txt", "notes" becomes
		// "notes.txt".
		if (extension != null && !file.getName().endsWith("." + extension))
			file = new File(file.getPath() + "." + extension);
		// FileWriter replaces an existing file without asking and uses the platform's default
		// encoding.
		try (Writer out = new FileWriter(file)) {
			// A null text writes an empty file.
			out.write(textToSave == null ? "" : textToSave);
		} catch (IOException e) {
			e.printStackTrace();
			// ERROR_OPTION tells the caller that the dialog was approved but the write failed.
			return ERROR_OPTION;
		}
		return ret;
	}

	public int showOpenDialog(Component parent) throws HeadlessException
	{
		int ret = super.showOpenDialog(parent);
		if (ret != APPROVE_OPTION)
			return ret;
		try {
			// The loaded text goes into textToSave, so a later save writes it back unless it is
			// replaced.
			textToSave = ReaderUtil.readFileIntoBuffer(getSelectedFile().getPath()).toString();
		} catch (IOException e) {
			e.printStackTrace();
			return ERROR_OPTION;
		}
		return ret;
	}
}
