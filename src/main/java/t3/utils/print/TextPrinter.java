/*
 * Turns a document-model node tree into indented shell-like text by recursing through object and
 * array children and rendering leaf values by their type. Objects print each child as a quoted
 * name and its value, arrays print bare values, and each nesting level adds four spaces. Names and
 * string values are escaped so each stays inside one quoted literal.
 */
package t3.utils.print;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import dbdoc.utils.document.ArrayField;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.FieldType;
import dbdoc.utils.document.ObjectField;

/**
 * Prints a node of the document model as indented, shell-style text ({ "key" : value, ... }).
 * The text is what searches in the document views match against.
 */
public class TextPrinter {

	private static final String INDENT = "    ";

	/**
	 * @param node the node to print; a named node below a document prints as "name" : value
	 * @return the text
	 */
	public String print(DocumentEventListener node) {
		StringBuilder sb = new StringBuilder();
		// The name prefix is added only at the top level, because nested names are written by
		// printValue. So a field "a" holding 1 prints as "a" : 1, while a root node or an array
		// element prints its value alone.
		if (node != null && node.getParent() instanceof ObjectField && node.getName() != null) {
			sb.append(quote(node.getName())).append(" : ");
		}
		printValue(sb, node, 0);
		return sb.toString();
	}

	private void printValue(StringBuilder sb, DocumentEventListener node, int depth) {
		if (node == null) {
			sb.append("null");
		} else if (node instanceof ObjectField) {
			List children = node.getChildren();
			// Empty containers print on one line as {} or [] with no newline or indentation.
			if (children.isEmpty()) {
				sb.append("{}");
				return;
			}
			sb.append("{\n");
			for (int i = 0; i < children.size(); i++) {
				DocumentEventListener child = (DocumentEventListener) children.get(i);
				indent(sb, depth + 1);
				sb.append(quote(child.getName())).append(" : ");
				printValue(sb, child, depth + 1);
				// Every entry but the last ends with a comma. Two children at depth 0 give {,
				// newline, four spaces "a" : 1, then a comma and newline, four spaces "b" : 2,
				// newline, }.
				sb.append(i < children.size() - 1 ? ",\n" : "\n");
			}
			indent(sb, depth);
			sb.append('}');
		} else if (node instanceof ArrayField) {
			List children = node.getChildren();
			if (children.isEmpty()) {
				sb.append("[]");
				return;
			}
			sb.append("[\n");
			for (int i = 0; i < children.size(); i++) {
				indent(sb, depth + 1);
				printValue(sb, (DocumentEventListener) children.get(i), depth + 1);
				sb.append(i < children.size() - 1 ? ",\n" : "\n");
			}
			indent(sb, depth);
			sb.append(']');
		} else {
			printScalar(sb, node);
		}
	}

	private void printScalar(StringBuilder sb, DocumentEventListener node) {
		Object value = node.getValue();
		FieldType type = node.getType();
		// A null value is told apart by the node type, so MinKey, MaxKey and undefined keep their
		// shell form instead of printing null.
		if (value == null) {
			if (type == FieldType.UNDEFINED) {
				sb.append("undefined");
			} else if (type == FieldType.MIN_KEY || type == FieldType.MIN_KEY_BRACE) {
				sb.append("MinKey()");
			} else if (type == FieldType.MAX_KEY || type == FieldType.MAX_KEY_BRACE) {
				sb.append("MaxKey()");
			} else {
				sb.append("null");
			}
		} else if (value instanceof String) {
			// Code and function values print unquoted, as their source text.
			sb.append(type == FieldType.CODE || type == FieldType.FUNCTION ? value : quote((String) value));
		} else if (value instanceof Pattern) {
			sb.append('/').append(((Pattern) value).pattern()).append('/');
		} else if (value instanceof Date) {
			// Instant.toString gives the ISO-8601 UTC form.
			sb.append("ISODate(\"").append(((Date) value).toInstant()).append("\")");
		} else if (value instanceof byte[]) {
			// Binary data shows only its length; a 16-byte array prints BinData(16 bytes).
			sb.append("BinData(").append(((byte[]) value).length).append(" bytes)");
		} else if (value instanceof Long && type == FieldType.NUMBER_LONG) {
			sb.append("NumberLong(").append(value).append(')');
		} else if (type == FieldType.OBJECT_ID) {
			sb.append("ObjectId(\"").append(value).append("\")");
		} else {
			sb.append(value);
		}
	}

	private static void indent(StringBuilder sb, int depth) {
		for (int i = 0; i < depth; i++) {
			sb.append(INDENT);
		}
	}

	/**
	 * Escapes only the quote, backslash, newline, carriage return and tab; other characters pass
	 * through unchanged. So a"b becomes "a\"b".
	 */
	private static String quote(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default: sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
