package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import pd.sgbeal.ui.UIUtils;

/**
 * Downloads a URL in a thread while showing a progress bar with a Cancel button. The data is kept
 * in memory and, if a file is given, written to it once all has arrived, so a cancelled or failed
 * download leaves no partial file. A modal dialog's constructor returns when the download has
 * ended; the outcome is then in getStatus().
 */
public class DownloadProgressDlg extends JDialog
{
	public static final int STATUS_OK = 0;
	public static final int STATUS_CANCELLED = 1;
	public static final int STATUS_ERROR = 2;

	String url;
	String file;
	boolean gzipped;
	ActionListener doneListener;
	JProgressBar bar;
	/**
	 * Volatile because cancel() sets it on the event thread while the download thread reads it.
	 */
	volatile boolean cancelled;
	boolean finished;
	/**
	 * Until finish runs, getStatus reports STATUS_OK, so a non-modal caller has to wait for
	 * doneListener before reading the outcome.
	 */
	int status = STATUS_OK;
	String message;
	byte[] bytes;

	/**
	 * @param file where to write the data, or null to keep it only for getBytes
	 * @param gzipped the server sends the data gzip-compressed
	 * @param size the expected number of bytes, for the progress bar
	 * @param doneListener told on the event thread when the download has ended, or null
	 */
	public DownloadProgressDlg(Frame owner, String title, boolean modal, String url, String file,
		boolean gzipped, long size, ActionListener doneListener)
	{
		super(owner, title, modal);
		this.url = url;
		this.file = file;
		this.gzipped = gzipped;
		this.doneListener = doneListener;

		// The progress bar takes an int maximum, so size is clamped into 1 to Integer.MAX_VALUE. A
		// size of 0 or -1 gives a maximum of 1.
		bar = new JProgressBar(0, (int)Math.max(1, Math.min(size, Integer.MAX_VALUE)));
		bar.setStringPainted(true);
		bar.setString("Connecting...");
		JButton btn = new JButton("Cancel");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(bar, BorderLayout.CENTER);
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		btnPanel.add(btn);
		panel.add(btnPanel, BorderLayout.SOUTH);
		getContentPane().add(panel);

		// Closing the window goes through cancel, so the outcome is recorded as cancelled instead
		// of the dialog just vanishing.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			// Started once the dialog shows, so its end can never come before a modal show.
			public void windowOpened(WindowEvent e) {
				Thread t = new Thread(new Runnable() {
					public void run() {
						download();
					}
				}, "Download " + DownloadProgressDlg.this.url);
				// A daemon thread, so a download still running does not keep the JVM alive.
				t.setDaemon(true);
				t.start();
			}

			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		pack();
		setSize(Math.max(getWidth(), 350), getHeight());
		UIUtils.centerDialog(this);
		// For a modal dialog this blocks until finish calls dispose.
		setVisible(true);
	}

	void download()
	{
		String error = null;
		byte[] result = null;
		try {
			InputStream in = new URL(url).openStream();
			if (gzipped)
				in = new GZIPInputStream(in);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// The loop ends at end of stream, or when the flag set by cancel() is seen between
			// reads.
			while (!cancelled && (n = in.read(buf)) > 0) {
				data.write(buf, 0, n);
				// Copied into a final local because the Runnable runs later on the event thread,
				// when data may already have grown.
				final int count = data.size();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						bar.setValue(count);
						bar.setString(count + " bytes");
					}
				});
			}
			in.close();
			// A cancel has already queued finish with STATUS_CANCELLED, so this thread posts
			// nothing and skips the file.
			if (cancelled)
				return;
			if (file != null) {
				OutputStream out = new FileOutputStream(file);
				try {
					data.writeTo(out);
				} finally {
					out.close();
				}
			}
			// Set only after the file is written, so a failed write reports STATUS_ERROR with no
			// bytes.
			result = data.toByteArray();
		} catch (IOException e) {
			error = e.toString();
		}
		// The outcome is handed to the event thread, which alone touches the dialog's state.
		final int endStatus = error == null ? STATUS_OK : STATUS_ERROR;
		final String endMessage = error;
		final byte[] endBytes = result;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				finish(endStatus, endMessage, endBytes);
			}
		});
	}

	/** On the event thread; only the first call (the download's end or a cancel) counts. */
	void finish(int status, String message, byte[] bytes)
	{
		// The download's end and a cancel can both queue a call; whichever runs first wins and the
		// other is ignored.
		if (finished)
			return;
		finished = true;
		this.status = status;
		this.message = message;
		this.bytes = bytes;
		// Disposed before the listener runs, so a modal constructor can return and the status is
		// already set when the listener reads it.
		dispose();
		if (doneListener != null)
			doneListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "DONE"));
	}

	/**
	 * Ends the download at once as cancelled. The thread stops at its next read and writes no
	 * file.
	 */
	public void cancel()
	{
		// Set before finish is queued so the thread stops at its next check.
		cancelled = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				finish(STATUS_CANCELLED, "Download cancelled", null);
			}
		});
	}

	/** STATUS_OK, STATUS_CANCELLED (1) or STATUS_ERROR (2). */
	public int getStatus()
	{
		return status;
	}

	/** The downloaded data; null after a cancel or an error. */
	public byte[] getBytes()
	{
		return bytes;
	}

	/** What went wrong, or null. */
	public String getMessage()
	{
		return message;
	}
}
