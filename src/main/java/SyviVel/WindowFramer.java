package SyviVel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/* Make it easy to handle bounds & size of a window via the keyboard, & even the mouse.
 * The frame is drawn as four thin windows (4 pixels wide) around a rectangle.
 * Drag the top or left side to move it; drag the right or bottom side to resize it.
 */
public class WindowFramer
{
    /**
     * Width in pixels of each side window; the frame surrounds theBnds, so the sides sit outside
     * the rectangle.
     */
    final int Thickness=4;
    static final String TOP="top", RIGHT="right", BOTTOM="bottom", LEFT="left";

    Color borderColor=Color.black;	// by default, the border is Black
	Rectangle theBnds=new Rectangle(100,100,100,100);
	WindowSide topWin, rightWin, bottomWin, leftWin;
    WindowSide allWins[];
    WindowFramerListener wfl=null;
    KeyEventHandler keh;
    
    boolean testing=false;
	public Point getLocation() { return new Point(theBnds.x, theBnds.y); }
    public KeyListener getKeyListener() { return keh; }
    public void requestFocus() { topWin.requestFocus(); }
	/**
	 * Read once at construction; later screen changes are not seen by the on-screen checks.
	 */
	Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();

    /**
     * The sides must exist before allWins is built and setBounds is called, since both read them.
     */
    public WindowFramer(Frame fr) {
        topWin=new WindowSide(this, fr, TOP);
        rightWin=new WindowSide(this, fr, RIGHT);
        bottomWin=new WindowSide(this, fr, BOTTOM);
        leftWin=new WindowSide(this, fr, LEFT);
        allWins=new WindowSide[] { topWin, rightWin, bottomWin, leftWin };
        // Each side 'knows' its opposite side.
        topWin.setOpposite(bottomWin);
        rightWin.setOpposite(leftWin);
        bottomWin.setOpposite(topWin);
        leftWin.setOpposite(rightWin);

        // Positions all four sides; no listener is set yet, so nothing is notified here.
        setBounds(theBnds);
        setColor(borderColor);
        // The handler goes on every side, so keys work whichever side has focus.
        addKeyListener(keh=new KeyEventHandler(this));
    }

    public void repaint() { for (int i=0; i<allWins.length; ++i) allWins[i].repaint();  }
    public void setColor(Color co) {  for (int i=0; i<allWins.length; ++i) allWins[i].setBackground(co); }
    void setTesting(boolean on) {  for (int i=0; i<allWins.length; ++i) allWins[i].setTesting(on); }
    public void setVisible(boolean vis) { for (int i=0; i<allWins.length; ++i) allWins[i].setVisible(vis); }
	public void toFront() {  for (int i=0; i<allWins.length; ++i) allWins[i].toFront(); }
    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void addWindowFramerListener(WindowFramerListener listener) { wfl=listener; }
    public void addKeyListener(KeyListener kh) {  for (int i=0; i<allWins.length; ++i) allWins[i].addKeyListener(kh); }

    //* Use this just once to start the ball rolling.
    public void show() {
        setVisible(true);
        requestFocus();
    }
    /**
     * Returns the live rectangle, not a copy; changes take effect only on the next setBounds.
     */
    public Rectangle getBounds() { return theBnds; }
    /**
     * Keeps the caller's rectangle itself, so callers may edit theBnds in place and pass it back.
     * Example: bounds 100,100,100,100 put the top side at 96,96, size 108x4.
     */
    public void setBounds(Rectangle bnds) {
        if (testing) System.out.println("WindowFramer.setBounds() to "+bnds);
        theBnds=bnds;
        topWin.setBounds(theBnds.x-Thickness, theBnds.y-Thickness, theBnds.width+Thickness*2, Thickness);
        rightWin.setBounds(theBnds.x+theBnds.width, theBnds.y, Thickness, theBnds.height+Thickness*2);
        bottomWin.setBounds(theBnds.x-Thickness, theBnds.y+theBnds.height+Thickness, theBnds.width+Thickness*2, Thickness);
        leftWin.setBounds(theBnds.x-Thickness, theBnds.y-Thickness, Thickness, theBnds.height+Thickness*2);
        // Called after every move or resize, from the keyboard or the mouse.
        if (wfl!=null) wfl.windowMoved(theBnds);
    }

