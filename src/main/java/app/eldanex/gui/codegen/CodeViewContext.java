/*
 * Enum with a single constant, SQL_TAB, stored by QueryCodeView and returned by getContext.
 */
package app.eldanex.gui.codegen;

/**
 * Where a {@link QueryCodeView} is shown.
 */
public enum CodeViewContext {
	SQL_TAB
}
