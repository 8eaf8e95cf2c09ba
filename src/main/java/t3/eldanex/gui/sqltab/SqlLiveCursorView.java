/*
 * Shows the SQL tab's aggregation documents through AggregationDocsView, and binds the tab's run
 * and explain shortcuts inside the results as well. After each load it tells the documentActions
 * callback whether any document is listed; an empty result clears the list and reports false. The
 * setters pass database, export, writer and timing values on to the base view, and isReadOnly
 * follows the editable flag.
 */
package t3.eldanex.gui.sqltab;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.function.BiConsumer;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.utils.EmptyResult;
import app.utils.Feature;
import app.utils.connman.Connection2;
import app.utils.docsview.DocumentsViewType;
import app.utils.query.model.AggregateQuery;
import app.utils.widgets.tabs.ConnectionTabItem;
import t3.eldanex.gui.aggregation.AggregationDocsView;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutTable;
import t3.utils.query.spec.AggregationSpec;
import t3.utils.store.display.DisplaySettings;

/**
 * The documents an aggregation of the SQL tab returned, read from its cursor a page at a time;
 * read-only. Refreshing runs the tab's statement again.
 */
public class SqlLiveCursorView extends AggregationDocsView {

	private final SqlTab tab;

	/**
	 * Told the view's shell and whether documents are listed; may be null, in which case no
	 * actions are updated.
	 */
	private final BiConsumer<Shell, Boolean> documentActions;

	/**
	 * Starts false, so the view is read-only until setEditable(true).
	 */
	private boolean editable;

	public SqlLiveCursorView(SqlTab tab, Composite parent, DocumentsViewType type, AggregateQuery query,
			AggregationSpec exportSpec, MongoCursor cursor, BiConsumer<Shell, Boolean> documentActions,
			DisplaySettings view, Runnable refresh, int pageSize, Feature feature) {
		super(parent, exportSpec, exportSpec, cursor, null, tab::runQuery, view, pageSize);
		this.tab = tab;
		this.documentActions = documentActions;
		// Database and collection names come from the query, so the view names the aggregated
		// collection.
		setDatabaseName(query.getDatabase());
		setCollectionName(query.getCollection());
	}

	/** The document actions of the window follow whether documents show. */
	@Override
	public void onResultsLoaded() {
		super.onResultsLoaded();
		if (documentActions != null) {
			// Passes true only when at least one document is listed.
			documentActions.accept(getShell(), !documentView.getDocuments().isEmpty());
		}
	}

	/** The run and explain keys of the tab work in the results too. */
	@Override
	protected ShortcutTable createShortcutHandler() {
		ShortcutTable keyHandler = new ShortcutTable();
		keyHandler.builderForShortcut(ActionId.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR).thenRun(() -> tab.runQuery());
		keyHandler.builderForShortcut(ActionId.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR).thenRun(() -> tab.explainQuery());
		return keyHandler;
	}

	/** Shows the result; an {@link EmptyResult} empties the view. */
	public void showResult(EmptyResult result, boolean resetScrollbar) {
		// The result's content is not read: showDocuments gets a new empty list and
		// documentActions gets false.
		showDocuments(new java.util.ArrayList<>());
		if (documentActions != null) {
			documentActions.accept(getShell(), false);
		}
	}

	@Override
	public Object getResultData() {
		// The same list onResultsLoaded checks for emptiness.
		return documentView.getDocuments();
	}

	public void setDatabase(String database) {
		setDatabaseName(database);
	}

	/** An embedded view leaves exporting to the tab around it. */
	public void setEmbedded(boolean embedded) {
		// Export is turned off while embedded and turned back on when not.
		setExportAllowed(!embedded);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public boolean isReadOnly() {
		return !editable;
	}

	public void setTabItem(ConnectionTabItem tabItem) {
		// The tab item becomes the view's document writer.
		setDocWriter(tabItem);
	}

	public void setQueryTime(Duration duration) {
		setQueryDuration(duration);
	}

	/** The timing of the query shown in the status line. */
	public SqlLiveCursorView getStatusBar() {
		// Returns the view itself, so callers that expect a status bar reach the timing setters
		// below.
		return this;
	}

	public void setStartTime(LocalDateTime time) {
		getQueryTimer().setStartTime(time);
	}

	public void setDuration(Duration duration) {
		// Same effect as setQueryTime.
		setQueryDuration(duration);
	}

	public void setEndTime(LocalDateTime time) {
		getQueryTimer().setEndTime(time);
	}
}
