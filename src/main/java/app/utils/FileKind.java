package app.utils;

/**
 * The kind of file a file-backed view edits.
 */
public enum FileKind {

	/** A script of SQL statements. */
	SQL_SCRIPT
}
