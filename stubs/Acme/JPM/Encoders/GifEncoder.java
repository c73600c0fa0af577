// Stand-in for ACME's Acme.JPM.Encoders.GifEncoder, which no registry serves:
// it encodes for real through javax.imageio's GIF writer. See README.md.
package Acme.JPM.Encoders;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

public class GifEncoder extends ImageEncoder {
	final Image img;
	final OutputStream out;

	public GifEncoder( Image img, OutputStream out) {
		this.img = img;
		this.out = out;
	}

	public void encode() throws IOException {
		PixelGrabber pg = new PixelGrabber( img, 0, 0, -1, -1, true);
		try { pg.grabPixels(); }
		catch ( InterruptedException ie) { throw new IOException( "Interrupted grabbing pixels"); }
		BufferedImage bi = new BufferedImage( pg.getWidth(), pg.getHeight(), BufferedImage.TYPE_INT_RGB);
		bi.setRGB( 0, 0, pg.getWidth(), pg.getHeight(), (int[]) pg.getPixels(), 0, pg.getWidth());
		if ( !ImageIO.write( bi, "gif", out)) throw new IOException( "No GIF writer");
	}
}
