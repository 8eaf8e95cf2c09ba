/*
 * Shows the documents of a captured find or aggregate by running the query again on the server,
 * one page at a time. The constructor builds the results area from CollectionBase, adds previous
 * and next buttons to its toolbar and loads the first page. Every later page change, refresh and
 * export goes through read, which turns the captured query plus an offset and a count into a new
 * find or aggregation. The pager's offset is the position shared by the buttons and refresh, and
 * goToPage is the only place here that sets it.
 */
package app.eldanex.gui.handlers;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoIterable;

import app.utils.QueryConverters;
import app.utils.connman.Connection2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.collectionview.CollectionBase;
import t3.utils.export.source.AggregationQueryNode;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.FindQueryNode;
import t3.utils.shell.AggregateQueryInfo;
import t3.utils.shell.FindQueryInfo;
import t3.utils.shell.QueryRequest;

/**
 * The documents view of a find or aggregate the tab's shell ran with Query Assist on: the query is
 * run again a page at a time on the tab's connection and its documents shown as tree, table or
 * JSON. Documents of a find without projection can be edited; aggregate results are read-only.
 */
public class ShellQueryView extends CollectionBase {

	private final Connection2 connection;
	private final QueryRequest query;
	private final Label statusLabel;
	private ToolItem previousItem;
	private ToolItem nextItem;

