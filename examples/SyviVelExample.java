// Example of the SyviVel controls: a MyLabel in a Frame, a MessageArea logging
// its sizes (setTesting), and a ShowMsgBox folding a long message at a preferred width.
import SyviVel.MessageArea;
import SyviVel.MyLabel;
import SyviVel.ShowMsgBox;

import java.awt.Frame;
import java.awt.Label;

public class SyviVelExample {
	public static void main( String args[]) {
		Frame f = new Frame( "SyviVel example");
		f.add( new MyLabel( "A MyLabel is just as wide as its text", Label.LEFT), "North");
		MessageArea ma = new MessageArea( "A MessageArea folds its text into lines; with setTesting(true) it logs how.");
		ma.setTesting( true);
		f.add( ma, "Center");
		f.pack();
		f.show();
		new ShowMsgBox( "ShowMsgBox", "A long message is shown in a MessageArea, which folds it into lines no wider than the preferred width given to the box. Press Ok, Enter or close the box to end this example.", f, true, 250);
		f.dispose();
	}
}
