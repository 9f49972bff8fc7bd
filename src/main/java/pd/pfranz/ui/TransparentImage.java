/*
 * Makes one colour of an image fully transparent by filtering the image's pixel source and
 * building a new image from the filtered result.
 */
package pd.pfranz.ui;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

public class TransparentImage 
{
  public static Image makeTransparent(Image img, Color transColor)
  {
    FilteredImageSource filteredImage;

    filteredImage = new FilteredImageSource(img.getSource(),
					    new TransparentFilter(transColor));

    return Toolkit.getDefaultToolkit().createImage(filteredImage);
  }

    
  public static class TransparentFilter extends RGBImageFilter
  {
    // Where to store the transparent Color
    protected int myRgb;

    // Always require a color to make transparent
    public TransparentFilter(Color col)
    {
      myRgb = col.getRGB();
    }

    public int filterRGB(int x, int y, int rgb)
    {
      // Only an exact match of the whole ARGB value, alpha included, is changed.
      if(rgb != myRgb)
      {
	System.out.println("rgb = " + rgb);
	return rgb;
      }
      else
      {
	// Clearing the alpha byte keeps the colour but makes the pixel invisible; white, 0xFFFFFFFF,
	// becomes 0x00FFFFFF.
	return 0x00FFFFFF & rgb;
      }
    } 
  }
}
