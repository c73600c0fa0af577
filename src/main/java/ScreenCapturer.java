/*
 * Lets the user capture a rectangle of the screen with java.awt.Robot, show it in a borderless
 * view window, and save it as BMP, JPEG or GIF. The main frame builds the menus and status label.
 * The nested key handler, view window, clip dialog and writer thread read and change its shared
 * fields (captRect, iwBnds, bImg, screenSize) directly. Most changes to captRect, from arrow keys,
 * mouse resizing, the clip dialog or a WindowFramer in realtime mode, end with getImage setting
 * bImg and the view window repainting. Settings are loaded from a properties file before the
 * windows are placed, and written back on exit.
 */
import Acme.JPM.Encoders.GifEncoder;
import Acme.JPM.Encoders.ImageEncoder;

import SyviVel.BitmapFile;
import SyviVel.ErrDialog;
import SyviVel.FindOurHome;
import SyviVel.IntInputField;
import SyviVel.ShowMsgBox;
import SyviVel.WindowFramer;
import SyviVel.WindowFramerListener;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Acts as the action and item listener for all its menu items, so actionPerformed and
 * itemStateChanged tell items apart by comparing the event source with these fields.
 */
public final class ScreenCapturer extends Frame implements ActionListener, ItemListener, WindowFramerListener {

	/**
	 * Used as the window title, as the header comment of the property file, and as the value
	 * getVersion returns.
	 */
	static final String Title = "Screen Capturer - 7 Feb 2002";  


	MenuBar mb = new MenuBar();
	Menu fM = new Menu("File");
		MenuItem saveAsFM = new MenuItem( "Save As...", new MenuShortcut(KeyEvent.VK_S));
		MenuItem exitFM= new MenuItem("Exit");
	Menu oM = new Menu("Options");
		MenuItem setClipOM = new MenuItem( "Set Clip...");
		final String HideIW = "Hide view window";
		final String ShowIW = "Show view window";
		/**
		 * Its label also records whether the view window is shown: actionPerformed compares it
		 * with ShowIW to decide whether to show or hide.
		 */
		MenuItem cntrlViewOM = new MenuItem( HideIW );
		CheckboxMenuItem useWinFrameOM = new CheckboxMenuItem( "Use Window Frame");
		/**
		 * Stays disabled until Use Window Frame is checked; while it is checked, windowMoved
		 * recaptures on every framer move.
		 */
		CheckboxMenuItem captInRTOM = new CheckboxMenuItem( "Capture in realtime" );
		
		MenuItem snapInOM = new MenuItem( "Capture after delay", new MenuShortcut(KeyEvent.VK_C));
		MenuItem snapNowOM = new MenuItem( "Capture now", new MenuShortcut(KeyEvent.VK_X));

		CheckboxMenuItem setColorRedOM = new CheckboxMenuItem( "Set border red" );
		CheckboxMenuItem setColorBlackOM = new CheckboxMenuItem( "Set border black", true  );
		CheckboxMenuItem setColorBlueOM = new CheckboxMenuItem( "Set border blue" );
		CheckboxMenuItem setColorGrayOM = new CheckboxMenuItem( "Set border gray" );
		CheckboxMenuItem setColorWhiteOM = new CheckboxMenuItem( "Set border white" );
		/**
		 * Parallel to setColors by index: itemStateChanged finds the source's index here and
		 * applies the colour at the same index. Black starts checked, which matches ImageWindow's
		 * default border colour.
		 */
		final CheckboxMenuItem[] allCBMI = new CheckboxMenuItem[] { setColorRedOM, setColorBlackOM, setColorBlueOM, setColorGrayOM, setColorWhiteOM };
		final Color[] setColors = new Color[] { Color.red, Color.black, Color.blue, Color.gray, Color.white };

	Menu hM = new Menu("Help");
		MenuItem statusHM = new MenuItem("Status");
		MenuItem aboutHM = new MenuItem("About");
		MenuItem topicsHM = new MenuItem("Topics");


	final String MoveRect = "Move rect with arrows";
	final String ResizeRect = "Resize rect with arrows";
	Label status = new Label( MoveRect );
	
	/**
	 * Created in the constructor; if that fails, the constructor returns before any menus or
	 * windows exist.
	 */
	Robot rbt; 
	Image bImg = null;
	ImageWindow iw;
	WindowFramer winFrame =  null;

	/**
	 * captRect is the screen area to capture; iwBnds is the view window's screen bounds, kept
	 * PadBnds larger than captRect whenever the capture is resized.
	 */
	Rectangle captRect,  iwBnds;
	/**
	 * Filled by GetClipRect so actionPerformed can read the entered values after the modal dialog
	 * closes.
	 */
	IntInputField clipX, clipY, clipW, clipH, captDelay; 
	/**
	 * Seconds to wait before a delayed capture; read from the property file and limited to 2..20
	 * by the clip dialog.
	 */
	int snapDelay = 5;

	KeyEventHandler keh;
	Dimension screenSize;

