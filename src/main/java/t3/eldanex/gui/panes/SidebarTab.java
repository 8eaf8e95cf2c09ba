/*
 * A sidebar tab that shows its title rotated a quarter turn. Clicking it runs an action, and
 * hovering highlights it as with other SelectableTabs. Its height is taken from the measured text
 * width so that the vertical label fits.
 */
package t3.eldanex.gui.panes;

import java.util.function.Supplier;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.utils.gui.RotatedLabel;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class SidebarTab extends SelectableTab {
    public SidebarTab(Composite parent, String text, Supplier selectedSupplier, Runnable action) {
        super(parent, selectedSupplier, 0);
        this.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        RotatedLabel label = new RotatedLabel(this, text, -90.0F);
        label.setFont(FontFactory.create(FontNames.SIDEBAR_TAB_FONT, SwtUtils.getDisplay()));
        label.setLayout(GridLayoutBuilder.createZeroMargin().build());
        GC gc = new GC(label);
        // The rotated text runs vertically, so its pixel width plus 20 sets the height. For
        // example, a title 60 pixels wide gives an 80-pixel-tall tab.
        label.setLayoutData(GridDataBuilder.create().grab(true, false).size(-1, gc.textExtent(text).x + 20).build());
        gc.dispose();
        label.addMouseListener(new SidebarTabClickListener(this, action));
        label.setCursor(handCursor);
        label.addMouseTrackListener(this.hoverListener());
    }
}
