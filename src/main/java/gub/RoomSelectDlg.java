package gub;

import gub.plugins.game.GamePluginDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileNotFoundException;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * A dialog for selecting rooms
 *
 */
public class RoomSelectDlg extends JDialog implements ActionListener 
{
  /**
   * Not read anywhere in this file. The grid's column count is fixed in init.
   */
  private int         imagesPerRow = 1;
  private int         imageSizeX = 125;
  /**
   * A value of zero or less means the height is derived from imageSizeX, keeping the image's
   * aspect ratio.
   */
  private int         imageSizeY = -1;
  private int         selected = -1;
  JPanel              panel;
  
  /**
   * Constructor
   * @param frame 
   * @param title
   * @param iGamePlugin
   * @param selected
   */
  public RoomSelectDlg(Frame frame, String title, GamePluginDefinition [] iGamePlugin, 
                       GamePluginDefinition selected)
  {
    // The dialog is modal. init runs here, so the image sizes in effect at construction are the
    // ones used. Later setter calls do not resize existing panels.
    super(frame, title, true);
    init(iGamePlugin, selected);
  }

  /**
   * Initialize the panel for the dialog
   * @param iGamePlugin
   * @param selected 
   */
  protected final void init(GamePluginDefinition [] iGamePlugin, GamePluginDefinition selected)
  {
    panel = new JPanel();
    // Four columns, with as many rows as the plugins need.
    panel.setLayout(new GridLayout(0,4,2,2));
    
    for (GamePluginDefinition pluginDef : iGamePlugin) {
      PluginPanel pluginPanel = new PluginPanel(pluginDef);
      
      // Compared by identity, so only the same instance is preselected. A null selection leaves
      // every room unselected.
      if (pluginDef == selected) {
        pluginPanel.setSelected(true);
      }
      panel.add(pluginPanel);
    }
    
    JScrollPane scrollPane = new JScrollPane(panel);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
    pack();
    UIUtils.centerDialog(this);
  }

  /**
   * Clear the selection state of all rooms
   */
  public void clearSelection()
  {
    Component [] comps = panel.getComponents();
    
    for (Component comp : comps) {
      if (comp instanceof PluginPanel) {
        ((PluginPanel)comp).setSelected(false);
      }
    }
    repaint();
  }
  
  /**
   * Return the selected room
   * @return the selected room
   */
  public GamePluginDefinition getSelection()
  {
    // Returns the first selected panel's definition, or null when none is selected. After Cancel
    // it is always null.
    Component [] comps = panel.getComponents();
    
    for (Component comp : comps) {
      if (comp instanceof PluginPanel && ((PluginPanel)comp).isSelected()) {
        return ((PluginPanel)comp).getDefinition();
      }
    }
    return null;
  }
  
  // *** BEG : Accessor methods for the dialog ***
  
  public int getImagesPerRow()
  {
    return imagesPerRow;
  }

  public void setImagesPerRow(int imagesPerRow)
  {
    this.imagesPerRow = imagesPerRow;
  }

  public int getImageSizeX()
  {
    return imageSizeX;
  }

  public void setImageSizeX(int imageSizeX)
  {
    this.imageSizeX = imageSizeX;
  }

  public int getImageSizeY()
  {
    return imageSizeY;
  }

  public void setImageSizeY(int imageSizeY)
  {
    this.imageSizeY = imageSizeY;
  }
  
  // *** END : Accessor methods for the dialog ***
  
  /**
   * Dispose this dialog; the selection is cleared unless the user hits OK
   * @param e
   */
  public void actionPerformed(ActionEvent e)
  {
    // Any command other than "OK" clears the selection before closing, so getSelection reports no
    // room.
    if (e.getActionCommand().equals("OK"))
      dispose();
    else {
      clearSelection();
      dispose();
    }
  }
  
  /**
   * Plugin panel that displays the rooms, selection 
   */
  public class PluginPanel extends JPanel implements MouseListener
  {
    ImageIcon             image;
    private boolean       selected;
    private int           imageX;
    private int           imageY;
    private GamePluginDefinition definition;
    private Image         originalImg;
    
