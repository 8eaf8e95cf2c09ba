/*
 * Turns loaded documents into the SQL column model by converting each DocumentRoot to a BSON
 * Document through ShellValueConverter. It then builds a ColumnSet with the caller's flags
 * unchanged.
 */
package app.utils;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import dbdoc.utils.document.DocumentRoot;
import t3.utils.mongo.ShellValueConverter;
import t3.utils.sqlexport.columns.ColumnSet;

/**
 * Builds the SQL column model of loaded documents.
 */
public final class ColumnSetFactory {

	private ColumnSetFactory() {
	}

	/**
	 * The tables the documents of the collection become; the flags are those of
	 * {@link ColumnSet#ColumnSet(String, List, boolean, boolean, boolean)}.
	 */
	public static ColumnSet createColumnSet(String collection, List<DocumentRoot> documents, boolean flatten, boolean arraysAsTables, boolean inferTypes) {
		// Converted documents keep the input order, and an empty input gives a ColumnSet built
		// from an empty list.
		List<Document> converted = new ArrayList<>();
		for (DocumentRoot document : documents) {
			converted.add(ShellValueConverter.convert(document));
		}
		return new ColumnSet(collection, converted, flatten, arraysAsTables, inferTypes);
	}
}
