package SyviVel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.StringTokenizer;

//*** 
// allow user to specify column widths at which to fold lines
//*** 

public class MessageArea extends Component {
  private boolean testing = false;
  /**
   * Fallback fold width of one third of the screen, used when neither a user width nor a setSize
   * width is known.
   */
  private static final int MIN_WIDTH = Toolkit.getDefaultToolkit().getScreenSize().width/3;
  private final int ExtraLines = 100;

  String msg;
  Font font;
  FontMetrics fm;
  int strLen;
  int maxWordLen = 0;

  int userWidth = 0;  // user's default/min width spec (0 = unspecified)
  /**
   * Starts at -1. The first setSize(int,int) only moves it to 0, and only later calls store a
   * width that getSpecs folds at.
   */
  int resizeWidth = -1;  // reset when user calls setSize()

  int hFM;
  int YPAD = 3;
  Dimension pSize;
  private String[] lines;  // folded lines are store here for redisplay without re-folding
  private int idx = 0;  // index of current line
  private int nbrLines = 0;

  
  /**
   * Clearing pSize makes the next paint or size query rerun getSpecs and refold the message.
   */
  public void invalidate() {
    pSize = null;
    if ( testing ) {
      System.out.println("MA: invalidate");
    }
    super.invalidate();
  }

/**
 * Fold one String into possibly numerous lines
 */
  private void foldString( final String msg, final int lineLen ) {
    String nextWord;
    StringTokenizer stk = new StringTokenizer(msg);
    lines[idx] = stk.hasMoreTokens() ? stk.nextToken() : "";
    maxWordLen = fm.stringWidth(lines[idx]);
    while ( stk.hasMoreTokens() ) {
      nextWord = stk.nextToken();
      int wordSize = fm.stringWidth(nextWord);
      maxWordLen = wordSize > maxWordLen ? wordSize : maxWordLen;
      if ( fm.stringWidth(lines[idx] + " " + nextWord) > lineLen ) {
        idx++;
        lines[idx] = nextWord;
      } else {
        lines[idx] += " " + nextWord;
      }
    }
  }


  public MessageArea( final String msg ) {
    this.msg = msg;
  }
  
  public void paint( final Graphics g ) {
    if ( testing ) {
      System.out.println("MA: paint");
    }
    if ( pSize == null )
      getSpecs();

    // draw the (possibly folded) message
    int i = 0;
    try {
      int X = 0;
      // The baseline sits at the ascent so the first line's top is at y=0.
      int Y = fm.getAscent();
      for ( i = 0 ; i < nbrLines ; i++ ) {
        g.drawString(lines[i], X, Y);
        Y += hFM;
      }
    } catch (Exception ex) {
        System.out.println("paint ex " + ex + "\n i=" + i+ ", nbrLines =" +nbrLines );
    }
  }

  public void setTesting( final boolean flag ) {
    this.testing = flag;
    if ( flag )
      addComponentListener(new MessageAreaClosure(this));
  }

