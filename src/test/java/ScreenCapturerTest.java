/*
 * Drives ScreenCapturer through synthetic menu, key, mouse and window events, then checks its
 * capture rectangle, image, view window, status line and saved settings against expected values.
 * Each test builds a fresh ScreenCapturer after deleting the ini file, and disposes every window
 * afterwards, so no test sees another's windows or settings. A modal dialog is answered by a
 * polling thread that must be started before the event that opens it, because firing that event
 * blocks until the dialog closes. Exit behaviour runs main in a child JVM, and a fresh start then
 * reads back the ini file it left.
 */
import SyviVel.ShowMsgBox;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import static org.junit.Assert.*;

// Runs ScreenCapturer as the program joins it, under an X display (Xvfb).
public class ScreenCapturerTest {
	/**
	 * The settings file the tests expect ScreenCapturer to write on exit and read on start; it is
	 * deleted before and after each test so saved settings never carry over.
	 */
	static final File Ini = new File( "target/classes/ScreenCapturer.ini");
	/**
	 * Opaque red as packed ARGB, the form PixelGrabber and Robot colours give for Color.red.
	 */
	static final int Red = 0xffff0000;
	ScreenCapturer sc;

	@Before public void start() {
		Ini.delete();
		sc = new ScreenCapturer( new String[0]);
	}

	@After public void stop() {
		Ini.delete();
		// Covers dialogs, the view window and frame sides too, so the next test's window searches
		// find nothing left over.
		for ( Window w : Window.getWindows()) w.dispose();
	}

	// --- helpers: events as the menus, keys and mouse send them; modal dialogs answered from another thread

	static void fire( MenuItem mi) {
		// Dispatching straight to the item runs its listeners on this thread, so a menu action
		// that opens a modal dialog blocks here until the dialog is answered.
		mi.dispatchEvent( new ActionEvent( mi, ActionEvent.ACTION_PERFORMED, mi.getLabel()));
	}

