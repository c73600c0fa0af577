/*
 * Turns the window-close button of a ScreenCapturer.GetClipRect dialog into the same result as
 * cancelling it.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

	// closing the Set Clip dialog cancels it
	class ScreenCapturerGetClipRectClosure extends WindowAdapter {
		final ScreenCapturer.GetClipRect owner;

		ScreenCapturerGetClipRectClosure( ScreenCapturer.GetClipRect gcr) {
			owner = gcr;
		}
		public void windowClosing( WindowEvent we) {
			// The flag is set before dispose, so it is already in place once the dialog is gone.
			owner.cancelled = true;
			owner.dispose();
		}
	}
