/*
 * Contract for the main window's side area, with a default method that builds a tab from a
 * SidebarTabSpec. The tab's click action reads the slot's pane and its shown state at click time.
 * It then calls hidePane or showPane, which implementations provide.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.widgets.Composite;

/**
 * Holds the side panes of the main window and the tabs that show and hide them.
 */
public interface SidebarContainer {

    /** The composite the side panes are shown in. */
    Composite getPaneArea();

    /** Shows the pane in the pane area and brings it to front. */
    void showPane(ResizablePane pane);

    /** Takes the pane out of the pane area; the pane itself is kept. */
    void hidePane(ResizablePane pane);

    /**
     * Creates the sidebar tab of a slot: clicking it hides the slot's pane when shown, else shows
     * it. Nothing happens while the slot has no pane.
     */
    default SidebarTab createTab(Composite parent, SidebarTabSpec slot) {
        return new SidebarTab(parent, slot.getName(), slot.getSelectedSupplier(), () -> {
            ResizablePane pane = slot.getPane();
            // A disposed pane is treated like a missing one.
            if (pane == null || pane.isDisposed()) {
                return;
            }
            if (slot.isSelected()) {
                hidePane(pane);
            } else {
                showPane(pane);
            }
        });
    }
}
