package gub.sound;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Plays a voice clip made by CaptureAudio.
 */
public class PlaybackAudio {
	/**
	 * Starts playing the clip and returns at once; the line is closed when the clip ends. Data that
	 * is not a sound file is taken as bare samples in CaptureAudio.FORMAT.
	 */
	public static void playAudio(byte[] audio) throws LineUnavailableException {
		AudioInputStream in;
		try {
			in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(audio));
		} catch (UnsupportedAudioFileException e) {
			in = new AudioInputStream(new ByteArrayInputStream(audio), CaptureAudio.FORMAT,
					audio.length / CaptureAudio.FORMAT.getFrameSize());
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read audio: " + e.getMessage());
		}
		final Clip clip = AudioSystem.getClip();
		try {
			clip.open(in);
		} catch (IOException e) {
			clip.close();
			throw new IllegalArgumentException("Cannot read audio: " + e.getMessage());
		}
		clip.addLineListener(new LineListener() {
			public void update(LineEvent event) {
				if (event.getType() == LineEvent.Type.STOP) {
					clip.close();
				}
			}
		});
		clip.start();
	}
}