	/**
	 * Extra width and height of the view window over the capture: one pixel of border on each
	 * side, matching BorderX and BorderY in ImageWindow.
	 */
	final int PadBnds = 2;
	/**
	 * Smallest size that key and mouse resizing leave for the capture, and also the width of the
	 * edge strip where mouse moves switch to resize mode.
	 */
	final int MinSize = 3;
	
	final String propFN="ScreenCapturer.ini";
	final String BMP = ".bmp";
	final String JPG = ".jpg";
	final String JPEG = ".jpeg";
	final String GIF = ".gif";

	String imgFN = "ScreenCapture";
	String lastDir = "";
	
	/**
	 * Keys in the property file; the rectangle and point entries hold the toString form that
	 * IntProperties parses back.
	 */
	private final String LastDir = "lastDir";
	private final String IWBounds = "IWBounds";
	private final String CaptRect =  "CaptRect";
	private final String SCLocation = "SCLocation";
	private final String CaptDelay = "CaptDelay";
	

	private String propFolder = "", propFilePath="";		// folder containing Property file
	private Properties ourProps = new Properties();
	boolean propsChanged = false;
	
	/**
	 * Puts the frame in the bottom-left corner and needs screenSize and a packed frame; e.g.
	 * screen height 768 and frame height 60 give (0, 708).
	 */
	private Point getDefaultLoc(){	
		return new Point(0, screenSize.height-getSize().height);
	}
	private Point ourLoc = null;
	
	/**
	 * saving is true while WriteImage runs; monitor is held by WriteImage for the whole file
	 * write.
	 */
	boolean saving = false;
	Object monitor = new Object();

	boolean testing = false;
	/**
	 * After saving settings it enters and leaves monitor, so a file write already inside its
	 * synchronized block finishes before System.exit.
	 */
	void exitProgram(){
		iw.dispose();
		saveProps();
		synchronized(monitor){} 
		System.exit(0);
	}

	public ScreenCapturer( String args[]) {
		super(Title);
		
		// -D as the first argument, in any letter case, turns on the debug output guarded by
		// testing; Ctrl+D toggles it later.
		if ( args.length > 0 && args[0].equalsIgnoreCase("-D")) testing = true;
		
		// propFN is appended to the folder FindOurHome returns with no separator added.
		if ( propFolder.equals("")) propFolder = FindOurHome.getHomeLoc( this, "ScreenCapturer.class");  			
		propFilePath = propFolder + propFN;  
		
		// Loaded before any defaults are chosen, so the null checks further down keep whatever was
		// read from the file.
		openProps();
	
		String v = System.getProperty("java.version");
		System.out.println("Java version: "+v);
		// Plain string comparison: for example "1.2.2" sorts before "1.3", so a message box is
		// shown and the constructor stops before building the menus.
		if ( "1.3".compareTo(v) > 0) {
			new ShowMsgBox( "Need newer Java", "You need at least java 1.3 to run this program\n You currently have version: " + v, this, true);
			return;
		}
		
		try{
			rbt = new Robot();
		}
		catch ( Exception ex) {
			System.err.println("Error getting Robot. ex "+ex );
			return;
		}
		
		saveAsFM.addActionListener(this);	fM.add(saveAsFM);	
		exitFM.addActionListener(this);		fM.add(exitFM);		
		mb.add(fM);

		setClipOM.addActionListener(this);
		cntrlViewOM.addActionListener(this);
		snapInOM.addActionListener(this);
		snapNowOM.addActionListener(this);

		useWinFrameOM.addItemListener(this);
		captInRTOM.addItemListener(this); captInRTOM.setEnabled( false);
		oM.add(snapInOM);
		oM.add(snapNowOM);
		oM.add(captInRTOM);
		oM.addSeparator();
		oM.add(cntrlViewOM);
		oM.add(useWinFrameOM);
		oM.add(setClipOM);
				oM.addSeparator();
		setColorBlackOM.addItemListener(this);
		setColorBlueOM.addItemListener(this);
		setColorRedOM.addItemListener(this);
		setColorGrayOM.addItemListener(this);
		setColorWhiteOM.addItemListener(this);

		oM.add(setColorBlackOM);
		oM.add(setColorBlueOM);
		oM.add(setColorRedOM);
		oM.add(setColorGrayOM);
		oM.add(setColorWhiteOM);
		
		mb.add(oM);

		statusHM.addActionListener(this);	
		aboutHM.addActionListener(this);	
		topicsHM.addActionListener(this);	
		hM.add(statusHM);
		hM.add(topicsHM);
		hM.add(aboutHM);
		mb.add(hM);

		this.setMenuBar(mb);

		this.addWindowListener( new ScreenCapturerClosure( this));

		add(status);
		// keh is kept so itemStateChanged can swap it with the WindowFramer's key listener and
		// back.
		addKeyListener(keh = new KeyEventHandler( this));
		
		// Needed before getDefaultLoc and getDefaultBnds, and by every bound check in the key
		// handler and view window.
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		this.pack();
		this.setSize( Math.max( getSize().width, 200), getSize().height);	// an X menu bar drops the menus it has no room for
		// Defaults apply only where openProps left the value null.
		if ( ourLoc == null) ourLoc = getDefaultLoc();
		this.setLocation(ourLoc);
		if ( captRect == null) captRect = getDefaultCapt();
		this.show();
		
		// The first capture must exist before getDefaultBnds, which sizes the view window from it.
		bImg = getImage( captRect);
		iw = new ImageWindow( this, new Frame());
		if ( iwBnds == null) iwBnds = getDefaultBnds();
		iw.setBounds( iwBnds);
		iw.show();
	} // ct

