/*
 * Tests that ComponentFactory builds Swing widgets in SWING mode and AWT widgets in AWT mode. It
 * checks their alignment, echo characters, wrapping, scroll bars, layouts and button size. The
 * mode is global, so it is reset to SWING after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.junit.After;
import org.junit.Test;

public class ComponentFactoryTest {
	private final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

	@After
	public void restoreMode() {
		GuiMode.setMode(GuiMode.SWING);
	}

	@Test
	public void buildsSwingWidgets() {
		JLabel label = (JLabel) ComponentFactory.createLabel("Name");
		assertEquals(SwingConstants.LEFT, label.getHorizontalAlignment());
		assertEquals('#', ((JPasswordField) ComponentFactory.createMaskedFieldWithChar('#')).getEchoChar());
		// The default toggle group is a wrapping text area, while passing true yields one that
		// does not wrap.
		assertTrue(((JTextArea) ComponentFactory.createDefaultToggleGroup()).getLineWrap());
		assertFalse(((JTextArea) ComponentFactory.createToggleGroup(true)).getLineWrap());
		// The button's preferred size is 20x20, larger than the 16x16 image.
		assertEquals(new Dimension(20, 20), ((JButton) ComponentFactory.createImageButton(image)).getPreferredSize());

		// Right and bottom: a 20x20 box in a 200x100 panel sits in its lower right corner.
		JPanel panel = new JPanel((SwingGridLayout) ComponentFactory.createGridLayout(4, 1));
		JPanel box = new JPanel();
		box.setPreferredSize(new Dimension(20, 20));
		panel.add(box);
		panel.setSize(200, 100);
		panel.doLayout();
		// 175 and 75 leave 5 pixels to the right and below: 200 - 20 - 175 = 5 and 100 - 20 - 75 =
		// 5.
		assertEquals(175, box.getX());
		assertEquals(75, box.getY());

		// Frames are disposed at once so that no native window outlives the test.
		JFrame frame = (JFrame) ComponentFactory.createConfiguredFrame("Setup", null);
		assertEquals("Setup", frame.getTitle());
		frame.dispose();
	}

	@Test
	public void buildsAwtWidgetsWhenSwingIsOff() {
		GuiMode.setMode(GuiMode.AWT);
		assertEquals(Label.LEFT, ((Label) ComponentFactory.createLabel("Name")).getAlignment());
		assertEquals('*', ((TextField) ComponentFactory.createMaskedField(false)).getEchoChar());
		assertEquals(TextArea.SCROLLBARS_VERTICAL_ONLY, ((TextArea) ComponentFactory.createToggleGroup(false)).getScrollbarVisibility());
		// In AWT mode the grid layout is a FlowLayout, centred for a second argument of 0 and
		// right-aligned for 1.
		assertEquals(FlowLayout.CENTER, ((FlowLayout) ComponentFactory.createGridLayout(4, 0)).getAlignment());
		assertEquals(FlowLayout.RIGHT, ((FlowLayout) ComponentFactory.createGridLayout(4, 1)).getAlignment());
		assertTrue(ComponentFactory.createFileBuffer("text") instanceof AwtTextBuffer);
		assertEquals(new Dimension(20, 20), ((AwtImageButton) ComponentFactory.createImageButton(image)).getPreferredSize());

		Frame frame = (Frame) ComponentFactory.createConfiguredFrame("Setup", null);
		assertEquals("Setup", frame.getTitle());
		frame.dispose();
	}
}
