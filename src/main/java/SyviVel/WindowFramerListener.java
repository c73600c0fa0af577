package SyviVel;

import java.awt.Rectangle;

/** Interface to get update of location and size changes from WindowFramer
 * Method:
 *   windowMoved(Rectangle) - Also called when the size changes.
 */
public interface WindowFramerListener {
    /**
     * Gets the framer's live rectangle; called for size changes as well as moves.
     */
    public void windowMoved(Rectangle bnds);
}