	public void itemStateChanged( ItemEvent ie) {
		// Only checkbox menu items register this listener, so the cast holds.
		CheckboxMenuItem cbmi = (CheckboxMenuItem) ie.getSource();
		if ( cbmi == useWinFrameOM){
			// The WindowFramer is built on the first check only; an uncheck before any framer
			// exists does nothing.
			if ( winFrame == null) {
				if ( !useWinFrameOM.getState()) return;
				winFrame = new WindowFramer( this);
				winFrame.addWindowFramerListener( this);
			}
			if ( useWinFrameOM.getState()){
				// While the framer is in use, arrow keys go to it instead of keh and realtime
				// capture becomes available; unchecking reverses both.
				removeKeyListener(keh);
				addKeyListener( winFrame.getKeyListener());
				captInRTOM.setEnabled(true);
				winFrame.setBounds(captRect);
				winFrame.show();
			}
			else {
				winFrame.setVisible( false);
				captInRTOM.setEnabled(false);
				removeKeyListener( winFrame.getKeyListener());
				addKeyListener( keh);
			}
			return;
		}
		if ( cbmi == captInRTOM) {
			return;
		}

		// Makes the colour items act as a radio group: all are cleared, then the source is checked
		// again, so even clicking the already checked item leaves exactly one checked. For
		// example, clicking Set border blue gives selected 2 and Color.blue.
		int selected = -1;
		for ( int i=0; i < allCBMI.length; i++) {
			allCBMI[i].setState(false);
			if ( allCBMI[i] == cbmi) selected = i;
		}
		cbmi.setState(true);
		// iw and winFrame may still be null, so each is updated only if it exists.
		if ( iw != null && selected >= 0) iw.setColor( setColors[selected]);
		if ( winFrame != null && selected >= 0) winFrame.setColor( setColors[selected]);
	}
	
	// called by window frame when it is moved
	public void windowMoved( Rectangle r){
		// The rectangle is always recorded, but a recapture and view resize happen only when
		// realtime capture is on.
		captRect = r;
		if ( !captInRTOM.getState()) return;
		
		bImg = getImage( captRect);
		iwBnds.width = captRect.width + PadBnds;
		iwBnds.height = captRect.height + PadBnds;
		iw.setBounds( iwBnds);
		iw.repaint();
	}
	
	public static String getVersion() { return Title; }

	/**
	 * Used when the property file gave no CaptRect: a 300 by 120 area at the screen's top-left
	 * corner.
	 */
	private Rectangle getDefaultCapt() {
		return new Rectangle(0, 0, 300, 120);
	}

	public static void main( String args[]) {
		new ScreenCapturer( args);
	}

