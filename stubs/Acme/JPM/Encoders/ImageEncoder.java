// Stand-in for ACME's Acme.JPM.Encoders.ImageEncoder, which no registry serves:
// only what ScreenCapturer calls. See README.md.
package Acme.JPM.Encoders;

import java.io.IOException;

public abstract class ImageEncoder {
	public abstract void encode() throws IOException;
}
