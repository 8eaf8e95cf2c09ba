package app.utils.docsview.tableview;

import java.util.List;
import java.util.Optional;

import app.utils.docsview.DocsTableViewState;

/**
 * The rows and columns a table view of documents shows.
 */
public interface DocsTableModel {

	/** The rows, one per document. */
	List<DocumentWrapper> getDocuments();

	/** The column of the documents' ids, when the model has one. */
	Optional<DocsTableColumn> getIdColumn();

	/** Whether the table shows the elements of a nested array (stepped into) rather than documents. */
	boolean isNested();

	/** The view state of the table. */
	DocsTableViewState getViewState();
}