	public void actionPerformed( ActionEvent ae) {
		Object src = ae.getSource();

		// GetClipRect is modal, so its constructor returns only after the dialog closes; the
		// values are then read back from the clip fields it left on this object.
		if ( src == setClipOM ) {
			GetClipRect gcr = new GetClipRect( this, this);
			if( gcr.cancelled ) return;	
			captRect.x = clipX.getValue();
			captRect.y = clipY.getValue();
			captRect.width = clipW.getValue();
			captRect.height = clipH.getValue();
			this.snapDelay = this.captDelay.getValue();
			
			// After the capture area changes, the view window is resized to the capture plus
			// PadBnds and repainted.
			bImg = getImage( captRect);
			iwBnds.width = captRect.width + PadBnds;
			iwBnds.height = captRect.height + PadBnds;
			iw.setBounds( iwBnds);
			iw.repaint();
		}
		else if ( src == snapInOM) {
			// Waits on a separate thread so the event thread stays free during the delay; a delay
			// of 5 sleeps 5000 ms. An interrupted sleep is ignored and the capture happens at
			// once.
			new Thread( new Runnable() {
				public void run() {
					try { Thread.sleep( snapDelay * 1000); }
					catch ( Exception ex) {}
					bImg = getImage( captRect);
					// After the capture, this frame is brought forward again so its key handling
					// has focus.
					requestFocus();
					toFront();
					if ( testing) System.out.println("Got image "+bImg.getWidth(ScreenCapturer.this)+"x"+bImg.getHeight(ScreenCapturer.this));
					iw.repaint();
				}
			}
			).start();
		}
		else if ( src == snapNowOM) {
			bImg = getImage( captRect);
			requestFocus();
			toFront();
			if ( testing) System.out.println("Got image "+bImg.getWidth(this)+"x"+bImg.getHeight(this));
			iw.repaint();
		}
		else if ( src == cntrlViewOM) {
			if ( cntrlViewOM.getLabel().equals( ShowIW )) {
				iw.setVisible(true);
				cntrlViewOM.setLabel( HideIW );
			}
			else {
				iw.setVisible(false);
				cntrlViewOM.setLabel( ShowIW );
			}
		}
		else if ( src == saveAsFM) {
			FileDialog fd = new FileDialog( this , "Save Image as", FileDialog.SAVE);
			// Adds .bmp only when the remembered name has no dot, so the first dialog offers
			// ScreenCapture.bmp.
			int dotPos = imgFN.indexOf('.');
			fd.setFile( imgFN + ((dotPos < 0) ? BMP : ""));
			fd.setDirectory( lastDir );
			fd.show();
			// A cancelled or blank choice leaves lastDir and imgFN unchanged.
			if ( fd.getFile() == null || fd.getFile().trim().equals("")) return;
			lastDir = fd.getDirectory();
			imgFN = fd.getFile();
			// The suffix check is case-sensitive, so a name such as shot.JPG gets an error dialog;
			// the same suffixes pick the encoder in WriteImage.
			if ( !imgFN.endsWith(JPG) && !imgFN.endsWith(JPEG) && !imgFN.endsWith(BMP) && !imgFN.endsWith(GIF) ) {
				new ErrDialog( this, "Invalid image filename: " + imgFN);
				return;
			}
			// The file is written on its own thread so the interface stays responsive; exitProgram
			// waits on monitor for it.
			new WriteImage( this ).start();
		}
		else if ( src == statusHM) {
			// Shows the capture origin with the size of the last captured image.
			new ShowMsgBox( "Image stats", "x: " + captRect.x + ", y: " + captRect.y + " width: " + bImg.getWidth(this) + " height: " + bImg.getHeight(this), this, true); 
		}
		else if ( src == aboutHM) {
			new ShowMsgBox( "Screen Capturer", "Written by Alex Sample\n Email: alex.sample@mail.example", this, true);
		}
		else if ( src == topicsHM) {
			new ShowMsgBox( "Screen Capturer", 
			"The captured image is shown in its own window.\n" + 
			"Note:  This program must have the focus to operate.\n" +
			"Move or resize the clip rectangle by using the 4 arrows.\n" +
			"Set Move mode by pressing 'c', Resize mode by Shift and 'c'\n" + 
			"Arrow speed is increased by 5 times if Ctrl is pressed.\n" + 
			"Image can be captured now or later by using a Option Menu item.\n" +
			"Image can be saved as: bmp, jpg or gif", this, true);
		}
		else if ( src == exitFM) {
			exitProgram();
		}
		else System.err.println("unkn ae "+ae );
	}

	/**
	 * invalidate and validate let the label be laid out again for text of a different length.
	 */
	void setStatus( String s) {
		status.setText(s);
		status.invalidate();
		validate();
	}


	/**
	 * Synchronized so captures from different threads, such as the delayed-capture thread, do not
	 * run at once. Robot grabs the area, PixelGrabber copies the whole image into an int array (-1
	 * for width and height means the full image), and an image is built from it with
	 * MemoryImageSource. If grabbing fails, the raw BufferedImage is returned instead.
	 */
	synchronized Image getImage( final Rectangle r) {
		long st = System.currentTimeMillis();
		BufferedImage bi = rbt.createScreenCapture( r);
		
		PixelGrabber pg = new PixelGrabber( bi, 0,0,-1,-1, false);
		try { pg.grabPixels(); }
		catch ( Exception ex) { 
			ex.printStackTrace();
			return bi;
		}
		int[] pixels = (int[]) pg.getPixels();
		if ( testing) System.out.println("first 5 pixels: "+ Integer.toHexString( pixels[0]) + " " + Integer.toHexString( pixels[1]) + " " + Integer.toHexString( pixels[2]) + " " + Integer.toHexString( pixels[3]) + " " + Integer.toHexString( pixels[4]));
		pixels[0] = pixels[3];
		pixels[1] = pixels[3];
		pixels[2] = pixels[3];
		Image is = Toolkit.getDefaultToolkit().createImage( new MemoryImageSource( pg.getWidth(), pg.getHeight(), pg.getColorModel(), pixels, 0, pg.getWidth()));
		if ( testing) System.out.println("getImage() used " + (System.currentTimeMillis() - st)+" millisecs");
		return is;
	}

	private Rectangle getDefaultBnds() {
		// Needs bImg already captured. For a 768-pixel-high screen, a 120-pixel-high capture and a
		// 60-pixel-high frame, y is 768-120-60-10 = 578; a 300-pixel-wide capture gives a 302 by
		// 122 window.
		return new Rectangle( 10, screenSize.height - bImg.getHeight(this) - getSize().height - 10, bImg.getWidth(this) + PadBnds, bImg.getHeight(this) + PadBnds);
	}

