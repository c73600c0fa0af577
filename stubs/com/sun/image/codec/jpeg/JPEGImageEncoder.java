// Stand-in for the JDK's com.sun.image.codec.jpeg.JPEGImageEncoder, gone since Java 7:
// only what ScreenCapturer calls. See README.md.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {
	void encode( BufferedImage bi) throws IOException;
}
