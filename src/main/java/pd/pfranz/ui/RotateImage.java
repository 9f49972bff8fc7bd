package pd.pfranz.ui;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

// Create a number of primitive image operations.  Starting with rotate.
public class RotateImage
{
  private Image img;
  int angle = 45;
  Color bkgColor;
  ImageObserver obs;
  int w, h;
  boolean cropImage;
  boolean centerCrop;
  boolean makeSameSize;
  boolean transparentBackground;

  // m always refers to the last call to setRotate()
  // A matrix with 2 rows and three columns
  double m00,m01,m02,m10,m11,m12;

  /**
   * The image has to be loaded already: getWidth and getHeight return -1 while its size is
   * unknown, and w*h sizes every pixel buffer.
   */
  public RotateImage(Image img, Color bkgColor, ImageObserver obs)
  {
    this.img = img;
    this.bkgColor = bkgColor;
    this.obs = obs;
    w = img.getWidth(obs);
    h = img.getHeight(obs);
  }

  public void setCropImage(boolean b)
  {
    cropImage = b;
  }

  // The default had better be false or otherwise there will be a aspect ratio
  // change without the caller understanding.
  public void setMakeSameSize(boolean b)
  {
    makeSameSize = b;
  }

  // Distingush between cropping from the center vs cropping from the upper left
  // Only supported if makeSameSize == true;
  public void setCenterCrop(boolean b)
  {
    centerCrop = b;
  }

  // Angle must be between 0 and 359
  public void setRotateAngle(int degrees)
  {
    // Only exactly 0 and 180 take the shortcut paths; every other value, negatives included, goes
    // through the general rotation.
    angle = degrees;
  }

  public void setTransparentBackground(boolean b)
  {
    transparentBackground = b;
  }
  
  /**
   * Rotates by theta radians about (x, y): move (x, y) to the origin, rotate, move back. For 90
   * degrees about (50, 30), the point (60, 30) maps to (50, 40).
   */
  protected void setRotate(double theta, double x, double y)
  {
    double sin = Math.sin(theta);
    double cos = Math.cos(theta);
    double oneMinusCos = 1 - cos;

    m00 = cos;
    m01 = -sin;
    m02 = x*oneMinusCos + y*sin;
    m10 = sin;
    m11 = cos;
    m12 = y*oneMinusCos - x*sin;
  }

  /**
   * Colors are packed ARGB ints; 0xFF336699 gives red 51, green 102, blue 153.
   */
  public int getRed(int color)
  {
    return (color>>16)&0xff;
  }
  public int getGreen(int color)
  {
    return (color>>8)&0xff;
  }
  public int getBlue(int color)
  {
    return (color>>0)&0xff;
  }
  public String getColorString(int color)
  {
    return "r = "+ getRed(color) + ", g = " + getGreen(color) + ", b = " + getBlue(color);
  }