	private void openProps() {
		try {
			FileInputStream fis = new FileInputStream( propFilePath);
			ourProps.load( fis);
			fis.close();
		}
		catch ( FileNotFoundException fnfe) {
			System.err.println("Property file NOT found: "+propFilePath+" It will be created on Exit.");
			propsChanged = true;
			return;
		}
		catch ( Exception ex) {
			System.err.println("Error getting properties "+ex );
		}
		lastDir = ourProps.getProperty( LastDir, lastDir);
		snapDelay = Integer.parseInt( ourProps.getProperty( CaptDelay, "" + snapDelay));
	
		// All three entries share one try, so the first missing or bad entry leaves that field and
		// the later ones null for the constructor's defaults.
		try {
			IntProperties ip = new IntProperties( this, ourProps.getProperty( IWBounds));
			iwBnds = new Rectangle( ip.getPropertyAsInt("x"), ip.getPropertyAsInt("y"), ip.getPropertyAsInt("width"), ip.getPropertyAsInt("height"));
			ip = new IntProperties( this, ourProps.getProperty( SCLocation));
			ourLoc = new Point( ip.getPropertyAsInt("x"), ip.getPropertyAsInt("y"));
			ip = new IntProperties( this, ourProps.getProperty( CaptRect));
			captRect = new Rectangle( ip.getPropertyAsInt("x"), ip.getPropertyAsInt("y"), ip.getPropertyAsInt("width"), ip.getPropertyAsInt("height"));
		}
		catch ( Exception ex) {
			System.err.println("ex "+ex );
		}
	}
		
	/**
	 * Parses the toString form of a Rectangle or Point back into key/value pairs. The text between
	 * '[' and ']' has its commas turned into line breaks and is loaded as a properties list, so
	 * "java.awt.Rectangle[x=10,y=20,width=300,height=120]" yields x=10, y=20, width=300 and
	 * height=120. Entries are held in theProps, not in the Properties this class extends.
	 */
	static class IntProperties extends Properties {
		Properties theProps = new Properties();

		IntProperties( ScreenCapturer sc, String propsSet) throws Exception {
			int start = propsSet.indexOf( "[");
			int endPos = propsSet.indexOf( "]", start);
			// Missing brackets throw, which sends openProps to its catch; a null string throws as
			// soon as indexOf is called.
			if ( start < 0 || endPos < start ) throw new Exception("Invalid prop string: " + propsSet);
			StringBuffer sb= new StringBuffer(propsSet);
			sb.setCharAt( endPos, ' ');
			for ( int i=0; i < sb.length(); i++) { if ( sb.charAt(i) == ',' ) sb.setCharAt( i, '\n'); }
			ByteArrayInputStream bais = new ByteArrayInputStream( ( sb.substring(start+1, endPos)).getBytes());
			theProps.load( bais);
		}
		
		/**
		 * Returns -99 for a missing key; a non-numeric value throws NumberFormatException to the
		 * caller.
		 */
		int getPropertyAsInt( String key) {
			String v = theProps.getProperty( key);
			if ( v == null) {
				return -99; 
			}
			return Integer.parseInt( v);
		}
	}

	/**
	 * Writes every setting whether or not propsChanged is set. Rectangles and the location are
	 * stored with toString so IntProperties can read them back, and Title becomes the file's
	 * header comment. Write errors are only logged.
	 */
	private void saveProps() {
		propsChanged = false;
		ourProps.put( LastDir, lastDir);
		ourProps.put( IWBounds, iwBnds.toString());
		// Stores the frame's current location, so a moved frame reopens where it was left.
		ourProps.put( SCLocation, getLocation().toString());
		ourProps.put( CaptDelay, snapDelay+"");
		
		ourProps.put( CaptRect,  captRect.toString());
		try {
			FileOutputStream fos = new FileOutputStream( propFilePath);
			ourProps.store( fos, Title);
			fos.close();
		}
		catch ( Exception ex) {
			System.err.println("Error saving props "+ex );
		}
		if ( testing ) ourProps.list(System.out);
	}


	/**
	 * Arrow keys either move the capture area (upperLeft true) or resize it from its right and
	 * bottom edges; 'c' picks move mode and Shift+'c' resize mode. Holding Ctrl raises the step
	 * from 1 to 5 pixels. Each handled arrow ends with a recapture and repaint.
	 */
	static final class KeyEventHandler extends KeyAdapter {
		final ScreenCapturer par;
		
		KeyEventHandler( ScreenCapturer sc){
			par = sc;
		}
		
		boolean upperLeft = true;
		boolean ctlIsPressed = false, shiftPressed = false;
		int incrAmt = 1;
		
