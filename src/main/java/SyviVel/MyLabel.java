/*
 * A Label whose preferred size is its text width by font height plus two pixels, measured through
 * the component's Graphics and cached in dm; until a Graphics exists the superclass size is
 * reported and nothing is cached.
 */
package SyviVel;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;

public class MyLabel extends Label {

  Dimension dm = null;

  public MyLabel( String msg, int align ) {
    super(msg, align);
    Graphics g = getGraphics();
    if ( g == null )
      return;
    FontMetrics fm = g.getFontMetrics();
    int ht = fm.getHeight() + 2;
    int width = fm.stringWidth(msg);
    dm = new Dimension(width, ht);
  }

  public Dimension getPreferredSize() {
    if ( dm == null ) {
      Graphics g = getGraphics();
      if ( g == null )    // not displayable yet: no fonts to measure by
        return super.getPreferredSize();
      FontMetrics fm = g.getFontMetrics();
      int ht = fm.getHeight() + 2;
      int width = fm.stringWidth(getText());
      dm = new Dimension(width, ht);
    }
    return dm;
  }

}
