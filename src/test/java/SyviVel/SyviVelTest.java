/*
 * Checks how the SyviVel controls size themselves and read input. MyLabel's preferred width must
 * equal its text width, a testing MessageArea must log its resizing, and ShowMsgBox must fold a
 * long message into taller, narrower lines when given a small width. IntInputField must clamp
 * typed numbers to its range and fall back to its start value on blank or non-numeric text.
 */
package SyviVel;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import static org.junit.Assert.*;

// The SyviVel controls as another program uses them, under an X display (Xvfb).
public class SyviVelTest {

  @Test(timeout=20000)
  public void controlsFitTheirText() throws Exception {
    Frame f = new Frame();
    MyLabel lbl = new MyLabel("A label as wide as its text", Label.LEFT);
    MessageArea ma = new MessageArea("logged");
    assertNotNull(lbl.getPreferredSize());  // asked before it is displayable
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // System.out is swapped for a buffer to catch MessageArea's log, and the finally restores it
    // even if layout throws.
    System.setOut(new PrintStream(log, true));
    try {
      ma.setTesting(true);
      f.add(lbl, "North");
      f.add(ma, "South");
      f.pack();
      // An empty task run through invokeAndWait waits until the events queued by pack, such as
      // resizes, have run.
      EventQueue.invokeAndWait(() -> { });
    } finally {
      System.setOut(out);
    }
    assertTrue(log.toString().contains("MA resized to"));
    assertEquals(lbl.getFontMetrics(lbl.getFont()).stringWidth(lbl.getText()), lbl.getPreferredSize().width);

    String msg = "A long message folds into lines no wider than the width the box is given, or a third of the screen when it is given none.";
    ShowMsgBox wide = new ShowMsgBox("wide", msg, f, false);
    ShowMsgBox narrow = new ShowMsgBox("narrow", msg, f, false, 150);
    MessageArea wideMA = (MessageArea) wide.getComponent(0), narrowMA = (MessageArea) narrow.getComponent(0);
    assertTrue(narrowMA.getPreferredSize().width <= 150);
    assertTrue(narrowMA.getPreferredSize().height > wideMA.getPreferredSize().height);

    String many = "lines";  // more short lines than the width estimate leaves room for, and a blank message
    for ( int i = 0 ; i < 150 ; i++ )
      many += "\n" + i;
    MessageArea manyMA = (MessageArea) new ShowMsgBox("many", many, f, false).getComponent(0);
    // 151 lines (the first plus 150 numbers) each take hFM + YPAD, less the YPAD after the last
    // line.
    assertEquals(151 * (manyMA.hFM + manyMA.YPAD) - manyMA.YPAD, manyMA.getPreferredSize().height);
    // A message that is only a newline is expected to be exactly one line high.
    assertEquals(1, ((MessageArea) new ShowMsgBox("blank", "\n", f, false).getComponent(0)).getPreferredSize().height / manyMA.hFM);
    f.dispose();
  }

  @Test
  public void intInputFieldHoldsRangeAndKeepsStartOnBadEntry() {
    IntInputField iif = new IntInputField("x ", 3, 7);
    iif.setMinMax(0, 100);
    TextField tf = (TextField) iif.getComponent(1);
    // 500 clamps to 100, -5 to 0, spaces are trimmed, and empty or non-numeric text gives the
    // start value 7.
    String[] typed = { "500", "-5", " 42 ", "", "abc" };
    int[] values = { 100, 0, 42, 7, 7 };
    for ( int i = 0 ; i < typed.length ; i++ ) {
      tf.setText(typed[i]);
      assertEquals(typed[i], values[i], iif.getValue());
    }
  }

}
