/*
 * A callback interface that a documents tab implements. Its documents view calls the cell, title,
 * refresh, paging, count, explain, editing, import and export methods, and the main window calls
 * onRenamed and onRemoved when a database item changes. Most methods carry no arguments, so the
 * implementer must act on its own current connection, query and selection.
 */
package t3.utils.widgets;

import java.util.List;

import app.utils.connman.Connection2;
import app.utils.docsview.DocViewItem;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.FieldType;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.NamedEntity;

/**
 * The events a documents tab listens to: what happens in its documents view (a cell selected, the
 * title changed, the toolbar's paging, count, explain and editing actions, the refresh options)
 * and, as one of the main window's tab listeners, renames and removals of the collection or view
 * it shows.
 */
public interface TabEvents {

	/** A cell of the documents view was selected: the field at {@code fieldPath} of a document. */
	void onCellSelected(DocumentEventListener listener, List tableColumns, int docsCount, String fieldPath,
			FieldType fieldType, Object fieldValue, DocViewItem docViewItem);

	/** The documents view's title changed. */
	void onTitleChanged(DocumentEventListener listener, String title);

	/**
	 * A reload of the documents was requested.
	 */
	void onRefresh();

	/**
	 * The paging requests carry no page number or size; the tab works them out from its own paging
	 * state.
	 */
	void onFirstPage();

	void onPreviousPage();

	void onNextPage();

	void onLastPage();

	/** The documents were asked to be counted. */
	void onCount();

	/** The query was asked to be explained. */
	void onExplain();

	/**
	 * The add, edit and delete requests carry no document, so the target must come from the tab's
	 * own state.
	 */
	void onAddDocument();

	void onEditDocument();

	void onDeleteDocument();

	/**
	 * Export and import requests, also without arguments.
	 */
	void onExport();

	void onImport();

	/** Turns refreshing the documents on a timer on or off. */
	void setAutoRefresh(boolean autoRefresh);

	/** Whether a refresh waits until the previous one finished. */
	void setWaitOnPreviousOperation(boolean waitOnPreviousOperation);

	/**
	 * An item of {@code database} ({@code item}, a collection or view) was renamed to
	 * {@code newName}.
	 */
	void onRenamed(Connection2 connection, DatabaseRef database, NamedEntity item, String newName);

	/** A collection or view ({@code collectionName}), or with a null name the whole database, was removed. */
	void onRemoved(Connection2 connection, String databaseName, String collectionName);
}