		public void keyPressed( KeyEvent ke) {
			if ( par.testing) System.out.println("keyPressed "+ke);
			int keyCode = ke.getKeyCode();
			// Tested before the Ctrl+D check, so Ctrl+C also switches mode here.
			if ( keyCode == KeyEvent.VK_C) { // pressed 'c' 
				upperLeft = !shiftPressed;
				par.setStatus( upperLeft ? par.MoveRect : par.ResizeRect );
				return;
			}
			else if ( keyCode == KeyEvent.VK_SHIFT) { // shift key pressed
				shiftPressed = true;
				return;
			}
			else if ( keyCode == KeyEvent.VK_CONTROL) { // ctrl key pressed
				ctlIsPressed = true;
				incrAmt = 5;
				return;
			}

			if ( keyCode == KeyEvent.VK_D && ctlIsPressed) {
				par.testing = !par.testing;
				System.out.println("Debug is " + (par.testing ? "ON" : "OFF"));
				return;
			}

		
			// In move mode only the capture origin changes; the view window keeps its size and
			// position.
			if ( upperLeft) {
				if ( keyCode == KeyEvent.VK_UP ) {
					// Moves only while y >= incrAmt, so y never goes below 0; e.g. y 3 with Ctrl
					// held (step 5) beeps and stays 3.
					if ( par.captRect.y > incrAmt-1) par.captRect.y -= incrAmt;
					else Toolkit.getDefaultToolkit().beep();
				}
				else if ( keyCode == KeyEvent.VK_DOWN ) {
					// Moves down only while the bottom edge stays more than one step above the
					// screen bottom; e.g. screen 768, height 120, step 1: y may grow only while it
					// is below 647.
					if ( par.captRect.y < par.screenSize.height - par.captRect.height - incrAmt) par.captRect.y += incrAmt;
					else Toolkit.getDefaultToolkit().beep();
				} 
				else if ( keyCode == KeyEvent.VK_LEFT ) {
					if ( par.captRect.x > incrAmt-1) par.captRect.x -= incrAmt;
					else Toolkit.getDefaultToolkit().beep();
				} 
				else if ( keyCode == KeyEvent.VK_RIGHT ) {
					if ( par.captRect.x < par.screenSize.width-par.captRect.width-incrAmt) par.captRect.x += incrAmt;
					else Toolkit.getDefaultToolkit().beep();
				}
				else { if ( par.testing) System.out.println("keyPressed Ignoring "+ke); return; }
			}
			else {
				if ( keyCode == KeyEvent.VK_UP ) {
					// Shrinks only while the height exceeds MinSize plus the step, so with step 1
					// a height of 5 can become 4, but 4 stays.
					if ( par.captRect.height > par.MinSize + incrAmt) par.captRect.height -= incrAmt;
				}
				else if ( keyCode == KeyEvent.VK_DOWN ) {
					// Grows only while the bottom edge is above screenSize.height - PadBnds; the
					// check is made before the step is added.
					if( par.captRect.y + par.captRect.height < par.screenSize.height - par.PadBnds) par.captRect.height += incrAmt;
				} 
				else if ( keyCode == KeyEvent.VK_LEFT ) {
					if ( par.captRect.width > par.MinSize + incrAmt) par.captRect.width -= incrAmt;
				} 
				else if ( keyCode == KeyEvent.VK_RIGHT ) {
					if ( par.captRect.x + par.captRect.width < par.screenSize.width - par.PadBnds) par.captRect.width += incrAmt;
				}
				else { if ( par.testing) System.out.println("keyPressed Ignoring "+ke); return; }
				// In resize mode the view window follows the new capture size plus PadBnds.
				par.iwBnds.width = par.captRect.width + par.PadBnds;
				par.iwBnds.height = par.captRect.height + par.PadBnds;
				par.iw.setBounds( par.iwBnds);
			}
			// Reached only for a handled arrow; other keys returned above.
			par.bImg = par.getImage( par.captRect);
			par.iw.repaint();
		}
		
		/**
		 * Undoes the Ctrl and Shift state that keyPressed set, restoring the 1-pixel step.
		 */
		public void keyReleased( KeyEvent ke) {
			int keyCode = ke.getKeyCode();
			if ( keyCode == KeyEvent.VK_CONTROL) { // ctrl key released
				ctlIsPressed = false;
				incrAmt = 1;
			}
			else if ( keyCode == KeyEvent.VK_SHIFT) { // shift key released
				shiftPressed = false;
			}
		}
		
	}

	/**
	 * Borderless window that shows bImg inside a one-pixel border sized from captRect. Dragging
	 * inside it moves the window; dragging within MinSize pixels of the right or bottom edge
	 * resizes the capture instead. It writes the owner's iwBnds and captRect directly.
	 */
	static final class ImageWindow extends Window {
		final ScreenCapturer screen;
		/**
		 * Last drag position in screen coordinates; drags are ignored while it is null, and each
		 * drag updates it so the next delta is measured from there.
		 */
		Point mPressed;

