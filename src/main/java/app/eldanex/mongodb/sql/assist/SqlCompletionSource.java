/*
 * Works out the names to offer in SQL completion from the live database in the holder's current
 * context. proposals finds the word before the caret. After FROM or JOIN it lists the collections;
 * otherwise it samples the statement's collection for dotted field paths. The names are kept
 * sorted and filtered by the word, ignoring case. Nothing is cached, so every request reads the
 * server.
 */
package app.eldanex.mongodb.sql.assist;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;

import app.utils.sql.parser.context.SqlContext;
import app.utils.sql.parser.context.SqlContextHolder;

/**
 * What to propose while SQL is typed: collection names after FROM, else the field names of the
 * statement's collection (read from a sample of its documents).
 */
public class SqlCompletionSource {

	/**
	 * The collection is either a bracketed name, which may hold spaces, or a run of word
	 * characters, '$' and '.'.
	 */
	private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\s+(\\[[^\\]]*\\]|[\\w$.]+)");

	private static final int SAMPLE = 100;

	private final SqlContextHolder context;

	public SqlCompletionSource(SqlContextHolder context) {
		this.context = context;
	}

	/** Start of the word that ends at the offset. */
	public static int wordStart(String text, int offset) {
		int start = offset;
		// Walks left over letters, digits, '_', '$' and '.', so in "select a.b|" the word starts
		// at 'a' and covers "a.b".
		while (start > 0 && (Character.isLetterOrDigit(text.charAt(start - 1)) || "_$.".indexOf(text.charAt(start - 1)) >= 0)) {
			start--;
		}
		return start;
	}

	/** The names that complete the word ending at the offset of the text. */
	public List<String> proposals(String text, int offset) {
		SqlContext current = context.getContext();
		// Without a connection and database in the context there is nothing to read, and the
		// result is empty.
		if (current == null || current.getConnection() == null || current.getDatabase() == null) {
			return List.of();
		}
		int start = wordStart(text, offset);
		String prefix = text.substring(start, offset).toLowerCase(Locale.ROOT);
		// Trailing spaces are stripped, so "from   |" still ends with "from".
		String before = text.substring(0, start).stripTrailing().toLowerCase(Locale.ROOT);
		// TreeSet gives sorted, de-duplicated names.
		TreeSet<String> names = new TreeSet<>();
		var database = current.getConnection().getClient().getDatabase(current.getDatabase());
		if (before.endsWith("from") || before.endsWith("join")) {
			database.listCollectionNames().forEach(names::add);
		} else {
			String collection = statementCollection(text, offset);
			if (collection == null) {
				// A statement without FROM falls back to the collection of the context.
				collection = current.getCollection();
			}
			if (collection != null) {
				for (Document document : database.getCollection(collection).find().limit(SAMPLE)) {
					addPaths(document, "", names);
				}
			}
		}
		List<String> matching = new ArrayList<>();
		for (String name : names) {
			// The prefix was lowercased above, so "Na" matches "name" and "NAME" alike.
			if (name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
				matching.add(name);
			}
		}
		return matching;
	}

	/** The collection named in FROM of the statement around the offset, or null. */
	static String statementCollection(String text, int offset) {
		// The statement runs from just after the last ';' before the offset to the next ';' or the
		// end. In "select a from t1; select b from [my coll] where |" it is the second one, which
		// yields "my coll" once the brackets are stripped.
		int begin = text.lastIndexOf(';', Math.max(0, offset - 1)) + 1;
		int end = text.indexOf(';', offset);
		Matcher m = FROM.matcher(text.substring(begin, end < 0 ? text.length() : end));
		if (!m.find()) {
			return null;
		}
		String name = m.group(1);
		return name.startsWith("[") ? name.substring(1, name.length() - 1) : name;
	}

	private static void addPaths(Map<String, Object> document, String prefix, TreeSet<String> names) {
		for (Map.Entry<String, Object> field : document.entrySet()) {
			names.add(prefix + field.getKey());
			// Recurses only while the prefix has fewer than two dots, so a.b.c is offered but
			// a.b.c.d is not.
			if (field.getValue() instanceof Document inner && prefix.chars().filter(c -> c == '.').count() < 2) {
				addPaths(inner, prefix + field.getKey() + ".", names);
			}
		}
	}
}
