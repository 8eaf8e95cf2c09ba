/*
 * Read-only view of one field: its name and its FieldType.
 */
package t3.utils.document;

import dbdoc.utils.document.FieldType;

/**
 * A field of a document as a table column finds it in a row: its name and the type of its value.
 */
public interface DocumentField {

	String getName();

	FieldType getType();
}
