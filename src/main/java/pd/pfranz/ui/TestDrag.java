/*
 * Lets a red label be dragged from the top half of a frame into the bottom half. Pressing lifts
 * the label out of its panel into a transparent overlay stacked over the frame contents. Dragging
 * moves it within that overlay. Releasing drops it into the centre of the bottom panel, wherever
 * the pointer is.
 */
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;

public class TestDrag implements MouseListener, MouseMotionListener
{
  JFrame frame = new JFrame();
  JPanel panel1, panel2, overlayPanel;
  JLabel item;
  
  public TestDrag()
  {
    JPanel panel = new JPanel();
    
    overlayPanel = new JPanel();
    // The null layout keeps the label at the bounds that setBounds and setLocation give it inside
    // the overlay.
    overlayPanel.setLayout(null);
    overlayPanel.setOpaque(false);
    overlayPanel.setVisible(false);
    // OverlayLayout stacks both panels over the whole content pane, and the overlay, added first,
    // is drawn on top.
    frame.getContentPane().setLayout(new OverlayLayout(frame.getContentPane()));
    frame.getContentPane().add(overlayPanel);
    frame.getContentPane().add(panel);
    frame.setBounds(200, 200, 400, 300);
    panel.setLayout(new GridLayout(2,1));
    panel1 = new JPanel();
    panel1.setLayout(new BorderLayout());
    panel2 = new JPanel();
    panel2.setLayout(new BorderLayout());
    panel.add(panel1);
    panel.add(panel2);
    item = new JLabel("Test");
    item.setBackground(Color.red);
    item.setOpaque(true);
    panel1.add(item, BorderLayout.CENTER);
    item.addMouseListener(this);
    item.addMouseMotionListener(this);
    frame.show();
  }

  // Only invoked if a button is held
  public void mouseDragged(MouseEvent e)
  {
    // The event point is relative to the label, so it is converted to the overlay's coordinates
    // and becomes the label's new top-left corner.
    Point translatedPoint = SwingUtilities.convertPoint(e.getComponent(), 
							e.getPoint(),
							e.getComponent().getParent());
    e.getComponent().setLocation(translatedPoint);
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mouseMoved(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
    // The label always lands in the centre of the bottom panel, whatever position it was dragged
    // to.
    overlayPanel.remove(e.getComponent());
    overlayPanel.setVisible(false);
    panel2.add(e.getComponent(), BorderLayout.CENTER);
    frame.repaint();
    System.out.println("MouseReleased");
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mousePressed(MouseEvent e)
  {
    overlayPanel.setVisible(true);
    // Taken before the label is removed, while the label and the overlay are still both in the
    // frame's component tree.
    Rectangle rect = SwingUtilities.convertRectangle(e.getComponent(), 
						     e.getComponent().getBounds(), 
						     overlayPanel);
    e.getComponent().getParent().remove(e.getComponent());
    overlayPanel.setVisible(true);
    overlayPanel.add(e.getComponent());
    e.getComponent().setBounds(rect);
    overlayPanel.repaint();
    System.out.println("MousePressed rect = " + rect);
  }

  public static void main(String[] args)
  {
    new TestDrag();
  }

}
