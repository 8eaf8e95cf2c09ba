/*
 * Immutable holder of a tab name and three suppliers. Each getter asks its supplier again, so
 * results can change between calls.
 */
package t3.eldanex.gui.panes;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

/**
 * What a sidebar slot tells its container to build a tab: the tab text, whether its pane is shown,
 * the pane's content composite and the pane itself. The suppliers are read when asked, so the pane
 * may be created after the tab (and may be null).
 */
public class SidebarTabSpec {
    private final String name;
    private final Supplier<Boolean> selectedSupplier;
    private final Supplier<Composite> contentSupplier;
    /**
     * The wildcard lets a supplier of any ResizablePane subtype be passed.
     */
    private final Supplier<? extends ResizablePane> paneSupplier;

    public SidebarTabSpec(String name, Supplier<Boolean> selectedSupplier, Supplier<Composite> contentSupplier,
            Supplier<? extends ResizablePane> paneSupplier) {
        this.name = name;
        this.selectedSupplier = selectedSupplier;
        this.contentSupplier = contentSupplier;
        this.paneSupplier = paneSupplier;
    }

    /** The tab text. */
    public String getName() {
        return name;
    }

    /** Tells whether the slot's pane is shown now. */
    public Supplier<Boolean> getSelectedSupplier() {
        return selectedSupplier;
    }

    public boolean isSelected() {
        // A null from the supplier counts as not shown, the same as false.
        return Boolean.TRUE.equals(selectedSupplier.get());
    }

    /** The pane's content composite, or null while there is no pane. */
    public Composite getContent() {
        return contentSupplier.get();
    }

    /** The slot's pane, or null while there is none. */
    public ResizablePane getPane() {
        return paneSupplier.get();
    }
}
