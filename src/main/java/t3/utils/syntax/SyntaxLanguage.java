/*
 * Lists the code languages a text editor can hold; SQL is the only one.
 */
package t3.utils.syntax;

/**
 * The language of code a text editor holds.
 */
public enum SyntaxLanguage {
	SQL
}