	public void setLocation(int newX, int newY) {
		theBnds.x=newX;
		theBnds.y=newY;
		setBounds(theBnds);
	}

    //*
    //* * * * * * * * * KeyEventHandler * * * * * * * * * * * * * *
    //*
    static final class KeyEventHandler extends KeyAdapter {
        /**
         * Arrow keys move or resize the frame. Control held makes each step 5 pixels instead of 1.
         */
        final WindowFramer framer;
        boolean upperLeft=true;
            // true: The upper-left corner is moved when arrow keys are pressed.
            // false: The lower-right corner is moved when arrow keys are pressed.
        boolean ctlIsPressed=false;
        boolean shiftPressed=false;
        int incrAmt=1;
        KeyEventHandler(WindowFramer fr) { framer=fr; }

        public void keyPressed(KeyEvent e) {
            int code=e.getKeyCode();
            if (framer.testing) System.out.println("keyPressed "+e);
            if (code==KeyEvent.VK_C) { // C: move, Shift+C: change size
                // C alone selects moving; Shift+C selects resizing.
                upperLeft=!shiftPressed;
                System.out.println(upperLeft ? "Moving" : "Changing size");
            }
            else if (code==KeyEvent.VK_SHIFT) { shiftPressed=true; }
            else if (code==KeyEvent.VK_CONTROL) { ctlIsPressed=true; incrAmt=5; }
            else if (code==KeyEvent.VK_D && ctlIsPressed) {
                framer.testing=!framer.testing;
                framer.setTesting(framer.testing);
                System.out.println("Debug is "+(framer.testing?"ON":"OFF"));
            }
            else if (code==KeyEvent.VK_W && ctlIsPressed) {
                System.out.println("Bounds are: "+framer.theBnds);
            }
            else if (code==KeyEvent.VK_X && ctlIsPressed) {
				// Exits only while testing is on.
				framer.exitProgram();
            }
            else if (upperLeft) {
                if (code==KeyEvent.VK_UP) {
                    // Checked before stepping, so a 5-pixel step from y=2 ends at y=-3.
                    if (framer.theBnds.y>0) framer.theBnds.y-=incrAmt;
                    else Toolkit.getDefaultToolkit().beep();
                }
                else if (code==KeyEvent.VK_DOWN) {
                    if (framer.theBnds.y<framer.screenSize.height-framer.theBnds.height) framer.theBnds.y+=incrAmt;
                    else Toolkit.getDefaultToolkit().beep();
                }
                else if (code==KeyEvent.VK_LEFT) {
                    if (framer.theBnds.x>0) framer.theBnds.x-=incrAmt;
                    else Toolkit.getDefaultToolkit().beep();
                }
                else if (code==KeyEvent.VK_RIGHT) {
                    if (framer.theBnds.x<framer.screenSize.width-framer.theBnds.width) framer.theBnds.x+=incrAmt;
                    else Toolkit.getDefaultToolkit().beep();
                }
                else {
					if (framer.testing) System.out.println("keyPressed Ignoring "+e);
					// Other keys return before setBounds, so the listener is not told of them.
					return;
				}
                framer.setBounds(framer.theBnds);
            }
            else { // changing w & h
                if (code==KeyEvent.VK_UP) {
                    // Up shrinks and Down grows the height; Left and Right do the same for the
                    // width.
                    if (framer.theBnds.height>0) framer.theBnds.height-=incrAmt;
                }
                else if (code==KeyEvent.VK_DOWN) {
                    if (framer.theBnds.y+framer.theBnds.height<framer.screenSize.height) framer.theBnds.height+=incrAmt;
                }
                else if (code==KeyEvent.VK_LEFT) {
                    if (framer.theBnds.width>0) framer.theBnds.width-=incrAmt;
                }
                else if (code==KeyEvent.VK_RIGHT) {
                    if (framer.theBnds.x+framer.theBnds.width<framer.screenSize.width) framer.theBnds.width+=incrAmt;
                }
                else {
					if (framer.testing) System.out.println("keyPressed Ignoring "+e);
					return;
				}
                framer.setBounds(framer.theBnds);
            }
        }

