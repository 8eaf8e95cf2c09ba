package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Feature;
import t3.utils.store.display.DisplaySettings;
import app.utils.docsview.MenuContext;
import app.utils.docsview.ViewType;
import t3.utils.docsview.cursor.LiveCursorView;
import t3.utils.fetch.FetchSettings;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.query.spec.AggregationSpec;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutBinder;
import t3.utils.keys.ShortcutTable;
import t3.utils.swt.SwtUtils;

/**
 * Read-only results view for an aggregation; refreshing reruns the query through a callback, not
 * by reading the cursor again.
 */
public class AggregationDocsView extends LiveCursorView {

    protected AggregationController builder;
    protected Runnable refreshCallback;
    protected ToolItem refreshItem;

    public AggregationDocsView(Composite parent,
                               AggregationSpec spec, AggregationSpec secondarySpec, MongoCursor cursor,
                               FetchSettings fetchSettings,
                               AggregationController builder,
                               Runnable refreshCallback, DisplaySettings displaySettings, int originalPageSize) {

        super(parent, ViewType.AGGREGATION, spec, secondarySpec, cursor, fetchSettings, displaySettings, null,
                originalPageSize, Feature.AGGREGATION_EDITOR);
        this.builder = builder;
        this.refreshCallback = refreshCallback;
    }

    @Override
    protected void populateMenu(Menu menu, MenuContext menuContext) {
        // Aggregation results cannot be edited in place, so the context menu is built read-only.
        menuContext.setReadOnly(true);
        menuContext.setEditingEnabled(false);
        super.populateMenu(menu, menuContext);
    }

    @Override
    protected void addToolbarItems() {
        // The refresh button and a separator are added ahead of the inherited paging controls.
        refreshItem = new ToolItem(pagingToolBar, SWT.PUSH);
        refreshItem.setImage(IconFactory.getImage(IconName.Refresh));
        refreshItem.setToolTipText("Refresh");
        refreshItem.addSelectionListener(new RefreshListener(this));
        pagingControls.add(SwtUtils.createSeparator(pagingToolBar, SWT.PUSH));
        super.addToolbarItems();
    }

    @Override
    public void refresh() {
        // When no callback is set, refresh does nothing even if allowed.
        if (!canRefresh()) {
            return;
        }
        if (refreshCallback != null) {
            refreshCallback.run();
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        // refreshItem exists only after addToolbarItems has run, so this relies on the toolbar
        // being built first.
        refreshItem.setEnabled(isEnabled);
    }

    @Override
    protected void init() {
        // One shortcut table is shared by the tree, JSON and table views and by the page size box,
        // so the same keys work in each.
        ShortcutTable shortcutTable = createShortcutHandler();
        ShortcutBinder.attach(viewStack.getTreeView().getControl(), shortcutTable);
        ShortcutBinder.attach(viewStack.getJsonView().getEditor().getViewer().getTextWidget(), shortcutTable);
        KeyListener keyListener = ShortcutBinder.keyListener(shortcutTable);
        viewStack.getTableView().addKeyListener(new RootKeyListener(this, keyListener));
        pageSizeCombo.addKeyListener(ShortcutBinder.keyListener(shortcutTable));
    }

    protected ShortcutTable createShortcutHandler() {
        ShortcutTable keyHandler = new ShortcutTable();
        keyHandler.builderForShortcut(ActionId.AGGREGATION_RUN_PIPELINE).setAction(
                () -> builder.runPipeline());
        keyHandler.builderForShortcut(ActionId.AGGREGATION_ADD_NEW_STAGE).setAction(
                () -> builder.addNewStage(true));
        return keyHandler;
    }
}
