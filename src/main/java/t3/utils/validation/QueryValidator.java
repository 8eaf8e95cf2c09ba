/*
 * Validates the query, projection and sort inputs by handing each one to
 * ShellInterpreter.parseDocument. On failure it rethrows with the input's name in front of the
 * message, such as "Invalid sort: ...", and keeps the original exception as the cause.
 */
package t3.utils.validation;

import t3.utils.mongo.shell.parser.ShellInterpreter;

/**
 * Checks the parts of a find query typed by the user: each must be blank or one document in shell
 * syntax.
 */
public final class QueryValidator {

	private QueryValidator() {
	}

	public static void validateQuery(String query) throws ValidationException {
		validate("query", query);
	}

	public static void validateProjection(String projection) throws ValidationException {
		validate("projection", projection);
	}

	public static void validateSort(String sort) throws ValidationException {
		validate("sort", sort);
	}

	private static void validate(String part, String text) throws ValidationException {
		try {
			new ShellInterpreter().parseDocument(text, true);
		} catch (ValidationException e) {
			// The new exception has offset -1 and the default part QUERY; the original offset and
			// part stay reachable only through the cause.
			throw new ValidationException("Invalid " + part + ": " + e.getMessage(), e);
		}
	}
}
