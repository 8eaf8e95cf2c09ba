/*
 * Handles the Load toolbar button. An arrow click attaches a new empty pop-up menu to the button.
 * A plain click with a non-empty selection checks the saved-queries permission and then loads the
 * first selected query.
 */
package t3.eldanex.gui.bookmarks;

import static app.utils.FeatureFlags2.isAllowed;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.AppWindow;
import t3.queries.bookmarks.model.QueryNode;
import app.utils.Feature;
import t3.utils.swt.SwtUtils;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.usage.events.bookmarks.ResourceLocation;
import t3.utils.usage.events.bookmarks.ToolbarSource;

class LoadSelectionListener extends SelectionAdapter {

  final BookmarkTab tab;

  LoadSelectionListener(BookmarkTab bookmarkTab) {
    tab = bookmarkTab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (tab.bookmarkPane != null) {
      List items = tab.bookmarkPane.getSelection();
      if (e.detail == SWT.ARROW) {
        Menu menu = new Menu(tab.getShell(), SWT.POP_UP);
        SwtUtils.setMenu(tab.loadItem, menu);
      } else if (!items.isEmpty()) {

        // Returns without loading when isAllowed refuses the feature for this shell.
        if (!isAllowed(tab.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) return;
        load(items);
      }
    }
  }

  /** Loads the first selected query (the feature check has passed). */
  void load(List items) {
        // The first item must be a QueryNode, or the cast throws. Once the query is fetched, the
        // dialog opens on the UI thread, and its integer result is logged as a ResourceLocation
        // ordinal.
        QueryNode query = (QueryNode) items.get(0);
        query.fetchQuery()
          .thenAccept(data -> SwtUtils.runInUi(tab.toolBar, () -> {
            final int result = new CollectionType(AppWindow.getShell(), data).open();
            AiHelperTelemetry.INSTANCE.logBookmarkApplied(
              ResourceLocation.fromOrdinal(result),
              ToolbarSource.QUERY_MANAGER_TOOLBAR
            );
          }));
  }

}
