/*
 * One actionPerformed handles both the buttons and a Swing timer. Each timer tick sends "TICK",
 * which is handled exactly like Step, so Play just repeats Step once per interval. Every command
 * ends with updateStatus, which reads the recording and playback state back from the
 * GameController, so the labels always follow the controller's state rather than the dialog's own.
 * pause is the only place that stops the timer and resets the Play label.
 */
package gub.record;

import gub.GameController;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Records the game (its start and every event of the room) and plays back a saved recording on
 * the board, a step at a time or at a steady pace.
 */
public class PlaybackDlg extends JDialog implements ActionListener {
	/**
	 * At a delay of 1000 ms, Play advances one recorded event per second.
	 */
	public static final int STEP_DELAY_MS = 1000;

	GameController gc;
	JLabel status = new JLabel("No recording loaded", SwingConstants.CENTER);
	JButton play;
	JButton record;
	/**
	 * Created with this dialog as listener, but it only runs after Play starts it.
	 */
	Timer timer = new Timer(STEP_DELAY_MS, this);

	public PlaybackDlg(Frame owner, GameController gc) {
		super(owner, "Playback Recording", false);
		this.gc = gc;
		// Ticks would otherwise carry no command and match no branch.
		timer.setActionCommand("TICK");
		JPanel buttons = new JPanel();
		record = makeButton("Record", "RECORD");
		buttons.add(record);
		buttons.add(makeButton("Save...", "SAVE"));
		buttons.add(makeButton("Open...", "OPEN"));
		buttons.add(makeButton("Step", "STEP"));
		play = makeButton("Play", "PLAY");
		buttons.add(play);
		buttons.add(makeButton("Stop", "STOP"));
		getContentPane().add(status, BorderLayout.NORTH);
		getContentPane().add(buttons, BorderLayout.CENTER);
		// Closing only hides the dialog; dispose is what stops the timer.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		updateStatus();
		pack();
	}

	JButton makeButton(String label, String cmd) {
		JButton btn = new JButton(label);
		btn.setActionCommand(cmd);
		btn.addActionListener(this);
		return btn;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("RECORD".equals(cmd)) {
			// One button toggles recording, and updateStatus then flips its label.
			if (gc.isRecording()) {
				gc.stopRecording();
			} else {
				gc.startRecording();
			}
		} else if ("SAVE".equals(cmd)) {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					gc.saveRecording(chooser.getSelectedFile().getPath());
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this, "Cannot save the recording: " + ex.getMessage(),
							"Recording", JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if ("OPEN".equals(cmd)) {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				open(chooser.getSelectedFile());
			}
		} else if ("STEP".equals(cmd) || "TICK".equals(cmd)) {
			// The timer stops when nothing is loaded or when playbackNext returns false, so
			// stepping past the end also ends Play.
			if (!gc.isPlayingBack() || !gc.playbackNext()) {
				pause();
			}
		} else if ("PLAY".equals(cmd)) {
			// Play doubles as Pause while the timer runs, and it does nothing when no playback is
			// loaded.
			if (timer.isRunning()) {
				pause();
			} else if (gc.isPlayingBack()) {
				timer.start();
				play.setText("Pause");
			}
		} else if ("STOP".equals(cmd)) {
			pause();
			if (gc.isPlayingBack()) {
				gc.stopPlayback();
			}
		}
		// Runs after every command, each tick included, so the "Step n of m" counter moves during
		// Play.
		updateStatus();
	}

	void open(File file) {
		// Stops the timer first, so a tick cannot step through a recording while another one is
		// being loaded.
		pause();
		try {
			gc.loadRecording(file.getPath());
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, "Cannot load the recording " + file + ": " + ex.getMessage(),
					"Playback", JOptionPane.ERROR_MESSAGE);
		}
	}

	void pause() {
		timer.stop();
		play.setText("Play");
	}

	void updateStatus() {
		record.setText(gc.isRecording() ? "Stop Recording" : "Record");
		if (gc.isPlayingBack()) {
			// For example, position 3 of a 10-event recording shows "Step 3 of 10".
			status.setText("Step " + gc.getPlaybackPosition() + " of " + gc.getPlaybackLength());
		} else if (gc.isRecording()) {
			status.setText("Recording");
		} else {
			status.setText("No recording loaded");
		}
	}

	/**
	 * Stops the ticks so that none call into the controller after the dialog is gone.
	 */
	public void dispose() {
		timer.stop();
		super.dispose();
	}
}