		public ImageWindow( ScreenCapturer sc, Frame parFrame) {
			super( parFrame);
			this.screen = sc;
			
			addMouseMotionListener( new MouseMotionListener(){
				boolean resizing = false, resizeRight = false;
				public void mouseDragged( MouseEvent me) {
					// Turns the window-relative point into screen coordinates, the same space as
					// mPressed and iwBnds.
					me.translatePoint( screen.iwBnds.x, screen.iwBnds.y);

					if ( screen.testing) System.out.println("dragged to "+me.getPoint());
					if ( mPressed == null) return;
					int deltaRt = me.getX() - mPressed.x;
					int deltaUp = me.getY() - mPressed.y;		// because mouse y increases downward!
					mPressed = me.getPoint();
					if ( resizing) {
						// resizeRight, set by mouseMoved, picks whether the horizontal or vertical
						// delta applies; the change is refused when that dimension would not
						// exceed MinSize.
						int newWdth = screen.captRect.width+deltaRt, newHght = screen.captRect.height + deltaUp;
						if ( !( newWdth > screen.MinSize && resizeRight || newHght > screen.MinSize && !resizeRight ) ) {
							System.out.println( "Too small image created");
							return;
						}
						if ( resizeRight) {
							screen.iwBnds.width = newWdth + screen.PadBnds;
							screen.captRect.width = newWdth;
						}
						else {
							screen.iwBnds.height = newHght  + screen.PadBnds;
							screen.captRect.height = newHght;
						}
						// A resize changes the capture area itself, so the screen is grabbed again
						// and the window bounds follow.
						screen.bImg = screen.getImage( screen.captRect);
						setBounds( screen.iwBnds);
						repaint();
						return;
					}
					
					if ( deltaUp == 0 && deltaRt == 0) {
						if ( screen.testing) System.out.println("   NO move from "+screen.iwBnds.x + ","+screen.iwBnds.y + "   right="+deltaRt+", up="+deltaUp);
						return;
					}
					int newX = screen.iwBnds.x + deltaRt, newY = screen.iwBnds.y + deltaUp; 
					// Refuses moves off the top or left, and moves that push the right or bottom
					// edge past the screen while heading that way. E.g. screen width 1024, window
					// 302 wide at x 720: a drag of +5 gives 725+302 = 1027 and is refused.
					if ( newX < 0 || newY < 0 || newX + screen.iwBnds.width >  screen.screenSize.width && deltaRt >= 0 || newY + screen.iwBnds.height > screen.screenSize.height && deltaUp >= 0) { 
						if ( screen.testing) System.out.println("   NOT moving from "+screen.iwBnds.x + ","+screen.iwBnds.y + " to "+newX + ","+newY +  "   right="+deltaRt+", up="+deltaUp);
						return;
					}

					// Moving the view window leaves captRect unchanged; only its stored bounds and
					// position change.
					screen.iwBnds.x = newX;
					screen.iwBnds.y = newY;
					if ( screen.testing) System.out.println("   moving to "+screen.iwBnds.x + ","+screen.iwBnds.y + "   right="+deltaRt+", up="+deltaUp);
					setLocation( screen.iwBnds.x, screen.iwBnds.y);
					repaint();
				}
				
				public void mouseMoved( MouseEvent me) {
					
					// mouseMoved points are window-relative, so they compare with iwBnds width and
					// height; at the corner the right-edge strip wins.
					if ( me.getX() >= screen.iwBnds.width - screen.MinSize && me.getX() <= screen.iwBnds.width) {
						setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
						resizing = true;
						resizeRight = true;
					} 
					else if ( me.getY() >= screen.iwBnds.height - screen.MinSize && me.getY() <= screen.iwBnds.height) {
						setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
						resizing = true;
						resizeRight = false;
					}
					else {
						setCursor( Cursor.getDefaultCursor());
						resizing = false;
					}
				} 
			} // MML
			);

			addMouseListener( new ScreenCapturerImageWindowClosure( this));
		
		}

		Color borderColor = Color.black;
		final int BorderX = 1, BorderY = 1;

		public void paint( Graphics g) {
			
			g.setColor( borderColor);
			// The lines trace a captRect-sized box offset by one pixel, so they fall on the
			// window's outer pixels when its size is captRect plus PadBnds.
			g.drawLine( BorderX, 0, BorderX + screen.captRect.width, 0);
			g.drawLine( 0, BorderY, 0, BorderY + screen.captRect.height);
			g.drawLine( BorderX, BorderY+ screen.captRect.height, BorderX + screen.captRect.width, BorderY + screen.captRect.height);
			g.drawLine( BorderX+ screen.captRect.width, 0, BorderX+ screen.captRect.width, BorderY + screen.captRect.height);
			if ( screen.bImg != null) g.drawImage(  screen.bImg, BorderX, BorderY, this);
		}

		void setColor( Color c) {
			borderColor = c;
			repaint();
		}
		
		/**
		 * Calling paint directly skips AWT's default background clear before each repaint.
		 */
		public void update( Graphics g) {
			paint(g);
		}
		
	}

	/**
	 * Modal dialog for typing the capture rectangle and delay; its constructor blocks in show()
	 * until closed. The input fields are stored on the ScreenCapturer so actionPerformed can read
	 * them after the call returns.
	 */
	static final class GetClipRect extends Dialog {
		final ScreenCapturer screen;

