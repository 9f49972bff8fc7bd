/*
 * Shows a picture through RotateImage with cropping on, plus a button that turns it another 60
 * degrees on each press and rebuilds it from the original image every time.
 */
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class TestRotateImage extends JComponent
{
  Image img;
  Image origImg;
  RotateImage rot;
  int angle=0;
  /**
   * Static so that the anonymous button listener in main can reach the instance.
   */
  public static TestRotateImage test;
  public TestRotateImage()
  {
    ImageIcon imgIcon = new ImageIcon("./tarshpa.gif");

    origImg = imgIcon.getImage();
    // Needed for the master rectangle
    setSize(400, 400);
    rot = new RotateImage(origImg, Color.white, this);
    rot.setRotateAngle(angle);
    rot.setCropImage(true);
    img = rot.createNewImage(getWidth(), getHeight());
  }

  public void paintComponent(Graphics g)
  {
    g.drawImage(img, 0, 0, this);
  }

  public void  incAngle()
  {
    // Steps through 0, 60, and so on up to 300, then back to 0, because 300 + 60 = 360 wraps to 0.
    angle += 60;
    angle %= 360;
    rot.setRotateAngle(angle);
    img = rot.createNewImage(getWidth(), getHeight());
    invalidate();
    repaint();
  }

  public static void main(String[] args)
  {
    JFrame w = new JFrame();
    JButton btn = new JButton("Rotate by 60");

    w.setSize(400, 400);

    w.getContentPane().setLayout(new BorderLayout());
    test = new TestRotateImage();
    w.getContentPane().add(test, BorderLayout.CENTER);
    w.getContentPane().add(btn, BorderLayout.SOUTH);
    btn.addActionListener(new ActionListener()
      {
	public void actionPerformed(ActionEvent e)
	{
	  test.incAngle();
	}
      }
			  );

    w.show();
  }

}
