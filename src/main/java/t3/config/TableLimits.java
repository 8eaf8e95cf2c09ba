/*
 * Holds the fixed limits of result tables and exports; the private constructor keeps the class
 * from being instantiated.
 */
package t3.config;

/**
 * Limits of the result tables and of the exports that read them.
 */
public final class TableLimits {

	/**
	 * The most documents a limited export reads from one source (a query without a limit gets
	 * this one, a larger limit is lowered to it).
	 */
	public static final int maxLimit = 1000;

	private TableLimits() {
	}
}
