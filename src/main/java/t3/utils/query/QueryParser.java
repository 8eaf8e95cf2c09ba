/*
 * Parses a whole shell script and rejects it on the first reported syntax error. It then scans the
 * statements in order and builds the find query of the first one that is a find call.
 */
package t3.utils.query;

import t3.utils.validation.ValidationException;
import t3.utils.queries.find.NamespaceKey;
import t3.utils.shell.query.QueryExtractor;
import t3.utils.shell.query.ShellParser;
import t3.utils.shell.query.StatementInfo;

/**
 * Reads the find query of a shell script, e.g. {@code db.c.find({a: 1}).sort({b: -1}).limit(5)}.
 */
public final class QueryParser {

	private QueryParser() {
	}

	/**
	 * @return the first find query of the script, or null when it holds none
	 * @throws ValidationException when the script has a syntax error or its query cannot be read
	 */
	public static NamespaceKey parseSpec(String script) throws ValidationException {
		ShellParser parser = ShellParser.parse(script, false);
		if (!parser.getErrors().isEmpty()) {
			// Only the first error's message is reported.
			throw new ValidationException(parser.getErrors().get(0).getMessage());
		}
		for (StatementInfo statement : parser.getStatements()) {
			if (QueryExtractor.isFindCall(statement.getStatement())) {
				// The extractor's result is cast to the find-query key type; any later find
				// statements are ignored.
				return (NamespaceKey) new QueryExtractor().createParser(statement.getStatement()).create();
			}
		}
		return null;
	}
}
