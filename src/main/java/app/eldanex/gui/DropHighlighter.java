/*
 * Highlights a drop target while a drag is over it. On enter it saves the target's background,
 * paints the drop colour and sets dragActive. On leave it restores the saved background, resets
 * the link label to the theme's "links" colour (or a fixed fallback) and clears dragActive.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import app.utils.ModelOwner;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;

class DropHighlighter extends ModelOwner {

    /**
     * Valid only after a dragEnter; dragLeave puts it back onto the target.
     */
    private Color previousBackground;

    final ActionHolder target;

    DropHighlighter(ActionHolder target, Control component, Consumer consumer) {
        super(component, consumer);
        this.target = target;
    }

    @Override
    public void dragEnter(DropTargetEvent e) {
        previousBackground = target.getBackground();
        target.setBackground(ColorFactory.getDropHighlightColor());
        target.dragActive = true;
    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        super.dragLeave(event);

        target.setBackground(previousBackground);
        target.linkLabel.setForeground(Theme.getColor("links"
                , ColorFactory.rgb(0x44, 0x80, 0xEA)));

        target.dragActive = false;
    }
}
