/*
 * Compares two table rows by one column. Each row's node is fetched: the _id child for an id
 * column, otherwise the column's own lookup. Type ranks are compared first, and only nodes of
 * equal rank are compared by their Java values. Rows arrive as Object and are cast to
 * DocumentWrapper, so both arguments must be table rows.
 */
package app.utils.docsview.tableview;

import java.util.Comparator;
import java.util.Date;
import java.util.Optional;

import org.bson.types.ObjectId;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.FieldType;

/**
 * Orders table rows ({@link DocumentWrapper}s) by one column's value as the server orders mixed
 * types: missing fields and nulls first, then numbers (by value, whatever their width), strings,
 * documents, arrays, binary data, object ids, booleans, dates, timestamps, regular expressions.
 * An id column orders by the documents' {@code _id}.
 */
class ColumnValueComparator implements Comparator<Object> {

	final ColumnInfo column;

	final SortColumn sortColumn;

	ColumnValueComparator(ColumnInfo column, SortColumn sortColumn) {
		this.column = column;
		this.sortColumn = sortColumn;
	}

	@Override
	public int compare(Object a, Object b) {
		// A row that lacks the field gives null, which ranks with null values.
		DocumentEventListener x = valueOf((DocumentWrapper) a);
		DocumentEventListener y = valueOf((DocumentWrapper) b);
		int byType = Integer.compare(rank(x), rank(y));
		// A missing node returns here: against a null-typed node both rank 1, so the result is 0
		// and missing and null fields tie.
		if (byType != 0 || x == null || y == null) {
			return byType;
		}
		Object u = x.getValue();
		Object v = y.getValue();
		// Numbers compare as doubles across widths: an int 3 against a double 2.5 gives a positive
		// result.
		if (u instanceof Number n && v instanceof Number m) {
			return Double.compare(n.doubleValue(), m.doubleValue());
		}
		if (u instanceof String s && v instanceof String t) {
			return s.compareTo(t);
		}
		if (u instanceof Boolean p && v instanceof Boolean q) {
			return p.compareTo(q);
		}
		if (u instanceof Date d && v instanceof Date e) {
			return d.compareTo(e);
		}
		if (u instanceof ObjectId i && v instanceof ObjectId j) {
			return i.compareTo(j);
		}
		// Values of equal rank whose Java types differ or are not handled above (documents,
		// arrays, binary data, regular expressions) count as equal.
		return 0;
	}

	private DocumentEventListener valueOf(DocumentWrapper row) {
		if (sortColumn.isIdColumn()) {
			return row.getDocument().getChild("_id");
		}
		Optional value = column.findValue(row);
		return (DocumentEventListener) value.orElse(null);
	}

	/** The place of the value's type in the order; a missing value counts as null. */
	static int rank(DocumentEventListener value) {
		if (value == null) {
			return 1;
		}
		FieldType type = value.getType();
		switch (type) {
		case MIN_KEY:
		case MIN_KEY_BRACE:
			return 0;
		case NULL:
		case UNDEFINED:
			return 1;
		case NUMBER:
		case NUMBER_INT:
		case NUMBER_LONG:
		case NUMBER_DECIMAL:
		case NAN:
		case INFINITY:
		case PLUS_INFINITY:
		case MINUS_INFINITY:
			return 2;
		case STRING:
		case SYMBOL:
			return 3;
		case DOCUMENT:
		case OBJECT:
			return 4;
		case ARRAY:
		case ARRAY_DOCUMENT:
			return 5;
		case BINARY:
		case HEXADECIMAL:
		case UUID:
		case LUUID:
		case CSUUID:
		case JUUID:
		case PYUUID:
			return 6;
		case OBJECT_ID:
			return 7;
		case BOOLEAN:
		case TRUE:
		case FALSE:
			return 8;
		case DATE:
		case ISODATE:
			return 9;
		case TIMESTAMP:
			return 10;
		case REGEX:
			return 11;
		case MAX_KEY:
		case MAX_KEY_BRACE:
			return 13;
		default:
			return 12;
		}
	}
}
