/*
 * Modal editor for one chat text style that works on a private copy of the style. The constructor
 * builds a two-column form, loads the copy's font, size and flags into the fields, then shows the
 * dialog and blocks until OK or Cancel disposes it. Each change in a field, check box or colour
 * chooser reaches actionPerformed and then updateSample, which writes all fields back into the
 * copy and repaints the sample label. Once the constructor returns, wasCancelled, getStyleName and
 * getAttributes give the outcome.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Edits one chat text style: font, size, bold/italic/underline and colours. With a list of
 * available styles the style name is chosen from it, else the given name is kept. Modal; it
 * shows itself, so the answers can be read when the constructor returns.
 */
public class DefineTextAttributesDlg extends JDialog implements ActionListener
{
	/**
	 * Working copy that field changes are written into as the user edits; getAttributes hands out
	 * this same object, so it holds the edits even after Cancel.
	 */
	ChatPanel.ChatTextAttributes attribs;
	String styleName;
	JComboBox names;
	JComboBox font = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
	JTextField size = new JTextField(4);
	JCheckBox bold = new JCheckBox("Bold");
	JCheckBox italic = new JCheckBox("Italic");
	JCheckBox underline = new JCheckBox("Underline");
	JButton foreground = new JButton("Text Colour...");
	JButton background = new JButton("Background...");
	JLabel sample = new JLabel("Sample text");
	/**
	 * Set to false only by OK, so Cancel and closing the window both leave it true.
	 */
	boolean cancelled = true;

	/**
	 * @param attribs the style to edit (a copy is edited); null starts from base
	 * @param availableStyles style names to choose from, or null to keep name
	 * @param base the style to start from when attribs is null; null starts from a plain 12 point
	 * font
	 */
	public DefineTextAttributesDlg(Frame owner, String title, String name, ChatPanel.ChatTextAttributes attribs,
		Vector availableStyles, ChatPanel.ChatTextAttributes base)
	{
		super(owner, title, true);
		styleName = name;
		if (attribs == null)
			attribs = base;
		// With neither a style nor a base, a plain 12 point Dialog font, black on white, is used;
		// otherwise the dialog edits the result of cloneAttribute, not the passed object.
		this.attribs = attribs == null ? new ChatPanel.ChatTextAttributes("Dialog", 12, null, Color.black, Color.white)
			: attribs.cloneAttribute();

		// Zero rows means any number of rows in two columns; each add call fills a label cell and
		// then a field cell, so the rows stay aligned.
		JPanel fields = new JPanel(new GridLayout(0, 2));
		if (availableStyles != null) {
			names = new JComboBox(availableStyles);
			// A non-editable combo ignores a name that is not in its list and keeps its first
			// entry selected.
			names.setSelectedItem(name);
			add(fields, "Style:", names);
		} else
			add(fields, "Style:", new JLabel(name));
		add(fields, "Font:", font);
		add(fields, "Size:", size);
		JPanel flags = new JPanel(new FlowLayout(FlowLayout.LEFT));
		flags.add(bold);
		flags.add(italic);
		flags.add(underline);
		// An empty label keeps the label/field pairing of the grid for the row of check boxes.
		add(fields, "", flags);
		JPanel colours = new JPanel(new FlowLayout(FlowLayout.LEFT));
		colours.add(foreground);
		colours.add(background);
		add(fields, "Colours:", colours);
		sample.setOpaque(true);

		font.setSelectedItem(this.attribs.getFontFamily());
		size.setText("" + this.attribs.getFontSize());
		bold.setSelected(this.attribs.isFontAttributeSet(ChatPanel.ChatTextAttributes.BOLD));
		italic.setSelected(this.attribs.isFontAttributeSet(ChatPanel.ChatTextAttributes.ITALIC));
		underline.setSelected(this.attribs.isFontAttributeSet(ChatPanel.ChatTextAttributes.UNDERLINE));
		// Listeners are attached only after the fields hold the starting values, so loading them
		// triggers no updates.
		font.addActionListener(this);
		size.addActionListener(this);
		AbstractButton[] buttons = { bold, italic, underline, foreground, background };
		for (int i = 0; i < buttons.length; i++)
			buttons[i].addActionListener(this);
		// Shows the starting style on the sample; this also writes the combo's current font back
		// into the copy.
		updateSample();

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.NORTH);
		getContentPane().add(sample, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		UIUtils.centerDialog(this);
		// The dialog is modal, so this call blocks until dispose and the constructor returns only
		// after the user is done.
		setVisible(true);
	}

	static void add(JPanel panel, String label, JComponent comp)
	{
		panel.add(new JLabel(label));
		panel.add(comp);
	}

	/** Copies the fields into the style and shows it on the sample. */
	void updateSample()
	{
		attribs.setFontFamily((String)font.getSelectedItem());
		try {
			// A size that does not parse puts the previous size back in the field, e.g. typing
			// "1x" over 12 shows 12 again.
			attribs.setFontSize(Integer.parseInt(size.getText().trim()));
		} catch (NumberFormatException e) {
			size.setText("" + attribs.getFontSize());
		}
		setFlag(ChatPanel.ChatTextAttributes.BOLD, bold.isSelected());
		setFlag(ChatPanel.ChatTextAttributes.ITALIC, italic.isSelected());
		setFlag(ChatPanel.ChatTextAttributes.UNDERLINE, underline.isSelected());
		sample.setFont(attribs.createFont());
		sample.setForeground(attribs.getForegroundColor());
		sample.setBackground(attribs.getBackgroundColor());
	}

	void setFlag(String flag, boolean set)
	{
		if (set)
			attribs.addFontAttribute(flag);
		else
			attribs.removeFontAttribute(flag);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == foreground || src == background) {
			Color color = JColorChooser.showDialog(this, ((JButton)src).getText(),
				src == foreground ? attribs.getForegroundColor() : attribs.getBackgroundColor());
			if (color != null && src == foreground)
				attribs.setForegroundColor(color);
			else if (color != null)
				attribs.setBackgroundColor(color);
		} else if (src instanceof JButton && "OK".equals(e.getActionCommand())) {
			// Refreshing once more applies a size typed without pressing Enter before the answers
			// are taken.
			updateSample();
			if (names != null)
				styleName = (String)names.getSelectedItem();
			cancelled = false;
			dispose();
			return;
		} else if (src instanceof JButton && "CANCEL".equals(e.getActionCommand())) {
			dispose();
			return;
		}
		// Font choice, Enter in the size field, the check boxes and colour changes all end here.
		updateSample();
	}

	public boolean wasCancelled()
	{
		return cancelled;
	}

	public String getStyleName()
	{
		return styleName;
	}

	public ChatPanel.ChatTextAttributes getAttributes()
	{
		return attribs;
	}
}
