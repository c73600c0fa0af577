/*
 * A panel with a Label and a TextField seeded with the start value; getValue parses the text and
 * clamps it to the range from setMinMax.
 */
package SyviVel;

import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

// a labelled field for an int held within min..max
public class IntInputField extends Panel {
  private final TextField field;
  private final int startValue;
  /**
   * Defaults to the full int range, so nothing is clamped until setMinMax is called.
   */
  private int min = Integer.MIN_VALUE, max = Integer.MAX_VALUE;

  public IntInputField( final String label, final int columns, final int value ) {
    super(new FlowLayout(FlowLayout.LEFT, 0, 0));
    startValue = value;
    add(new Label(label));
    add(field = new TextField("" + value, columns));
  }

  public void setMinMax( final int min, final int max ) {
    this.min = min;
    this.max = max;
  }

  public int getValue() {
    try {
      // Out-of-range numbers are clamped: with min 1 and max 10, text 25 gives 10.
      return Math.max(min, Math.min(max, Integer.parseInt(field.getText().trim())));
    } catch (NumberFormatException nfe) {
      // Empty or non-numeric text falls back to the constructor's value, which is not clamped.
      return startValue;
    }
  }

}
