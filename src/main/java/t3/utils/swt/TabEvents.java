package t3.utils.swt;

import dbdoc.utils.document.DocumentRoot;

/**
 * Told when a scan of a collection's fields has finished.
 */
public interface TabEvents {

	/**
	 * @param schema the fields found, one entry per field path
	 * @param cancelled whether the scan stopped before its end
	 */
	void schemaScanDone(DocumentRoot schema, boolean cancelled);
}
