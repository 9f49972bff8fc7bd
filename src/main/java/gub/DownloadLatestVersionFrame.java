package gub;

import gub.exceptions.ExceptionDlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Lists the files of a client update (GUB.VersionInfo) and downloads them into the update
 * directory with GUB.grabLatestVersion; the new version is used after a restart.
 */
public class DownloadLatestVersionFrame extends JFrame implements ActionListener
{
	/**
	 * GUB.VersionInfo entries, passed unchanged to GUB.grabLatestVersion.
	 */
	List versions;
	JButton download = new JButton("Download");

	/**
	 * @param autoStart start the download at once instead of waiting for the Download button
	 * @param parent the window it is centred on; null for the screen
	 */
	public DownloadLatestVersionFrame(String title, String server, List versions, boolean autoStart, Component parent)
	{
		super(title);
		this.versions = versions;
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		download.addActionListener(this);
		buttons.add(download);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel("Files to download from " + server + ":"), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(new JList(versions.toArray())), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
		// Queued on the event thread so the download starts after the frame is shown and the
		// constructor has returned. actionPerformed does not read its event, so null is passed.
		if (autoStart)
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					actionPerformed(null);
				}
			});
	}

	public void actionPerformed(ActionEvent e)
	{
		// Disabled so a second click cannot start another download while this one runs.
		download.setEnabled(false);
		try {
			// False when the user cancelled or another download was already running. The button is
			// then enabled again for a retry.
			if (GUB.grabLatestVersion(versions)) {
				JOptionPane.showMessageDialog(this, "The update is in " + GUB.getUpdateDir()
					+ ". Restart the client to use it.");
				dispose();
				return;
			}
		} catch (Exception ex) {
			// A failed download also re-enables the button below.
			new ExceptionDlg(this, "Update Failed", "The update could not be downloaded.", ex, true);
		}
		download.setEnabled(true);
	}
}