        public void keyReleased(KeyEvent e) {
            int code=e.getKeyCode();
            if (code==KeyEvent.VK_CONTROL) { ctlIsPressed=false; incrAmt=1; }
            else if (code==KeyEvent.VK_SHIFT) { shiftPressed=false; }
        }
    }

	//*
	//* * * * * * * * * * * * * * WindowSide * * * * * * * * * * * * * * * *
	//*
	static final class WindowSide extends Window {
		
		/**
		 * One side of the frame. Top and left drag to move; right and bottom drag to resize.
		 */
		Point mPressed;	// The mouse position on the last mousePressed() or mouseDragged()
						// set to null on mouseReleased()
		String ourSide;
		WindowSide opposSide;
		
		Rectangle ourBnds=new Rectangle();	// This is just a copy of the current bounds.
			
		long dragCnt=0;	// Every time the mouse moves. we get an event, but the mouse moves too fast
		// to track, so I use this to do less work.
		
		boolean testing;

	    final WindowFramer framer;

		public WindowSide(WindowFramer fr, Frame fram, String side) {
			super(fram);
            framer=fr;
			ourSide=side;
			// Copied once; later changes arrive through setTesting.
			testing=framer.testing;
			
			//* When one side is activated, bring all sides to the front.
			addWindowListener(new WindowAdapter() {
				long timeLastEvent=0;
				public void windowActivated(WindowEvent e) {
					if (testing) System.out.println("winActivated "+(System.currentTimeMillis()-timeLastEvent));
					// Bringing all four sides forward can fire more activations; ignoring those
					// within 100 ms stops a repeating cascade.
					if (System.currentTimeMillis()-timeLastEvent > 100) {
						WindowSide.this.requestFocus();
						framer.toFront();
						timeLastEvent=System.currentTimeMillis();
					}
				}
			});
			
			/* This allows the user the drag the window side around.
			 * To avoid most problems with conversion from screen coordinates,
			 * the window bounds are set from mouseDragged() itself 
			 * (rather than mouseMoved(),)
			 */
			addMouseMotionListener(new MouseMotionListener() {
				boolean resizing=false;
				boolean resizeRight=false;		// false: resize bottom
				public void mouseDragged(MouseEvent e) {
					// Post-increment, so only counts 1, 4, 7, ... are handled, one drag event in
					// three.
					if (dragCnt++ % 3 != 1) return;
					if (testing) System.out.println(ourSide+" dragged to "+e.getPoint()+" at "+e.getWhen());
					// Converts to screen coordinates, so the deltas do not shift as this window
					// itself moves.
					e.translatePoint(ourBnds.x, ourBnds.y);
					if (testing) System.out.println(ourSide+" dragged to "+e.getPoint()+" from: "+ourBnds.x+","+ourBnds.y+" mPressed="+mPressed);
					// Null when no press was recorded or after release.
					if (mPressed==null) return;
					
					// Calc how much we want to move 
					int right=e.getX()-mPressed.x;
					int up=e.getY()-mPressed.y;
					// Deltas are measured from the last handled event, not from the press.
					mPressed=e.getPoint();	// set the point for next time
					if (resizing) {
						if (up==0 && right==0) return;
						int newWidth=framer.theBnds.width + right;
						int newHeight=framer.theBnds.height + up;
						// Only the dimension being resized must stay above zero.
						if ((newWidth>0 && resizeRight) || (newHeight>0 && !resizeRight)) {
							if (testing) System.out.println(ourSide+" Resizing WxH from "+framer.theBnds.width+"x"+framer.theBnds.height+" to "+newWidth+"x"+newHeight);
							if (resizeRight) framer.theBnds.width=newWidth;
							else framer.theBnds.height=newHeight;
							framer.setBounds(framer.theBnds);
						}
						else System.err.println("Frame is too small");
						return;
					}
					
					// No mouse delta, yet the window may sit elsewhere than requested; theBnds
					// follows the real location.
					if (right==0 && up==0) {
						// Catch the situation where the system moved the window
						// (e.g. to make it fit on the screen).
						 if (testing) System.out.println(ourSide+"    NO move from "+ourBnds.x+","+ourBnds.y+" loc="+getLocation());
						Point l=getLocation();
						int diffX=l.x-ourBnds.x;
						int diffY=l.y-ourBnds.y;
						if (diffX!=0 || diffY!=0) {
							// adjust theBnds by the difference between the suggested & 
							// actual window location.
							framer.theBnds.x+=diffX;
							framer.theBnds.y+=diffY;
							framer.setBounds(framer.theBnds);
						}
					}
					else {
						int newX=framer.theBnds.x + right;
						int newY=framer.theBnds.y + up;
						// Stay on screen; the checks for each direction are separate.
						if (newX>=0 && newY>=0 && 
						   (newX+framer.theBnds.width<=framer.screenSize.width || right<0) &&
						   (newY+framer.theBnds.height<=framer.screenSize.height || up<0)
            			   )
						{	// simply set the new location
							if (testing) System.out.println(ourSide+"    moving to "+newX+","+newY+"   right="+right+", up="+up);
							framer.setLocation(newX, newY);
							if (testing) System.out.println(" mDragged() - new bnds: "+framer.theBnds);
						}
						else if (testing) System.out.println(ourSide+"    NOT moving from "+framer.theBnds.x+","+framer.theBnds.y+" to "+newX+","+newY+"   right="+right+", up="+up);
					}
				} // mouseDragged()
				public void mouseMoved(MouseEvent e) {
					// The drag handler reads resizing and resizeRight, so the mode is set on hover
					// before any drag.
					e.translatePoint(framer.theBnds.x, framer.theBnds.y); // Note: I use theBnds directly, rather than ourBnds
					if (ourSide.equals(TOP) || ourSide.equals(LEFT)) {
						setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
						resizing=false;
						resizeRight=false;
					}
					else if (ourSide.equals(RIGHT)) {
						setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
						resizing=true;
						resizeRight=true;
					}
					else if (ourSide.equals(BOTTOM)) {
						setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
						resizing=true;
						resizeRight=false;
					}
					else {
						setCursor(Cursor.getDefaultCursor());
						resizing=false;
					}
				}
			});
			
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// Stored in screen coordinates to match mouseDragged.
					e.translatePoint(ourBnds.x, ourBnds.y);
					if (testing) System.out.println(ourSide+" mPressed at "+e.getPoint()+" <<<<<<<<<<<<<<");
					mPressed=e.getPoint();
				}
				public void mouseReleased(MouseEvent e) {
					mPressed=null;
					e.translatePoint(ourBnds.x, ourBnds.y);
					if (testing) System.out.println(ourSide+" mReleased at "+e.getPoint()+" <<<<<<<<<<<<<<");
				}
			});
		} // WindowSide constructor - Sets properties for this side.

		public void setOpposite(WindowSide side) { opposSide=side; }
		public void setTesting(boolean on) { testing=on; }

		public void setBounds(Rectangle bnds) {
			if (testing) System.out.println(ourSide+"  setBounds(R) to: "+bnds);
			super.setBounds(bnds);
			// Shares the passed rectangle rather than copying it.
			ourBnds=bnds;
		}
		public void setBounds(int x1, int y1, int width, int height) {
			if (testing) System.out.println(ourSide+"  setBounds(i) to: "+x1+","+y1+"  "+width+"x"+height+" at "+System.currentTimeMillis());
			super.setBounds(x1, y1, width, height);
			// Fields are updated in place, so ourBnds stays one object.
			if (ourBnds != null) {
				ourBnds.x=x1;
				ourBnds.y=y1;
				ourBnds.width=width;
				ourBnds.height=height;
			}
		}
	} // class WindowSide

	void exitProgram() { if (testing) { System.out.println("Exiting"); System.exit(0); } } 

} // class WindowFramer
