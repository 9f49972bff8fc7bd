package pd.pfranz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import pd.jqualls.swing.FormLayout;

/** Opens the demo programs' windows (needs a display, e.g. xvfb-run) and closes them again. */
public class DemoWindowsTest {

	/** Runs main, then returns the one frame it opened; the caller disposes it. */
	static Frame openFrame(Runnable main) throws Exception {
		// Frames that existed before main are left out, so only the new window is returned.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		main.run();
		// An empty task queued after main; once it has run, the events main queued before it have
		// run too and the frame is showing.
		EventQueue.invokeAndWait(new Runnable() { public void run() {} });
		for (Frame f : Frame.getFrames())
			if (!before.contains(f) && f.isShowing())
				return f;
		throw new AssertionError("no window opened");
	}

	@Test
	public void formLayoutDemoLaysOutItsForm() throws Exception {
		Frame f = openFrame(new Runnable() { public void run() { FormLayout.main(new String[0]); } });
		try {
			JLabel l1 = findLabel(f, "Label 1:");
			JLabel l2 = findLabel(f, "Long Label #2:");
			// Column 0 is right-aligned and tf1 sits to the right of its label on the same row.
			assertEquals(l1.getX() + l1.getWidth(), l2.getX() + l2.getWidth());
			// Takes the text field to be the second child of the label's parent.
			JTextField tf1 = (JTextField)l1.getParent().getComponent(1);
			assertTrue(tf1.getX() >= l1.getX() + l1.getWidth());
			assertTrue(l2.getY() > l1.getY());
		} finally {
			f.dispose();
		}
	}

	@Test
	public void dragDemoOpens() throws Exception {
		Frame f = openFrame(new Runnable() { public void run() { new TestDrag(); } });
		try {
			assertTrue(findLabel(f, "Test").isShowing());
		} finally {
			f.dispose();
		}
	}

	/**
	 * TestRotateImage reads ./tarshpa.gif from the working directory, so it runs in a child JVM
	 * started in a temporary folder holding a blank (plain grey) 40x30 GIF of that name. Turned
	 * by 60 degrees and cropped, it needs a bigger box: about 46x49.
	 */
	@Test
	public void rotateDemoOpensAndRotates() throws Exception {
		File dir = Files.createTempDirectory("rotate").toFile();
		File gif = new File(dir, "tarshpa.gif");
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.lightGray);
		g.fillRect(0, 0, 40, 30);
		g.dispose();
		ImageIO.write(img, "gif", gif);
		try {
			File log = new File(dir, "out.txt");
			// The child uses this JVM and class path, runs this class's main in the temporary
			// folder, and sends all its output to the log file.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), DemoWindowsTest.class.getName())
				.directory(dir).redirectErrorStream(true).redirectOutput(log).start();
			// A child that hangs is killed after 60 s; the assertion below still shows what it
			// printed.
			boolean ended = p.waitFor(60, TimeUnit.SECONDS);
			if (!ended)
				p.destroyForcibly();
			String out = new String(Files.readAllBytes(log.toPath()));
			log.delete();
			assertTrue("child did not end: " + out, ended);
			assertTrue(out, out.contains("showing 40x30"));
			// (?s) lets .* cross lines; the ranges allow for rounding of the rotated size.
			assertTrue(out, out.matches("(?s).*rotated 4[5-7]x(49|50).*"));
		} finally {
			gif.delete();
			dir.delete();
		}
	}

	/** The child JVM of rotateDemoOpensAndRotates. */
	public static void main(String[] args) {
		try {
			openFrame(new Runnable() { public void run() { TestRotateImage.main(new String[0]); } });
			final TestRotateImage t = TestRotateImage.test;
			System.out.println("showing " + t.img.getWidth(null) + "x" + t.img.getHeight(null));
			// incAngle runs on the event thread.
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { t.incAngle(); } });
			// Image sizes are -1 until known, so the rotated image must load before it is
			// measured.
			UIUtil.waitToBeLoaded(t.img);
			System.out.println("rotated " + t.img.getWidth(null) + "x" + t.img.getHeight(null));
		} catch (Throwable e) {
			// The stack trace goes to System.out so it ends up in the log the parent reads.
			e.printStackTrace(System.out);
		}
		// Ends the child even though its window is still open.
		System.exit(0);
	}

	/**
	 * Depth-first search through nested containers; null if no label has exactly this text.
	 */
	static JLabel findLabel(Container c, String text) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof JLabel && text.equals(((JLabel)comp).getText()))
				return (JLabel)comp;
			if (comp instanceof Container) {
				JLabel found = findLabel((Container)comp, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
