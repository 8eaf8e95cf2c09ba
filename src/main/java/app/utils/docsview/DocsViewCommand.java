package app.utils.docsview;

/**
 * The Enum DocsViewCommand.
 */
public enum DocsViewCommand {

	/**
	 * Refresh view.
	 */
	COLLECTION_REFRESH,
	/**
	 * Add document.
	 */
	COLLECTION_ADD_DOC,
	/**
	 * Refresh document.
	 */
	COLLECTION_REFRESH_DOC,
	/**
	 * Edit document using JSON.
	 */
	COLLECTION_EDIT_JSON,
	/**
	 * View document using JSON.
	 */
	COLLECTION_VIEW_JSON,
	/**
	 * Delete document.
	 */
	COLLECTION_DELETE_DOC,
	/**
	 * Add key.
	 */
	COLLECTION_ADD_KEY,
	/**
	 * Add column.
	 */
	COLLECTION_ADD_COLUMN,
	/**
	 * Add element.
	 */
	COLLECTION_ADD_ELEMENT,
	/**
	 * Remove field.
	 */
	COLLECTION_REMOVE_FIELD,
	/**
	 * Remove element.
	 */
	COLLECTION_REMOVE_ELEMENT,
	/**
	 * Remove multiple elements.
	 */
	COLLECTION_REMOVE_MULTIPLE,
	/**
	 * Rename key.
	 */
	COLLECTION_RENAME_KEY,
	/**
	 * Edit value.
	 */
	COLLECTION_EDIT_VALUE,
	/**
	 * Add new value.
	 */
	COLLECTION_ADD_NEW_VALUE,
	/**
	 * Step into element.
	 */
	COLLECTION_STEP_INTO,
	/**
	 * Step into elements individually.
	 */
	COLLECTION_STEP_INTO_INDIVIDUALLY,

	/**
	 * Step out of element.
	 */
	COLLECTION_STEP_OUT,

	/**
	 * Copy document.
	 */
	COLLECTION_COPY_DOC,
	/**
	 * Copy document (CSV format).
	 */
	COLLECTION_COPY_DOC_CSV,
	/**
	 * Copy multiple documents.
	 */
	COLLECTION_COPY_MULTIPLE_DOCS,
	/**
	 * Copy multiple documents (CSV format).
	 */
	COLLECTION_COPY_MULTIPLE_DOCS_CSV,
	/**
	 * Copy value.
	 */
	COLLECTION_COPY_VALUE,
	/**
	 * Copy multiple values.
	 */
	COLLECTION_COPY_MULTIPLE_VALUES,
	/**
	 * Find.
	 */
	COLLECTION_FIND,
	/**
	 * Export selected documents.
	 */
	COLLECTION_EXPORT_DOCS,
	/**
	 * Import documents.
	 */
	COLLECTION_IMPORT,
	/**
	 * Follow ID.
	 */
	COLLECTION_FOLLOW_ID,
	/**
	 * Binary field.
	 */
	COLLECTION_BINARY_FIELD,
	/**
	 * Show embedded fields.
	 */
	COLLECTION_SHOW_EMBEDDED_FIELDS,

	/**
	 * Hide embedded fields.
	 */
	COLLECTION_HIDE_EMBEDDED_FIELDS,

	/**
	 * Copy ID as date.
	 */
	COLLECTION_COPY_ID_AS_DATE,

	/**
	 * Expand a subtree.
	 */
	EXPAND,

	/**
	 * Recursively expand a subtree.
	 */
	EXPAND_RECURSIVE,

	/**
	 * Collapse a subtree.
	 */
	COLLAPSE,
	/**
	 * Sync document to target.
	 */
	SYNC_DOCUMENT_TO_TARGET,
	/**
	 * Sync document from target.
	 */
	SYNC_DOCUMENT_FROM_TARGET,
	/**
	 * Sync document to source.
	 */
	SYNC_DOCUMENT_TO_SOURCE,
	/**
	 * Sync document from source.
	 */
	SYNC_DOCUMENT_FROM_SOURCE,
	/**
	 * Sync field to target.
	 */
	SYNC_FIELD_TO_TARGET,
	/**
	 * Sync field from target.
	 */
	SYNC_FIELD_FROM_TARGET,
	/**
	 * Sync field to source.
	 */
	SYNC_FIELD_TO_SOURCE,
	/**
	 * Sync field from source.
	 */
	SYNC_FIELD_FROM_SOURCE,
	/**
	 * Sync additional elements to target.
	 */
	SYNC_ADDITIONAL_ELEMENTS_TO_TARGET,
	/**
	 * Sync additional elements from target.
	 */
	SYNC_ADDITIONAL_ELEMENTS_FROM_TARGET,
	/**
	 * Sync additional elements to source.
	 */
	SYNC_ADDITIONAL_ELEMENTS_TO_SOURCE,
	/**
	 * Sync additional elements from source.
	 */
	SYNC_ADDITIONAL_ELEMENTS_FROM_SOURCE,
	/**
	 * Sync selected elements to target.
	 */
	SYNC_SELECTED_TO_TARGET,
	/**
	 * Sync selected elements to source.
	 */
	SYNC_SELECTED_TO_SOURCE,
	/**
	 * Update/remove dialog.
	 */
	UPDATE_REMOVE_DIALOG,

	/**
	 * Paste document.
	 */
	PASTE_DOCUMENT;
}
