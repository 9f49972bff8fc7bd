package gub.sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Records a voice clip from the default microphone, from startCapturing until stopCapturing.
 */
public class CaptureAudio {
	/** 8 kHz, 16 bit, mono: small enough to send through the chat. */
	public static final AudioFormat FORMAT = new AudioFormat(8000f, 16, 1, true, false);

	TargetDataLine line;
	ByteArrayOutputStream captured = new ByteArrayOutputStream();
	Thread reader;

	public void startCapturing() throws LineUnavailableException {
		captured.reset();
		line = AudioSystem.getTargetDataLine(FORMAT);
		line.open(FORMAT);
		line.start();
		reader = new Thread("CaptureAudio") {
			public void run() {
				byte[] buf = new byte[1024];
				int n;
				while ((n = line.read(buf, 0, buf.length)) > 0) {
					captured.write(buf, 0, n);
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Ends the recording.
	 * @param raw true for the bare samples in FORMAT, false for a WAV file, which
	 * PlaybackAudio.playAudio plays
	 */
	public byte[] stopCapturing(boolean raw) {
		if (line != null) {
			line.stop();
			line.close();
		}
		if (reader != null) {
			try {
				reader.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		byte[] pcm = captured.toByteArray();
		return raw ? pcm : toWav(pcm);
	}

	/** Wraps samples in FORMAT into a WAV file. */
	public static byte[] toWav(byte[] pcm) {
		AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(pcm), FORMAT,
				pcm.length / FORMAT.getFrameSize());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			AudioSystem.write(in, AudioFileFormat.Type.WAVE, out);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write WAV data: " + e.getMessage());
		}
		return out.toByteArray();
	}
}
