/*
 * A sidebar button that runs one action from two places: a mouse-up on the tab's own area, or a
 * push on the tool item that shows the icon in its centre. The selected supplier passed to the
 * superclass always yields false. The tooltip is kept the same on the tab and on the tool item.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.ToolBarFactory;

public class ActionButton extends SelectableTab {
    final ToolItem toolItem;

    public ActionButton(Composite parent, Image image, String tooltip, Runnable action) {
        super(parent, () -> false, 0);
        // Fixed height of 36 pixels. The -1 leaves the width to the layout, which grows it
        // horizontally.
        this.setLayoutData(GridDataBuilder.create().grab(true, false).size(-1, 36).build());
        this.addMouseListener(new RunnableMouseListener(this, action));
        ToolBar toolBar = (ToolBar) ToolBarFactory.factory.create(this);
        // Centres the icon both horizontally and vertically.
        toolBar.setLayoutData(GridDataBuilder.createFill().grab(true, true).align(SWT.CENTER, SWT.CENTER).build());
        toolBar.setCursor(handCursor);
        toolBar.addMouseTrackListener(this.hoverListener());
        this.toolItem = new ToolItem(toolBar, SWT.PUSH);
        // Both listeners run the same action, so a click on the icon and a click on the
        // surrounding tab area do the same thing.
        this.toolItem.addSelectionListener(new RunnableSelectionListener(this, action));
        this.setImage(image);
        this.setToolTipText(tooltip);
    }

    public void setImage(Image image) {
        this.toolItem.setImage(image);
    }

    @Override public void setToolTipText(String tooltip) {
        // Set on both widgets so the hint shows whether the pointer is over the tab background or
        // over the icon.
        super.setToolTipText(tooltip);
        this.toolItem.setToolTipText(tooltip);
    }
}