	static void check( CheckboxMenuItem cb, boolean on) {
		// The state is set before dispatching because dispatching the ItemEvent does not change
		// it, and listeners reading getState must see the new value.
		cb.setState( on);
		cb.dispatchEvent( new ItemEvent( cb, ItemEvent.ITEM_STATE_CHANGED, cb.getLabel(), on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	void key( int code) {
		keyDown( code, true);
		keyDown( code, false);
	}

	void keyDown( int code, boolean down) {
		// Listeners are called directly, so no focus is needed; modifiers are 0, so a held Ctrl or
		// Shift reaches the program only as its own press and release.
		KeyEvent ke = new KeyEvent( sc, down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
		for ( KeyListener kl : sc.getKeyListeners()) { if ( down) kl.keyPressed( ke); else kl.keyReleased( ke); }
	}

	static void mouse( Component c, int id, int x, int y) {
		c.dispatchEvent( new MouseEvent( c, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	// drags from (x,y) on c by (dx,dy) on the screen, in n mouse events relative to where c is then
	static void drag( Component c, int x, int y, int dx, int dy, int n) {
		// Screen position of the press, fixed before any move, so the path stays the same on
		// screen even when dragging moves c.
		int sx = c.getX() + x, sy = c.getY() + y;
		mouse( c, MouseEvent.MOUSE_MOVED, x, y);
		mouse( c, MouseEvent.MOUSE_PRESSED, x, y);
		// Step i lands i/n of the way along and is converted back against c's current position;
		// with n=3 and dy=-7 the screen offsets are -2, -4, -7, because integer division
		// truncates.
		for ( int i = 1; i <= n; i++) mouse( c, MouseEvent.MOUSE_DRAGGED, sx + dx * i / n - c.getX(), sy + dy * i / n - c.getY());
		mouse( c, MouseEvent.MOUSE_RELEASED, sx + dx - c.getX(), sy + dy - c.getY());
	}

	// answers the next visible dialog of the given class from another thread
	static <D extends Dialog> void answer( Class<D> type, Consumer<D> action) {
		// A separate thread is needed because the test thread sits inside the modal show; it
		// answers one dialog and ends, and otherwise polls every 50 ms until the test times out.
		new Thread( () -> {
			while ( true) {
				for ( Window w : Window.getWindows()) {
					if ( type.isInstance( w) && w.isShowing()) { action.accept( type.cast( w)); return; }
				}
				try { Thread.sleep( 50); } catch ( InterruptedException ie) { return; }
			}
		}).start();
	}

	/**
	 * Depth-first, in container order, returning the first match or null.
	 */
	static <C extends Component> C find( Container c, Class<C> type) {
		for ( Component k : c.getComponents()) {
			if ( type.isInstance( k)) return type.cast( k);
			C inner = ( k instanceof Container) ? find( (Container) k, type) : null;
			if ( inner != null) return inner;
		}
		return null;
	}

	static void press( Button b) {
		b.dispatchEvent( new ActionEvent( b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	static int rgb( Image img, int x, int y) throws Exception {
		int[] px = new int[1];
		new PixelGrabber( img, x, y, 1, 1, px, 0, 1).grabPixels();
		return px[0];
	}

	// shows a red window under the capture rectangle
	static void redUnderCapture() throws Exception {
		// An undecorated red window covering the default capture rectangle at 0,0 of size 300x120.
		Window w = new Window( new Frame());
		w.setBackground( Color.red);
		w.setBounds( 0, 0, 300, 120);
		w.setVisible( true);
		java.awt.Robot r = new java.awt.Robot();
		// Mapping a window is asynchronous, so this waits up to 100 x 50 ms = 5 s for red at the
		// rectangle's centre, and carries on without failing if red never shows.
		for ( int i = 0; i < 100 && r.getPixelColor( 150, 60).getRGB() != Red; i++) Thread.sleep( 50);
	}

	// --- what the user does

	@Test(timeout=20000) public void startOpensFrameOnScreenWithCapture() {
		Rectangle screen = new Rectangle( Toolkit.getDefaultToolkit().getScreenSize());
		assertTrue( sc.isShowing());
		assertTrue( screen.contains( sc.getBounds()));
		// The frame is expected flush with the screen's left and bottom edges.
		assertEquals( 0, sc.getX());
		assertEquals( screen.height, sc.getY() + sc.getHeight());
		assertEquals( "File Options Help", sc.mb.getMenu( 0).getLabel() + " " + sc.mb.getMenu( 1).getLabel() + " " + sc.mb.getMenu( 2).getLabel());
		assertEquals( "Move rect with arrows", sc.status.getText());
		assertEquals( new Rectangle( 0, 0, 300, 120), sc.captRect);
		assertEquals( 300, sc.bImg.getWidth( null));
		assertEquals( 120, sc.bImg.getHeight( null));
		assertTrue( sc.iw.isShowing());
		// The view window is 2 pixels larger than the capture each way: 300x120 gives 302x122.
		assertEquals( new Rectangle( sc.iwBnds.x, sc.iwBnds.y, 302, 122), sc.iw.getBounds());
	}

	@Test(timeout=20000) public void captureNow() throws Exception {
		redUnderCapture();
		// The image must not be red before the capture, or the next check would prove nothing.
		assertNotEquals( Red, rgb( sc.bImg, 150, 60));
		fire( sc.snapNowOM);
		assertEquals( Red, rgb( sc.bImg, 150, 60));
	}

	@Test(timeout=20000) public void captureAfterDelay() throws Exception {
		redUnderCapture();
		// With a one-second delay the image is still not red right after firing, and after 2 s it
		// must be.
		sc.snapDelay = 1;
		fire( sc.snapInOM);
		assertNotEquals( Red, rgb( sc.bImg, 150, 60));
		Thread.sleep( 2000);
		assertEquals( Red, rgb( sc.bImg, 150, 60));
	}

	@Test(timeout=20000) public void hideAndShowViewWindow() {
		fire( sc.cntrlViewOM);
		assertFalse( sc.iw.isVisible());
		assertEquals( "Show view window", sc.cntrlViewOM.getLabel());
		fire( sc.cntrlViewOM);
		assertTrue( sc.iw.isVisible());
		assertEquals( "Hide view window", sc.cntrlViewOM.getLabel());
	}

	static void type( Component field, String text) {
		find( (Container) field, TextField.class).setText( text);
	}

	@Test(timeout=20000) public void setClipAppliesOrCancels() throws Exception {
		// Started before firing setClipOM, since fire blocks while the dialog is modal.
		answer( ScreenCapturer.GetClipRect.class, d -> {
			// The test expects snapDelay 20 after 99 is typed, and a 50-wide capture gives a
			// 52-wide view window.
			type( sc.clipX, "10"); type( sc.clipY, "20"); type( sc.clipW, "50"); type( sc.clipH, "40"); type( sc.captDelay, "99");
			press( find( d, Button.class));
		});
		fire( sc.setClipOM);
		assertEquals( new Rectangle( 10, 20, 50, 40), sc.captRect);
		assertEquals( 20, sc.snapDelay);
		assertEquals( 50, sc.bImg.getWidth( null));
		assertEquals( 52, sc.iw.getWidth());

		answer( ScreenCapturer.GetClipRect.class, d -> {
			type( sc.clipX, "99");
			// Closing the dialog instead of pressing its button must leave captRect as it was,
			// even though 99 was typed into clipX.
			d.dispatchEvent( new WindowEvent( d, WindowEvent.WINDOW_CLOSING));
		});
		fire( sc.setClipOM);
		assertEquals( new Rectangle( 10, 20, 50, 40), sc.captRect);
	}

	@Test(timeout=20000) public void keysMoveAndResize() {
		key( KeyEvent.VK_RIGHT);
		assertEquals( 1, sc.captRect.x);
		// With Ctrl held, Down is expected to move the rectangle 5 pixels instead of 1, and D to
		// set sc.testing.
		keyDown( KeyEvent.VK_CONTROL, true);
		key( KeyEvent.VK_DOWN);
		key( KeyEvent.VK_D);
		keyDown( KeyEvent.VK_CONTROL, false);
		assertEquals( 5, sc.captRect.y);
		assertTrue( sc.testing);
		// Shift+C switches the arrows from moving to resizing, as the status shows; a plain C
		// switches back.
		keyDown( KeyEvent.VK_SHIFT, true);
		key( KeyEvent.VK_C);
		keyDown( KeyEvent.VK_SHIFT, false);
		assertEquals( "Resize rect with arrows", sc.status.getText());
		// In resize mode Right widens the rectangle by 1, and the image and the view window (2
		// wider) follow.
		key( KeyEvent.VK_RIGHT);
		assertEquals( new Rectangle( 1, 5, 301, 120), sc.captRect);
		assertEquals( 303, sc.iw.getWidth());
		assertEquals( 301, sc.bImg.getWidth( null));
		key( KeyEvent.VK_C);
		assertEquals( "Move rect with arrows", sc.status.getText());
	}

	@Test(timeout=20000) public void keysStopAtScreenEdgeAndMinSize() {
		key( KeyEvent.VK_LEFT);
		key( KeyEvent.VK_UP);
		assertEquals( new Point( 0, 0), sc.captRect.getLocation());
		// The rectangle is placed at the right screen edge by hand; Right must then leave x where
		// it is.
		sc.captRect.x = sc.screenSize.width - 300;
		key( KeyEvent.VK_RIGHT);
		assertEquals( sc.screenSize.width - 300, sc.captRect.x);
		keyDown( KeyEvent.VK_SHIFT, true);
		key( KeyEvent.VK_C);
		keyDown( KeyEvent.VK_SHIFT, false);
		// Set to MinSize + 1 by hand; the width is expected to stay there, so even a one-pixel
		// shrink to MinSize is refused.
		sc.captRect.width = sc.MinSize + 1;
		key( KeyEvent.VK_LEFT);
		assertEquals( sc.MinSize + 1, sc.captRect.width);
	}

	@Test(timeout=20000) public void mouseDragsViewWindowAndItsEdges() {
		Rectangle iwAt = new Rectangle( sc.iwBnds);
		// A press in the middle of the view window moves the whole window by the drag.
		drag( sc.iw, 150, 60, 5, -7, 3);
		assertEquals( new Point( iwAt.x + 5, iwAt.y - 7), sc.iw.getLocation());
		// A press on the last column (width - 1) grabs the right edge, so +10 widens the capture
		// from 300 to 310.
		drag( sc.iw, sc.iwBnds.width - 1, 60, 10, 0, 5);
		assertEquals( 310, sc.captRect.width);
		drag( sc.iw, 150, sc.iwBnds.height - 1, 0, 10, 5);
		assertEquals( 130, sc.captRect.height);
		// The view window keeps its moved place and is 2 larger than 310x130.
		assertEquals( new Rectangle( iwAt.x + 5, iwAt.y - 7, 312, 132), sc.iw.getBounds());
		// A single step of -400 would make the width negative; the capture is expected to stay
		// 310x130 at 0,0.
		drag( sc.iw, sc.iwBnds.width - 1, 60, -400, 0, 1);
		assertEquals( new Rectangle( 0, 0, 310, 130), sc.captRect);
	}

	static Window side( Rectangle r) {
		for ( Window w : Window.getWindows()) {
			// Picks the showing frame side whose left edge touches the rectangle's right edge.
			if ( w.getClass().getName().equals( "SyviVel.WindowFramer$WindowSide") && w.isShowing() && w.getX() == r.x + r.width) return w;
		}
		return null;
	}

	@Test(timeout=20000) public void windowFrameMovesAndResizesCapture() {
		// Turning the window frame on detaches keh, yet Right still moves the rectangle, so some
		// other listener on the frame takes the keys in this mode.
		check( sc.useWinFrameOM, true);
		assertTrue( sc.captInRTOM.isEnabled());
		assertFalse( Arrays.asList( sc.getKeyListeners()).contains( sc.keh));
		check( sc.captInRTOM, true);
		Image before = sc.bImg;
		key( KeyEvent.VK_RIGHT);
		assertEquals( 1, sc.captRect.x);
		// With real-time capture on, a move must produce a new image object.
		assertNotSame( before, sc.bImg);
		Window right = side( sc.captRect);
		// Dragging the right side strip by 10 widens the capture from 300 to 310.
		drag( right, 2, 10, 10, 0, 2);
		assertEquals( new Rectangle( 1, 0, 310, 120), sc.captRect);
		assertEquals( 310, sc.bImg.getWidth( null));
		// Turning the frame off hides the sides, disables real-time capture, and leaves the arrows
		// moving the rectangle.
		check( sc.useWinFrameOM, false);
		assertFalse( right.isVisible());
		assertFalse( sc.captInRTOM.isEnabled());
		key( KeyEvent.VK_RIGHT);
		assertEquals( 2, sc.captRect.x);
	}

	@Test(timeout=20000) public void borderColourOneAtATime() {
		check( sc.useWinFrameOM, true);
		check( sc.setColorRedOM, true);
		assertEquals( Color.red, sc.iw.borderColor);
		assertEquals( Color.red, side( sc.captRect).getBackground());
		// The colour items act as one group: only red stays checked.
		for ( CheckboxMenuItem cb : sc.allCBMI) assertEquals( cb == sc.setColorRedOM, cb.getState());
	}

	@Test(timeout=30000) public void saveAsWritesImagesOrRefusesName() throws Exception {
		redUnderCapture();
		fire( sc.snapNowOM);
		File dir = Files.createTempDirectory( "shots").toFile();
		// One round per format; each file must read back as 300x120 and near pure red, which
		// leaves room for JPEG loss.
		for ( String ext : new String[] { ".bmp", ".jpg", ".gif" }) {
			// Folder and name are set directly and WriteImage is run as a thread, skipping the
			// file dialog; the status is cleared first so the wait sees this round's message.
			sc.lastDir = dir.getPath() + File.separator;
			sc.imgFN = "shot" + ext;
			sc.setStatus( "");
			new ScreenCapturer.WriteImage( sc).start();
			while ( !sc.status.getText().equals( "Image saved")) Thread.sleep( 20);
			BufferedImage bi = ImageIO.read( new File( dir, sc.imgFN));
			assertEquals( ext, 300, bi.getWidth());
			assertEquals( ext, 120, bi.getHeight());
			Color c = new Color( bi.getRGB( 150, 60));
			assertTrue( ext + " " + c, c.getRed() > 240 && c.getGreen() < 16 && c.getBlue() < 16);
		}
		String[] err = new String[1];
		// The file dialog gets a .txt name, and only then is a watcher started for the error box
		// that this name opens; err is an array because a lambda cannot assign a local.
		answer( FileDialog.class, fd -> {
			fd.setFile( "shot.txt");
			fd.setVisible( false);
			answer( ShowMsgBox.class, box -> {
				err[0] = box.getTitle() + ": " + find( box, Label.class).getText();
				press( find( box, Button.class));
			});
		});
		fire( sc.saveAsFM);
		assertEquals( "Error: Invalid image filename: shot.txt", err[0]);
	}

	@Test(timeout=30000) public void helpBoxesDismissByOkEnterOrClosing() throws Exception {
		String[] seen = new String[3];
		answer( ShowMsgBox.class, box -> {
			seen[0] = find( box, Label.class).getText();
			press( find( box, Button.class));
		});
		fire( sc.statusHM);
		// The status box shows the capture rectangle in this exact wording.
		assertEquals( "x: 0, y: 0 width: 300 height: 120", seen[0]);
		answer( ShowMsgBox.class, box -> {
			// The Topics box must hold a MessageArea as its first component, and Enter on Ok must
			// close it.
			seen[1] = box.getComponent( 0).getClass().getSimpleName();
			Button ok = find( box, Button.class);
			KeyEvent enter = new KeyEvent( ok, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
			for ( KeyListener kl : ok.getKeyListeners()) kl.keyPressed( enter);
		});
		fire( sc.topicsHM);
		assertEquals( "MessageArea", seen[1]);
		answer( ShowMsgBox.class, box -> {
			seen[2] = box.getTitle();
			// The About box must close through a window-closing event.
			box.dispatchEvent( new WindowEvent( box, WindowEvent.WINDOW_CLOSING));
		});
		fire( sc.aboutHM);
		assertEquals( "Screen Capturer", seen[2]);
	}

	// the child JVM of exitWritesIniForNextStart: moves the capture, then exits as a[0] says
	public static void main( String[] a) {
		ScreenCapturer sc = new ScreenCapturer( new String[0]);
		// a[1] sets x so the exit run and the close run save different rectangles; the other
		// values are fixed ones the parent checks.
		sc.captRect.setBounds( Integer.parseInt( a[1]), 6, 70, 80);
		sc.snapDelay = 9;
		sc.setLocation( 40, 50);
		// "exit" leaves through File > Exit, anything else through closing the frame.
		if ( a[0].equals( "exit")) fire( sc.exitFM);
		else sc.dispatchEvent( new WindowEvent( sc, WindowEvent.WINDOW_CLOSING));
	}

	@Test(timeout=60000) public void exitWritesIniForNextStart() throws Exception {
		// Deletes the ini file and disposes the fixture's windows, so the child starts from
		// defaults and only its ini file is read back.
		stop();
		String[][] runs = { { "exit", "5" }, { "close", "7" } };
		for ( String[] run : runs) {
			// The child runs this class's main on the same classpath, so it writes the same
			// target/classes ini file.
			Process p = new ProcessBuilder( System.getProperty( "java.home") + "/bin/java", "-cp", System.getProperty( "java.class.path"), "ScreenCapturerTest", run[0], run[1]).inheritIO().start();
			// A child that hangs is killed after 20 s, and a killed process does not exit with 0,
			// which fails the next check.
			if ( !p.waitFor( 20, java.util.concurrent.TimeUnit.SECONDS)) p.destroyForcibly();
			assertEquals( 0, p.waitFor());
			assertTrue( Ini.exists());
			// A fresh start in this JVM must restore what the child saved.
			sc = new ScreenCapturer( new String[0]);
			assertEquals( run[0], new Rectangle( Integer.parseInt( run[1]), 6, 70, 80), sc.captRect);
			assertEquals( 9, sc.snapDelay);
			assertEquals( new Point( 40, 50), sc.getLocation());
			for ( Window w : Window.getWindows()) w.dispose();
		}
	}

	// --- the rules beneath

	@Test public void intPropertiesReadWhatSavePropsWrote() throws Exception {
		// The string parsed is Rectangle.toString, such as
		// java.awt.Rectangle[x=1,y=2,width=3,height=4], read as named ints.
		ScreenCapturer.IntProperties ip = new ScreenCapturer.IntProperties( null, new Rectangle( 1, 2, 3, 4).toString());
		assertEquals( 4, ip.getPropertyAsInt( "height"));
		ip = new ScreenCapturer.IntProperties( null, new Point( -5, 6).toString());
		assertEquals( -5, ip.getPropertyAsInt( "x"));
		// A key that is missing from the string gives -99.
		assertEquals( -99, ip.getPropertyAsInt( "width"));
		// A bare "x=1" must be rejected with a message starting "Invalid prop string".
		try { new ScreenCapturer.IntProperties( null, "x=1"); fail(); }
		catch ( Exception ex) { assertTrue( ex.getMessage().startsWith( "Invalid prop string")); }
	}

	@Test(timeout=20000) public void iniWithMissingEntryLeavesDefaults() throws Exception {
		stop();
		// The ini file holds only CaptDelay and IWBounds, so the capture rectangle must keep its
		// default 0,0,300,120.
		try ( FileWriter fw = new FileWriter( Ini)) { fw.write( "CaptDelay=9\nIWBounds=" + new Rectangle( 20, 30, 302, 122) + "\n"); }
		sc = new ScreenCapturer( new String[0]);
		assertEquals( 9, sc.snapDelay);
		assertEquals( new Rectangle( 20, 30, 302, 122), sc.iw.getBounds());
		assertEquals( new Rectangle( 0, 0, 300, 120), sc.captRect);
	}
}
