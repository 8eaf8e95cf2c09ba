/*
 * Three constants, one for each input of a find query.
 */
package t3.utils.shell.completion.context;

/**
 * The input of a find query that completions are proposed for.
 */
public enum QueryPart {
	Find,
	Projection,
	Sort
}