    /**
     * Constructor
     * @param pluginDefinition 
     */
    public PluginPanel(GamePluginDefinition pluginDefinition)
    {
      definition = pluginDefinition;
      
      try {
        originalImg = Util.loadImage(pluginDefinition.getRoomImageFilename(), true).getImage();
        
        int imgX = getImageSizeX();
        int imgY = getImageSizeY();
        int sizeX = originalImg.getWidth(null);
        int sizeY = originalImg.getHeight(null);
        
        // At least one of the two target sizes must be positive. The other is scaled
        // proportionally.
        if (imgX <= 0) {
          imgX = sizeX * imgY / sizeY;
        }
        if (imgY <= 0) {
          // For example, a 250x100 image with imageSizeX 125 and imageSizeY -1 becomes 125x50.
          imgY = sizeY * imgX / sizeX;
        }
        
        Image img = originalImg.getScaledInstance(imgX,imgY, Image.SCALE_DEFAULT);
        // Kept so the selection border matches the scaled image rather than the original.
        imageX = imgX;
        imageY = imgY;
        image = new ImageIcon(img);
        this.setToolTipText(pluginDefinition.getName());
      } catch (FileNotFoundException e) {
        // The panel is still added and clickable, but with no image it has a 0x0 preferred size
        // and no tooltip.
        e.printStackTrace();
        
      }
      
      this.addMouseListener(this); 
    }
    
    /**
     * Paint the component
     * @param g
     */
    public void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      if (image != null) {
        g.drawImage(image.getImage(), 0, 0, this);
      }
      
      if (isSelected()) {
        Graphics2D g2 = (Graphics2D) g;            
        UIUtil.StringStroke s = new UIUtil.StringStroke();
        // The stroke is saved and restored so later painting with the same Graphics keeps its
        // previous stroke.
        Stroke save = g2.getStroke();
        
        int width = 3;
        
        s.setLineWidth(width);
        g2.setStroke(s);
        g2.setColor(Color.blue);
        s = null;
        g2.drawRect(0,0,imageX,imageY);
        g2.setStroke(save);
      }
    }

    /**
     * Get the preferred size
     * @return the preferred size
     */
    public Dimension getMinimumSize() 
    { 
      // Minimum and maximum equal the preferred size, so layouts that honour them keep each room
      // at its image size.
      return getPreferredSize(); 
    }
    
    /**
     * Get the preferred size
     * @return the preferred size
     */
    public Dimension getMaximumSize() 
    { 
      return getPreferredSize(); 
    }
    
    /**
     * Get the preferred size
     * @return the preferred size
     */
    public Dimension getPreferredSize() 
    { 
      if (image == null) { 
        return new Dimension(0,0); 
      } else { 
        return new Dimension(image.getImage().getWidth(this),image.getImage().getHeight(this)); 
      }
    }
    
    // *** BEG : Accessor Methods ***
    
    public boolean isSelected()
    {
      return selected;
    }

    public void setSelected(boolean selected)
    {
      this.selected = selected;
    }

    public GamePluginDefinition getDefinition()
    {
      return definition;
    }

    public void setDefinition(GamePluginDefinition definition)
    {
      this.definition = definition;
    }
    
    // *** END : Accessor Methods ***

    /**
     * Not used
     * @param e
     */
    public void mouseClicked(MouseEvent e)
    {
    }
    
    /**
     * Not used
     * @param e
     */
    public void mousePressed(MouseEvent e)
    {
    }
    
    /**
     * Process the mouse released event
     * @param e
     */
    public void mouseReleased(MouseEvent e)
    {
      // clearSelection also clears this panel, so the toggle always ends selected. Clicking a
      // selected room keeps it selected, and at most one room is ever selected.
      clearSelection();
      setSelected(!isSelected());
      repaint();
      
      // Close when double clicked
      if (e.getClickCount() > 1) {
        // A double click closes without going through actionPerformed, so the selection is kept,
        // as with OK.
        dispose();
      }
    }
    
    /**
     * Not used
     * @param e
     */
    public void mouseEntered(MouseEvent e)
    {
    }
    
    /**
     * Not used
     * @param e
     */
    public void mouseExited(MouseEvent e)
    {
    }
  }
}
