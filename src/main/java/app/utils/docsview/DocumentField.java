/*
 * Describes one table column of documents by its name and an optional value type, for code that
 * lays out or formats columns.
 */
package app.utils.docsview;

import java.util.Optional;

import dbdoc.utils.document.FieldType;

/**
 * A field shown as a column of a table of documents: its name and, when known, the type of its
 * values.
 */
public interface DocumentField {

	String getName();

	/** The type of the field's values; empty when the rows disagree or it is not known yet. */
	Optional<FieldType> getType();
}
