/*
 * Prints a component's new size and the event's text to standard output each time a resize event
 * reaches this listener.
 */
package SyviVel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

  // logs resize events of a MessageArea
  class MessageAreaClosure extends ComponentAdapter {
    final MessageArea owner;
  
    MessageAreaClosure( final MessageArea messageArea ) {
      owner = messageArea;
    }
    public void componentResized( final ComponentEvent e ) {
      // The size comes from the event's own component, not from the owner field.
      System.out.println("MA resized to " + e.getComponent().getSize() + "  " + e);
    }
  }
