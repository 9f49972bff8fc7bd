/*
 * Keeps the notes as tabs. Tab 0 is the main page, and each later tab is a titled page whose text
 * area sits in a JScrollPane. getDocument and setDocument reach the main page, while
 * getSubDocuments, setSubDocument and clearSubDocuments reach the titled pages by title. The
 * buttons add, rename or remove titled pages after asking the user, and that dialog refuses
 * duplicate titles and the main page's title.
 */
package gub.board;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * The personal notes of a game: a main page and any number of titled pages. The pages are saved
 * with the game (GameBoard.saveStyles) but never sent to the room.
 */
public class NotesPanel extends JPanel implements ActionListener
{
	static final String MAIN_PAGE = "Notes";

	JTabbedPane pages = new JTabbedPane(JTabbedPane.BOTTOM);
	/**
	 * createPage runs during field initialisation, so an override in a subclass runs before that
	 * subclass's own fields are set.
	 */
	JTextArea mainPage = createPage();

	public NotesPanel()
	{
		super(new BorderLayout());
		pages.addTab(MAIN_PAGE, new JScrollPane(mainPage));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(createButton("Add Page", "ADD"));
		buttons.add(createButton("Rename Page", "RENAME"));
		buttons.add(createButton("Remove Page", "REMOVE"));

		add(pages, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	protected JTextArea createPage()
	{
		JTextArea area = new JTextArea();
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		return area;
	}

	JButton createButton(String text, String command)
	{
		JButton btn = new JButton(text);
		btn.setActionCommand(command);
		btn.addActionListener(this);
		return btn;
	}

	public String getDocument()
	{
		return mainPage.getText();
	}

	public void setDocument(String text)
	{
		mainPage.setText(text == null ? "" : text);
	}

	public GameBoardAttributes.Note[] getSubDocuments()
	{
		ArrayList notes = new ArrayList();
		// Starts at 1 to skip the main page. Notes come out in tab order.
		for (int i = 1; i < pages.getTabCount(); i++)
		{
			notes.add(new GameBoardAttributes.Note(pages.getTitleAt(i), getPage(i).getText()));
		}
		return (GameBoardAttributes.Note[]) notes.toArray(new GameBoardAttributes.Note[notes.size()]);
	}

	public void clearSubDocuments()
	{
		// Keeps removing tab 1 until only the main page is left.
		while (pages.getTabCount() > 1)
		{
			pages.removeTabAt(1);
		}
	}

	/** Sets the text of the page with that title, adding the page if there is none. */
	public void setSubDocument(String key, String text)
	{
		int index = findPage(key);
		// findPage gives -1 when no page matches and never gives 0, so anything below 1 means the
		// page is missing. A missing page is appended last, e.g. with Notes and Units open,
		// setSubDocument("Orders", x) adds it at index 2.
		if (index < 1)
		{
			pages.addTab(key, new JScrollPane(createPage()));
			index = pages.getTabCount() - 1;
		}
		getPage(index).setText(text == null ? "" : text);
	}

	int findPage(String key)
	{
		for (int i = 1; i < pages.getTabCount(); i++)
		{
			if (pages.getTitleAt(i).equals(key))
			{
				return i;
			}
		}
		return -1;
	}

	JTextArea getPage(int index)
	{
		// Depends on every page being a JScrollPane around a JTextArea, as the constructor and
		// setSubDocument build them.
		return (JTextArea) ((JScrollPane) pages.getComponentAt(index)).getViewport().getView();
	}

	String askPageName(String title, String initial)
	{
		String name = (String) JOptionPane.showInputDialog(this, "Name of the page:", title,
			JOptionPane.QUESTION_MESSAGE, null, null, initial);
		// Cancel gives null, and a blank name is treated the same, so either leaves the pages
		// unchanged.
		if (name == null || name.trim().length() == 0)
		{
			return null;
		}
		name = name.trim();
		// Renaming a page to its own current title is also rejected, because findPage finds that
		// page.
		if (name.equals(MAIN_PAGE) || findPage(name) > 0)
		{
			JOptionPane.showMessageDialog(this, "There is already a page named " + name + ".", title,
				JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return name;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Read before any dialog opens. Rename and remove do nothing on the main page (index 0) or
		// when no tab is selected (-1).
		int current = pages.getSelectedIndex();
		if ("ADD".equals(e.getActionCommand()))
		{
			String name = askPageName("Add Page", "");
			if (name != null)
			{
				setSubDocument(name, "");
				// setSubDocument appended the new page last, so this selects it.
				pages.setSelectedIndex(pages.getTabCount() - 1);
			}
		}
		else if ("RENAME".equals(e.getActionCommand()) && current > 0)
		{
			String name = askPageName("Rename Page", pages.getTitleAt(current));
			if (name != null)
			{
				pages.setTitleAt(current, name);
			}
		}
		else if ("REMOVE".equals(e.getActionCommand()) && current > 0)
		{
			int result = JOptionPane.showConfirmDialog(this, "Remove the page " + pages.getTitleAt(current) + "?",
				"Remove Page", JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION)
			{
				pages.removeTabAt(current);
			}
		}
	}
}
