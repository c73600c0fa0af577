/*
 * Key listener that turns Enter on a Button into an ActionEvent carrying that button's action
 * command.
 */
package SyviVel;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

  // Enter on a button does the button's action
  class MakeEnterDoAction extends KeyAdapter {
    public void keyPressed( final KeyEvent e ) {
      if ( e.getKeyCode() != KeyEvent.VK_ENTER )
        return;
      // The source must be a Button, or this cast throws ClassCastException.
      Button btn = (Button) e.getSource();
      btn.dispatchEvent(new ActionEvent(btn, ActionEvent.ACTION_PERFORMED, btn.getActionCommand()));
    }
  }
