import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

	// tracks where the mouse was pressed on the view window, in screen coordinates
	class ScreenCapturerImageWindowClosure extends MouseAdapter {
		final ScreenCapturer.ImageWindow owner;

		ScreenCapturerImageWindowClosure( ScreenCapturer.ImageWindow iw) {
			owner = iw;
		}
		public void mousePressed( MouseEvent me) {
			// Shifts the point by the view window's origin into screen coordinates, so a press is
			// measured against the screen and not the moving window.
			me.translatePoint( owner.screen.iwBnds.x, owner.screen.iwBnds.y);
			owner.mPressed = me.getPoint();
		}
		public void mouseReleased( MouseEvent me) {
			// mPressed is non-null only between a press and its release.
			owner.mPressed = null;
		}
	}
