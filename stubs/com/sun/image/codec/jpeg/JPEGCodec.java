// Stand-in for the JDK's com.sun.image.codec.jpeg.JPEGCodec, gone since Java 7:
// its encoder writes for real through javax.imageio's JPEG writer. See README.md.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder( final OutputStream out) {
		return new JPEGImageEncoder() {
			public void encode( BufferedImage bi) throws IOException {
				if ( !ImageIO.write( bi, "jpeg", out)) throw new IOException( "No JPEG writer");
			}
		};
	}
}
