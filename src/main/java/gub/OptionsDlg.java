/*
 * Builds the modal preferences dialog and shows it. The constructor lays out six tabs of controls,
 * fills them from the stored settings through loadSettings, adds OK and Cancel buttons, then shows
 * itself, so the constructor returns only once the dialog has closed. OK runs saveSettings, which
 * parses the number fields first and then writes each setting back through GUB. It finishes with
 * the proxy panel, which saves the user info file and applies the proxy. Any command other than OK
 * disposes the dialog without storing anything.
 */
package gub;

import gub.plugins.game.GamePluginDefinition;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * The preferences: GUB's settings in userinfo.properties, edited on tabs and saved on OK. The
 * dialog is modal and shows itself.
 */
public class OptionsDlg extends JDialog implements ActionListener
{
	/**
	 * A roller's position in this array is the number GUB stores for it, read and written through
	 * getSelectedIndex and setSelectedIndex. Reordering or inserting names changes which roller a
	 * stored number selects.
	 */
	static final String[] DIE_ROLLERS = { "Internal", "random.org", "RANLUX", "RANMAR", "RANECU", "Mersenne Twister" };

	JCheckBox floatingRooms = new JCheckBox("Rooms in their own windows");
	JCheckBox defaultRoomFloating = new JCheckBox("Default room in its own window");
	JCheckBox tabbedChat = new JCheckBox("Chat rooms as tabs of one window");
	JCheckBox textOnlyRoomTypes = new JCheckBox("Room types as text instead of images");
	JCheckBox globalMenu = new JCheckBox("One menu bar for all windows (restart to apply)");
	JCheckBox beep = new JCheckBox("Beep on messages to inactive windows");
	JTextField historyLimit = new JTextField(5);
	JComboBox dieRoller = new JComboBox(DIE_ROLLERS);
	JCheckBox logDieRolls = new JCheckBox("Log die rolls");
	JCheckBox compressed = new JCheckBox("Compressed library downloads");
	/**
	 * Holds one field per game plugin, in the order of defs, so libraryDirs[i] edits the directory
	 * of defs[i]. Each field starts with that plugin's current library directory.
	 */
	JTextField[] libraryDirs;
	JTextField memoryTimer = new JTextField(5);
	JTextField gcTimer = new JTextField(5);
	ProxySettings proxy = new ProxySettings();
	GamePluginDefinition[] defs = GUB.getGamePluginDefinitionArray();

	public OptionsDlg(Frame owner)
	{
		super(owner, "Preferences", true);
		JTabbedPane tabs = new JTabbedPane();

		JPanel panel = column();
		panel.add(floatingRooms);
		panel.add(defaultRoomFloating);
		panel.add(tabbedChat);
		panel.add(textOnlyRoomTypes);
		panel.add(globalMenu);
		tabs.addTab("Windows", panel);

		panel = column();
		panel.add(beep);
		panel.add(UIUtil.addField("Lines kept in the chat line history: ", historyLimit));
		tabs.addTab("Chat", panel);

		panel = column();
		panel.add(UIUtil.addField("Die roller: ", dieRoller));
		panel.add(logDieRolls);
		tabs.addTab("Dice", panel);

		panel = column();
		panel.add(compressed);
		libraryDirs = new JTextField[defs.length];
		for (int i = 0; i < defs.length; i++) {
			libraryDirs[i] = new JTextField(GUB.getLibraryDir(defs[i].getId()), 30);
			panel.add(UIUtil.addField(defs[i].getName() + " library: ", libraryDirs[i]));
		}
		tabs.addTab("Library", panel);

		tabs.addTab("Proxy", proxy);

		panel = column();
		panel.add(UIUtil.addField("Memory report every (seconds, 0 = never): ", memoryTimer));
		panel.add(UIUtil.addField("Garbage collection every (seconds, 0 = never): ", gcTimer));
		tabs.addTab("Advanced", panel);

		// The library fields were filled when they were created, so loadSettings leaves them
		// alone.
		loadSettings();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		UIUtils.centerDialog(this);
		setVisible(true);
	}

