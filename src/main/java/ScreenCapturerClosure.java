import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

	// closing the main frame is File > Exit
	class ScreenCapturerClosure extends WindowAdapter {
		final ScreenCapturer owner;

		ScreenCapturerClosure( ScreenCapturer sc) {
			owner = sc;
		}
		public void windowClosing( WindowEvent we) {
			owner.exitProgram();
		}
	}
