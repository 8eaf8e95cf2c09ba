/*
 * Shows the result of a FindQuery from the SQL tab, one page at a time, in the collection view it
 * extends. run stores the connection, query, database and collection, then shows the first page.
 * The previous and next buttons and refresh all go through goToPage, which reads one extra
 * document to learn whether a next page exists. The page offset lives in resultPager and the page
 * size in pageSize, both from the base class, and the documentActions callback is told after each
 * page whether any documents are shown.
 */
package t3.eldanex.gui.sqltab;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.client.MongoCursor;

import app.utils.Feature;
import app.utils.QueryConverters;
import app.utils.connman.Connection2;
import app.utils.docsview.DocumentsViewType;
import app.utils.docsview.ViewType;
import app.utils.query.model.FindQuery;
import app.utils.query.model.RunnableQuery;
import app.utils.widgets.tabs.ConnectionTabItem;
import t3.utils.collectionview.CollectionBase;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.FindQueryNode;
import t3.utils.store.AppPreferences;
import t3.utils.store.display.DisplaySettings;

/**
 * The documents a find of the SQL tab returned, a page at a time (previous and next page); the
 * documents can be edited in the collection by their _id.
 */
public class SqlDocumentsView extends CollectionBase {

	private final SqlTab tab;

	private final DocumentsViewType type;

	private final BiConsumer<Shell, Boolean> documentActions;

	private final Feature feature;

	private final ToolItem previousItem;

	private final ToolItem nextItem;

	private final Label statusLabel;

	private Connection2 connection;

	private FindQuery query;

	private boolean embedded;

	private ConnectionTabItem tabItem;