	public ShellQueryView(Composite parent, Connection2 connection, QueryRequest query) {
		super(parent, SWT.NONE);
		this.connection = connection;
		this.query = query;
		// Copied from the query, so the view always addresses the collection the captured query
		// ran on.
		databaseName = query.getDatabaseName();
		collectionName = query.getCollectionName();
		setLayout(new GridLayout(1, false));
		buildResultsArea(this);
		new ToolItem(resultToolBar, SWT.SEPARATOR);
		previousItem = new ToolItem(resultToolBar, SWT.PUSH);
		previousItem.setText("<");
		previousItem.setToolTipText("Previous page");
		// Near the start this can compute a negative offset; goToPage clamps it to 0.
		previousItem.addListener(SWT.Selection, e -> goToPage(resultPager.getOffset() - pageSize, pageSize));
		nextItem = new ToolItem(resultToolBar, SWT.PUSH);
		nextItem.setText(">");
		nextItem.setToolTipText("Next page");
		nextItem.addListener(SWT.Selection, e -> goToPage(resultPager.getOffset() + pageSize, pageSize));
		statusLabel = new Label(this, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Must come last: goToPage writes to statusLabel, previousItem and nextItem, which are
		// still null before this point.
		goToPage(0, pageSize);
	}

	/**
	 * Tells whether a captured query can be shown: a find, or an aggregate that does not write its
	 * result ($out, $merge), which would write again when run for a page.
	 */
	public static boolean canShow(QueryRequest query) {
		if (query instanceof FindQueryInfo) {
			return true;
		}
		// Anything that is neither a find nor an aggregate with a pipeline is refused.
		if (!(query instanceof AggregateQueryInfo) || ((AggregateQueryInfo) query).getPipeline() == null) {
			return false;
		}
		List<?> pipeline = ((AggregateQueryInfo) query).getPipeline();
		// Only the last stage is checked; an empty pipeline has no last stage and so is allowed.
		Object last = pipeline.isEmpty() ? null : pipeline.get(pipeline.size() - 1);
		return !(last instanceof Document && (((Document) last).containsKey("$out") || ((Document) last).containsKey("$merge")));
	}

	@Override
	public Connection2 getConnection() {
		return connection;
	}

	/** Aggregate results and projected documents are not whole stored documents. */
	@Override
	public boolean isReadOnly() {
		// A find is editable only with an empty projection; every aggregate is read-only.
		return !(query instanceof FindQueryInfo) || !((FindQueryInfo) query).getFields().isEmpty();
	}

	@Override
	public void refresh() {
		goToPage(resultPager.getOffset(), pageSize);
	}

	/** Reads the page from the server (one more document tells whether a next page exists). */
	@Override
	public void goToPage(int offset, int size) {
		// Offsets below zero become 0, so no page read ever asks for a negative skip.
		int from = Math.max(0, offset);
		List<Document> page = new ArrayList<>();
		try {
			// One extra document shows whether a next page exists without counting: for size 50 at
			// offset 100, up to 51 documents are read.
			MongoIterable<Document> read = read(from, size + 1);
			if (read != null) {
				read.into(page);
			}
		} catch (RuntimeException e) {
			// After a failed query the view shows an empty page rather than keeping the old one.
			MessageBoxes.showErrorWithCause(getShell(), "Query", "The query could not be run.", e);
		}
		boolean more = page.size() > size;
		if (more) {
			// The extra document only signals that more exist; dropping it leaves 50 of the 51
			// read, with next enabled.
			page.remove(size);
		}
		resultPager.setOffset(from);
		showDocuments(page);
		previousItem.setEnabled(from > 0);
		nextItem.setEnabled(more);
		// Numbers are one-based: offset 100 with 50 documents reads Documents 101 to 150.
		statusLabel.setText(page.isEmpty() ? "No documents." : "Documents " + (from + 1) + " to " + (from + page.size()));
		layout(true, true);
	}

	@Override
	protected MongoCursor<Document> readResultFrom(int index) {
		// Integer.MAX_VALUE as the count reads everything from the index on, still capped by a
		// captured find limit.
		MongoIterable<Document> read = read(index, Integer.MAX_VALUE);
		return read == null ? null : read.iterator();
	}

	@Override
	protected ExportSource getQuerySource() {
		if (query instanceof FindQueryInfo) {
			FindQueryInfo find = (FindQueryInfo) query;
			// A negative find limit is passed by its absolute value, as read applies it.
			return new FindQueryNode(getConnectionKey(), databaseName, collectionName, QueryConverters.toJson(find.getQuery()),
					QueryConverters.toJson(find.getFields()), QueryConverters.toJson(find.getSort()), find.getSkip(), Math.abs(find.getLimit()),
					false, QueryConverters.collationToJson(find.getCollation().orElse(null)));
		}
		return new AggregationQueryNode(getConnectionKey(), databaseName, collectionName, ((AggregateQueryInfo) query).getPipeline(), null);
	}

	/** The documents of the query from this index on, at most {@code count}; null when none is left. */
	private MongoIterable<Document> read(int from, int count) {
		MongoCollection<Document> collection = getMongoCollection();
		if (query instanceof FindQueryInfo) {
			FindQueryInfo find = (FindQueryInfo) query;
			int limit = count;
			// A captured limit of 0 means no limit, so the count is used as given.
			if (find.getLimit() != 0) {
				// The limit counts from the start of the result, so a page is cut where it ends:
				// limit 120, from 100, count 51 gives 20, and from 120 gives 0 and so null.
				limit = Math.min(count, Math.abs(find.getLimit()) - from);
				if (limit <= 0) {
					return null;
				}
			}
			// The page offset is added to the captured skip, so skip 10 with offset 100 starts at
			// document 110.
			FindIterable<Document> result = collection.find(find.getQuery()).projection(find.getFields()).sort(find.getSort())
					.skip(find.getSkip() + from).limit(limit);
			find.getCollation().ifPresent(result::collation);
			find.getMaxTimeMS().ifPresent(ms -> result.maxTime(ms, java.util.concurrent.TimeUnit.MILLISECONDS));
			return result;
		} else {
			// The stages are copied into a new list, so the paging stages appended below never
			// change the pipeline kept in the query.
			List<Document> pipeline = new ArrayList<>();
			for (Object stage : ((AggregateQueryInfo) query).getPipeline()) {
				pipeline.add((Document) stage);
			}
			// Paging stages run after the captured ones, so skip and limit apply to the
			// aggregation's output, not to the collection.
			pipeline.add(new Document("$skip", from));
			pipeline.add(new Document("$limit", count));
			return collection.aggregate(pipeline);
		}
	}
}
