/*
 * Supplies regex fragments with named groups for reading lines of MongoDB tool output. Subclasses
 * join these fragments into whole line patterns. LINE_PREFIX matches the leading time stamp, and
 * the other fragments match namespaces, error kinds, counts, sizes and progress bars.
 */
package t3.utils.tools.log;

import java.util.regex.Pattern;

/**
 * Pieces of the patterns that read the output lines of the MongoDB database tools (mongorestore,
 * mongodump ...): each line starts with a time stamp and a tab, e.g.
 * {@code 2024-05-01T10:00:00.000+0000	finished restoring shop.orders (2 documents, 0 failures)}.
 */
public class ToolLogPatterns {

	protected ToolLogPatterns() {
	}

	/** The time stamp that starts each line, in the group "time". */
	protected static final String LINE_PREFIX = "(?<time>[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9:.]+(?:Z|[+-][0-9:]{4,5})?)";

	/** A namespace "database.collection", in the groups "namespace", "database" and "collection". */
	protected static final String NAMESPACE = "(?<namespace>(?<database>[^\\s.]+)\\.(?<collection>\\S+?))";

	/** The kind of error after "error:", in the group "errorKind". */
	protected static final String ERROR_PREFIX = "(?<errorKind>[\\w-]+(?:\\s+[\\w-]+)?:?)";

	/**
	 * Matches the singular and the plural, for example "1 document" and "2 documents".
	 */
	protected static final String DOCUMENT_COUNT = "(?<documents>[0-9]+)\\s+documents?";

	protected static final String FAILURE_COUNT = "(?<failures>[0-9]+)\\s+failures?";

	protected static final String NUMBER = "[0-9]+(?:\\.[0-9]+)?";

	/**
	 * Matches plain bytes "B" as well as prefixed units such as KB, KiB, MiB and GiB.
	 */
	protected static final String SIZE_UNIT = "[KMGTP]?i?B";

	/** A progress bar such as "[####....................]". */
	protected static final String PROGRESS_BAR = "\\[[#.\\s]*\\]";

	/** The pattern as a group of the given name. */
	protected static String namedGroup(String pattern, String name) {
		// A Java regex rejects duplicate group names, so a pattern that uses the same named
		// fragment twice, such as NAMESPACE, does not compile.
		return "(?<" + name + ">" + pattern + ")";
	}

	/** Same as {@link #namedGroup(String, String)} for a compiled pattern. */
	protected static String namedGroup(Pattern pattern, String name) {
		return namedGroup(pattern.pattern(), name);
	}
}
