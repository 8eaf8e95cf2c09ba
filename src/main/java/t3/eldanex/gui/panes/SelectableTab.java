/*
 * Provides the clickable sidebar tab: a composite with a hand cursor, hover highlighting and a
 * painted border. A tab counts as selected when its own flag is set or its supplier returns true.
 * The border painting and updateBackground both use that test, and updateBackground uses it to
 * choose between the primary and secondary theme backgrounds.
 */
package t3.eldanex.gui.panes;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

/**
 * Base class for the selectable tabs of the sidebar.
 */
public abstract class SelectableTab extends Composite {
    protected final Cursor handCursor;
    protected boolean selected;
    protected Supplier selectedSupplier;
    private MouseTrackAdapter hoverListener;

    public SelectableTab(Composite parent, Supplier selectedSupplier, int style) {
        super(parent, style);
        this.handCursor = new Cursor(SwtUtils.getDisplay(), SWT.CURSOR_HAND);
        this.selectedSupplier = selectedSupplier;
        setLayout(GridLayoutBuilder.compact().extendedMargins(0, 1, 1, 1).build());
        setCursor(handCursor);
        // This listener is a fresh instance, separate from the one cached by hoverListener().
        addMouseTrackListener(createMouseTrackListener());
        addPaintListener(e -> {
            // panel is true when the tab sits in the sidebar's panel tab area, looked up through
            // the AppWindow singleton on every paint.
            boolean panel = (parent == (AppWindow.getInstance()).getSidebar().getPanelTabArea());
            boolean sel = (selected || (boolean) (this.selectedSupplier.get()));
            // The first border flag is selection XOR panel, so a selected tab outside the panel
            // area or an unselected one inside it gets it; the second and fourth flags follow
            // selection and its inverse.
            SwtUtils.drawBorders(e.gc, this, Theme.getColor("smooth-border",Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), ((sel && !panel) || (!sel && panel)), sel, false, !sel);
        });
    }

    protected MouseTrackAdapter createMouseTrackListener() {
        return new TabHoverListener(this);
    }

    /**
     * The listener that highlights the tab while the pointer is over it; controls inside the tab
     * add it too, so hovering them highlights the tab.
     */
    protected MouseTrackAdapter hoverListener() {
        if (hoverListener == null) {
            hoverListener = createMouseTrackListener();
        }
        return hoverListener;
    }

    /**
     * Gives the tab the background of its selection state again, e.g. when the pointer leaves it.
     */
    public void resetBackground() {
        if (!isDisposed()) {
            updateBackground();
        }
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        Control[] children = getChildren();
        // Only direct children get the color; controls nested deeper keep their own.
        for (Control child : children) {
            child.setBackground(color);
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        updateBackground();
    }

    public void updateBackground() {
        if (!selected && !(boolean) (selectedSupplier.get())) {
            setBackground(Theme.getSecondaryBackground());
        } else {
            setBackground(Theme.getColor("primary-background",SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        }
    }
}
