/*
 * Copies an Image's pixels into an RGB BufferedImage and hands that to ImageIO's BMP writer; the
 * caller must supply the image's width and height.
 */
package SyviVel;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import javax.imageio.ImageIO;

// writes an Image as a .bmp file; failures are reported on System.err
public class BitmapFile {

  public void saveBitmap( final String path, final Image img, final int width, final int height ) {
    // One int per pixel, row after row: a 4x3 image needs 12 entries.
    int[] pixels = new int[width * height];
    try {
      // Blocks until the pixels are in the array; scansize width packs the rows back to back.
      new PixelGrabber(img, 0, 0, width, height, pixels, 0, width).grabPixels();
      BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      bi.setRGB(0, 0, width, height, pixels, 0, width);
      // write returns false rather than throwing when no writer fits, so that case is reported
      // here.
      if ( !ImageIO.write(bi, "bmp", new File(path)) )
        System.err.println("No BMP writer for " + path);
    } catch (Exception ex) {
      System.err.println("Error writing bitmap " + path + " ex " + ex);
    }
  }

}
