/*
 * Builds and shows a message dialog with one Ok button. Each constructor hands parent, title and
 * modality to Dialog, then calls finishIt. finishIt picks the text component, puts the text at the
 * top and the button below, packs, centers the box on the screen and shows it. Because show() runs
 * inside the constructor, a modal box blocks the constructor until the user dismisses it. Pressing
 * Ok sets done, then hides and disposes the dialog.
 */
package SyviVel;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShowMsgBox extends Dialog implements ActionListener {
  static final boolean testing = false;
  final int MAX4LABEL = 50;

  private Component lbl = null;
  boolean done = false;
  int toFrontCnt = 3;

  int prfdWidth = -1;
  public Dimension getPreferredSizeXXX() {
    if ( prfdWidth > 0 )
      return new Dimension( prfdWidth, 100 );
    else
      return super.getPreferredSize();
  }
 
  public ShowMsgBox( final Frame parent, 
                            final String msg ) 
  {
    super(parent, true);
    finishIt(msg);
  }

  public ShowMsgBox( final Frame parent, 
                            final String title, 
                            final String msg ) 
  {
    super(parent, title, true);
    finishIt(msg);
  }

  public ShowMsgBox( final Frame parent, 
                            final String title, 
                            final String msg,
                            final boolean modal ) 
  {
    super(parent, title, modal);
    finishIt(msg);
  }

  public ShowMsgBox( final String title, 
                            final String msg, 
                            final Frame parent, 
                            boolean modal ) 
  {
    super(parent, title, modal);
    finishIt(msg);
  }

  public ShowMsgBox( final String title, 
                            final String msg, 
                            final Frame parent, 
                            boolean modal,
                            final int preferredWidth ) 
  {
    super(parent, title, modal);
    // This must be set before finishIt runs, because finishIt reads prfdWidth to size the text
    // component before packing.
    prfdWidth = preferredWidth;
    finishIt(msg);
  }

  public void setToFrontCnt( final int cnt ) {
    toFrontCnt = cnt;
  }

  public void actionPerformed( ActionEvent e ) {
    done = true;
    setVisible(false);
    dispose();    // release X-windows resources
  }

  private void finishIt( final String msg ) {
    // Text shorter than 50 characters with no newline fits a plain Label; a message of 50 or more
    // characters, or one with a newline anywhere, goes to MessageArea, which folds it into lines.
    if ( msg.length() < MAX4LABEL  &&  msg.indexOf("\n") < 0 )
      lbl = new Label(msg);
    else
      lbl = new MessageArea(msg);
    super.setResizable(true);
    add(lbl, "North");

    Container p = new Panel();
    Button btn = new Button("  Ok  ");
    p.add(btn);
    btn.addActionListener(this);
    btn.addKeyListener( new MakeEnterDoAction());
    btn.requestFocus();

    addWindowListener(new ShowMsgBoxClosure(this));
    
    add(p, "South");

    // When lbl is a MessageArea, this width becomes its line-fold width.
    if ( prfdWidth > 0 ) {
      lbl.setSize( new Dimension( prfdWidth, 100 ) );
    }
    pack();

    // center the box
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    // For example, a 1920x1080 screen and a 300x120 box give a location of (810, 480).
    setLocation( (dim.width-getBounds().width)/2, (dim.height-getBounds().height)/2 );

    show();
  }

}
