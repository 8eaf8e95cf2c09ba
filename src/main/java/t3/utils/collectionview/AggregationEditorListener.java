/*
 * On selection, turns the collection tab's current query inputs into an AggregationSpec and hands
 * it to the connection selection's aggregation editor. A query that does not parse is reported on
 * the view instead.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.utils.queries.find.NamespaceKey;
import t3.utils.query.spec.AggregationSpec;
import t3.utils.validation.ValidationException;

/**
 * Opens the tab's query in the Aggregation Editor (ConnectionSelection.copyQueryToAggregation).
 */
final class AggregationEditorListener extends SelectionAdapter {

	private final CollectionView view;

	AggregationEditorListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		try {
			// specOf throws ValidationException when the inputs do not parse; no editor is opened
			// then.
			AppWindow.getInstance().getConnectionSelection().copyQueryToAggregation(specOf(view), "collectionTab");
		} catch (final ValidationException ex) {
			view.reportParseError(ex);
		}
	}

	/** The tab's query as the stages $match, $sort, $skip, $limit and $project, with its disk use and collation. */
	static AggregationSpec specOf(CollectionView view) throws ValidationException {
		// Built from the inputs as they are now, not from the last query run.
		final NamespaceKey query = view.buildQueryParams();
		AggregationSpec spec = AggregationSpec.create(view.getDatabase(), view.getCollection());
		// $match is always the first stage, even for an empty filter; the stages keep the order
		// they are put in.
		spec.put("$match", query.getFilter());
		if (query.hasSort()) {
			spec.put("$sort", query.getSort());
		}
		// $skip comes before $limit, so a limit counts documents after the skip. A skip or limit
		// of 0 means none and adds no stage.
		if (query.getSkip() > 0) {
			spec.put("$skip", query.getSkip());
		}
		if (query.getLimit() > 0) {
			spec.put("$limit", query.getLimit());
		}
		if (query.hasProjection()) {
			spec.put("$project", query.getProjection());
		}
		// Disk use is always set from the view; a collation is added only when the view has one.
		com.mongodb.AggregationOptions.Builder options = com.mongodb.AggregationOptions.builder().allowDiskUse(view.isAllowDiskUse());
		spec.setOptions((view.getCollation() == null ? options : options.collation(view.getCollation())).build());
		// The connection lets the editor run the pipeline against the same server.
		spec.setConnection(view.getConnection());
		return spec;
	}
}
