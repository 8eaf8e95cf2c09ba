/*
 * Holds one search hit as fixed data for a results table: where it was found, the rendered key and
 * value texts, and the match ranges used to highlight them. The document and the field are paired
 * into a DocumentNode at construction, so callers reach both through one object.
 */
package app.utils;

import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;

/**
 * One hit of a value search: a field of a document in a collection whose name or value matches
 * the searched text. Holds the texts shown for the field's key and value and where in each the
 * match lies, as (start, end) pairs with the end exclusive.
 */
public class ResultRow {

	private final String databaseName;
	private final String collectionName;
	private final DocumentNode documentNode;
	private final String keyText;
	private final String valueText;
	/**
	 * Each pair indexes into its text: searching "city" in the key text "address.city" gives (8,
	 * 12).
	 */
	private final List<Pair<Integer, Integer>> keyMatches;
	private final List<Pair<Integer, Integer>> valueMatches;

	public ResultRow(String databaseName, String collectionName, DocumentRoot document, DocumentEventListener field,
			String keyText, String valueText, List<Pair<Integer, Integer>> keyMatches,
			List<Pair<Integer, Integer>> valueMatches) {
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.documentNode = new DocumentNode(document, field);
		this.keyText = keyText;
		this.valueText = valueText;
		// Null match lists become empty ones so renderers can loop without checking; a list that
		// is given is kept as passed, not copied.
		this.keyMatches = keyMatches == null ? Collections.emptyList() : keyMatches;
		this.valueMatches = valueMatches == null ? Collections.emptyList() : valueMatches;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	/**
	 * The matching field together with the document it belongs to.
	 */
	public DocumentNode getDocumentNode() {
		return documentNode;
	}

	/** The field's path in the document, as shown in the key column. */
	public String getKeyText() {
		return keyText;
	}

	/** The field's value as shown in the value column. */
	public String getValueText() {
		return valueText;
	}

	/** Where the searched text lies in {@link #getKeyText()}. */
	public List<Pair<Integer, Integer>> getKeyMatches() {
		return keyMatches;
	}

	/** Where the searched text lies in {@link #getValueText()}. */
	public List<Pair<Integer, Integer>> getValueMatches() {
		return valueMatches;
	}

	/**
	 * A matching field and the whole document (its root) it was found in.
	 */
	public static final class DocumentNode {

		private final DocumentRoot root;
		private final DocumentEventListener field;

		/**
		 * Package-private, so only code in this package, such as ResultRow's constructor, makes
		 * DocumentNode instances.
		 */
		DocumentNode(DocumentRoot root, DocumentEventListener field) {
			this.root = root;
			this.field = field;
		}

		/** The document the field belongs to. */
		public DocumentRoot getRoot() {
			return root;
		}

		/** The matching field. */
		public DocumentEventListener getField() {
			return field;
		}
	}
}