	static JPanel column()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		return panel;
	}

	void loadSettings()
	{
		floatingRooms.setSelected(GUB.isFloatingRooms());
		defaultRoomFloating.setSelected(GUB.isDefaultRoomFloating());
		tabbedChat.setSelected(GUB.isTabbedChatRooms());
		textOnlyRoomTypes.setSelected(GUB.useTextOnlyRoomTypes());
		globalMenu.setSelected(GUBUI.globalMenu());
		beep.setSelected(GUB.beepWhenInactive());
		historyLimit.setText("" + GUB.getGUB().getUI().getChatLineHistoryLimit());
		// A stored number past the end of the list shows as the last roller. For example, a stored
		// 9 selects index 5.
		dieRoller.setSelectedIndex(Math.min(GUB.getDieRoller(), DIE_ROLLERS.length - 1));
		logDieRolls.setSelected(GUB.logDieRolls());
		compressed.setSelected(GUB.isCompressedDownload());
		memoryTimer.setText("" + GUB.getMemoryTimer());
		gcTimer.setText("" + GUB.getGCTimer());
		proxy.loadSettings();
	}

	/**
	 * @throws NumberFormatException for a number field that is not a number
	 */
	void saveSettings()
	{
		// All three numbers are parsed before anything is stored. A non-numeric entry throws here
		// and leaves every setting as it was. Because of trim, " 15 " is read as 15.
		int limit = Integer.parseInt(historyLimit.getText().trim());
		int memory = Integer.parseInt(memoryTimer.getText().trim());
		int gc = Integer.parseInt(gcTimer.getText().trim());
		GUB.setFloatingRooms(floatingRooms.isSelected());
		if (defaultRoomFloating.isSelected() != GUB.isDefaultRoomFloating()) {
			// moves an open tabbed chat window to the other kind, judged by the old setting
			GUB.getGUB().switchTabbedFrame();
			GUB.setDefaultRoomFloating(defaultRoomFloating.isSelected());
		}
		GUB.setTabbedChatRooms(tabbedChat.isSelected());
		GUB.setUseTextOnlyRoomTypes(textOnlyRoomTypes.isSelected());
		// This value is written straight to the user info; the checkbox label tells the user it
		// applies only after a restart.
		GUB.setUserInfoProp("globalMenu", globalMenu.isSelected());
		GUB.setBeepWhenInactive(beep.isSelected());
		GUB.setUserInfoProp("chat.historyLimit", limit);
		GUB.setDieRoller(dieRoller.getSelectedIndex());
		GUB.setLogDieRolls(logDieRolls.isSelected());
		GUB.setCompressedDownload(compressed.isSelected());
		// Only directories whose trimmed text differs from the current one are written, so a
		// plugin whose field was left alone is not set again.
		for (int i = 0; i < defs.length; i++)
			if (!libraryDirs[i].getText().trim().equals(GUB.getLibraryDir(defs[i].getId())))
				GUB.setLibraryDir(defs[i].getId(), libraryDirs[i].getText().trim());
		GUB.setMemoryTimer(memory);
		GUB.setGCTimer(gc);
		// This call comes last because ProxySettings.saveSettings calls GUB.saveDefaultUserInfo,
		// so the values stored above are set before that save.
		proxy.saveSettings();
	}

	public void actionPerformed(ActionEvent e)
	{
		// Only the OK command saves. A NumberFormatException, caught here as its superclass
		// IllegalArgumentException, keeps the dialog open so the user can correct the field.
		if ("OK".equals(e.getActionCommand())) {
			try {
				saveSettings();
			} catch (IllegalArgumentException ex) {
				JOptionPane.showMessageDialog(this, "Please enter whole numbers of zero or more.", "Preferences",
					JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		dispose();
	}

	/**
	 * The proxy used for every connection: none, SOCKS or HTTP, with server, port and optional
	 * login. saveSettings stores them, saves userinfo.properties and applies them.
	 */
	public static class ProxySettings extends JPanel
	{
		/**
		 * The index of the selected button is the proxy setting stored by GUB: 0 for no proxy, 1
		 * for SOCKS and 2 for HTTP.
		 */
		JRadioButton[] kinds = { new JRadioButton("No proxy"), new JRadioButton("SOCKS proxy"), new JRadioButton("HTTP proxy") };
		JTextField server = new JTextField(20);
		JTextField port = new JTextField(6);
		JTextField username = new JTextField(20);
		JPasswordField password = new JPasswordField(20);

		public ProxySettings()
		{
			setLayout(new BorderLayout());
			JPanel kindPanel = new JPanel(new GridLayout(1, kinds.length));
			// The group keeps the buttons mutually exclusive, so saveSettings sees at most one of
			// them selected.
			ButtonGroup group = new ButtonGroup();
			for (int i = 0; i < kinds.length; i++) {
				group.add(kinds[i]);
				kindPanel.add(kinds[i]);
			}
			JPanel fields = new JPanel(new GridLayout(4, 2));
			add(fields, "Server:", server);
			add(fields, "Port:", port);
			add(fields, "Username:", username);
			add(fields, "Password:", password);
			// These two-argument calls are Container.add with a layout constraint, not the
			// three-argument static helper below.
			add(kindPanel, BorderLayout.NORTH);
			add(fields, BorderLayout.CENTER);
		}

		/**
		 * Adds a label and its field as the two cells of one row of the grid.
		 */
		static void add(JPanel panel, String label, JComponent field)
		{
			panel.add(new JLabel(label));
			panel.add(field);
		}

		public void loadSettings()
		{
			// Clamps the stored value into 0..2. For example, -1 selects No proxy and 7 selects
			// HTTP proxy.
			kinds[Math.min(Math.max(GUB.getProxySetting(), 0), kinds.length - 1)].setSelected(true);
			server.setText(GUB.getProxyServer());
			port.setText(GUB.getProxyPort());
			username.setText(GUB.getProxyUsername());
			password.setText(GUB.getProxyPassword());
		}

		public void saveSettings()
		{
			// Stores the index of the selected button; if none is selected, the stored setting
			// stays as it was.
			for (int i = 0; i < kinds.length; i++)
				if (kinds[i].isSelected())
					GUB.setProxySetting(i);
			GUB.setProxyServer(server.getText().trim());
			GUB.setProxyPort(port.getText().trim());
			GUB.setProxyUsername(username.getText().trim());
			// Unlike the other fields, the password is stored untrimmed, so leading and trailing
			// spaces in it are kept.
			GUB.setProxyPassword(new String(password.getPassword()));
			GUB.saveDefaultUserInfo();
			GUB.setupProxy();
		}
	}
}