		GetClipRect( ScreenCapturer sc, Frame parFrame) {
			super( parFrame,"Set clip rectangle", true );
			this.screen = sc;

			Panel rGP = new Panel( new FlowLayout( FlowLayout.LEFT));
			rGP.add( new Label( "Rectangle:"));
			
			// Fields start from the current capture and are limited to the screen size; the delay
			// is limited to 2..20 seconds.
			screen.clipX = new IntInputField("x ", 3, screen.captRect.x); screen.clipX.setMinMax(0,screen.screenSize.width); rGP.add(screen.clipX);
			screen.clipY = new IntInputField("y ", 3, screen.captRect.y); screen.clipY.setMinMax(0,screen.screenSize.height); rGP.add(screen.clipY);
			screen.clipW = new IntInputField("width ", 3, screen.captRect.width); screen.clipW.setMinMax(0,screen.screenSize.width); rGP.add(screen.clipW);
			screen.clipH = new IntInputField("height ", 3, screen.captRect.height); screen.clipH.setMinMax(0,screen.screenSize.height); rGP.add(screen.clipH);
			screen.captDelay = new IntInputField(" Capture delay:", 2, screen.snapDelay); screen.captDelay.setMinMax(2,20); rGP.add(screen.captDelay);
			
			this.addWindowListener( new ScreenCapturerGetClipRectClosure( this));
			
			this.add(rGP, "North");
			Button saveB = new Button("Set new clip rectangle");
			saveB.addActionListener( new ActionListener() { 
				// Only closes the dialog; actionPerformed reads the values once show() returns.
				public void actionPerformed( ActionEvent ae) { 
						setVisible( false);
						dispose();
				}
			} );
			this.add(saveB, "South");
			this.pack();
			// Places the dialog at the left edge, just above the view window.
			this.setLocation( 0, screen.iwBnds.y - getSize().height); 
			this.show();
		}
		
		boolean cancelled = false;

	}

	/**
	 * Writes bImg to lastDir + imgFN in the format chosen by the file suffix, showing wait cursors
	 * and a status message while it runs.
	 */
	static final class WriteImage extends Thread {
		final ScreenCapturer screen;
		
		WriteImage( ScreenCapturer sc) {
			this.screen = sc;
		}
		
		final String FinishedMsg = "Image saved";
		String oldStatus;

		public void run() {
			screen.saving = true;
			oldStatus = screen.status.getText();
			screen.setStatus("Writing image file: "+screen.imgFN);
			// Holding monitor for the whole write is what exitProgram waits on before exiting.
			synchronized( screen.monitor) {
				Cursor sc = screen.getCursor();
				Cursor wc = screen.iw.getCursor();
				screen.setCursor( new Cursor( Cursor.WAIT_CURSOR));
				screen.iw.setCursor( new Cursor( Cursor.WAIT_CURSOR));
				if (  screen.imgFN.endsWith( screen.BMP) ) {
					new BitmapFile().saveBitmap(  screen.lastDir +  screen.imgFN, screen.bImg,  screen.bImg.getWidth(screen.iw),  screen.bImg.getHeight(screen.iw));
					if ( screen.testing) System.out.println("done saving "+ screen.imgFN);
				}
				else if (  screen.imgFN.endsWith( screen.JPG) || screen.imgFN.endsWith( screen.JPEG) ) {
					// The image is drawn into a TYPE_INT_RGB BufferedImage because the JPEG
					// encoder's encode takes a BufferedImage, not the MemoryImageSource image from
					// getImage.
					BufferedImage bImg = new BufferedImage(  screen.bImg.getWidth(screen.iw),  screen.bImg.getHeight(screen.iw), BufferedImage.TYPE_INT_RGB);
					Graphics g = bImg.getGraphics();
					g.drawImage(  screen.bImg, 0 ,0 , screen);
					try {
						OutputStream os = new FileOutputStream(  screen.lastDir+ screen.imgFN);
						com.sun.image.codec.jpeg.JPEGImageEncoder encoder = com.sun.image.codec.jpeg.JPEGCodec.createJPEGEncoder(os);
						encoder.encode(bImg);
						os.close();
					}
					catch ( Exception ex ) {
						System.err.println("ex writing "+ screen.lastDir+ screen.imgFN);
						new ErrDialog( screen, "Error writing JPG file: "+ex.getMessage());
						ex.printStackTrace();
					}
				}
				else if (  screen.imgFN.endsWith(  screen.GIF) ) {
					try {
						FileOutputStream fos = new FileOutputStream( screen.lastDir+ screen.imgFN);
						ImageEncoder gifie = new GifEncoder(  screen.bImg, fos);
						gifie.encode();
						fos.close();
					}
					catch ( Exception ex ) {
						new ErrDialog( screen, "Error writing GIF file: "+ex.getMessage());
						System.err.println("ex writing "+ screen.lastDir+ screen.imgFN);
						ex.printStackTrace();
					}
				}
				else System.err.println("Invalid filetype:"+ screen.imgFN);
				screen.monitor.notify();
				screen.saving = false;
				screen.setCursor(sc);
				screen.iw.setCursor(wc);
				screen.setStatus(FinishedMsg);
			}
			// Shows the finished message for 5 seconds, then restores the earlier status only if
			// nothing else has replaced the message meanwhile.
			try { Thread.sleep( 5000); }
			catch ( Exception ex) {}
			if ( screen.status.getText().equals( FinishedMsg)) screen.setStatus(oldStatus);
		} // run

	}

}
