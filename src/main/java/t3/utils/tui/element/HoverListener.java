/*
 * Forwards mouse-hover positions from the text control to its owning TooltipTextView, which shows
 * the popup for that point.
 */
package t3.utils.tui.element;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

class HoverListener extends MouseTrackAdapter {

    final TooltipTextView owner;

    HoverListener(TooltipTextView tooltip)
    {
        owner = tooltip;
    }

    @Override
    public void mouseHover(MouseEvent e)
    {
        owner.showHoverInfo( e.x, e.y );
    }

}
