package SyviVel;

import java.awt.Frame;

// a modal message box titled as an error
public class ErrDialog extends ShowMsgBox {

  public ErrDialog( final Frame parent, final String msg ) {
    super(parent, "Error", msg);
  }

}
