package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.resources.ResourceEntry;
import t3.resources.cache.ResourceCache;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.usage.tracking.events.BookmarkTrigger;
import t3.utils.saved.ui.dialog.ResourceLocation;

/**
 * Selection listener for query bookmark menu items.
 * 
 * Operation:
 * 1. Does nothing unless saved queries are enabled on the load query tool item
 * 2. Ensures the resource content is loaded and cached
 * 3. Extracts the BookmarkItem from the resource's content
 * 4. Passes the bookmark item to the tool item's bookmark consumer
 * 5. Logs a telemetry event
 */
class LoadQueryBookmarkListener extends SelectionAdapter {
    final ItemDispatcher owner;
    final ResourceEntry resource;

    LoadQueryBookmarkListener(ItemDispatcher itemDispatcher, ResourceEntry resourceEntry) {
        this.owner = itemDispatcher;
        this.resource = resourceEntry;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        // The flag is checked at click time, so items stay in the menu but do nothing while saved
        // queries are disabled.
        if (!owner.loadQueryToolItem.savedQueriesEnabled) {
            return;
        }
        // The entry returned by the cache is the one whose content is loaded, so it is read
        // instead of the stored entry.
        ResourceEntry contentReadyResourceEntry = ResourceCache.INSTANCE.ensureResourceContentIsCached(this.resource);
        // The content is cast to BookmarkItem; any other content type throws ClassCastException
        // before telemetry is logged.
        this.owner.loadQueryToolItem.queryConsumer.accept((BookmarkItem) contentReadyResourceEntry.getContent());
        AiHelperTelemetry.INSTANCE.logBookmarkApplied(ResourceLocation.SQL_TAB, BookmarkTrigger.LOAD_QUERY_BUTTON);
    }
}