  /**
   * Angle 0 returns the source image itself and 180 returns a same-size flip; both return before
   * the crop, size and transparency options are applied.
   */
  public Image createNewImage(int x1, int y1)
  {
    int tw = x1;
    int th = y1;
    int dw;
    int dh;
    int new_w;
    int new_h;
    int tmp[];
    
    // This is the image we'll return.
    Image newImage;

    // This is the inital image grab pixels so we can do lots of math on them.
    int pix[] = new int[w*h];
    int index = 0;
    PixelGrabber pg;

    // If angle == 0, there is no work to be done.
    if(angle == 0)
      return img;

    // Lets get the pixels of the original image.
    pg = new PixelGrabber(img, 0, 0, w, h, pix, 0, w);
    try
    {
      pg.grabPixels();
    }
    catch (InterruptedException ex)
    {
      System.out.println("Pixel grab interrupted for some reason.");
    }

    // Special case for flipping upside down.
    if(angle == 180)
    {
      // Swapping each top-half pixel with its mirror in the bottom half reverses the pixel order,
      // which is a 180 degree turn that needs no larger canvas.
      for(int yy=0; yy < (h+1)/2; ++yy)
      {
	for(int xx=0; xx < ((yy == h/2) ? w/2 : w); ++xx)
	{
	  int tmp2 = pix[yy*w + xx];
	  pix[yy*w + xx] = pix[(h-(yy+1))*w + (w-(xx+1))];
	  pix[(h-(yy+1))*w + (w-(xx+1))] = tmp2;
	}
      }

      newImage = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, pix, 0, w));
      UIUtil.waitToBeLoaded(newImage);
      return newImage;
    }
    
    // Rotate around the center of the original image.
    setRotate(angle*2*Math.PI/360.0, w/2, h/2);

    // Dw is how much we need to extend from center.
    dw = (int)(Math.sqrt((w/2)*(w/2) + (h/2)*(h/2)) -w/2);
    // Dh is how much we need to extend from top.
    dh = (int)(Math.sqrt((w/2)*(w/2) + (h/2)*(h/2)) -h/2);

    // Put the pixels into the rotated image.
    tmp = new int[((w+2*dw)*(h+2*dh))];
    int fillColor = bkgColor.getRGB();
    // Clearing the alpha byte makes the fill fully transparent but keeps its RGB, so the crop
    // scan, which compares RGB only, still treats it as background.
    if(transparentBackground)
      fillColor &= 0x00FFFFFF;
    for(int i = 0; i < tmp.length; ++i)
    {
      tmp[i] = fillColor;
    }
    // Each source pixel is pushed to its rotated position. Forward mapping leaves gaps between
    // targets, which is why the 3x3 neighbourhood is painted as well.
    for(int yy = 0; yy < h; ++yy)
    {
      for(int xx = 0; xx < w; ++xx)
      {
	// We're going from the source of the u,v coordinate.
	int x2 = (int)(m00*xx+m01*yy+m02);
	int y2 = (int)(m10*xx+m11*yy+m12);

	// Expand the image enough so the whole thing will fit.
	x2 += (w+2*dw-w)/2;
	// Shifts by dw and dh into the enlarged canvas, because rotating about the center can move
	// pixels to negative coordinates.
	y2 += (h+2*dh-h)/2;

	// Writing the neighbouring points too makes the images blurry (anti-aliased).
	if((y2 > 0) && (x2 > 0) && (x2 < w+2*dw) && (y2 < h+2*dh))
	{
	  // Assign the center point and its neighbours
	  int[] coordinates = {(w+2*dw)*y2+x2, (w+2*dw)*(y2-1)+x2, (w+2*dw)*(y2+1)+x2,
                               (w+2*dw)*(y2-1)+(x2+1), (w+2*dw)*(y2+1)+(x2-1), (w+2*dw)*(y2+1)+(x2+1),
			       (w+2*dw)*(y2-1)+(x2-1), (w+2*dw)*y2+(x2+1), (w+2*dw)*y2+(x2-1)};
	  for(int i = 0; i < coordinates.length; ++i)
	  {
	    if((coordinates[i] < tmp.length) && (coordinates[i] >= 0))
	      tmp[coordinates[i]] = pix[w*yy+xx];
	  }
	}
      }
    }

    // The canvas grows to the source diagonal on both axes, e.g. w=100, h=60: half diagonal 58, so
    // dw=8, dh=28 and the canvas is 116 by 116.
    new_w = w+2*dw;
    new_h = h+2*dh;
    
    if(cropImage || makeSameSize)
    {
      // Default to expand to the whole image size for now
      int max_x = 0;
      int min_x = new_w;
      int max_y = 0;
      int min_y = new_h;
      int bkg = bkgColor.getRGB();
            
      // Determine the maximum height and width of the image
      for(int y = 0; y < new_h; ++y)
      {
	for(int x = 0; x < new_w; ++x)
	{
	  // Alpha is ignored here, so any pixel whose RGB equals the background, including pixels from
	  // the source, counts as empty and is cropped away.
	  if((tmp[y*new_w + x] & 0x00FFFFFF) != (bkg & 0x00FFFFFF))
	  {
	    if(y > max_y)
	      max_y = y;
	    if(y < min_y)
	      min_y = y;
	    if(x > max_x)
	      max_x = x;
	    if(x < min_x)
	      min_x = x;
	  }
	}
      }
      // We expand the limits to fit our desired output size.
      if(makeSameSize)
      {
	// Places a window of about w by h centered on the content box, and pushes it back inside the
	// canvas wherever it would overhang.
	if(centerCrop)
	{
	  int center_x = (max_x + min_x)/2;
	  int center_y = (max_y + min_y)/2;
	  int new_half_w = w/2;
	  int new_half_h = h/2;

	  // Make sure we're not accessing im memory
	  if(center_x+new_half_w > new_w)
	  {
	    center_x = new_w-new_half_w;
	  }
	  if(center_x-new_half_w < 0)
	  {
	    center_x = new_half_w;
	  }
	  if(center_y+new_half_h > new_h)
	  {
	    center_y = new_h-new_half_h;
	  }
	  if(center_y-new_half_h < 0)
	  {
	    center_y = new_half_h;
	  }
	  min_x = center_x - new_half_w;
	  max_x = center_x + new_half_w;
	  min_y = center_y - new_half_h;
	  max_y = center_y + new_half_h;
	}
	else
	{
	  // The window starts at the content's top-left corner and is moved left or up when it would
	  // run past the canvas.
	  if(min_x + w > new_w)
	  {
	    min_x = new_w-w;
	    max_x = new_w-1;
	  }
	  else
	  {
	    max_x = min_x + w;
	  }
	  if(min_y + h > new_h)
	  {
	    min_y = new_h-h;
	    max_y = new_h-1;
	  }
	  else
	  {
	    max_y = min_y + h;
	  }
	}
      }
      
      int[] tmp2 = new int[((max_y-min_y)*(max_x - min_x))];
      for(int y = min_y, y2 = 0; y < max_y; ++y, ++y2)
      {
	System.arraycopy(tmp, y*new_w+min_x, tmp2, y2*(max_x-min_x), (max_x-min_x));
      }

      ImageProducer src = new MemoryImageSource((max_x - min_x),
						(max_y - min_y),
						tmp2, 0, (max_x - min_x));
      
      //Create an image of the Source:
      newImage=Toolkit.getDefaultToolkit().createImage(src);
      tmp2 = null;
    }
    else
    {
      ImageProducer src = new MemoryImageSource(new_w, new_h, tmp, 0, new_w);
    
      //Create an image of the Source:
      newImage=Toolkit.getDefaultToolkit().createImage(src);
    }

    // Manually free these
    tmp = null;
    pix = null;
    
    return newImage;
  }
}
