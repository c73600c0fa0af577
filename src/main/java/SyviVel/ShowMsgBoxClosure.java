package SyviVel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

  // closing a message box dismisses it as Ok does
  class ShowMsgBoxClosure extends WindowAdapter {
    final ShowMsgBox owner;
  
    ShowMsgBoxClosure( final ShowMsgBox showMsgBox ) {
      owner = showMsgBox;
    }
    public void windowClosing( final WindowEvent e ) {
      owner.actionPerformed(null);
    }
  }
