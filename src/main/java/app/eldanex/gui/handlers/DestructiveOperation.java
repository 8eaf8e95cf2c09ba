/*
 * Lists script calls that delete or overwrite data, users, roles, indexes or views, each holding a
 * compiled regular expression that recognizes the call in script text. Most patterns need a
 * leading dot before the method name, while calls such as dropDatabase() and dropUser( match
 * without one.
 */
package app.eldanex.gui.handlers;

import java.util.regex.Pattern;

public enum DestructiveOperation {
	DROP_DATABASE("dropDatabase\\(\\)"),
	DROP_COLLECTION("\\.\\s*drop\\(\\)"),
	DELETE_ONE("\\.\\s*deleteOne\\("),
	DELETE_MANY("\\.\\s*deleteMany\\("),
	REMOVE("\\.\\s*remove\\("),
	DROP_INDEX("\\.\\s*dropIndex\\("),
	DROP_INDEXES("\\.\\s*dropIndexes\\("),
	RENAME_COLLECTION_WITH_DROP("\\.\\s*renameCollection\\(.*dropTarget\\s*:\\s*true.*\\)"),
	DROP_USER("dropUser\\("),
	DROP_ALL_USERS("dropAllUsers\\("),
	DROP_ROLE("dropRole\\("),
	DROP_ALL_ROLES("dropAllRoles\\("),
	DROP_VIEW("\\.\\s*dropView\\("),
	REPLACE_DOCUMENT("\\.\\s*replaceOne\\("),
	UPDATE_WITH_UNSET("\\.\\s*updateOne\\(.*\\$unset.*\\)"),
	UPDATE_MANY_WITH_UNSET("\\.\\s*updateMany\\(.*\\$unset.*\\)"),
	FIND_ONE_AND_DELETE("\\.\\s*findOneAndDelete\\("),
	FIND_AND_MODIFY_REMOVE("\\.\\s*findAndModify\\(.*remove\\s*:\\s*true.*\\)"),
	BULK_WRITE_DELETE("\\.\\s*bulkWrite\\(.*delete.*\\)");

	private final Pattern pattern;

	private DestructiveOperation(String regex) {
		// DOTALL lets each .* span line breaks, so a call written over several lines still
		// matches; CASE_INSENSITIVE makes DELETEONE( match too.
		pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	}

	public Pattern getPattern() {
		return pattern;
	}
}