	/**
	 * @param documentActions told whether the view shows documents, which enables the window's
	 *                        document actions
	 */
	public SqlDocumentsView(SqlTab tab, Composite parent, DocumentsViewType type, BiConsumer<Shell, Boolean> documentActions,
			Connection2 connection, DisplaySettings view, Feature feature) {
		super(parent, SWT.NONE);
		this.tab = tab;
		this.type = type;
		this.documentActions = documentActions;
		this.connection = connection;
		this.feature = feature;
		// A page size of zero or below in the preferences falls back to 50.
		this.pageSize = AppPreferences.getInstance().getPageSize() > 0 ? AppPreferences.getInstance().getPageSize() : 50;
		setLayout(new GridLayout(1, false));
		buildResultsArea(this);
		new ToolItem(resultToolBar, SWT.SEPARATOR);
		previousItem = new ToolItem(resultToolBar, SWT.PUSH);
		previousItem.setText("<");
		previousItem.setToolTipText("Previous page");
		// On early pages the previous button can ask for a negative offset, for example 30 - 50 =
		// -20; goToPage clamps it to 0.
		previousItem.addListener(SWT.Selection, e -> goToPage(resultPager.getOffset() - pageSize, pageSize));
		nextItem = new ToolItem(resultToolBar, SWT.PUSH);
		nextItem.setText(">");
		nextItem.setToolTipText("Next page");
		nextItem.addListener(SWT.Selection, e -> goToPage(resultPager.getOffset() + pageSize, pageSize));
		statusLabel = new Label(this, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Any display setting other than table or JSON opens the tree view.
		onViewTypeSelected(view == DisplaySettings.TABLE_VIEW ? ViewType.TABLE
				: view == DisplaySettings.JSON_VIEW ? ViewType.JSON : ViewType.TREE);
		// The view starts empty, with both page buttons disabled, until run is called.
		clearResults();
	}

	/** Runs the find and shows its first page. */
	public void run(Connection2 connection, RunnableQuery query) {
		this.connection = connection;
		// The cast requires a FindQuery; any other RunnableQuery throws ClassCastException here.
		this.query = (FindQuery) query;
		this.databaseName = query.getDatabase();
		this.collectionName = query.getCollection();
		goToPage(0, pageSize);
	}

	/** Shows no documents. */
	public void clearResults() {
		query = null;
		resultPager.setOffset(0);
		showDocuments(new ArrayList<>());
		previousItem.setEnabled(false);
		nextItem.setEnabled(false);
		statusLabel.setText("");
		documentActions.accept(getShell(), false);
	}

	/** Shows the page at the offset: the find's own skip and limit bound the pages. */
	@Override
	public void goToPage(int offset, int size) {
		// Without a query, before run or after clearResults, the page buttons do nothing.
		if (query == null) {
			return;
		}
		int from = Math.max(0, offset);
		int skip = (query.getSkip() == null ? 0 : query.getSkip()) + from;
		// The find's own limit caps the pages. With skip 10, limit 120 and size 50, offset 100
		// reads from row 110 with count = min(50, 120 - 100) = 20; offset 120 gives count 0 and an
		// empty page, with no query run.
		int count = query.getLimit() == null || query.getLimit() <= 0 ? size : Math.min(size, query.getLimit() - from);
		// one more than the page tells whether a next page exists
		List<Document> page = count <= 0 ? new ArrayList<>()
				: query.find().skip(skip).limit(count + 1).into(new ArrayList<>());
		// Reading count + 1 documents and dropping the extra one avoids a separate count query;
		// for example, 51 documents read for a page of 50 enables Next.
		boolean more = page.size() > count;
		if (more) {
			page.remove(page.size() - 1);
		}
		// pageSize follows the size asked for, so later previous and next steps use it.
		pageSize = size;
		resultPager.setOffset(from);
		showDocuments(page);
		previousItem.setEnabled(from > 0);
		nextItem.setEnabled(more);
		// The status counts from 1: offset 100 with 20 documents reads "Documents 101 to 120".
		statusLabel.setText(page.isEmpty() ? "No documents." : "Documents " + (from + 1) + " to " + (from + page.size()));
		documentActions.accept(getShell(), !page.isEmpty());
		layout(true, true);
	}

	/** Reads the shown page again: after an edit, and on Refresh. */
	@Override
	public void refresh() {
		goToPage(resultPager.getOffset(), pageSize);
	}

	@Override
	protected MongoCursor<Document> readResultFrom(int index) {
		// A null limit, or a limit of zero or below, counts as no limit.
		boolean limited = query.getLimit() != null && query.getLimit() > 0;
		// Reads from an absolute index for the base class. Past the find's limit it returns null;
		// otherwise it skips the find's skip plus the index and limits the read to what remains of
		// the find's limit, or to 0 when there is no limit, which the MongoDB driver treats as no
		// limit.
		return limited && query.getLimit() <= index ? null
				: query.find().skip((query.getSkip() == null ? 0 : query.getSkip()) + index).limit(limited ? query.getLimit() - index : 0).iterator();
	}

	@Override
	protected ExportSource getQuerySource() {
		// Rebuilds the find as an export source, with a missing skip or limit given as 0; returns
		// null before any find has run.
		return query == null ? null : new FindQueryNode(getConnectionKey(), databaseName, collectionName, QueryConverters.toJson(query.getFilter()),
				QueryConverters.toJson(query.getProjection()), QueryConverters.toJson(query.getSort()), query.getSkip() == null ? 0 : query.getSkip(),
				query.getLimit() == null ? 0 : query.getLimit(), false, null);
	}

	@Override
	public Object getResultData() {
		// Returns the documents the view currently holds, or null when no query is set.
		return query == null ? null : documentView.getDocuments();
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public Connection2 getConnection() {
		return connection;
	}

	public DocumentsViewType getType() {
		return type;
	}

	public SqlTab getTab() {
		return tab;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public boolean isEmbedded() {
		return embedded;
	}

	public void setTabItem(ConnectionTabItem tabItem) {
		this.tabItem = tabItem;
	}

	public ConnectionTabItem getTabItem() {
		return tabItem;
	}
}
