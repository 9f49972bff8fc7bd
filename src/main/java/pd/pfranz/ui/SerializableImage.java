/*
 * Wraps an image so it can be serialized. The pixels are grabbed once and kept run-length encoded
 * along with the width and height, while the Image itself is transient. After deserialization
 * getImage rebuilds an Image from the encoded pixels and caches it.
 */
package pd.pfranz.ui;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.Serializable;

import pd.pfranz.util.RunLengthEncode;

public class SerializableImage implements Serializable
{
  static final long serialVersionUID = 5645891486671379027L;

  transient Image image;
  RunLengthEncode encoded;

  protected int width;
  protected int height;
  
  public SerializableImage(Image img, ImageObserver obs)
  {
    image = img;
    grabBytes(obs);
  }

  public SerializableImage()
  {
  }

  /**
   * Needs an image whose size is already known, because getWidth and getHeight return -1 while an
   * image is still loading.
   */
  protected void grabBytes(ImageObserver obs)
  {
    width = image.getWidth(obs);
    height = image.getHeight(obs);
    int[] bytes = new int[width*height];
    PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, bytes, 0, width);
    
    try
    {
      pg.grabPixels();
    }
    catch (InterruptedException ex)
    {
      System.out.println("Pixel grab interrupted for some reason.");
    }
    
    // Run length encode the pixels to save room.
    encoded = new RunLengthEncode(bytes);
  }  

  public Image getImage()
  {
    if(image != null)
    {
      return image;
    }
    
    // Reached after deserialization or after the no-argument constructor; with no encoded pixels
    // there is nothing to rebuild, so it returns null.
    if((encoded != null) && (encoded.getBytes() != null))
    {
      image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, 
									    height, 
									    encoded.getBytes(), 
									    0, width));
      UIUtil.waitToBeLoaded(image);
      return image;
    }
    else
    {
      return null;
    }
  }

  public void setImage(Image img, ImageObserver obs)
  {
    image = img;
    grabBytes(obs);
  }

  public int getWith()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  /**
   * Equality depends only on the encoded pixels, as RunLengthEncode.equals decides; width and
   * height are not compared.
   */
  public boolean equals(Object obj)
  {
    if(!(obj instanceof SerializableImage) || obj == null)
    {
      return false;
    }
    return encoded.equals(((SerializableImage) obj).encoded);
  }
}
