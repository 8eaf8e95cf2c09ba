package t3.utils.syntax;

/**
 * The languages a syntax editor edits.
 */
public enum SyntaxMode {
	/** JSON documents, with the shell's value constructors. */
	JAVA_JSON
}