  /**
   * Set fields used for size and display.
   */
  private synchronized void getSpecs() {  // do once per new size
    if ( testing ) {
      System.out.println("MA: getSpecs " + getFont() + "\n   super size=" + super.getSize());
    }
    fm = getFontMetrics(getFont());
    hFM = fm.getHeight();

    strLen = fm.stringWidth(msg);
    int lineLen = userWidth;
    if ( lineLen == 0 ) {   // if user did not specify a width, then use resize or minimum
      if ( resizeWidth > 0 )  // user has run setSize(width,ht)
        lineLen = resizeWidth;
      else                    // user has given no sense of appropriate width
        lineLen = MIN_WIDTH;
      if ( testing ) {
        System.out.println("MA.getSpecs() width=0, set to " + lineLen);
      }
    }
    // Ceiling division used only to size the array. For example, strLen 950 and lineLen 400 give
    // (950+399)/400 = 3. The real count is set after folding.
    nbrLines = (strLen + lineLen-1)/ lineLen ;

    // Every line holds at least one character, so the character count bounds the line total, and
    // ExtraLines adds slack.
    lines = new String[Math.max(nbrLines, msg.length()) + ExtraLines]; // extra leeway; no more lines than characters
    idx = 0;

    // Each newline-separated piece starts its own line. The tokenizer skips empty pieces between
    // consecutive newlines.
    if ( msg.indexOf("\n") > 0 ) {  // # of lines estimate + new line word might be too small
      StringTokenizer stk = new StringTokenizer(msg, "\n");
      while ( stk.hasMoreTokens() ) {
        String nextLine = stk.nextToken();
        int wordSize = fm.stringWidth(nextLine);
        // With no width given, lineLen grows to the widest explicit line, so those lines are never
        // folded.
        if ( userWidth == 0  &&  resizeWidth <= 0 ) { // user did not specify preferred size
          lineLen = Math.max(lineLen, wordSize);
          if ( testing ) {
            System.out.println("MA new lineLen: " + lineLen);
          }
        }
        if ( wordSize <= lineLen ) {  // if word fits, make new line out of it
          lines[idx++] = nextLine;
        } else {
          foldString(nextLine, lineLen);
          // foldString leaves idx on its last line, so step past it.
          idx++;                            // we'll want to point to next line next time
        }
      }
      // The loop leaves idx one past the last line. A newline after the first character guarantees
      // at least one line.
      idx--;  // current line must be where we actually created the last line
    } else {  // try to fold the string as is, lineLen has been computed
      foldString(msg, lineLen);
    }
    nbrLines = idx + 1;   // recalculate vertical space required
    // The width covers the widest unsplit word. YPAD goes only between lines: 3 lines, hFM 15 and
    // YPAD 3 give 3*18-3 = 51.
    pSize = new Dimension(Math.max(lineLen, maxWordLen), nbrLines * (hFM + YPAD) - YPAD);
    if ( testing ) {
      System.out.println("MA.getSpecs(): new size: " + pSize  + "\n   maxWL=" + maxWordLen +
                          ", lL=" + lineLen+ ", nbrL=" + nbrLines + ", hFM=" + hFM );
    }
  }

  public void setBoundsXXX(final Rectangle r) {
    if ( testing ) {
      System.out.println("MA: setBounds() to: " + r);
    }
    super.setBounds(r);
  }

  /**
   * Minimum, preferred and plain size all hand out the same pSize object.
   */
  public Dimension getMinimumSize() {
    if ( testing ) {
      System.out.println("MA: getMinimumSize: " + pSize + ",   super:" + super.getSize());
    }
    if ( pSize == null )
      getSpecs();
    if ( testing ) {
      System.out.println("MA: getMinimumSize " + pSize);
    }
    return pSize;
  }

  /**
   * The requested size is reported as is, and its width becomes the fold width for later getSpecs
   * runs.
   */
  public void setSize( final Dimension requestdSize ) {  // called by parent, not by us
    if ( testing ) {
      System.out.println("MA: setSize() to: " + requestdSize );
    }
    pSize = requestdSize;
    userWidth = requestdSize.width;
  }

  public void setSize( int width, int ht ) {
    if ( testing ) {
      System.out.println("MA: setSize() to: " + width + "x" + ht );
    }
    if ( resizeWidth < 0 )
      resizeWidth = 0;  // in case value is used in constuction
    else
      resizeWidth = width;
    super.setSize(width, ht);
  }

  public Dimension getSize() {
    if ( testing ) {
      System.out.println("MA: getSize(): " + pSize + ", super:" + super.getSize());
    }
    if ( pSize == null )
      getSpecs();
    return pSize;
  }
  
  public Dimension getPreferredSize() {
    if ( pSize == null )
      getSpecs();
    if ( testing ) {
      System.out.println("MA: getPreferredSize " + pSize);
    }
    return pSize;
  }
  
  public boolean isFocusTraversable() { // deny user access to this component
    return false;
  }
  
  public void setBounds(int x, int y, int width, int height) {
    if ( testing ) {
      System.out.println("MA: setBounds() to: " + x + "," + y + "  " + width + "x" + height );
    }
    super.setBounds(x, y, width, height);
  }

}
