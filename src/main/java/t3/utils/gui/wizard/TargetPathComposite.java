/*
 * A row holding a PathPanel whose edits go first to the page's onModify callback and then into the
 * property store under one fixed key. The constructor then loads that key back into the panel, so
 * a new composite opens with the last stored path. getPath, setPath and refresh pass straight to
 * the panel.
 */
package t3.utils.gui.wizard;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.PathPanel;
import t3.utils.store.PropertyStore;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Wraps a PathPanel and stores every edited path under TARGET_PATH_KEY in the given property
 * store.
 */
final class TargetPathComposite extends Composite {
    /**
     * The same key serves every instance, so composites built on the same store share one stored
     * path.
     */
    private static final String TARGET_PATH_KEY = "txtTargetPath";

    private final PathPanel pathPanel;

    public TargetPathComposite(Composite parent, Consumer<String> onModify, Supplier<String> getDefaultDirectory, PropertyStore propertyStore) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.withDefaultSpacing().build());
        setLayoutData(GridDataBuilder.create().grab(true, false).build());
        this.pathPanel = PathPanel.create(this, t -> {
            // The edit is forwarded to the page first, then stored, so the store holds the latest
            // path.
            onModify.accept(t);
            propertyStore.putString(TARGET_PATH_KEY, t);
        }, getDefaultDirectory).build();
        // Restores the path stored by an earlier session.
        this.pathPanel.setPath(propertyStore.getString(TARGET_PATH_KEY));
    }

    public String getPath() {
        return this.pathPanel.getPath();
    }

    public void setPath(String path) {
        this.pathPanel.setPath(path);
    }

    public void refresh() {
        this.pathPanel.refresh();
    }
}
