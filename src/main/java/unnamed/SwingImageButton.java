/*
 * Button whose face is the given image, wrapped in an ImageIcon.
 */
package unnamed;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class SwingImageButton extends JButton implements ImageButton
{
	public SwingImageButton(Image image)
	{
		super(new ImageIcon(image));
	}
}
